package unnamed;

import java.io.IOException;

/**
 * A script variable: evaluating it leaves the value object stored under its id in
 * VariableTable.sharedTable in action.key, so Assignment and the compound operators change the
 * variable itself. An unset variable is created as int 0.
 */
public final class ReferenceValue implements Assignable {
    private int id;

    public final void read(InputReader in) {
        // An id in the Opcodes space, which is how toString names it.
        id = in.readInt();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeInt(id);
    }

    public final void handle(Action action) {
        // Integer keys compare by value, so the same id always finds the same slot.
        Integer key = new Integer(id);
        // A variable no script has set yet is int 0, as ViewStack reads it, so a script can set it.
        if (VariableTable.sharedTable.get(key) == null) {
            VariableTable.sharedTable.put(key, new IntValue(0));
        }
        // The stored object itself, so changing it changes the variable.
        action.key = VariableTable.sharedTable.get(key);
    }

    public final String toString() {
        return Opcodes.nameOf(id);
    }
}
