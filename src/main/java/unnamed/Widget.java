package unnamed;

import java.io.IOException;

/**
 * Base for widgets placed at (x, y); subclasses supply the size, which is 0 by default.
 */
public abstract class Widget
    implements Streamable, Assignable, Sized, EventHandler
{
    public int x;
    public int y;
    public Style layout;

    public int getWidth()
    {
        return 0;
    }

    public int getHeight()
    {
        return 0;
    }

    public final int getRight()
    {
        return x + getWidth();
    }

    public final int getBottom()
    {
        return y + getHeight();
    }

    // Horizontal plus vertical gap between the rectangle (left, top)-(right, bottom) and this widget; 0 where they overlap.
    public final int distanceTo(int left, int top, int right, int bottom)
    {
        // e.g. x=10, width=5, rectangle 20..30
        // gives a gap of 5.
        int dx = right >= x ? left > x + getWidth() ? left - (x + getWidth()) : 0 : x - right;
        int dy = bottom >= y ? top > y + getHeight() ? top - (y + getHeight()) : 0 : y - bottom;
        return dx + dy;
    }

    public final boolean containsPoint(int px, int py)
    {
        // Edges are inclusive, so a point on the right or bottom edge counts as inside.
        return x > px || px > x + getWidth() || y > py || py > y + getHeight() ? false : true;
    }

    public void handle(Action action)
    {
        // The frame's update to the focused widget makes its link the active one.
        if(action.subKind == Opcodes.QUERY_LINK || action.subKind == Opcodes.UPDATE && action.kind == Opcodes.TO_FOCUSED)
        {
            LinkText link;
            if((link = action.component.painter.find(layout)) != null)
            {
                LinkText.activeTarget = link.linkTarget;
            }
        } else
        if(action.subKind == Opcodes.KEY_EVENT && (action.payload instanceof BooleanValue))
        {
            if(layout != null && layout.applyFlag(((BooleanValue)action.payload).value))
                action.key = Opcodes.HANDLED;
        } else
        // A link answers the lists' focus probe, so keys and taps can select it.
        if(action.subKind == Opcodes.UPDATE && action.payload != null && layout != null && layout.applyFlag(true))
            action.key = Opcodes.HANDLED;
        else
        // Fire or a tap on a link opens it.
        if(action.subKind == Opcodes.CLICK && layout != null)
            layout.handleEvent(action);
    }

    public Widget(Style style)
    {
        x = 0;
        y = 0;
        layout = style;
    }

    protected static void pointAtCenter(Action action, Widget widget)
    {
        // Places the widget's centre point in action.key, offset by the action's width and height.
        action.key = new Point(action.getOriginX() + (widget.x + widget.getWidth() / 2), action.getOriginY() + (widget.y + widget.getHeight() / 2));
    }

    public void read(InputReader reader)
        throws IOException
    {
    }

    public void write(OutputWriter writer)
        throws IOException
    {
    }
}
