package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a simple tag-based text format character by character.
 */
public final class TagReader extends StreamReader {
	
	/**
	 * Whether the next read returns {@link TagReader#current} again.
	 */
	private boolean pushedBack = false;
	/**
	 * Holds the current character ('\n', by default).
	 */
	private char current = '\n';
	/**
	 * Temporary buffer for text reading.
	 */
	private char[] buffer = new char[200];
	/**
	 * Column of current pointer position.
	 */
	private int column = 0;
	/**
	 * Line of current pointer position.
	 */
	private int line = 1;
	
	public TagReader(InputStream in) {
		super(in);
	}
	
	/**
	 * Reads the next character, or returns the pushed-back one.
	 * @return The char. 
	 * @throws IOException If reading failed.
	 */
	public final char readChar() throws IOException {
		// A pushed-back character is returned once without touching the line or column count
		// again.
		if(pushedBack) {
			pushedBack = false;
			return current;
		}
		
		current = readCharacter();
		column++;
		
		if(current == '\n') {	
			column = 0;
			line++;
		}
		
		return current;
	}
	
	/**
	 * Skips blanks, line breaks and '=' characters.
	 * @throws IOException If reading failed.
	 */
	public final void skipWhitespace() throws IOException {
		while(true) { 
			readChar();
			if(!((current == ' ') || (current == '\t') ||
			     (current == '\n')|| (current == '\r') ||
			     (current == '='))) break; 
		}
		// The first character that is not skipped is pushed back so the next read returns it.
		pushedBack = true;
	}
	
	/**
	 * Reads text up to the next '<'; the argument is not used.
	 * @return The text, or null if it is empty.
	 * @throws IOException If reading failed.
	 */
	public final String readUntil(char until) throws IOException {
		int i = 0;
		
		do {
			buffer[i] = readChar();
			i++;
		} while((current != '<') && (i < buffer.length));
		
		// The '<' is left to be read next, so the tag parser sees it.
		pushedBack = true;	
		
		// The loop also stores the terminating character, so it is dropped from the result; if the
		// buffer fills first, the last character read is lost instead.
		return (i == 1) ? null : new String(buffer, 0, i - 1);
	}
	
	/**
	 * Reads a token ending at a blank, line break, '\0', '<', '>' or '='.
	 * @return The token, or null if it is empty.
	 * @throws IOException If reading failed.
	 */
	public final String readToken() throws IOException {
		int i = 0;
		
		do {
			buffer[i] = readChar();
			i++;
		} while(!((current == ' ') || (current == '\t') ||
			      (current == '\n')|| (current == '\r') || 
			      (current == '\0')|| (current == '<') ||
			      (current == '>') || (current == '=')) &&
			      (i < buffer.length)); 
		pushedBack = true;
		
		return (i == 1) ? null : new String(buffer, 0, i - 1);
	}
	
	/**
	 * Reads a text enclosed in double quotes.
	 * @return The text, or null if there is no quote or the text is empty.
	 * @throws IOException If reading failed.
	 */
	public final String readQuoted() throws IOException {
		int i = 0;
		
		readChar();
		if(current != '"') {
			pushedBack = true;
			return null;
		}
		
		do {
			buffer[i] = readChar();
			i++;
		} while((current != '"') && (i < buffer.length)); 
		
		// The closing quote is consumed and not pushed back, which is unlike readToken and
		// readUntil.
		return (i == 1) ? null : new String(buffer, 0, i - 1);
	}
	
	/**
	 * Makes the next read return the current character again.
	 */
	public final void unread() {
		pushedBack = true;
	}
}
