package unnamed;

/**
 * Restores the scroll position captured at construction time
 * after the viewport of the action's component has been updated.
 */
public final class PanCompensator implements Runnable {
	/**
	 * Restores the scroll position taken at construction once the viewport has been updated; it
	 * does nothing when the component is null.
	 */
	private final Action state;
	
	private int startX;
	private int startY;
	
	public PanCompensator(Action state) {
		this.state = state;
		
		if(state.component != null) {
			startX = state.component.tileData.getScrollX();
			startY = state.component.tileData.getScrollY();
		}
	}
	
	public final void run() {
		if(state.component != null) {
			state.component.tileData.updateViewport();
			// The scroll is moved by its difference from the saved start, so the viewport update
			// does not shift what is shown.
			state.component.tileData.scrollBy(startX - state.component.tileData.getScrollX(),
			   				 startY - state.component.tileData.getScrollY());
		}
	}
}
