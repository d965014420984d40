/*
 * Provides a text style that carries a link target and shares one static activeTarget across all
 * links. A link whose target matches activeTarget, ignoring case, lays out with the active link
 * style and counts as visible, while others use the plain link style. Activating a link sends an
 * OPEN LINK action with its target text through the action's layer.
 */
package unnamed;

import java.io.IOException;

public class LinkText extends DelegatingNode
{
    public String linkTarget;
    public static String activeTarget;

    protected LinkText()
    {
        linkTarget = null;
    }

    public LinkText(Style style, String target)
    {
        linkTarget = null;
        delegate = style;
        if(target == null)
        {
            return;
        } else
        {
            linkTarget = target;
            return;
        }
    }

    public void readBody(InputReader reader)
        throws IOException
    {
        super.readBody(reader);
        // The target is read after the superclass body, matching the order used in writeBody.
        linkTarget = reader.readString();
    }

    public void writeBody(OutputWriter writer)
        throws IOException
    {
        super.writeBody(writer);
        writer.writeString(linkTarget);
    }

    public final TextStyle getLayoutStyle(AbstractSource source)
    {
        TextStyle style = Defaults.LINK_STYLE.getLayoutStyle(source);
        if(activeTarget != null && linkTarget != null && linkTarget.equalsIgnoreCase(activeTarget))
            return Defaults.ACTIVE_LINK_STYLE.getLayoutStyle(source);
        return style;
    }

    public final LinkText getFontStyle(AbstractSource source)
    {
        return this;
    }

    public final boolean isVisible()
    {
        // Matching ignores case: a target of "Home" with activeTarget "HOME" is visible.
        return linkTarget != null && activeTarget != null && linkTarget.equalsIgnoreCase(activeTarget);
    }

    public void handleEvent(Action action)
    {
        GameMain.instance.pendingRequests++;
        action.layer.handle(new Action(action, Opcodes.OPEN, Opcodes.LINK, new TextValue(linkTarget)));
    }

    public final boolean applyFlag(boolean flag)
    {
        // False for a link without a target; otherwise true when flag is set, or when this link is
        // not already the active one. With target "a" and activeTarget "A", applyFlag(false) is
        // false and applyFlag(true) is true.
        return linkTarget != null && (flag || !isVisible());
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        LinkText other = (LinkText)obj;
        if(linkTarget == null ? other.linkTarget != null : !linkTarget.equals(other.linkTarget))
            return false;
        if(activeTarget == null ? activeTarget != null : !activeTarget.equals(activeTarget))
            return false;
        return true;
    }

    public int hashCode()
    {
        // Only linkTarget feeds the hash, so links with equal targets give equal hashes.
        int i = 0;
        if(linkTarget != null)
            i ^= linkTarget.hashCode();
        return i;
    }

    public String toString()
    {
        return (new StringBuffer()).append("F_LinkText[sLink=").append(linkTarget).append(" super=").append(super.toString()).append("]").toString();
    }

    public Style copy()
    {
        // The copy gets a copy of the delegate and shares the same target string.
        return new LinkText(delegate.copy(), linkTarget);
    }
}
