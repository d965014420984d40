package unnamed;

/**
 * Saves the component's layout box (screenX, screenY) when made; run() puts it back.
 */
public final class AlignmentRestorer implements Runnable {
	private final GameMain component;
	private int screenX;
	private int screenY;

	public AlignmentRestorer(Action action) {
		this.component = action.component;
		if (this.component != null) {
			this.screenX = this.component.screenX;
			this.screenY = this.component.screenY;
		}
	}

	public final void run() {
		if (this.component != null) {
			this.component.screenX = this.screenX;
			this.component.screenY = this.screenY;
		}
	}
}
