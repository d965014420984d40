package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start. The server address is the MIDlet attribute Server-URL, e.g.
 * "socket://localhost:7070" (JAD or manifest).
 */
public final class GameMIDlet extends MIDlet {
	protected final void startApp() {
		if (GameMain.instance == null) {
			new GameMain(getAppProperty("Server-URL"));
		}
		ScreenStack.display = Display.getDisplay(this);
		// On a resume the phone shows again what was shown (perhaps the text box).
		if (ScreenStack.display.getCurrent() == null) {
			ScreenStack.display.setCurrent(GameMain.instance.host);
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
