package unnamed;

/**
 * Glides to the target by half the remaining distance (at least 1px) each paint, or jumps there.
 */
public final class SmoothScroller extends BoundedPosition {
    public void endDrag() {
        this.x = this.targetX;
        this.y = this.targetY;
    }

    public void beginDrag() {
        this.x = step(this.x, this.targetX);
        this.y = step(this.y, this.targetY);
    }

    /**
     * Halving truncates toward zero, so the last step is forced to 1px. Going from 0 to 3 passes
     * 1, 2, 3.
     */
    private static int step(int from, int to) {
        int delta = (to - from) / 2;
        if (delta == 0 && from != to) {
            delta = to > from ? 1 : -1;
        }
        return from + delta;
    }
}
