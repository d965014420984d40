package unnamed;

/**
 * ScrollPane's offset: the current position (getX, getY) and the target it moves to, both kept
 * within the bounds. min is the pane size less the content size (0 or less) and max is 0.
 */
public abstract class BoundedPosition {
    protected int x;
    protected int y;
    protected int targetX;
    protected int targetY;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    /** Once a paint in pointer mode: the position takes the target at once. */
    public abstract void endDrag();

    /** Once a paint in key mode: the position moves one step toward the target. */
    public abstract void beginDrag();

    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        // This re-clamps the old target into the new bounds. x and y are left as they are.
        this.setTarget(this.targetX, this.targetY);
    }

    public final void setTarget(int x, int y) {
        // E.g. with min -200 and max 0, 50 becomes 0 and -300 becomes -200. Only the target
        // changes here.
        this.targetX = clamp(x, this.minX, this.maxX);
        this.targetY = clamp(y, this.minY, this.maxY);
    }

    /** Jumps both the position and the target to x, y. */
    public final void clampTo(int x, int y) {
        this.setTarget(x, y);
        this.x = this.targetX;
        this.y = this.targetY;
    }

    /** Jumps both the position and the target to y, keeping x. */
    public final void setBoth(int y) {
        this.setTarget(this.targetX, y);
        this.y = this.targetY;
    }

    /**
     * Moves the position only, leaving the target as it is.
     */
    public final void setY(int y) {
        this.y = clamp(y, this.minY, this.maxY);
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getTargetX() {
        return this.targetX;
    }

    public final int getTargetY() {
        return this.targetY;
    }

    public final int getMinY() {
        return this.minY;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }
}
