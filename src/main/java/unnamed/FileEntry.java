package unnamed;

public abstract class FileEntry implements EventHandler {
    /**
     * Falls back to "/" when the platform reports no file separator.
     */
    protected static final String fileSeparator = System.getProperty("file.separator") != null ? System.getProperty("file.separator") : "/";
    private Node root;

    public abstract String getName();

    public abstract String getDirectory();

    public final String getFullPath() {
        return this.getDirectory() + this.getName();
    }

    /**
     * init must run first, or root is still null here.
     */
    public final void attachTo(final Page canvas) {
        canvas.addItem(root);
    }

    public abstract void build(final Page canvas);

    public final void handle(final Action eventMessage) {
        // Only a click (fire or a tap on the entry) acts; every other subKind is ignored.
        if (eventMessage.subKind == Opcodes.CLICK) {
            FileBrowserApp.selectItem(this);
        }
    }

    public final void init(final String name) {
        root = new Node(Defaults.DEFAULT_STYLE);
        root.defaultFont = Defaults.DEFAULT_STYLE;
        root.resetWidthPercent();
        root.leftMargin = 0;
        root.autoSize = true;
        root.icon = null;
        root.primaryCode = root.secondaryCode = TypeCode.ITEM_BACKGROUND;
        root.addText(name);
        root.attachment = this;
    }
}
