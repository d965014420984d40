package unnamed;

import java.util.Vector;

/**
 * A window's history: push marks the current state, and pop puts back every content change made
 * since the last mark (replaced list lines and element pages), as a back step. Changes are kept
 * only while a mark is open.
 */
public final class CommandHistory {
	private final Vector changes = new Vector();
	private final Vector marks = new Vector();

	public final synchronized void push() {
		this.marks.addElement(new Integer(this.changes.size()));
	}

	public final synchronized void pop() {
		if (this.marks.isEmpty()) {
			return;
		}
		int mark = ((Integer) this.marks.lastElement()).intValue();
		this.marks.removeElementAt(this.marks.size() - 1);
		while (this.changes.size() > mark) {
			Object[] change = (Object[]) this.changes.lastElement();
			this.changes.removeElementAt(this.changes.size() - 1);
			if (change[0] instanceof ListCursor) {
				((ListCursor) change[0]).set((Widget) change[1]);
			} else {
				((ReloadableElement) change[0]).setContent((Streamable) change[1]);
			}
		}
		GameMain.revision++;
	}

	/** The line at the cursor was replaced. */
	public final void animate(ListCursor at, Widget previous, Widget replacement) {
		record(at, previous);
	}

	/** The element's page was replaced (old may be null). */
	public final void notifyChange(ReloadableElement element, Page old, Page neu) {
		record(element, old);
	}

	private synchronized void record(Object where, Object old) {
		if (!this.marks.isEmpty()) {
			this.changes.addElement(new Object[] { where, old });
		}
	}
}
