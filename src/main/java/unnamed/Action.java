/*
 * Carries one message through the event handlers. kind and subKind pick the operation, payload
 * holds its argument, key receives a result, and layer names the handler it belongs to. Of the
 * constructors, only the GameMain form sets component, which the layout and painter helpers act
 * on. The layout helpers write the component's layoutWidth and layoutHeight, may mirror the new
 * width into an IntValue payload, and return a restorer or compensator object built from this
 * action. read and write stream kind, subKind and payload through InputReader, OutputWriter and
 * ObjectCodec.
 */
package unnamed;

import java.io.IOException;

public class Action implements Streamable {

	// ============================================================
	// Variables
	// ============================================================

	// Actions
	public int kind;
	public int subKind;
	public Object payload = null;
	/**
	 * Result slot. Expression nodes such as LessEqualNode write each evaluated value here, and the
	 * caller reads it back after handle returns.
	 */
	public Object key = null;
	public EventHandler layer = null;

	// System
	public GameMain component = null;
	public ScrollPane renderState;
	public CommandHistory animator;
	public WindowPanel source;

	// Special handler
	public static EventHandler defaultLayer;
	public static EventHandler sharedLayer;

	// Special handler
	public static EventHandler systemLayer;

	static {

		// Create the no-op handler
		new NoOpHandler();

	}

	// ============================================================
	// Constructors
	// ============================================================

	public Action() {
	}

	/**
	 * No handler is given, so layer and component stay null.
	 */
	public Action(int kind, int subKind, Object payload) {
		this.kind = kind;
		this.subKind = subKind;
		this.payload = payload;
	}

	public Action(InputReader reader)
			throws IOException {
		read(reader);
	}

	public Action(EventHandler parent, int kind,
			int msgId, Object data) {

		this.layer = parent;
		this.kind = kind;
		this.subKind = msgId;
		this.payload = data;

	}

	/**
	 * Only the layer is taken from the parent action. component stays null, so the painter helpers
	 * below return early and the layout setters hit a caught exception.
	 */
	public Action(Action parent, int kind, int msgId,
			Object data) {

		this.layer = parent.layer;
		this.kind = kind;
		this.subKind = msgId;
		this.payload = data;

	}

	/**
	 * The GameMain serves both as the component for layout and painting and as the handler layer.
	 */
	public Action(GameMain parent, int kind, int msgId,
			Object data) {

		this.component = parent;
		this.layer = parent;
		this.subKind = msgId;
		this.payload = data;
		this.kind = kind;

	}

	// ============================================================
	// Core Performers
	// ============================================================

	// Координаты
	public final AlignmentRestorer setPosition(final int iX,
			final int iY) {

		// The restorer is built from this action before the width and height change. If component
		// is null, the NullPointerException is caught and printed, and the payload check below
		// still runs.
		final AlignmentRestorer state = new AlignmentRestorer(
				this);
		try {
			this.component.layoutWidth = iX;
			this.component.layoutHeight = iY;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Only an IntValue payload of a SET_VALUE action is updated, and it receives the x
		// argument, not y.
		if (this.subKind == Opcodes.SET_VALUE
				&& this.payload instanceof IntValue) {
			((IntValue) this.payload).value = iX;
		}
		return state;

	}

	// Размеры
	public final AlignmentRestorer scale(int horizontal,
			int vertical) {

		final AlignmentRestorer size = new AlignmentRestorer(this);
		try {
			// Percent scaling with integer division. The multiply comes first: a width of 200 at
			// 50 gives 200*50/100 = 100, and a width of 3 at 33 gives 0.
			this.component.layoutWidth = this.component.layoutWidth
					* horizontal / 100;
			this.component.layoutHeight = this.component.layoutHeight
					* vertical / 100;
			if (this.subKind == Opcodes.SET_VALUE
					&& this.payload instanceof IntValue) {
				((IntValue) this.payload).value = this.component.layoutWidth;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return size;

	}

	// Относительное смещение
	public final AlignmentRestorer moveBy(final int dx,
			final int dy) {

		final AlignmentRestorer state = new AlignmentRestorer(
				this);
		try {
			// The offsets are subtracted. A width of 100 moved by dx 10 becomes 90, and that 90 is
			// what an IntValue payload receives.
			this.component.layoutWidth -= dx;
			this.component.layoutHeight -= dy;
			if (this.subKind == Opcodes.SET_VALUE
					&& this.payload instanceof IntValue) {
				((IntValue) this.payload).value = this.component.layoutWidth;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return state;

	}

	// Получение размеров

	public final int getOriginX() {
		// There is no null check here, so a null component or painter throws.
		return this.component.painter.getOriginX();
	}

	public final int getOriginY() {
		return this.component.painter.getOriginY();
	}

	// Взаимодействие с Screen

	public final void translate(final int w, final int h) {

		// Does nothing when there is no component or painter to translate.
		if (this.component == null || this.component.painter == null)
			return;
		this.component.painter.translate(w, h);

	}

	//////// Контейнеры

	public final PanCompensator fitToBounds(final Widget widget) {

		if (this.component == null || this.component.painter == null)
			return null;
		// The painter is moved to the widget's position, and the bounds are then set from 0,0 in
		// those moved coordinates, covering the widget's size.
		PanCompensator compensate = new PanCompensator(
				this);
		GameMain parentWindow = this.component;
		if (this.component != null) {
			parentWindow.painter.translate(widget.x, widget.y);
			parentWindow.painter.setBounds(0, 0, widget.getWidth(), widget.getHeight());
		}
		return compensate;

	}

	// Отступы заданы константами, аргументы не используются
	public final PanCompensator fitToBoundsWithPadding(Widget widget, int leftInset, int topInset, int rightInset, int bottomInset) {

		if (this.component == null || this.component.painter == null)
			return null;
		PanCompensator compensate = new PanCompensator(
				this);
		GameMain parentWindow = this.component;
		if (this.component != null) {
			// Fixed insets of 4 left, 2 top, 4 right and 4 bottom. A widget at (10,20) sized 50x30
			// gives translate(6,18) and bounds 0,0,58,36.
			parentWindow.painter.translate(widget.x - 4, widget.y - 2);
			parentWindow.painter.setBounds(0, 0, widget.getWidth() + 4 + 4, widget.getHeight() + 2 + 4);
		}
		return compensate;

	}

	// ============================================================
	// Helper Methods
	// ============================================================

	public final int availableWidth() {
		// Pointer position relative to the painter origin. A pointer at 120 with origin 20 gives
		// 100. Without a component the absolute pointer value is returned.
		int pointerX = GameMain.pointerX;
		if (this.component != null) {
			return pointerX - this.component.painter.getOriginX();
		}
		return pointerX;
	}

	public final int availableHeight() {
		int pointerY = GameMain.pointerY;
		if (this.component != null) {
			return pointerY - this.component.painter.getOriginY();
		}
		return pointerY;
	}

	public void read(InputReader reader) throws IOException {

		// kind and subKind are each taken as a short, then the payload as a whole object. layer,
		// key and component are not restored.
		kind = reader.readShort();
		subKind = reader.readShort();
		payload = ObjectCodec.readObject(reader);

	}

	public final void writeFields(OutputWriter writer) throws IOException {

		// Both codes are written as ints. The payload must be Streamable or null, or the cast
		// throws.
		writer.writeInt(kind);
		writer.writeInt(subKind);
		ObjectCodec.writeObject(writer, (Streamable) payload);

	}

	public void write(OutputWriter writer) throws IOException {

		this.writeFields(writer);

	}

	public String toString() {

		// Builds, for example, CLASS{11}...=A.B() when key and payload are null, where A and B are
		// the names Opcodes gives for kind and subKind.
		String result = "CLASS{" + 11 + "}";
		if (this.key != null) {
			result += this.key.toString() + "=";
		} else {
			result += "...=";
		}
		result += Opcodes.nameOf(this.kind) + "." + Opcodes.nameOf(this.subKind) + "(";
		if (this.payload != null) {
			result += this.payload.toString();
		}
		result += ")";
		return result;

	}

}
