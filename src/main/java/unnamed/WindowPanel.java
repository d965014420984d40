/*
 * A panel item that shows either a text reference or a Page through a ReloadableElement model set
 * into a ScrollPane renderer, framed by a border whose insets shrink the inner area. handle routes
 * each action. FOCUS swaps the content, and PUSH_STATE and POP_STATE go to a command history.
 * Other actions are moved into panel coordinates, given a layout, paint or text step, passed to
 * the renderer, and moved back. read and write handle the border, both icon widgets and the model
 * in the same order, with a boolean flag before each optional part. The soft-key getters prefer
 * the model's widgets and otherwise fall back crosswise to the icons.
 */
package unnamed;

import java.io.IOException;

public final class WindowPanel extends BaseItem implements Streamable {
    public Widget leftIcon;
    private Widget rightIcon;
    /**
     * The default frame has 2-pixel insets on every side. read fills this same Placement in place
     * rather than replacing it.
     */
    public Placement border = new Placement(new BorderImage("!Style/Window.png", 5397095, 2, 2, 2, 2), 2, 2, 2, 2);
    /**
     * Set as the animator of every non-FOCUS action, and pushed or popped by PUSH_STATE and
     * POP_STATE.
     */
    private final CommandHistory eventState = new CommandHistory();
    private ReloadableElement model;
    private final ScrollPane renderer = new ScrollPane();

    public final String toString() {
        return "CLASS{21}";
    }

    public final void handle(Action e) {
        // The base class sees every action first, including FOCUS.
        super.handle(e);
        // A FOCUS action sent to this panel's id or to WINDOW replaces the content; the payload
        // must be text or Page.
        if ((e.kind == this.elementId || e.kind == Opcodes.WINDOW) && e.subKind == Opcodes.FOCUS) {
            if (e.payload instanceof TextValue) {
                setText(((TextValue) e.payload).text);
            } else if (e.payload instanceof Page) {
                setValue((Page) e.payload);
            } else {
                throw new RuntimeException("window.value(Не верный тип данных);");
            }
        } else {
            // Set on every non-FOCUS action, including the PUSH_STATE and POP_STATE ones that
            // return right after.
            e.animator = this.eventState;
            e.source = this;
            if (e.subKind == Opcodes.PUSH_STATE) {
                this.eventState.push();
                return;
            }
            if (e.subKind == Opcodes.POP_STATE) {
                this.eventState.pop();
                return;
            }
            // renderer is final and always set, so this depends on the model. A new panel, or one
            // given "^" text, drops all remaining actions without translating them.
            if (this.renderer != null && this.model != null) {
                // The shift is undone in the finally block below, so the action's coordinates are
                // restored even when the renderer throws.
                e.translate(this.x, this.y);
                try {
                    if (e.subKind == Opcodes.LAYOUT) {
                        if (e.component != null) {
                            int insetLeft = 0;
                            int insetRight = 0;
                            int insetTop = 0;
                            int insetBottom = 0;
                            this.width = computeWidth(e);
                            this.height = computeHeight(e);
                            if (this.border != null) {
                                insetLeft = this.border.left;
                                insetRight = this.border.right;
                                insetTop = this.border.top;
                                insetBottom = this.border.bottom;
                            }
                            // The renderer gets the size less the insets. A computed 100 by 100
                            // with the default 2-pixel border gives 96 by 96 placed at (2, 2). The
                            // returned Runnable runs in finally even if the renderer throws.
                            Runnable cleanup = e.setPosition(this.width - insetLeft - insetRight, this.height - insetTop - insetBottom);
                            try {
                                this.renderer.x = insetLeft;
                                this.renderer.y = insetTop;
                                this.renderer.handle(e);
                                return;
                            } finally {
                                cleanup.run();
                            }
                        }
                        // A LAYOUT with no component only logs and returns, so the renderer is not
                        // laid out.
                        ErrorLog.logError(this, "cEB==null");
                        return;
                    }
                    if (e.subKind == Opcodes.PAINT || e.subKind == Opcodes.PAINT_PREPARE) {
                        if (!(this.border == null || this.border.content == null)) {
                            // The border background is set as the painter's state before the
                            // renderer paints, so it is drawn beneath the content.
                            e.component.painter.setState(this.border.content, this);
                        }
                    } else if (e.subKind == Opcodes.CLEAR_LINK) {
                        // activeTarget is static, so clearing it affects every LinkText, not just
                        // those in this panel; the action still reaches the renderer.
                        LinkText.activeTarget = null;
                    } else if (e.subKind == Opcodes.SET_TEXT && (e.payload instanceof TextValue)) {
                        setText(((TextValue) e.payload).text);
                    }
                    // Actions that reach this line go to the renderer, the PAINT, CLEAR_LINK and
                    // SET_TEXT ones after their own step.
                    this.renderer.handle(e);
                } catch (Exception ex) {
                    // Exceptions are logged together with the action and not rethrown, so one
                    // failing action does not stop the caller.
                    ErrorLog.logErrorWithCause(this, ex, new StringBuilder().append("Сообщение:").append(e).toString());
                } finally {
                    e.translate(-this.x, -this.y);
                }
            }
        }
    }

    public WindowPanel() {
        this.width = 100;
        this.height = 100;
    }

    public WindowPanel(String text) {
        this();
        setText(text);
    }

    public WindowPanel(Page page) {
        this();
        setValue(page);
    }

    private void setText(String text) {
        ReloadableElement element = new ReloadableElement(Defaults.DEFAULT_STYLE);
        // A leading '^' sends WINDOW/OPEN with the text after the caret to Action.defaultLayer and
        // leaves the model as it was. For example, "^Main" sends "Main". An empty string throws
        // StringIndexOutOfBoundsException from charAt(0).
        if (text.charAt(0) == '^') {
            Action.defaultLayer.handle(new Action(Opcodes.WINDOW, Opcodes.OPEN, new TextValue(text.substring(1))));
            return;
        }
        element.setReference(text);
        setModel(element);
    }

    public final void setValue(Page value) {
        ReloadableElement element = new ReloadableElement();
        element.setContent(value);
        setModel(element);
    }

    /**
     * Model and renderer content are always set together. The model also drives getTypeId and the
     * soft-key getters.
     */
    private void setModel(ReloadableElement element) {
        this.model = element;
        this.renderer.setContent(this.model);
    }

    /**
     * The field order must mirror write exactly: base fields, border flag and border, left icon,
     * right icon, then the model flag and model.
     */
    public final void read(InputReader in) throws IOException {
        super.read(in);
        if (in.readBoolean()) {
            // The cast assumes the stream holds a Background or null here; any other object throws
            // ClassCastException.
            this.border.content = (Background) ObjectCodec.readObject(in);
            this.border.left = in.readInt();
            this.border.right = in.readInt();
            this.border.top = in.readInt();
            this.border.bottom = in.readInt();
        }
        this.leftIcon = (Widget) ObjectCodec.readObject(in);
        this.rightIcon = (Widget) ObjectCodec.readObject(in);
        // A false flag leaves the current model in place rather than clearing it.
        if (in.readBoolean()) {
            ReloadableElement labelModel = new ReloadableElement();
            labelModel.read(in);
            setModel(labelModel);
        }
    }

    public final void write(OutputWriter out) throws IOException {
        super.write(out);
        if (this.border != null) {
            out.writeBoolean(true);
            ObjectCodec.writeObject(out, this.border.content);
            out.writeInt(this.border.left);
            out.writeInt(this.border.right);
            out.writeInt(this.border.top);
            out.writeInt(this.border.bottom);
        } else {
            out.writeBoolean(false);
        }
        ObjectCodec.writeObject(out, this.leftIcon);
        ObjectCodec.writeObject(out, this.rightIcon);
        // A missing model is written as false, so a panel read back keeps whatever model it
        // already had.
        if (this.model == null) {
            out.writeBoolean(false);
            return;
        }
        out.writeBoolean(true);
        this.model.write(out);
    }

    /**
     * An id other than NONE wins over the model's page type.
     */
    public final int getTypeId() {
        int key = Opcodes.NONE;
        if (this.model != null) {
            key = this.model.getType();
        }
        // For example, elementId NONE with a model of type 5 gives 5, while elementId 7 gives 7
        // whatever the model says.
        if (this.elementId != Opcodes.NONE) {
            return this.elementId;
        }
        return key;
    }

    /**
     * The left side falls back to rightIcon when the model (none yet in a "^name" panel) gives none.
     */
    public final Widget getLeftSoftKey() {
        Widget key = this.model == null ? null : this.model.getPrimaryWidget();
        if (key == null) {
            return this.rightIcon;
        }
        return key;
    }

    /**
     * The right side falls back to leftIcon when the model gives none.
     */
    public final Widget getRightSoftKey() {
        Widget key = this.model == null ? null : this.model.getSecondaryWidget();
        if (key == null) {
            return this.leftIcon;
        }
        return key;
    }
}
