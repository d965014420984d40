package unnamed;

import java.io.IOException;

/**
 * This element has the functions of its content.
 */
public final class ReloadableElement extends StyledElement implements Lifecycle {

    /**
     * content is the stored or loaded value, reference the name it is loaded from, and resolved
     * the object actually painted and forwarded events.
     */
    private Streamable content;
    private String reference;
    private Streamable resolved;
    /**
     * True while reference still has to be turned into content by resolve.
     */
    private boolean pendingLoad = true;
    private boolean ready = false;
    /**
     * Size saved in the stream, used as a fallback when width is still 0 before content loads.
     */
    private int savedWidth = 0;
    private int savedHeight = 0;

    public boolean changed = false;
    private int lastWidth = 0;
    private int lastHeight = 0;
    private boolean pendingPaint = false;
    private boolean forced = false;

	public final String toString() {	
		return "" + "CLASS{55}";
	}
    /**
     * Lifecycle state is taken from the resolved object; anything else counts as neither active
     * nor finished.
     */
    public final boolean isActive() {
        if (resolved instanceof Lifecycle)
            return ((Lifecycle) resolved).isActive();
        return false;
    }

    public final boolean isFinished() {
        if (resolved instanceof Lifecycle)
            return ((Lifecycle) resolved).isFinished();
        return false;
    }

    public final int getType() {
        if (content instanceof Page)
            return ((Page) content).typeCode;
        return Opcodes.NO_TYPE;
    }
    
    private int getTypeCode() {
        synchronized (this) {
            if (this.content != null) {
                if (this.content instanceof Page)
                    return ((Page) this.content).typeCode;
            }
            
            return Opcodes.NO_TYPE;
        }
    }

    public final Widget getPrimaryWidget() {
        synchronized (this) {
            if (resolved instanceof Page)
                return ((Page) resolved).primaryWidget;
            return null;
        }
    }

    public final Widget getSecondaryWidget() {
        synchronized (this) {
            if (resolved instanceof Page)
                return ((Page) resolved).secondaryWidget;
            return null;
        }
    }

    /**
     * A direct value cancels any pending load from the reference.
     */
    public final void setContent(Streamable value) {
        synchronized (this) {
            pendingLoad = false;
            this.content = value;
            changed = true;
        }
    }

    /**
     * Setting a reference schedules a load on the next handle pass.
     */
    public final void setReference(String string) {
        synchronized (this) {
            reference = string;
            pendingLoad = true;
            changed = true;
        }
    }

    public ReloadableElement(Style style) {
        super(style);
        reference = null;
        content = null;
    }

    public ReloadableElement() {
        this(Defaults.DEFAULT_STYLE);
    }

    public ReloadableElement(InputReader in) throws IOException {
        this();
        read(in);
    }

    /**
     * Shares the other element's resolved object without copying it; a null argument leaves this
     * unchanged.
     */
    public final void copyFrom(ReloadableElement other) {
        if (other != null)
            resolved = other.resolved;
    }

    public ReloadableElement(String string, Style newStyle) {
        this(newStyle);
        setReference(string);
    }

    /**
     * Turns reference into content once pendingLoad is set. References starting with '@' are
     * dispatched as an action only when force is true; others go to ResourceManager.
     */
    private void resolve(boolean force) {
        if (!pendingLoad)
            return;

        // A null reference clears content but leaves pendingLoad set.
        if (reference == null) {
            content = null;
            return;
        }

        // An empty reference would throw here, since charAt(0) is read before any length check.
        if (reference.charAt(0) == '@') {
            if (!force)
                return;
            pendingLoad = false;

            // Form is "@layer.code" with an optional "(n)" or "(n1,n2,...)" parameter list, e.g.
            // "@L.C(1,2)" gives a GenericList of 1 and 2.
            int idx = reference.indexOf('.');
            int paramidx = reference.indexOf('(');
            if (idx == -1) {
                ErrorLog.logError(this, "Ненайдена точка в имени файла! Имя файла\"=" + reference + "\"");
                return;
            }
            if (paramidx < 0)
                paramidx = reference.length();
            
            int iLayer = Opcodes.idOf(reference.substring(1, idx));
            int iCode = Opcodes.idOf(reference.substring(idx + 1, paramidx));

            Streamable sParam = null;

            // Skips the '(' so parsing starts at the first digit; without a '(' paramidx passes
            // the end and neither branch matches.
            paramidx++;
            GenericList multi;

            int p1, p2 = paramidx;
            if ((p1 = reference.indexOf(',', p2)) > 0) {
                multi = new GenericList();
                while (p1 > 0) {
                    multi.add(new IntValue(Integer.parseInt(reference.substring(p2, p1))));
                    p1++;
                    p2 = p1;
                    p1 = reference.indexOf(',', p2);
                }
                int endIdx = reference.length();
                // Drops the last character, taken to be the closing ')'.
                multi.add(new IntValue(Integer.parseInt(reference.substring(p2, endIdx - 1))));

                sParam = multi;
            } else if ((p1 = reference.indexOf(')', p2)) > 0) {
                sParam = new IntValue(Integer.parseInt(reference.substring(p2, p1)));
            }

            Action xAction = new Action(Action.sharedLayer, iLayer, iCode, sParam);
            Action.sharedLayer.handle(xAction);
            changed = true;
        } else { // general resources.
            content = ResourceManager.INSTANCE.load(reference, force);
        }
    }

    /**
     * Handles content messages for this element first, then paints and forwards the action to the
     * resolved object with coordinates shifted by x, y.
     */
    public final void handle(Action action) {

        if (elementId == action.kind) {
            if (action.subKind == Opcodes.OPEN_CAMERA) {
                new CameraCapture(this);
                return;
            } else if (action.subKind == Opcodes.OPEN_FILE_BROWSER) {
                new FileBrowserApp(this);
                return;
            } else if (action.subKind == Opcodes.QUERY_CONTENT) {
                // Returns the old content in action.key before any replacement payload is applied.
                action.key = content;
                if (action.payload instanceof Streamable)
                    setContent((Streamable) action.payload);
                return;
            }
        }

        if (action.subKind == Opcodes.PREPARE_PAINT && attachment != null) {
            pendingPaint = true;
        } else if ((action.subKind == Opcodes.SET_CONTENT
                || action.subKind == Opcodes.SET_CONTENT_ALT)
                && (
                action.kind == getTypeCode()
                || action.kind == Opcodes.KIND_A
                || action.kind == Opcodes.KIND_D
                || action.kind == Opcodes.KIND_B)) {
            
			// A text payload becomes a new reference, loaded on a later pass; a Page payload
			// is installed at once.
			if (action.payload instanceof TextValue) {
			
                synchronized (this) {
                    reference = ((TextValue) action.payload).text;
                    content = null;
                    pendingLoad = true;
                }
                return;
				
            } else if (action.payload instanceof Page) {
			
                synchronized (this) {
                    if (((Page) action.payload).hasFlags()) {
                        // The animator is told about the change only when the new graphic reports
                        // ready.
                        if (action.animator != null)
                            action.animator.notifyChange(this, (this.content instanceof Page) ? (Page) this.content : null, (Page) action.payload);
                    }

                    resolved = content = (Page) action.payload;
                    GameMain.revision++;
                    pendingLoad = false;
                }
                return;
				
            } else {
            
                ErrorLog.logError(this, "Неправельный тип пораметра для саообщения MSG_RELOAD. xcP.cParametres=" + ErrorLog.describe(action.payload));
                return;
            }
        
        }

        super.handle(action);
			
        try {
		
            // Shift is undone in the finally block, so the offset never leaks to siblings even on
            // an exception.
            action.translate(x, y);			
            try {
			
                synchronized (this) {
				
                    if (width == 0) {
                        width = savedWidth;
                        height = savedHeight;
                    }

                    // Once a paint has been seen, later resolves are forced for good, because
                    // forced is never cleared.
                    if (action.subKind == Opcodes.PAINT)
                        forced = true;
                    resolve(forced);
                    if (this.content != null && resolved != this.content) {
                        resolved = this.content;

                    }

                    if (resolved != null) {

                        if (action.subKind == Opcodes.PAINT) {
                            if (action.payload instanceof ClipPainter) {
                                // The highlight fill is drawn for a pending paint, or when layout
                                // is a visible LinkText.
                                if ((pendingPaint || layout instanceof LinkText)
                                        && (pendingPaint || ((LinkText) layout).isVisible())) {
                                    ClipPainter painter = (ClipPainter) action.payload;
                                    painter.setColor(0xffffaa);
                                    painter.fillRect(-1, -1, width + 2, height + 2);
                                }

                                pendingPaint = false;
                            }



                        }

                        if (resolved instanceof Sized) {
                            width = ((Sized) resolved).getWidth();
                            height = ((Sized) resolved).getHeight();
                        }

                        if (resolved instanceof EventHandler)
                            ((EventHandler) resolved).handle(action);
                    }

                    // Any size change bumps GameMain.revision, the same counter bumped when new
                    // content is installed.
                    if (lastWidth != width || lastHeight != height) {
                        lastWidth = width;
                        lastHeight = height;
                        
                        GameMain.revision++;
                    }
                }

                if (action.subKind == Opcodes.QUERY_TARGET && attachment != null && action.key == null)
                    action.key = Opcodes.DEFAULT_TARGET;
                
            } finally {
                action.translate(-x, -y);
            }
		
        } catch (Throwable t) {
            // Scaled images loaded from a reference are dropped after every pass, including failed
            // ones, so each pass reloads them.
            if (reference != null && (content instanceof ScaledImage || resolved instanceof ScaledImage)) {
                content = null;
                resolved = null;
            }

            throw t;
        }

        if (reference != null && (content instanceof ScaledImage || resolved instanceof ScaledImage)) {
            content = null;
            resolved = null;
        }
    }

    public final void read(InputReader in) throws IOException {
        super.read(in);
        reference = in.readString();
        content = ObjectCodec.readObject(in);
        // Content read without a reference is final; any reference forces a reload.
        if (reference == null && content != null)
            pendingLoad = false;
        else
            pendingLoad = true;
        // Size fields exist only from stream version 17; height follows only when width is
        // positive, which write mirrors.
        if (in.version >= 17) {
            savedWidth = in.readVarInt();
            if (savedWidth > 0) {
                savedHeight = in.readVarInt();
            } else {
                savedHeight = 0;
            }
        }
    }

    public final void write(OutputWriter out) throws IOException {
        super.write(out);
        out.writeString(reference);
        ObjectCodec.writeObject(out, content);
        if (out.version >= 17) {
            // Loads content unforced first so the size written reflects it.
            resolve(false);
            if (content instanceof Sized) {
                savedWidth = ((Sized) content).getWidth();
                savedHeight = ((Sized) content).getHeight();
            }

            out.writeCount(savedWidth);
            if (savedWidth > 0) {
                out.writeCount(savedHeight);
            }
        }
    }
}
