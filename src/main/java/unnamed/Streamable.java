package unnamed;

import java.io.IOException;

/**
 * Implementations must read fields in the same order they write them, because the stream carries
 * no field names.
 */
public interface Streamable {
	/**
	 * Write the contents to the specified writer.
	 * @param out Destination.
	 * @throws IOException If any error occurred.
	 */
	public void write(OutputWriter out) throws IOException;
	/**
	 * Read the contents from the specified reader.
	 * @param in Source.
	 * @throws IOException If any error occurred.
	 */
	public void read(InputReader in) throws IOException;
}
