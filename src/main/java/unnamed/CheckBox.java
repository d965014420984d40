/*
 * Implements a two-state node whose checked flag can be queried, set, toggled by clicks and
 * serialized after the base node's data. handle first answers GET or SET for the CHECKED or STATE
 * property and flips the flag on CLICK. It then delegates to Node, and during PAINT it adds the
 * check mark only when the flag is set.
 */
package unnamed;

import java.io.IOException;

public final class CheckBox extends Node implements EventHandler {

        @Override
        public final String toString() {
            return "CLASS{58}";
        }

        @Override
        public final void handle(Action action) {
            // get or set the flag; a boolean payload replaces the current state
            if((action.kind == Opcodes.GET || action.kind == Opcodes.SET) && (action.subKind == Opcodes.CHECKED || action.subKind == Opcodes.STATE)) {
                // Only a BooleanValue payload changes the flag, so a GET, or a SET without one,
                // just reports the current state in action.key.
                if(action.payload instanceof BooleanValue) {
                    checked = ((BooleanValue) action.payload).value;
                }
                action.key = new BooleanValue(checked);
            }
            // A click (fire or tap) flips the flag.
            if(action.subKind == Opcodes.CLICK) {
                // The flag is toggled before super.handle, so the base handling of the same action
                // already sees the new state.
                checked = !checked;
            }
            super.handle(action);
            if(action.subKind == Opcodes.PAINT && checked) {
                // The check mark is drawn over the node, in an 18px box at its left edge.
                action.component.painter.add(checkMark, new PositionedNode(x, y, 18, height + 1));
            }
        }

        public CheckBox() {
            this(Defaults.DEFAULT_STYLE);
        }

        public CheckBox(Style style) {
            super(style);
            autoSize = true;
            defaultFont = Defaults.DEFAULT_STYLE;
            leftMargin = 22;
            primaryCode = secondaryCode = TypeCode.BACKGROUND_NORMAL;
            tertiaryCode = TypeCode.BACKGROUND_HOVER;
            quaternaryCode = TypeCode.BACKGROUND_PRESSED;
            checkMark = TypeCode.CHECK_MARK;
        }

        @Override
        public final void read(InputReader in) throws IOException {
            super.read(in);
            // The flag is read after the base fields, matching the order used by write; changing
            // the order on one side alone would misread saved data.
            checked = in.readBoolean();
        }

        @Override
        public final void write(OutputWriter out) throws IOException {
            super.write(out);
            out.writeBoolean(checked);
        }

        private boolean checked = false;

        private Background checkMark;
    };
