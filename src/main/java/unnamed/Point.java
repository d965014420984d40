package unnamed;

import java.io.IOException;

/**
 * A point that also serves as a size: x is the width, y the height.
 */
public class Point implements Streamable, Sized {
    public int x = 0;
    public int y = 0;

    public String toString() {
        return "CLASS{27}";
    }

    public Point() {
        this.y = 0;
        this.x = 0;
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void read(InputReader reader) {
        this.x = reader.readInt();
        this.y = reader.readInt();
    }

    public void write(OutputWriter writer) throws IOException {
        writer.writeInt(this.x);
        writer.writeInt(this.y);
    }

    public final int getWidth() {
        return this.x;
    }

    public final int getHeight() {
        return this.y;
    }
}
