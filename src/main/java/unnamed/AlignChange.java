/*
 * Wraps another style and overrides only the alignment of the layout style it produces.
 * getLayoutStyle asks the delegate for its TextStyle, builds a new one from it and sets align on
 * the new one. The alignment byte is streamed after the delegate part handled by the parent class,
 * and it takes part in equals, hashCode and copy.
 */
package unnamed;

import java.io.IOException;

public final class AlignChange extends DelegatingNode {

	// ============================================================
	// Variables
	// ============================================================

	private byte alignment;

	// ============================================================
	// Constructors
	// ============================================================

	protected AlignChange() {

	}

	public AlignChange(byte alignment, Style style) {

		this.delegate = style;
		this.alignment = alignment;

	}

	/**
	 * The argument is not used. This form always wraps the default style with alignment 2.
	 */
	public AlignChange(byte ignored) {

		this.delegate = Defaults.DEFAULT_STYLE;
		this.alignment = 2;

	}

	// ============================================================
	// Helper Methods
	// ============================================================

	public final void readBody(InputReader reader)
			throws IOException {

		// The parent body comes first, then the alignment byte. writeBody keeps the same order, so
		// what one writes the other reads back.
		super.readBody(reader);
		this.alignment = reader.readByte();
		return;

	}

	public final void writeBody(OutputWriter writer)
			throws IOException {

		super.writeBody(writer);
		writer.writeByte(this.alignment);
		return;

	}

	public final TextStyle getLayoutStyle(
			AbstractSource source) {

		final TextStyle layoutStyle = this.delegate
				.getLayoutStyle(source);
		// align is set on a new TextStyle, so the object returned by the delegate keeps its own
		// align field.
		final TextStyle layoutDirection = new TextStyle(layoutStyle);
		layoutDirection.align = this.alignment;
		return layoutDirection;

	}

	public final int hashCode() {

		// A bitwise AND, so with alignment 2 the hash is only 2 or 0. For example, 2 & 7 gives 2
		// and 2 & 5 gives 0. Equal objects share the alignment, so their hashes match whenever
		// their delegates' hashes do.
		return this.alignment & this.delegate.hashCode();

	}

	public final boolean equals(Object obj) {

		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final AlignChange other = (AlignChange) obj;
		if (this.alignment != other.alignment)
			return false;
		// The delegate part is compared by the parent class's equals.
		if (!super.equals(obj))
			return false;
		return true;

	}

	public final String toString() {

		return "F_ChangeAlign[iAlign=" + this.alignment + " super="
				+ super.toString() + "]";

	}

	public final Style copy() {

		// The delegate is copied through its own copy method rather than shared with the new
		// object.
		return new AlignChange(this.alignment,
				this.delegate.copy());

	}

}
