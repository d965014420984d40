package unnamed;

/**
 * Sets up the default style; getHeight2 returns the inherited fontCode field.
 */
public abstract class BaseItem extends StyledElement {

    public Background background;

    public BaseItem() {
        super(Defaults.DEFAULT_STYLE);
    }

    public void handle(Action eventMessage) {
        super.handle(eventMessage);
    }

    public int getHeight2() {
        return this.fontCode;
    }
}
