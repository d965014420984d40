package unnamed;

public final class Panel extends ListNode {

    public final String toString() {
        return "CLASS{75}";
    }

    public Panel(Style lp) {
        super(lp);
        textStyle = Defaults.DEFAULT_FONT;
        backdrop = TypeCode.PANEL_BACKGROUND;
        resetWidthPercent();
        // These alignment codes are also set by the no-argument constructor; keep the two in sync.
        hAlign = 1;
        vAlign = 3;
    }

    public Panel() {
        super(Defaults.DEFAULT_STYLE);
        textStyle = Defaults.DEFAULT_FONT;
        backdrop = TypeCode.PANEL_BACKGROUND;
        resetWidthPercent();
        hAlign = 1;
        vAlign = 3;
    }

    public Panel(final String txt) {
        this(Defaults.DEFAULT_STYLE);
        this.setText(txt);
    }

    public final void handle(Action eventMessage) {
        if (eventMessage.subKind == Opcodes.PAINT) {
            // the backdrop is drawn wider than the panel, so the base class paints without it
            final Background oldTx;
            oldTx = this.backdrop;
            backdrop = null;
            if (oldTx != null) {
                eventMessage.screen.painter.drawBackground(oldTx, new PositionedNode(x - 8, y, width + indent + 16, height));
            }
            super.handle(eventMessage);
            backdrop = oldTx;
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
