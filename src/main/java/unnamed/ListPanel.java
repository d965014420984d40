/*
 * Pop-up list built on BaseItem: a ListNode inside a ScrollPane holds the rows, and itemVector
 * holds one key per row, both addressed by selectedIndex. handle works in local coordinates and
 * paints in state 1; on layout it sizes the body to half the component unless widthFixed.
 * dispatchNonEvent drops input actions, paints in state 0 and uses the full width. Both paths go
 * through dispatchToItems, which lays out, answers SELECT_ITEM and copies the list's selection
 * back. read restores rows, selection and keys, clearing them on an IOException; write mirrors
 * that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Popup list panel: one full-width row per element, in a scroll pane. itemVector holds the key
 * for each element by index. Clicking an element that is not paintable sends the shared close event.
 */
public final class ListPanel extends BaseItem {
	/**
	 * Written and read as a byte. Layout overwrites it with 40 and uses it as the number of rows
	 * measured for height.
	 */
	private int selectionMode = 3;
	/**
	 * Index into both elements and itemVector; sync, navigation and click copy it back from the
	 * list's own selection.
	 */
	private int selectedIndex = 0;
	private final ListNode panelLayout = new ListNode();
	private final ScrollPane dispatcher = new ScrollPane(this.panelLayout);
	private final Vector itemVector = new Vector();
	/**
	 * Replaced by panelLayout.lines in initLayout, so this first instance is not kept.
	 */
	private ElementList elements = new ElementList();
	/**
	 * When true, handle keeps bodyWidth instead of setting it to half the layout width.
	 */
	public boolean widthFixed = false;
	private final StateValue[] stateIcons;
	private final StateValue[] otherIcons;
	/**
	 * Shared by every panel; built once in the static initializer, together with closeAction
	 * wrapping it.
	 */
	private static TargetedMessage closeEvent;
	private static EventHandler closeAction;
	/**
	 * Width given to the panel and scroll pane during layout.
	 */
	private int bodyWidth;
	private SoftKeyBar leftButton;
	private SoftKeyBar centerButton;
	private SoftKeyBar rightButton;

	public final String toString() {
		return "CLASS{13}";
	}

	public ListPanel() {
		// Icons are indexed by state: 0 inactive, 1 applied on PAINT in handle.
		this.stateIcons = new StateValue[] { TypeCode.code59, TypeCode.code60 };
		this.otherIcons = new StateValue[] { TypeCode.code61, TypeCode.code61 };
		// All three soft keys carry the same close Node, each in a different slot; getRightSoftKey
		// picks one.
		this.leftButton = new SoftKeyBar(new Node("Закрыть", ListPanel.closeAction), null, null, false);
		this.centerButton = new SoftKeyBar(null, new Node("Закрыть", ListPanel.closeAction), null, false);
		this.rightButton = new SoftKeyBar(null, null, new Node("Закрыть", ListPanel.closeAction), false);
		this.initLayout();
		this.mode = 1;
	}

	public final Widget getSelectedElement() {
		return this.elements.get(this.selectedIndex);
	}

	public final void handle(final Action action) {
		action.layer = this;
		// The finally block undoes this offset even when a child throws.
		action.translate(super.x, super.y);
		try {
			if (action.subKind == Opcodes.PAINT) {
				this.applyState(1);
			}
			if (action.subKind == Opcodes.LAYOUT && !this.widthFixed) {
				// Example: layoutWidth 240 gives bodyWidth 120.
				this.bodyWidth = (int) (action.component.layoutWidth * 0.5);
			}
			this.dispatchToItems(action);
			// A click closes the panel through the default layer unless the selected row is a
			// DropDownBox.
			if (action.subKind == Opcodes.CLICK && !(this.elements.get(this.selectedIndex) instanceof DropDownBox)) {
				Action.defaultLayer.handle(ListPanel.closeEvent);
			}
		} finally {
			action.translate(-super.x, -super.y);
		}
		Object elementAt;
		// Runs after the offset is undone: a click on element "GT1LS" whose selected key is the
		// IntValue 7 starts a DelayedDisconnect on a new thread.
		if (action.subKind == Opcodes.CLICK && super.elementId == Opcodes.idOf("GT1LS") && (elementAt = this.itemVector.elementAt(this.selectedIndex)) instanceof IntValue && ((IntValue) elementAt).value == 7) {
			new Thread(new DelayedDisconnect(this)).start();
		}
	}

	public final void dispatchNonEvent(final Action action) {
		// Input actions are dropped here; only handle processes them.
		if (action.subKind == Opcodes.SYNC || action.subKind == Opcodes.HOLD || action.subKind == Opcodes.PRESS || action.subKind == Opcodes.RELEASE || action.subKind == Opcodes.CLICK) {
			return;
		}
		action.translate(super.x, super.y);
		try {
			if (action.subKind == Opcodes.PAINT) {
				this.applyState(0);
			}
			if (action.subKind == Opcodes.LAYOUT) {
				this.bodyWidth = action.component.layoutWidth;
			}
			this.dispatchToItems(action);
		} finally {
			action.translate(-super.x, -super.y);
		}
	}

	private void dispatchToItems(final Action action) {
		if (!(this.elements.get(this.selectedIndex) instanceof DropDownBox)) {
			// The superclass sees the action only when the selected row is not a DropDownBox.
			super.handle(action);
		}
		if ((action.kind == super.elementId || action.kind == Opcodes.ROOT) && action.subKind == Opcodes.SELECT_ITEM) {
			if (action.payload instanceof Streamable) {
				final Streamable storable = (Streamable) action.payload;
				// The last row whose key equals the payload wins. action.key receives the key of
				// the current selection whether or not a match was found.
				for (int i = 0; i < this.itemVector.size(); ++i) {
					if (this.itemVector.elementAt(i).equals(storable)) {
						final int selectedIndex;
						if ((selectedIndex = i) < 0) {
							this.selectedIndex = 0;
						} else if (selectedIndex >= this.itemVector.size()) {
							this.selectedIndex = this.itemVector.size() - 1;
						} else {
							this.selectedIndex = selectedIndex;
						}
					}
				}
			}
			action.key = this.itemVector.elementAt(this.selectedIndex);
		}
		if (action.subKind == Opcodes.LAYOUT) {
			// The returned Runnable runs in the finally block, so it fires even if layout throws.
			final Runnable setPosition = action.setPosition(this.bodyWidth, action.component.layoutHeight);
			try {
				this.dispatcher.width = this.width = this.bodyWidth;
				this.dispatcher.handle(action);
				this.height = 7;
				this.selectionMode = 40;
				// Height follows the bottom of the last laid-out element, capped at half the screen.
				for (int i = 0; i < this.selectionMode; ++i) {
					if (i < this.elements.size()) {
						final LayoutElement element = (LayoutElement) this.elements.get(i);
						this.height = element.y + element.height + 4;
					}
				}
				// Example: layoutHeight 200 gives a cap of 90, so a last row ending at y 120
				// (height 124) is cut to 90.
				if (this.height > action.component.layoutHeight / 2 - 10) {
					this.height = action.component.layoutHeight / 2 - 10;
				}
				this.dispatcher.height = this.height;
			} finally {
				setPosition.run();
			}
			return;
		}
		if (action.subKind == Opcodes.PAINT && this.background != null) {
			action.component.painter.setState(this.background, this);
		}
		this.dispatcher.handle(action);
		// && binds tighter than ||, so the element-id check applies only to REMOVE_LAST.
		if (action.subKind == Opcodes.SYNC || action.subKind == Opcodes.NAVIGATE || action.subKind == Opcodes.CLICK || action.subKind == Opcodes.REMOVE_LAST && action.kind == this.panelLayout.elementId) {
			int selected;
			// A sync with nothing selected falls back to index 0; a row the server removes from this
			// list moves the selection as the list moved its own.
			if ((selected = this.panelLayout.lines.getSelected()) == -1) {
				selected = 0;
			}
			this.panelLayout.scrollOffset = selected;
			this.selectedIndex = selected;
		}
	}

	private void initLayout() {
		// Called again after panelLayout.read, so elements always refers to the list that read
		// left in lines.
		this.elements = this.panelLayout.lines;
		// Every row becomes selectable without probing.
		this.elements.setAllAccepted(true);
		// The list claims the focus probe, so its drop-down box can be focused and tapped.
		this.panelLayout.autoSize = true;
		this.panelLayout.scrollOffset = this.selectedIndex;
		this.panelLayout.leftMargin = 3;
		this.panelLayout.rightMargin = 3;
		this.panelLayout.topPadding = 2;
		this.panelLayout.bottomPadding = 2;
		// Starts in the inactive state until a paint passes through handle.
		this.applyState(0);
		for (int i = 0; i < this.elements.size(); ++i) {
			if (this.elements.get(i) instanceof ListNode) {
				((ListNode) this.elements.get(i)).resetWidthPercent();
			}
		}
	}

	/**
	 * state must be 0 or 1, the length of both icon arrays.
	 */
	private void applyState(final int state) {
		super.background = this.stateIcons[state];
		this.panelLayout.backgroundImage = null;
		this.panelLayout.overlay = this.otherIcons[state];
	}

	public final void read(final InputReader in) throws IOException {
		try {
			// Order must match write: superclass, list, selected index, mode byte, then key count
			// and keys.
			super.read(in);
			this.panelLayout.read(in);
			this.selectedIndex = in.readInt();
			this.initLayout();
			// Sets the list's index directly, without an acceptance or range check.
			this.elements.select(this.selectedIndex);
			this.selectionMode = in.readByte();
			this.itemVector.removeAllElements();
			for (int count = in.readInt(), i = 0; i < count; ++i) {
				Streamable key;
				// A null key is rejected, so every row index has a non-null key.
				if ((key = ObjectCodec.readObject(in)) == null) {
					throw new ProtocolException("vPrimitiveKey[" + i + "]==null");
				}
				this.itemVector.addElement(key);
			}
		} catch (IOException ex) {
			// On failure the rows and keys are both cleared before rethrowing, so the two stores
			// stay the same length.
			this.panelLayout.clearContent();
			this.itemVector.removeAllElements();
			throw ex;
		}
	}

	public final void write(final OutputWriter out) throws IOException {
		super.write(out);
		this.panelLayout.write(out);
		out.writeInt(this.selectedIndex);
		out.writeByte(this.selectionMode);
		out.writeInt(this.itemVector.size());
		for (int i = 0; i < this.itemVector.size(); ++i) {
			ObjectCodec.writeObject(out, (Streamable) this.itemVector.elementAt(i));
		}
	}

	public final Widget getLeftSoftKey() {
		return null;
	}

	public final Widget getRightSoftKey() {
		// 1 picks the left key, 2 the right and 3 the center. Otherwise the position decides.
		// Example: screen 240, x 20, right edge 140 gives 30 < 100, so the left key is used.
		switch (this.flags % 4) {
			case 1: {
				return this.leftButton;
			}
			case 2: {
				return this.rightButton;
			}
			case 3: {
				return this.centerButton;
			}
			default: {
				if (super.x + 10 < MainCanvas.SCREEN.width - this.getRight()) {
					return this.leftButton;
				}
				if (super.x > MainCanvas.SCREEN.width - this.getRight() + 10) {
					return this.rightButton;
				}
				return this.centerButton;
			}
		}
	}

	static {
		// closeEvent is assigned inside the call, so both statics are set before any constructor
		// reads closeAction.
		ListPanel.closeAction = EntryTable.from(ListPanel.closeEvent = new TargetedMessage('g', Opcodes.ROOT, Opcodes.LIST_MESSAGE, null));
	}
}
