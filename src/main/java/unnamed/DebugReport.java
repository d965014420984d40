/*
 * Holds one error report: an ErrorInfo with class, sender, message, exception name, detail text
 * and a code byte, plus the exception it came from. read and write stream the five strings and
 * then the code, in the same order. The exception itself is not streamed, so a report read from a
 * stream has none. printReport writes a header chosen by the code, then the fields and, when
 * present, the stack trace, all to System.err.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

public final class DebugReport implements Streamable {

	// ============================================================
	// Variables
	// ============================================================

	private ErrorInfo info;
	private Exception exception;

	// ============================================================
	// Constructors
	// ============================================================

	public DebugReport() {

	}

	public DebugReport(byte type, Object source, Exception exception, String comment) {

		// Данные
		info = new ErrorInfo(this, (byte) 1, source, exception, comment);
		this.exception = exception;

	}

	// ============================================================
	// Helper Methods
	// ============================================================

	public final String toString() {

		return "CLASS{38}" + info.toString();

	}

	public final void read(InputReader reader) throws IOException {

		// Данные
		info = new ErrorInfo(this);
		// The field order must match write exactly: className, senderName, message, exceptionName,
		// detail, then the code byte.
		info.className = reader.readString();
		info.senderName = reader.readString();
		info.message = reader.readString();
		info.exceptionName = reader.readString();
		info.detail = reader.readString();
		info.code = reader.readByte();

	}

	public final void write(OutputWriter writer) throws IOException {

		writer.writeString(info.className);
		writer.writeString(info.senderName);
		writer.writeString(info.message);
		writer.writeString(info.exceptionName);
		writer.writeString(info.detail);
		writer.writeByte(info.code);

	}

	public final void printReport() {

		// Данные
		ErrorInfo errorInfo = info;
		// Codes 1, 2 and 3 print ERR, MSG and WRN headers. Any other value prints ???.
		switch (errorInfo.code) {
		case 1:
			System.err.println("ERR--|------------------------------------------");
			break;
		case 2:
			System.err.println("MSG--|------------------------------------------");
			break;
		case 3:
			System.err.println("WRN--|------------------------------------------");
			break;
		default:
			System.err.println("???--|------------------------------------------");
		}

		// Дата и данные отчёта
		System.err.println("     | " + "Date      >>> " + new Date());
		System.err.println("     | " + "Object    >>> " + errorInfo.className + "   >>>   " + errorInfo.senderName);
		System.err.println("     | " + "Object    >>> " + errorInfo.senderName + "   >>>   " + errorInfo.senderName);
		System.err.println("     | " + "Exception >>> " + errorInfo.exceptionName + "   >>>   " + errorInfo.message);
		System.err.println("     | " + "Comment   >>> " + errorInfo.detail);

		// Выводим сам Exception
		if (exception != null) {
			// printStackTrace also writes to System.err, so the trace begins right after this
			// prefix on the same line.
			System.err.print("     | ");
			exception.printStackTrace();
		}

	}

}
