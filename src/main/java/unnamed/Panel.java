package unnamed;

public final class Panel extends ListNode {

    public final String toString() {
        return "CLASS{75}";
    }

    public Panel(Style lp) {
        super(lp);
        defaultFont = Defaults.DEFAULT_STYLE;
        backgroundImage = TypeCode.PANEL_BACKGROUND;
        resetWidthPercent();
        // These paddings are also set by the no-argument constructor; keep the two in sync.
        topPadding = 1;
        bottomPadding = 3;
    }

    public Panel() {
        super(Defaults.DEFAULT_STYLE);
        defaultFont = Defaults.DEFAULT_STYLE;
        backgroundImage = TypeCode.PANEL_BACKGROUND;
        resetWidthPercent();
        topPadding = 1;
        bottomPadding = 3;
    }

    public Panel(final String txt) {
        this(Defaults.DEFAULT_STYLE);
        this.addText(txt);
    }

    public final void handle(Action eventMessage) {
        if (eventMessage.subKind == Opcodes.PAINT) {
            // the backdrop is drawn wider than the panel, so the base class paints without it
            final Background savedBackground;
            savedBackground = this.backgroundImage;
            backgroundImage = null;
            if (savedBackground != null) {
                eventMessage.component.painter.add(savedBackground, new PositionedNode(x - 8, y, width + leftMargin + 16, height));
            }
            super.handle(eventMessage);
            backgroundImage = savedBackground;
        } else {
            super.handle(eventMessage);
            // After layout the height never drops below 11.
            if (eventMessage.subKind == Opcodes.LAYOUT) {
                if (height < 11) {
                    height = 11;
                }
            }
        }
    }
}
