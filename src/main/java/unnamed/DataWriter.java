/*
 * Writes raw bytes and a variable-length integer encoding to a wrapped DataOutputStream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DataWriter {
	private DataOutputStream out;
	public DataWriter(OutputStream stream) {
		out = new DataOutputStream(stream);
	}
	public final void writeByte(int value) throws IOException {
		out.write(value);
	}
	public final void flush() throws IOException {
		out.flush();
	}
	public final void close() throws IOException {
		out.close();
	}
	public final void writeRawByte(int value) throws IOException {
		out.write(value);
	}
	public final void write(byte[] value) throws IOException {
		out.write(value);
	}
	final public synchronized void writeBytes(byte[] buffer, int offset, int count) throws IOException {
		out.write(buffer, offset, count);
	}
	/**
	 * Values 0 to 249 take one byte holding value-128, so 5 writes -123; values up to 65535 take
	 * marker 126 plus value-32768 as a short; anything else, negatives included, takes marker 127
	 * plus four bytes. One-byte codes stop at 121, so they never clash with the markers.
	 */
	public final void writeCompactInt(int value) throws IOException {
		if (value>=0){
			if (value<250){
				writeByte(value-128);
				return;
			}else if (value<65536){
				writeByte(126);
				out.writeShort(value-32768);
				return;
			}
		}
		writeByte(127);
		out.writeInt(value);
	}
}
