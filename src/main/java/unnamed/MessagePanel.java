/*
 * Owns a WindowPanel that receives every action, with a Page set as its value; paintFrame sends
 * one frame's layout, update and paint actions in that order, and dispatch forwards any other
 * action.
 */
package unnamed;

class MessagePanel {
    private final WindowPanel dispatcher = new WindowPanel();
    public final Page style = new Page();

    /**
     * Registers layout for all children first, then update for the focused one, then paint for all
     * with the painter.
     */
    public void paintFrame(GameMain gameMain) {
        this.dispatcher.handle(new Action(gameMain, Opcodes.TO_ALL, Opcodes.LAYOUT, null));
        this.dispatcher.handle(new Action(gameMain, Opcodes.TO_FOCUSED, Opcodes.UPDATE, null));
        this.dispatcher.handle(new Action(gameMain, Opcodes.TO_ALL, Opcodes.PAINT, gameMain.painter));
    }

    public void dispatch(Action action) {
        this.dispatcher.handle(action);
    }

    public MessagePanel() {
        this.style.active = true;
        this.dispatcher.setValue(this.style);
    }

    /**
     * Must be called separately to set the page's text style and the window border.
     */
    public void initStyles() {
        this.style.defaultFont = new TextStyle(false, false, false, false, 0xffffff, (byte)2, (byte)0);
        this.dispatcher.border = new Placement(new BorderImage("!Style/WindowLogo.png", 5397095, 33, 33, 33, 33), 2, 2, 2, 2);
    }
}
