package unnamed;

import java.util.Vector;

/**
 * Holds one tag with parallel lists of attribute names and values; index i in one list matches
 * index i in the other.
 */
public class TagElement
{
    private String tag;
    private Vector attributeNames;
    private Vector attributeValues;
    private String currentValue;

    public String toString()
    {
        String s = (new StringBuffer()).append("CLASS{50}<").append(tag).append(" ").toString();
        for(int i = 0; i < attributeNames.size(); i++)
            s = (new StringBuffer()).append(s).append(attributeNames.elementAt(i).toString()).append("=\"").append(attributeValues.elementAt(i).toString()).append("\"").toString();

        String s1 = (new StringBuffer()).append(s).append(">").toString();
        return s1;
    }

    /**
     * Starts a new tag and clears the attributes and the last looked-up value.
     */
    public final void setTag(String s)
    {
        tag = s;
        attributeNames.removeAllElements();
        attributeValues.removeAllElements();
        currentValue = null;
    }

    public final void addAttribute(String s, String s1)
    {
        attributeNames.addElement(s);
        attributeValues.addElement(s1);
    }

    public final boolean isTag(String s)
    {
        return tag.equalsIgnoreCase(s);
    }

    /**
     * Searches from the end, so the last duplicate attribute wins; on success the value is kept
     * for getCurrentValue.
     */
    public final boolean findAttribute(String s)
    {
        for(int i = attributeNames.size() - 1; i >= 0; i--)
            if(((String)attributeNames.elementAt(i)).equalsIgnoreCase(s))
            {
                currentValue = (String)attributeValues.elementAt(i);
                return true;
            }

        return false;
    }

    public final String getCurrentValue()
    {
        return currentValue;
    }

    public TagElement()
    {
        // isTag fails with a NullPointerException if tag is set to null.
        tag = "sf";
        attributeNames = new Vector();
        attributeValues = new Vector();
        currentValue = null;
    }
}
