package unnamed;

/**
 * Keeps three widget slots; actions of kind SLOT set a slot when a widget is given
 * and return the slot's widget in action.key.
 */
public abstract class SlotHolder extends LayoutElement {
	/**
	 * Public and not read in this class.
	 */
	public byte kind=1;
	protected Widget first=null;
	protected Widget second=null;
	protected Widget third=null;
	/**
	 * For kind SLOT, subkinds SLOT_1, SLOT_2 and SLOT_3 choose a slot. A Widget payload replaces that slot; any
	 * other payload only reads it. Either way the slot's current widget, possibly null, ends up in
	 * action.key.
	 */
	protected SlotListener owner;public void handle(Action action) {if(action.kind==Opcodes.SLOT){if(action.subKind==Opcodes.SLOT_1){if(action.payload instanceof Widget){first=(Widget)action.payload;}action.key=first;return;}if(action.subKind==Opcodes.SLOT_2){if(action.payload instanceof Widget){second=(Widget)action.payload;}action.key=second;return;}if(action.subKind==Opcodes.SLOT_3){if(action.payload instanceof Widget){third=(Widget)action.payload;}action.key=third;return;}}}	public SlotHolder(Style style) {
		super(style);
	}
	final public void setFirst(Widget widget) {
		this.first=widget;
	}
	final public void setThird(Widget widget) {
		this.third=widget;
	}
	final public Widget getFirst(){return first;}
	public final void setOwner(SlotListener owner) {this.owner = owner;}
}
