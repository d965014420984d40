package unnamed;

/**
 * Saves the component's layout box (layoutWidth, layoutHeight) when made; run() puts it back.
 */
public final class AlignmentRestorer implements Runnable {
	private final GameMain component;
	private int layoutWidth;
	private int layoutHeight;

	/**
	 * Captures the box now, so run() restores it as it was at construction. A null component makes
	 * run() do nothing.
	 */
	public AlignmentRestorer(Action action) {
		this.component = action.component;
		if (this.component != null) {
			this.layoutWidth = this.component.layoutWidth;
			this.layoutHeight = this.component.layoutHeight;
		}
	}

	public final void run() {
		if (this.component != null) {
			this.component.layoutWidth = this.layoutWidth;
			this.component.layoutHeight = this.layoutHeight;
		}
	}
}
