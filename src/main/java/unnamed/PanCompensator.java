package unnamed;

/**
 * Restores the painter's origin captured at construction time
 * after the clip (viewport) of the action's component has been restored.
 */
public final class PanCompensator implements Runnable {
	/**
	 * Restores the origin taken at construction once the viewport has been restored; it
	 * does nothing when the component is null.
	 */
	private final Action state;
	
	private int startX;
	private int startY;
	
	public PanCompensator(Action state) {
		this.state = state;
		
		if(state.component != null) {
			startX = state.component.painter.getOriginX();
			startY = state.component.painter.getOriginY();
		}
	}
	
	public final void run() {
		if(state.component != null) {
			state.component.painter.updateViewport();
			// The origin is moved by its difference from the saved start, so the viewport update
			// does not shift what is shown.
			state.component.painter.translate(startX - state.component.painter.getOriginX(),
			   				 startY - state.component.painter.getOriginY());
		}
	}
}
