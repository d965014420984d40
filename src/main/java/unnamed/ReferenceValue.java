package unnamed;

import java.io.IOException;

/**
 * A script variable: evaluating it leaves the value object stored under its id in
 * VariableTable.sharedTable in action.key, so Assignment and the compound operators change the
 * variable itself.
 */
public final class ReferenceValue implements Assignable {
    private int id;

    public final void read(DataReader2 in) {
        id = in.readInt();
    }

    public final void write(ClassWriter out) throws IOException {
        out.writeInt(id);
    }

    public final void handle(Action action) {
        action.key = VariableTable.sharedTable.get(new Integer(id));
    }

    public final String toString() {
        return Opcodes.nameOf(id);
    }
}
