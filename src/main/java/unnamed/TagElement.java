/*
 * Holds one markup tag at a time: its name, plus attribute names and values kept in two parallel
 * Vectors that are paired by index. setTag resets it for reuse, and findAttribute looks a name up
 * ignoring case, leaving the match for getCurrentValue.
 */
package unnamed;

import java.util.Vector;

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

        return (new StringBuffer()).append(s).append(">").toString();
    }

    public final void setTag(String name)
    {
        tag = name;
        // Both lists are cleared together so their indices stay paired.
        attributeNames.removeAllElements();
        attributeValues.removeAllElements();
        currentValue = null;
    }

    public final void addAttribute(String name, String value)
    {
        attributeNames.addElement(name);
        attributeValues.addElement(value);
    }

    public final boolean isTag(String name)
    {
        // Case is ignored, so "IMG" matches a tag set as "img".
        return tag.equalsIgnoreCase(name);
    }

    public final boolean findAttribute(String name)
    {
        // Searching from the end makes the last of any duplicate attributes win; on a miss,
        // currentValue keeps its previous value.
        for(int i = attributeNames.size() - 1; i >= 0; i--)
            if(((String)attributeNames.elementAt(i)).equalsIgnoreCase(name))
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
        tag = "sf";
        attributeNames = new Vector();
        attributeValues = new Vector();
        currentValue = null;
    }
}
