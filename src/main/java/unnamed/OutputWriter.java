package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Writer for the versioned data format, the mirror of InputReader. From version 17 on, fonts and
 * backgrounds go into shared tables (toByteArray) and the body holds their 1-based ids.
 */
public final class OutputWriter {
	public final byte version;
	private final DataOutputStream out;
	/**
	 * Shares out, so compact ints and plain writes land in one stream in call order.
	 */
	private final DataWriter compact;
	/**
	 * The tables fill as refs are taken, so toByteArray must come after the whole body is written.
	 */
	private final Vector fonts = new Vector();
	private final Vector backgrounds = new Vector();

	public OutputWriter(OutputStream stream, byte version) {
		this.out = new DataOutputStream(stream);
		this.compact = new DataWriter(this.out);
		this.version = version;
	}

	public final void writeBoolean(boolean value) throws IOException {
		out.writeBoolean(value);
	}

	public final void writeByte(int value) throws IOException {
		out.writeByte(value);
	}

	public final void writeShort(int value) throws IOException {
		out.writeShort(value);
	}

	public final void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public final void writeLong(long value) throws IOException {
		out.writeLong(value);
	}

	public final void writeFloat(float value) throws IOException {
		out.writeFloat(value);
	}

	/** Raw bytes, no length. */
	public final void writeRawBytes(byte[] data) throws IOException {
		out.write(data);
	}

	/** The compact int readVarInt reads, as the socket writer writes it. */
	public final void writeCount(int value) throws IOException {
		compact.writeCompactInt(value);
	}

	/** Length and windows-1251 bytes; null and "" are both written as length 0 (read back as null). */
	public final void writeString(String s) throws IOException {
		if (s == null || s.length() == 0) {
			writeCount(0);
			return;
		}
		// The count is in chars, with one byte written per char.
		writeCount(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int b;
			switch (c) {
			case '\u0490': b = 165; break;
			case '\u0401': b = 168; break;
			case '\u0404': b = 170; break;
			case '\u0407': b = 175; break;
			case '\u0406': b = 178; break;
			case '\u0456': b = 179; break;
			case '\u0491': b = 180; break;
			case '\u0451': b = 184; break;
			case '\u0454': b = 186; break;
			case '\u0457': b = 191; break;
			default:
				b = (c >= '\u0410' && c <= '\u044F') ? c - 0x410 + 192 : c;
			}
			out.writeByte(b);
		}
	}

	/** Adds the style to the font table; returns its 1-based id, 0 for null. */
	public final int writeObjectRef(Style style) {
		return addRef(fonts, style);
	}

	/** Adds the background to the background table; returns its 1-based id, 0 for null. */
	public final int writeVRef(Background background) {
		return addRef(backgrounds, background);
	}

	private static int addRef(Vector table, Object o) {
		if (o == null) {
			return 0;
		}
		// indexOf uses equals, so equal styles or backgrounds share one id.
		int i = table.indexOf(o);
		if (i < 0) {
			table.addElement(o);
			i = table.size() - 1;
		}
		// The +1 keeps 0 free for null, so the first entry added is id 1.
		return i + 1;
	}

	/** The tables readResources reads (fonts, then backgrounds); null before version 17. */
	public final byte[] toByteArray() throws IOException {
		if (version < 17) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Same version, but a fresh writer with its own empty tables; the refs were already taken
		// on this one.
		OutputWriter w = new OutputWriter(bytes, version);
		// Fonts come before backgrounds, each with a count prefix; readResources must read them in
		// the same order.
		w.writeCount(fonts.size());
		for (int i = 0; i < fonts.size(); i++) {
			((Style) fonts.elementAt(i)).writeStyle(w);
		}
		w.writeCount(backgrounds.size());
		for (int i = 0; i < backgrounds.size(); i++) {
			((Background) backgrounds.elementAt(i)).writeBackground(w);
		}
		return bytes.toByteArray();
	}
}
