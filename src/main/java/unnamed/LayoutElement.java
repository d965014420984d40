/*
 * Widget base whose width and height are plain public fields, while its layout size comes from
 * percent settings applied to the layout size of the action's component. ROOT actions set the
 * percents, and read/write carry them after the superclass data.
 */
package unnamed;

import java.io.IOException;

public abstract class LayoutElement extends Widget {
	public int width = 0;
	public int height = 0;
	/**
	 * 0 means the full layout width, a positive value is a percentage, and a negative value stores
	 * a fixed size as its magnitude.
	 */
	private int widthPercent = 0;
	private int heightPercent = 0;

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Example: layoutWidth 240 with widthPercent 25 gives 60, and widthPercent -80 gives 80
	 * whatever the width. Without a component it logs and returns 0.
	 */
	public final int computeWidth(final Action action) {
		if (action.component != null) {
			final int total = action.component.layoutWidth;
			final int widthPercent = this.widthPercent;
			if (widthPercent == 0) {
				return total;
			}
			if (widthPercent > 0) {
				return total * widthPercent / 100;
			}
			return -widthPercent;
		}
		else {
			ErrorLog.logError(this, "GetAlignmentW");
			return 0;
		}
	}

	/**
	 * Same rule as computeWidth, applied to layoutHeight and heightPercent.
	 */
	public final int computeHeight(final Action action) {
		if (action.component != null) {
			final int total = action.component.layoutHeight;
			final int heightPercent = this.heightPercent;
			if (heightPercent == 0) {
				return total;
			}
			if (heightPercent > 0) {
				return total * heightPercent / 100;
			}
			return -heightPercent;
		}
		else {
			ErrorLog.logError(this, "GetAlignmentH");
			return 0;
		}
	}

	/**
	 * Only 1 to 100 is accepted here, so zero or a negative fixed size can arrive only through
	 * read().
	 */
	public final void setWidthPercent(final int percent) {
		if (percent > 0 && percent <= 100) {
			this.widthPercent = percent;
			return;
		}
		throw new IllegalArgumentException("0<xiPercent<=100 xiPercent=" + percent);
	}

	public final void resetWidthPercent() {
		this.widthPercent = 100;
	}

	public final void setHeightPercent(final int percent) {
		if (percent > 0 && percent <= 100) {
			this.heightPercent = percent;
			return;
		}
		throw new IllegalArgumentException("0<xiPercent<=100 xiPercent=" + percent);
	}

	public final void resetHeightPercent() {
		this.heightPercent = 100;
	}

	public final boolean hasNoWidthPercent() {
		if (this.widthPercent == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The superclass runs first. A ROOT action with an IntValue payload sets a percent; an
	 * out-of-range value throws IllegalArgumentException from the setter.
	 */
	public void handle(final Action action) {
		super.handle(action);
		if (action.kind == Opcodes.ROOT) {
			if (action.subKind == Opcodes.WIDTH_PERCENT && action.payload instanceof IntValue) {
				if (action.payload instanceof IntValue) {
					this.setWidthPercent(((IntValue) action.payload).value);
				}
				return;
			}
			if (action.subKind == Opcodes.HEIGHT_PERCENT && action.payload instanceof IntValue) {
				if (action.payload instanceof IntValue) {
					this.setHeightPercent(((IntValue) action.payload).value);
				}
				return;
			}
		}
	}

	public LayoutElement(final Style style) {
		super(style);
	}

	/**
	 * Order must match write: both percents follow the superclass data, written with writeCount
	 * and read back with readVarInt.
	 */
	public void read(final InputReader in) throws IOException {
		super.read(in);
		this.widthPercent = in.readVarInt();
		this.heightPercent = in.readVarInt();
	}

	public void write(final OutputWriter out) throws IOException {
		super.write(out);
		out.writeCount(this.widthPercent);
		out.writeCount(this.heightPercent);
	}
}
