/*
 * Adds one on/off value, true unless read otherwise, to the base item; read and write put it after
 * the base fields, so their orders must match.
 */
package unnamed;

import java.io.IOException;

public class BooleanOption extends BaseItem
{
    public boolean enabled;

    public void read(InputReader reader)
        throws IOException
    {
        super.read(reader);
        enabled = reader.readBoolean();
    }

    public void write(OutputWriter writer)
        throws IOException
    {
        super.write(writer);
        writer.writeBoolean(enabled);
    }

    public BooleanOption()
    {
        enabled = true;
    }
}
