package unnamed;

/**
 * A bar sized from the component: the full screen width and a height taken from profiler default
 * 53.
 */
public final class Panel2 extends Widget
    implements EventHandler
{
    private int width;
    private int height;

    public final String toString()
    {
        return "CLASS{48}";
    }

    public final int getWidth2()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public Panel2(Style style)
    {
        super(style);
        width = 0;
        height = 0;
    }

    public Panel2()
    {
        this(Defaults.STYLE);
    }

    public final void handle(Action action)
    {
        // The clip is set with depth 0, then the depth is switched to default 52 before a line is
        // drawn 1 pixel inside the top edge.
        if(action.subKind == Opcodes.CLIP && (action.payload instanceof ClipPainter))
        {
            ((ClipPainter)action.payload).setDepth(0);
            ((ClipPainter)action.payload).setClip(super.x, super.y, width, height);
            ((ClipPainter)action.payload).setDepth(((IntValue)action.component.profiler.defaults.get(52)).value);
            ((ClipPainter)action.payload).drawLine(super.x + 1, super.y + 1, super.x + width - 2, super.y + 1);
        }
        // Size is assigned only on LAYOUT; before that, width and height are 0.
        if(action.subKind == Opcodes.LAYOUT)
            if(action.component != null)
            {
                height = ((IntValue)action.component.profiler.defaults.get(53)).value;
                width = action.component.screenX;
            } else
            {
                ErrorLog.logError(this, "xcP.cEB==null");
            }
        // Always runs, so the Widget handling applies after either branch.
        super.handle(action);
    }
}
