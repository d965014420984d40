package unnamed;

/**
 * A bar sized from the component: the full screen width and a height taken from style sheet slot
 * 53.
 */
public final class HorizontalRule extends Widget
    implements EventHandler
{
    private int width;
    private int height;

    public final String toString()
    {
        // Returns a fixed tag, not the widget's state.
        return "CLASS{48}";
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public HorizontalRule(Style style)
    {
        super(style);
        width = 0;
        height = 0;
    }

    public HorizontalRule()
    {
        this(Defaults.DEFAULT_STYLE);
    }

    public final void handle(Action action)
    {
        // The bar is filled with colour 0, then a line in the colour of sheet slot 52 is drawn 1
        // pixel inside the top edge.
        if(action.subKind == Opcodes.PAINT && (action.payload instanceof ClipPainter))
        {
            ((ClipPainter)action.payload).setColor(0);
            ((ClipPainter)action.payload).fillRect(super.x, super.y, width, height);
            ((ClipPainter)action.payload).setColor(((IntValue)ClipPainter.styleSheet.getChild(52)).value);
            ((ClipPainter)action.payload).drawLine(super.x + 1, super.y + 1, super.x + width - 2, super.y + 1);
        }
        // Size is assigned only on LAYOUT; before that, width and height are 0.
        if(action.subKind == Opcodes.LAYOUT)
            if(action.component != null)
            {
                // Slot 53 must hold an IntValue, or this cast throws ClassCastException.
                height = ((IntValue)ClipPainter.styleSheet.getChild(53)).value;
                // The width follows the component's layout width on each LAYOUT, so it tracks size
                // changes.
                width = action.component.layoutWidth;
            } else
            {
                // Without a component the size keeps its previous values, 0 before any LAYOUT. The
                // problem is only logged.
                ErrorLog.logError(this, "xcP.cEB==null");
            }
        // Always runs, so the Widget handling applies after either branch.
        super.handle(action);
    }
}
