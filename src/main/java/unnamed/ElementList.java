/*
 * Keeps an ordered, growable array of Widgets with one selected index, plus ListCursor handles
 * whose indices are kept in step as items are inserted and removed. The selection only lands on
 * items that answer the QUERY_ACCEPT probe, or on any item once allAccepted is set. Add, insert,
 * remove and clear take the private lock and bump GameMain.revision. The navigation methods move
 * the selection among accepted items whose vertical span overlaps a visible top and bottom range.
 * A positive capacity caps the list by dropping the oldest item before an append.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ElementList {
	/**
	 * When true, accepts() skips the probe and treats every widget as selectable.
	 */
	private boolean allAccepted = false;
	/**
	 * Maximum item count for add and addWithLimit; zero or negative, including the default -1,
	 * means no limit.
	 */
	private int capacity = -1;
	private int count = 0;
	/**
	 * Created lazily and dropped to null by clear(); only the first count slots hold items.
	 */
	private Widget[] items;
	/**
	 * Index of the selected item, or -1 when nothing is selected.
	 */
	private int selected = -1;
	private int handleCount = 0;
	/**
	 * Live cursors sit in handles[0..handleCount); a cursor whose index is -1 refers to an item
	 * that was removed.
	 */
	private ListCursor[] handles;
	/**
	 * Probe actions reused across calls: their key is cleared before each dispatch and read back
	 * afterwards.
	 */
	private final Action hitQuery = new Action(Opcodes.ANY, Opcodes.UPDATE, Opcodes.HIT_TEST);
	private final Action query = new Action(Opcodes.ANY, Opcodes.UPDATE, Opcodes.QUERY_ACCEPT);
	private final Object lock = new Object();

	public final String toString() {
		return "CLASS{36}";
	}

	public final void setAllAccepted(boolean value) {
		this.allAccepted = true;
		// Re-running the search selects the first item once every item is accepted, or leaves -1
		// on an empty list.
		this.refreshSelection();
	}

	/**
	 * Scans from the front and selects the first accepted item; -1 if none accepts.
	 */
	public final void refreshSelection() {
		this.selected = -1;
		for (int i = 0; i < this.count; ++i) {
			if (this.accepts(this.items[i])) {
				this.selected = i;
				return;
			}
		}
	}

	/** Selects the item at this index, e.g. the row a list was served showing. */
	public final void select(final int index) {
		this.selected = index;
	}

	/**
	 * Same search as refreshSelection, but from the end, so the last accepted item wins.
	 */
	public final void selectLast() {
		this.selected = -1;
		for (int i = this.count - 1; i >= 0; --i) {
			if (this.accepts(this.items[i])) {
				this.selected = i;
				return;
			}
		}
	}

	/**
	 * An item counts as accepted when some handler in its chain answers the probe by setting a
	 * non-null key.
	 */
	private boolean accepts(final Widget widget) {
		if (this.allAccepted) {
			return true;
		}
		this.query.key = null;
		widget.handle(this.query);
		if (this.query.key != null) {
			return true;
		}
		return false;
	}

	public final void setCapacity(final int capacity) {
		this.capacity = capacity;
	}

	public final int getCapacity() {
		return this.capacity;
	}

	/**
	 * Grows to exactly minCapacity with no spare room, so each append past the array length
	 * reallocates and copies count entries. Zero returns without allocating; a negative value
	 * throws.
	 */
	public final void ensureCapacity(final int minCapacity) {
		if (minCapacity < 0) {
			throw new IllegalArgumentException();
		}
		if (minCapacity == 0) {
			return;
		}
		synchronized (this.lock) {
			if (this.items == null) {
				this.items = new Widget[minCapacity];
			} else if (this.items.length < minCapacity) {
				final Widget[] grown = new Widget[minCapacity];
				System.arraycopy(this.items, 0, grown, 0, this.count);
				this.items = grown;
			}
		}
	}

	// Swaps cursors that no longer point at an item out to the end of the array.
	private void compactHandles() {
		// Each dead slot is refilled with the last live cursor and handleCount shrinks, so the
		// order of cursors is not kept.
		for (int i = 0; i < this.handleCount; ++i) {
			if (this.handles[i].index == -1) {
				--this.handleCount;
				this.handles[i] = this.handles[this.handleCount];
				this.handles[this.handleCount] = null;
			}
		}
	}

	/**
	 * At the cap the oldest item is removed first, which also shifts the selection and cursors
	 * down. Example: capacity 3, items A,B,C with B selected; adding D removes A (selection drops
	 * to 0, still B), then appends D at index 2.
	 */
	public final void add(final Widget widget) {
		if (widget == null) {
			throw new NullPointerException();
		}
		synchronized (this.lock) {
			if (this.capacity > 0 && this.count >= this.capacity) {
				this.remove(0);
			}
			// The new item is selected only when nothing is selected yet; its index is count
			// before the increment.
			if (this.selected == -1 && this.accepts(widget)) {
				this.selected = this.count;
			}
			// ensureCapacity synchronizes on the same lock, which Java lets the holding thread
			// take again.
			this.ensureCapacity(this.count + 1);
			this.items[this.count] = widget;
			++this.count;
		}
		++GameMain.revision;
	}

	/**
	 * Like add, but before dropping the oldest item it scrolls the pane by second.y - first.y, and
	 * only when capacity exceeds 2, something is selected, a pane is given, and the first item
	 * ends at or above where the second begins. Rows at y 0 and y 20 scroll by 20.
	 */
	public final void addWithLimit(final Widget widget, final ScrollPane scrollPane) {
		if (widget == null) {
			throw new NullPointerException();
		}
		synchronized (this.lock) {
			if (this.capacity > 0 && this.count >= this.capacity) {
				if (this.capacity > 2 && this.selected != -1 && scrollPane != null) {
					final Widget first = this.items[0];
					final Widget second = this.items[1];
					if (first.getBottom() <= second.y) {
						scrollPane.scrollBy(second.y - first.y);
					}
				}
				this.remove(0);
			}
			if (this.selected == -1 && this.accepts(widget)) {
				this.selected = this.count;
			}
			this.ensureCapacity(this.count + 1);
			this.items[this.count] = widget;
			++this.count;
		}
		++GameMain.revision;
	}

	/**
	 * index may equal count, which appends. If nothing is selected, the new item is selected when
	 * it accepts; otherwise a selection at or past index shifts up by one.
	 */
	public final void insert(final Widget widget, final int index) {
		if (widget == null) {
			throw new NullPointerException();
		}
		if (index < 0 || index > this.count) {
			throw new NoSuchElementException("index=" + index);
		}
		synchronized (this.lock) {
			if (this.selected == -1) {
				if (this.accepts(widget)) {
					this.selected = index;
				}
			} else if (this.selected >= index) {
				++this.selected;
			}
			this.ensureCapacity(this.count + 1);
			// Moves items[index..count) right by one slot; System.arraycopy handles the
			// overlapping source and target.
			System.arraycopy(this.items, index, this.items, index + 1, this.count - index);
			this.items[index] = widget;
			++this.count;
			this.compactHandles();
			// Dead cursors are compacted away first, so only live ones at or past index move up.
			for (int i = 0; i < this.handleCount; ++i) {
				if (this.handles[i].index >= index) {
					++this.handles[i].index;
				}
			}
		}
		++GameMain.revision;
	}

	/**
	 * Only the selection is adjusted. An empty selection takes the new item if it accepts, and
	 * swapping the selected item for one that does not accept re-runs the front search. Cursors
	 * keep their indices.
	 */
	public final void replace(final Widget widget, final int index) {
		if (widget == null) {
			throw new NullPointerException();
		}
		if (index < 0 || index >= this.count) {
			throw new NoSuchElementException("index=" + index);
		}
		synchronized (this.lock) {
			this.items[index] = widget;
			if (this.selected == -1) {
				if (this.accepts(widget)) {
					this.selected = index;
				}
			} else if (this.selected == index && !this.accepts(widget)) {
				this.refreshSelection();
			}
		}
	}

	/**
	 * Later items shift down and the freed tail slot is nulled. Removing the selected item re-runs
	 * the front search, while removing an earlier item shifts the selection down by one.
	 */
	public final void remove(final int index) {
		if (index < 0 || index >= this.count) {
			throw new NoSuchElementException("index=" + index);
		}
		synchronized (this.lock) {
			--this.count;
			System.arraycopy(this.items, index + 1, this.items, index, this.count - index);
			this.items[this.count] = null;
			if (this.selected == index) {
				this.refreshSelection();
			} else if (index < this.selected) {
				--this.selected;
			}
			this.compactHandles();
			// Cursors past the removed index move down; a cursor on the removed item gets -1,
			// which marks it dead for the next compaction.
			for (int i = 0; i < this.handleCount; ++i) {
				if (this.handles[i].index > index) {
					--this.handles[i].index;
				} else if (this.handles[i].index == index) {
					this.handles[i].index = -1;
				}
			}
		}
		++GameMain.revision;
	}

	/**
	 * Drops the backing array and sets every live cursor's index to -1, so ListCursor objects
	 * still held elsewhere read as dead.
	 */
	public final void clear() {
		synchronized (this.lock) {
			this.selected = -1;
			this.count = 0;
			this.items = null;
			for (int i = 0; i < this.handleCount; ++i) {
				this.handles[i].index = -1;
				this.handles[i] = null;
			}
			this.handleCount = 0;
		}
		++GameMain.revision;
	}

	public final boolean isEmpty() {
		if (this.count == 0) {
			return true;
		}
		return false;
	}

	public final int size() {
		return this.count;
	}

	/**
	 * Caller must pass 0 <= index < size(); the index is not checked against count.
	 */
	public final Widget get(final int index) {
		return this.items[index];
	}

	public final int getSelected() {
		return this.selected;
	}

	/**
	 * Flag bits are 0x1 left, 0x2 right, 0x4 up, 0x8 down and 0x10 sequential. Sequential mode
	 * walks by index from the selection and takes the first accepted item, with up checked before
	 * down. Otherwise it takes the accepted visible item on the requested sides with the smallest
	 * distanceTo. A hit becomes the new selection; -1 leaves the selection unchanged.
	 */
	public final int findNeighbor(final byte flags, final int visibleTop, final int visibleBottom) {
		if (this.selected == -1) {
			return -1;
		}
		int found = -1;
		final int wantLeft = ((flags & 0x1) > 0) ? 1 : 0;
		final int wantRight = ((flags & 0x2) > 0) ? 1 : 0;
		final int wantUp = ((flags & 0x4) > 0) ? 1 : 0;
		final int wantDown = ((flags & 0x8) > 0) ? 1 : 0;
		final int sequential = ((flags & 0x10) > 0) ? 1 : 0;
		if (sequential != 0) {
			if (wantUp != 0) {
				for (int i = this.selected - 1; i >= 0; --i) {
					final Widget candidate = this.items[i];
					// The break assumes items are ordered top to bottom: once one ends above
					// visibleTop, none before it can be visible.
					if (candidate.getBottom() < visibleTop) {
						break;
					}
					if (this.accepts(candidate)) {
						found = i;
						break;
					}
				}
			} else if (wantDown != 0) {
				for (int i = this.selected + 1; i < this.count; ++i) {
					final Widget candidate = this.items[i];
					// Mirror of the upward stop: an item starting below visibleBottom ends the
					// search.
					if (candidate.y > visibleBottom) {
						break;
					}
					if (this.accepts(candidate)) {
						found = i;
						break;
					}
				}
			}
		} else {
			final Widget current = this.items[this.selected];
			final int x = current.x;
			final int right = current.getRight();
			final int y = current.y;
			final int bottom = current.getBottom();
			// Sentinel upper bound; a candidate at distance 1000000 or more is never chosen.
			int bestDistance = 1000000;
			for (int j = 0; j < this.count; ++j) {
				final Widget candidate = this.items[j];
				if (this.accepts(candidate) && candidate.y <= visibleBottom && visibleTop <= candidate.getBottom()) {
					int distance;
					// Each set direction bit requires the candidate to lie entirely on that side
					// of the current box. Example: with wantLeft and the current x at 50, only
					// candidates whose right edge is at most 50 qualify.
					if ((wantLeft == 0 || x >= candidate.getRight()) && (wantRight == 0 || candidate.x >= right) && (wantUp == 0 || y >= candidate.getBottom()) && (wantDown == 0 || candidate.y >= bottom) && (distance = candidate.distanceTo(x, y, right, bottom)) < bestDistance) {
						bestDistance = distance;
						found = j;
					}
				}
			}
		}
		if (found != -1) {
			this.selected = found;
		}
		return found;
	}

	/**
	 * Uses the HIT_TEST probe instead of QUERY_ACCEPT and Manhattan distance from the point to
	 * each rectangle, 0 inside. Example: widget x 10, width 30, y 0, height 20 and point (50, 25)
	 * give dx 10 and dy 5, so distance 15. It does nothing unless something is already selected.
	 */
	public final void selectNearest(final int px, final int py, final int visibleTop, final int visibleBottom) {
		if (this.selected == -1) {
			return;
		}
		int bestDistance = 1000000;
		for (int i = 0; i < this.count; ++i) {
			final Widget widget = this.items[i];
			int accepted;
			if (this.allAccepted) {
				accepted = 1;
			} else {
				this.hitQuery.key = null;
				widget.handle(this.hitQuery);
				accepted = ((this.hitQuery.key != null) ? 1 : 0);
			}
			if (accepted != 0 && widget.y <= visibleBottom && visibleTop <= widget.getBottom()) {
				int dx;
				if (px < widget.x) {
					dx = widget.x - px;
				} else if (px > widget.x + widget.getWidth()) {
					dx = px - (widget.x + widget.getWidth());
				} else {
					dx = 0;
				}
				int dy;
				if (py < widget.y) {
					dy = widget.y - py;
				} else if (py > widget.y + widget.getHeight()) {
					dy = py - (widget.y + widget.getHeight());
				} else {
					dy = 0;
				}
				final int distance;
				if ((distance = dx + dy) < bestDistance) {
					bestDistance = distance;
					this.selected = i;
				}
			}
		}
	}

	/**
	 * Selects the accepted visible item nearest the node's box, which spans offsetX to offsetX + x
	 * and offsetY to offsetY + y. For example, offsetX 10 and x 40 give right 50.
	 */
	public final int findInBounds(final PositionedNode positionedNode, final int visibleTop, final int visibleBottom) {
		if (this.selected == -1) {
			return -1;
		}
		int found = -1;
		final int offsetX = positionedNode.offsetX;
		final int right = positionedNode.offsetX + positionedNode.x;
		final int offsetY = positionedNode.offsetY;
		final int bottom = positionedNode.offsetY + positionedNode.y;
		int bestDistance = 1000000;
		for (int i = 0; i < this.count; ++i) {
			final Widget widget = this.items[i];
			if (this.accepts(widget) && widget.y <= visibleBottom && visibleTop <= widget.getBottom()) {
				final int distanceTo;
				if ((distanceTo = widget.distanceTo(offsetX, offsetY, right, bottom)) < bestDistance) {
					bestDistance = distanceTo;
					found = i;
				}
			}
		}
		if (found != -1) {
			this.selected = found;
		}
		return found;
	}

	/**
	 * If the selected item lies wholly below the visible range, the search walks backwards to the
	 * nearest earlier visible accepted item; if wholly above, it walks forwards. A selection
	 * already overlapping the range, or no visible candidate, leaves it unchanged.
	 */
	public final void moveSelection(final int visibleTop, final int visibleBottom) {
		if (this.selected == -1) {
			return;
		}
		final Widget current = this.items[this.selected];
		if (visibleBottom < current.y) {
			for (int i = this.selected - 1; i >= 0; --i) {
				final Widget candidate = this.items[i];
				if (this.accepts(candidate) && candidate.y <= visibleBottom && visibleTop <= candidate.getBottom()) {
					this.selected = i;
					return;
				}
			}
		} else if (current.getBottom() < visibleTop) {
			for (int j = this.selected + 1; j < this.count; ++j) {
				final Widget candidate = this.items[j];
				if (this.accepts(candidate) && candidate.y <= visibleBottom && visibleTop <= candidate.getBottom()) {
					this.selected = j;
					return;
				}
			}
		}
	}

	public final void dispatchToSelected(final Action action) {
		if (this.selected >= 0) {
			final Widget widget = this.items[this.selected];
			// Press, release, and click with a payload reach the selected widget only when the
			// coordinates from availableWidth() and availableHeight() fall inside it. Every other
			// action goes through unconditionally.
			if ((action.subKind == Opcodes.PRESS || action.subKind == Opcodes.RELEASE || (action.subKind == Opcodes.CLICK && action.payload != null)) && !widget.containsPoint(action.availableWidth(), action.availableHeight())) {
				return;
			}
			widget.handle(action);
		}
	}

	public final void dispatchToAll(final Action action) {
		// Delivered to every item in order, whatever its acceptance or visibility.
		for (int i = 0; i < this.count; ++i) {
			final Widget widget = this.items[i];
			widget.handle(action);
		}
	}

	public final void dispatchToRange(final Action action) {
		if (action.component == null) {
			return;
		}
		// The range is the painter clip's vertical span [clipTop, clipTop + clipHeight); without a
		// component nothing is sent. With a clip from 100 to 300, items ending at or above 100 are
		// skipped from the front, and items starting at 300 or below are skipped from the back.
		final int start = action.component.painter.clipTop();
		final int end = start + action.component.painter.clipHeight();
		// Skip items lying wholly before or after the viewport range.
		int i;
		for (i = 0; i < this.count && this.items[i].getBottom() <= start; ++i) {}
		int last;
		for (last = this.count - 1; last > 0 && this.items[last].y >= end; --last) {}
		while (i <= last) {
			final Widget widget = this.items[i];
			widget.handle(action);
			++i;
		}
	}

	/**
	 * Returns the live cursor already on index, or creates and registers a new one. Compacting
	 * first keeps dead cursors from matching.
	 */
	public final ListCursor getHandle(final int index) {
		synchronized (this.lock) {
			this.compactHandles();
			for (int i = 0; i < this.handleCount; ++i) {
				if (this.handles[i].index == index) {
					return this.handles[i];
				}
			}
			final ListCursor listCursor = new ListCursor(index, this);
			final int needed = this.handleCount + 1;
			// Catches int overflow of handleCount + 1.
			if (needed < 0) {
				throw new IllegalArgumentException();
			}
			if (needed != 0) {
				synchronized (this.lock) {
					if (this.handles == null) {
						this.handles = new ListCursor[needed];
					} else if (this.handles.length < needed) {
						final ListCursor[] grown = new ListCursor[needed];
						System.arraycopy(this.handles, 0, grown, 0, this.handleCount);
						this.handles = grown;
					}
				}
			}
			this.handles[this.handleCount] = listCursor;
			++this.handleCount;
			return listCursor;
		}
	}
}
