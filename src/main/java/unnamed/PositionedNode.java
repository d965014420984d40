/*
 * Pairs an offset with a Point. The four-argument constructor stores its first two arguments as
 * offsetX and offsetY and passes its last two to Point. For example, CheckBox passes (x, y, 18,
 * height + 1).
 */
package unnamed;

import java.io.IOException;

public final class PositionedNode extends Point implements Sized {

        @Override
        public final String toString() {
            // Prints the offsets before the point, for example CLASS{24}[(3,4)18,20].
            return new StringBuffer().append("CLASS{24}[(").append(offsetX).append(",").append(offsetY).append(")").append(x).append(",").append(y).append("]").toString();
        }

        public PositionedNode() {
            offsetY = 0;
            offsetX = 0;
        }

        public PositionedNode(int currentX, int currentY, int nextX, int nextY) {
            super(nextX, nextY);
            this.offsetX = currentX;
            this.offsetY = currentY;
        }

        @Override
        public final void read(InputReader in) {
            // The offsets come before the Point fields, mirroring write, so the two orders must
            // stay identical.
            offsetX = in.readInt();
            offsetY = in.readInt();
            super.read(in);
        }

        @Override
        public final void write(OutputWriter out) throws IOException {
            out.writeInt(offsetX);
            out.writeInt(offsetY);
            super.write(out);
        }

        public int offsetX = 0;

        public int offsetY = 0;
    };
