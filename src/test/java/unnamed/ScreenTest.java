package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screen core and the start: the frame, input and dialog jobs, driven through
 * GameMain and its MainCanvas as the program joins them. The server is a closed port, so what the UI
 * sends waits in GameMain's outbox; what the server sends is put in its inbox.
 */
public class ScreenTest {
	/**
	 * The colour a shown window fills its area with; tests read one pixel of it to tell whether a
	 * window covers that spot.
	 */
	private static final int WINDOW_FILL = 0x525A67;
	private static GameMain game;
	private static GameMain savedGame;
	private static EventHandler savedDefault, savedShared, savedSystem;
	private static AbstractSource savedSheet;
	private Image screen;

	@BeforeClass
	public static void startGame() {
		// The statics are saved before the game is built, because constructing a GameMain can
		// overwrite them; restore() puts them back for other test classes.
		Emu.boot();
		savedGame = GameMain.instance;
		savedDefault = Action.defaultLayer;
		savedShared = Action.sharedLayer;
		savedSystem = Action.systemLayer;
		savedSheet = ClipPainter.styleSheet;
		// One game serves every test, and reset() puts its shared state back before each one.
		game = new GameMain("socket://localhost:1");
	}

	@AfterClass
	public static void restore() {
		GameMain.instance = savedGame;
		Action.defaultLayer = savedDefault;
		Action.sharedLayer = savedShared;
		Action.systemLayer = savedSystem;
		ClipPainter.styleSheet = savedSheet;
	}

	@Before
	public void reset() {
		GameMain.instance = game;
		// Every layer points at the game, because other test classes leave their own handlers in
		// these static fields.
		Action.defaultLayer = Action.sharedLayer = Action.systemLayer = game;
		// A fresh sheet, so a sheet read in serverStyleSheetReskinsWidgets cannot recolour later
		// tests.
		ClipPainter.styleSheet = new StyleSheet();
		// activeTarget is static, and a link page sets it.
		LinkText.activeTarget = null;
		game.dialogs.clearChildren();
		game.outbox.removeAllElements();
		// The image matches the canvas size, so pixel and tap coordinates line up.
		screen = Image.createImage(game.host.getWidth(), game.host.getHeight());
	}

	private void frame() {
		game.host.paint(screen.getGraphics());
	}

	/**
	 * Inbox actions only take effect on the next paint, so a frame follows every add.
	 */
	private void fromServer(int kind, int subKind, Object payload) {
		game.inbox.addElement(new Action(kind, subKind, payload));
		frame();
	}

	/**
	 * Counts the outbox actions with this kind and subKind whose payload is a TextValue with this
	 * text; other payloads never count.
	 */
	private int sent(int kind, int subKind, String text) {
		int n = 0;
		for (int i = 0; i < game.outbox.size(); i++) {
			Action a = (Action) game.outbox.elementAt(i);
			if (a.kind == kind && a.subKind == subKind && a.payload instanceof TextValue && text.equals(((TextValue) a.payload).text)) {
				n++;
			}
		}
		return n;
	}

	private void key(int gameAction) {
		// The canvas maps the game action to its own key code, so the test does not depend on the
		// keypad layout.
		game.host.keyPressed(game.host.getKeyCode(gameAction));
	}

	private void tap(int x, int y) {
		game.host.pointerPressed(x, y);
		game.host.pointerReleased(x, y);
	}

	/** Taps the middle of a widget of a page shown in a window at the origin (2 px border). */
	private void tap(Widget w) {
		// Example: a widget at x 10 that is 40 wide is tapped at x 2 + 10 + 20 = 32.
		tap(2 + w.x + w.getWidth() / 2, 2 + w.y + w.getHeight() / 2);
	}

	/**
	 * Only the top rows are scanned, and the scan stops at the first match.
	 */
	private boolean hasColour(int colour, int rows) {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (Emu.pixel(screen, x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	private static Page page(String text) {
		Page page = new Page();
		page.addText(text);
		return page;
	}

	/** The object as the server sends it: written and read back by the codec (protocol version 22). */
	static Streamable served(Streamable object) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		OutputWriter writer = new OutputWriter(body, (byte) 22);
		ObjectCodec.writeObject(writer, object);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// The writer's own bytes are what readResources reads, so they go ahead of the body that
		// holds the object.
		all.write(writer.toByteArray());
		all.write(body.toByteArray());
		InputReader reader = new InputReader(new ByteArrayInputStream(all.toByteArray()), (byte) 22);
		reader.readResources();
		return ObjectCodec.readObject(reader);
	}

	private static boolean checked(CheckBox box) {
		// A GET/CHECKED query returns its answer in the action's key as a BooleanValue.
		Action get = new Action(Opcodes.GET, Opcodes.CHECKED, null);
		box.handle(get);
		return ((BooleanValue) get.key).value;
	}

	private static CheckBox box(String text) {
		CheckBox box = new CheckBox();
		box.addText(text);
		box.autoSize = true;
		return box;
	}

	@Test
	public void screenOpensAndRepaintsAsContentChanges() {
		frame();
		int before = Emu.pixel(screen, 20, screen.getHeight() / 2);
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, page("Hello"));
		// the window's border is drawn at PAINT
		assertEquals(WINDOW_FILL, Emu.pixel(screen, 20, screen.getHeight() / 2));
		assertNotEquals(before, WINDOW_FILL);
	}

	@Test
	public void keysAndPointerReachTheFocusedWidget() {
		CheckBox a = box("Alpha"), b = box("Beta"), soft = box("Menu");
		Page page = new Page();
		page.addItem(a);
		page.addItem(b);
		SoftKeyBar bar = new SoftKeyBar(null, soft, null, true);
		page.primaryWidget = bar;
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, page);
		key(Canvas.FIRE);
		// Focus starts on the first item, so FIRE checks a.
		assertTrue(checked(a));
		key(Canvas.RIGHT);
		key(Canvas.FIRE);
		assertTrue(checked(b));
		// The paint lays the page out, so tap(a) reads current positions.
		frame();
		tap(a);
		// Tapping a toggles it back off and leaves b checked.
		assertFalse(checked(a));
		assertTrue(checked(b));
		// the left soft key is a bar at the bottom of the screen
		game.host.keyPressed(-6);
		assertTrue(checked(soft));
		frame();
		// The bar's bottom edge sits on the screen's bottom row.
		assertEquals(screen.getHeight(), bar.y + bar.getHeight());
		assertTrue(bar.getHeight() < screen.getHeight() / 4);
	}

	@Test
	public void serverWindowsAreAddedRaisedRemovedAndPopped() throws Exception {
		// A bare name is enough to open a window.
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, new TextValue("welcome.htm"));
		assertFalse(game.dialogs.isEmpty());
		game.dialogs.clearChildren();
		// the alignment and the mode travel with a served window
		WindowPanel left = half(1, "L"), right = half(2, "R");
		// 77 is the id the remove by number below targets.
		right.elementId = 77;
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, served(left));
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, served(right));
		assertEquals("R", top());
		// The right-aligned window paints near the right edge.
		assertEquals(WINDOW_FILL, Emu.pixel(screen, screen.getWidth() - 4, screen.getHeight() / 2));
		// A tap on the left half raises the left window.
		tap(5, screen.getHeight() / 2);
		assertEquals("L", top());
		// Removing the window under the top one leaves the top unchanged.
		fromServer(Opcodes.WINDOW, Opcodes.MSG_REMOVE_DIAL, new IntValue(77));
		assertEquals("L", top());
		WindowPanel menu = half(2, "T1"), menu2 = half(2, "T2");
		menu.mode = menu2.mode = 1;
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, served(menu));
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, served(menu2));
		assertEquals("T2", top());
		// One pop takes off both mode-1 windows, T2 and T1, and leaves L on top.
		fromServer(Opcodes.WINDOW, Opcodes.MSG_POP_DIAL, null);
		assertEquals("L", top());
		fromServer(Opcodes.WINDOW, Opcodes.MSG_REMOVE_DIAL, null);
		assertTrue(game.dialogs.isEmpty());
	}

	@Test
	public void removeDialOfATypeRemovesEveryWindowOfIt() {
		Page one = page("A"), two = page("B");
		one.typeCode = two.typeCode = 1;
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, one);
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, two);
		// A number that matches typeCode removes every window with that type, not just the top
		// one.
		fromServer(Opcodes.WINDOW, Opcodes.MSG_REMOVE_DIAL, new IntValue(1));
		assertTrue(game.dialogs.isEmpty());
	}

	/** A window half the screen wide at the left (1) or right (2) whose page offers a soft key. */
	private static WindowPanel half(int align, String name) {
		Page page = page(name);
		// The secondary widget shows as the right soft key, which top() reads.
		page.secondaryWidget = new TextElement(name);
		WindowPanel window = new WindowPanel(page);
		window.setWidthPercent(50);
		window.flags = align;
		return window;
	}

	/** The soft key of the top window. */
	private static String top() {
		return ((TextElement) game.dialogs.getRightSoftKey()).getText();
	}

	@Test
	public void linkOpensByOpenLinkToServer() throws Exception {
		Page page = page("Go to the ");
		TextElement link = new TextElement("shop", new LinkText(Defaults.DEFAULT_STYLE, "shop"));
		page.addItem(link);
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, page);
		// Showing the page makes its link the active target.
		assertEquals("shop", LinkText.activeTarget);
		// the link served again once another is active shares the style the codec read first
		Style read = ((Page) served(page)).lines.get(3).layout;
		LinkText.activeTarget = "bank";
		assertSame(read, ((Page) served(page)).lines.get(3).layout);
		int waiting = game.pendingRequests;
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.OPEN, Opcodes.LINK, "shop"));
		// Each open request adds one to pendingRequests.
		assertEquals(waiting + 1, game.pendingRequests);
		tap(link);
		assertEquals(2, sent(Opcodes.OPEN, Opcodes.LINK, "shop"));
		// a script link of a served page runs its script once
		game.dialogs.clearChildren();
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, served(page("{s.WINDOW.OPEN('bank');}Bank{;}")));
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.WINDOW, Opcodes.OPEN, "bank"));
	}

	@Test
	public void caretNamedWindowOpensAnother() {
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, new TextValue("^inventory"));
		assertEquals(1, sent(Opcodes.WINDOW, Opcodes.OPEN, "inventory"));
		// the server's answer fills the waiting window
		fromServer(Opcodes.WINDOW, Opcodes.FOCUS, page("Sword"));
		assertEquals(WINDOW_FILL, Emu.pixel(screen, 20, screen.getHeight() / 2));
	}

	@Test
	public void logWindowShowsNewLines() {
		game.log("hello-log");
		frame();
		ElementList lines = game.messages.style.lines;
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			found |= lines.get(i) instanceof TextElement && "hello-log".equals(((TextElement) lines.get(i)).getText());
		}
		assertTrue(found);
		assertTrue(hasColour(0xffffff, 40));
	}

	@Test
	public void serverStyleSheetReskinsWidgets() throws Exception {
		fromServer(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, page("WWWW"));
		assertFalse(hasColour(0xff0000, 20));
		StyleSheet theirs = new StyleSheet();
		((TextStyle) theirs.getFrame(1)).colorText = 0xff0000;
		// The codec read is the only step between the two checks, so reading the sheet back alone
		// puts it in use.
		served(theirs);
		frame();
		assertTrue(hasColour(0xff0000, 20));
	}

	@Test
	public void midletStartShowsTheGameCanvas() throws Exception {
		GameMIDlet midlet = new GameMIDlet();
		midlet.startApp();
		// Starting the MIDlet keeps the game that already exists instead of making a new one.
		assertSame(game, GameMain.instance);
		// the emulator shows it on its event thread
		Display display = Display.getDisplay(midlet);
		// Polls for up to 3 s, because the display changes on another thread.
		for (long end = System.currentTimeMillis() + 3000; display.getCurrent() == null && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertSame(game.host, display.getCurrent());
	}
}
