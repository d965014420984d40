package unnamed;

import java.io.IOException;

/**
 * This class allows describing communication
 * errors during object graph reading, parsing, etc.
 */
public final class ProtocolException extends IOException {
	
	/**
	 * Describes communication failure.
	 *
	 * @param message
	 *            Text description
	 */
	public ProtocolException(String message) {
		super(message);
	}
	
	public final String toString() {
		return "CLASS{4}" + super.toString();
	}
}
