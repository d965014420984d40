package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The phone's own screens (the text box) shown over the game canvas: push remembers what was shown,
 * pop shows it again.
 */
final class ScreenStack {
	/** Set by the MIDlet at start. */
	static Display display;
	private static final Vector screens = new Vector();

	static void pushScreen(Displayable screen) {
		// The screen shown before the push is kept so popScreen can bring it back. display must
		// already be set when this runs.
		screens.addElement(display.getCurrent());
		display.setCurrent(screen);
	}

	static void popScreen() {
		// Popping with nothing pushed leaves the current screen as it is.
		if (!screens.isEmpty()) {
			Displayable previous = (Displayable) screens.lastElement();
			screens.removeElementAt(screens.size() - 1);
			display.setCurrent(previous);
		}
	}
}
