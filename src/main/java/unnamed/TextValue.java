/*
 * Wraps one string, possibly null, as a streamable value. toString and getText both turn null into
 * an empty string, while equals and hashCode keep null distinct: a null text equals only another
 * null text and hashes to 0. read and write stream the text as a single string.
 */
package unnamed;

import java.io.IOException;

public final class TextValue extends SelfAssignable {

	// ============================================================
	// Variables
	// ============================================================

	public String text;

	// ============================================================
	// Constructors
	// ============================================================

	public TextValue() {

	}

	public TextValue(String text) {

		this.text = text;

	}

	// ============================================================
	// Helper Methods
	// ============================================================

	public final String toString() {

		if (text == null) {
			return "";
		}
		return "" + text;

	}

	public final String getText() {

		if (text != null) {
			return text;
		}
		return "";

	}

	public final void read(InputReader reader) throws IOException {

		text = reader.readString();

	}

	public final void write(OutputWriter writer) throws IOException {

		writer.writeString(text);

	}

	public final boolean equals(Object obj) {

		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TextValue other = (TextValue) obj;
		// new TextValue(null) and new TextValue("") print alike, yet they are not equal here.
		if (text == null ? other.text != null : !text.equals(other.text))
			return false;
		return true;
	}

	public final int hashCode() {

		if (this.text != null) {
			return this.text.hashCode();
		}
		return 0;

	}

}
