/*
 * Spreads keyed records over a ring of named stores: writes go to the current slot until it grows
 * past 30000, then the next slot is cleared and reused, dropping its older records. Reads search
 * the newest slot first.
 */
package unnamed;

public final class RotatingStore
{
    public final byte kind;
    private int slotCount;
    private int currentIndex;
    private final NamedStore slots[];
    private static int slotKey = Opcodes.idOf("RMSCOL");

    public RotatingStore(String name, byte kind)
    {
        slotCount = 5;
        currentIndex = 0;
        try
        {
            IntValue count = (IntValue)VariableTable.sharedTable.get(new Integer(slotKey));
            // The slot count comes from the shared variable table; if the entry is missing or the
            // lookup fails, it stays 5.
            slotCount = count == null ? 5 : count.value;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        this.kind = kind;
        slots = new NamedStore[slotCount];
        for(int i = 0; i < slotCount; i++)
            slots[i] = new NamedStore((new StringBuffer()).append(name).append("x").append(i).toString(), kind);

    }

    public final void write(String key, byte record[])
    {
        if(slots[currentIndex].getSize() > 30000)
        {
            // With 5 slots, index 4 moves to (4 + 1) % 5, which is 0.
            currentIndex = ++currentIndex % slotCount;
            slots[currentIndex].clear();
        }
        slots[currentIndex].saveRecord(key, record);
    }

    // Searches from the current slot down to 0, then wraps around from the last slot down to just above the current one.
    public final byte[] read(String key)
    {
        // Newest first, so with currentIndex 2 of 5 slots the order is 2, 1, 0, 4, 3, and the
        // latest write of a key wins.
        for(int i = currentIndex; i >= 0; i--)
        {
            byte record[];
            if((record = slots[i].loadRecord(key)) != null)
                return record;
        }

        for(int j = slotCount - 1; j > currentIndex; j--)
        {
            byte record[];
            if((record = slots[j].loadRecord(key)) != null)
                return record;
        }

        return null;
    }

    public final void flushAll()
    {
        for(int i = 0; i < slotCount; i++)
            slots[i].clear();

    }
}
