/*
 * Scrolls queued ListNode items across the top of the screen one at a time, taking the next one
 * from the queue front when none is showing. An action that starts an item does nothing else.
 * Paint moves the item left from the right screen edge and drops it once it is fully off-screen.
 */
package unnamed;

import java.util.Vector;

public final class RunningLine implements EventHandler {
	public final Vector queue = new Vector();
	private ListNode current = null;
	private Background prevIcon = new NamedImage ("!Style/RunningLine/a0.png");
	private Background barBackground = new BorderImage("!Style/RunningLine/a1.png",0x525a67,1,1,2,3);
	private Background nextIcon = new NamedImage ("!Style/RunningLine/a2.png");
	private FrameTimer timer = new FrameTimer();public final String toString(){return "CLASS{46}";}	public final void handle(Action action) {
		if (current == null) {
			if (queue.isEmpty()) {
				return;
			}
			current = (ListNode) queue.firstElement();
			queue.removeElementAt(0);
			current.x= MainCanvas.SCREEN.width;
			current.y=0;
			timer.mark();
			GameMain.revision++;
		} else if (action.subKind == Opcodes.LAYOUT) {
			// The Runnable returned by setPosition runs in finally, even if the node's layout
			// throws.
			final Runnable runnable = action.setPosition(10000, 1000);
			try {
				current.handle(action);
			} finally {
				runnable.run();
			}
		} else if (action.subKind == Opcodes.PAINT) {
			// Moves one pixel per 30 elapsed time units: with a width of 240 and 3000 elapsed, x
			// is 140.
			current.x=MainCanvas.SCREEN.width-timer.getTimeSinceMark()/30;
			if (current.getRight()<0) {
				current = null;
				return;
			}
			if (action.component != null) {
				action.component.painter.add(barBackground, new PositionedNode(0,0,MainCanvas.SCREEN.width,current.height+2));
				current.handle(action);
				action.component.painter.add(prevIcon, new PositionedNode(0,0,28,28));
				action.component.painter.add(nextIcon, new PositionedNode(MainCanvas.SCREEN.width-28,0,28,28));
				return;
			}
			current.handle(action);
		}else {
			current.handle(action);
		}
	}
}
