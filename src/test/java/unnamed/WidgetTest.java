package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Widgets: pages in a server window (2 px border at the origin), driven by the frames,
 * keys and taps of GameMain's MainCanvas. The server's Actions go through GameMain's inbox; what the
 * UI sends waits in its outbox (the server is a closed port).
 */
public class WidgetTest {
	private static GameMain game;
	private static Object[] saved;
	private static ByteArrayOutputStream bytes;
	private Image screen;

	@BeforeClass
	public static void startGame() {
		Emu.boot();
		// Every static that the tests overwrite is saved here, and restore() puts each back by the
		// same index.
		saved = new Object[] { GameMain.instance, Action.defaultLayer, Action.sharedLayer, Action.systemLayer, ClipPainter.styleSheet, MainCanvas.SCREEN };
		// The address is a closed port, so nothing sent reaches a server and each outgoing Action
		// stays in the outbox for sent() to count.
		game = new GameMain("socket://localhost:1");
	}

	@AfterClass
	public static void restore() {
		GameMain.instance = (GameMain) saved[0];
		Action.defaultLayer = (EventHandler) saved[1];
		Action.sharedLayer = (EventHandler) saved[2];
		Action.systemLayer = (EventHandler) saved[3];
		ClipPainter.styleSheet = (AbstractSource) saved[4];
		// Both fields are set together, as reset() does, so they never point at different
		// canvases.
		MainCanvas.screen = MainCanvas.SCREEN = (MainCanvas) saved[5];
	}

	@Before
	public void reset() throws Exception {
		// no ticker line of another test runs across the top
		Field ticking = RunningLine.class.getDeclaredField("current");
		// The field is not accessible from here, so reflection is needed to clear it.
		ticking.setAccessible(true);
		ticking.set(game.ticker, null);
		GameMain.instance = game;
		MainCanvas.screen = MainCanvas.SCREEN = game.host;
		// All three layers go to this game, so every Action reaches its inbox handling.
		Action.defaultLayer = Action.sharedLayer = Action.systemLayer = game;
		// Tests recolour views of the sheet, so each test starts from a fresh one.
		ClipPainter.styleSheet = new StyleSheet();
		LinkText.activeTarget = null;
		game.dialogs.clearChildren();
		// With the outbox emptied, sent() counts only what this test caused.
		game.outbox.removeAllElements();
		// A new image per test keeps pixels from an earlier test out of the colour searches.
		screen = Image.createImage(game.host.getWidth(), game.host.getHeight());
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.host.paint(screen.getGraphics());
		}
	}

	private void fromServer(Action action) {
		game.inbox.addElement(action);
		// Inbox Actions are handled only as frames are painted; two frames let the result reach
		// the screen image.
		frames(2);
	}

	private void show(Page page) {
		game.dialogs.clearChildren();
		fromServer(new Action(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, page));
	}

	private void key(int gameAction) {
		game.host.keyPressed(game.host.getKeyCode(gameAction));
		// The checks after a key read the settled screen, so several frames follow it.
		frames(10);
	}

	private void tap(int x, int y) {
		game.host.pointerPressed(x, y);
		// A tap needs both the press and the release.
		game.host.pointerReleased(x, y);
		frames(1);
	}

	private void tap(Widget w) {
		// Widget boxes are relative to the window, which starts inside a 2 px border; a widget at
		// x 10 and 40 wide is tapped at x 2 + 10 + 20 = 32.
		tap(2 + w.x + w.getWidth() / 2, 2 + w.y + w.getHeight() / 2);
	}

	/** How many Actions of this subKind the UI sent to the server. */
	private int sent(int subKind) {
		int n = 0;
		for (int i = 0; i < game.outbox.size(); i++) {
			n += ((Action) game.outbox.elementAt(i)).subKind == subKind ? 1 : 0;
		}
		return n;
	}

	private static Page page(String text) {
		Page page = new Page();
		page.addText(text);
		return page;
	}

	/** A line of its own that can take the focus (a chat message, a block of links). */
	private static ListNode block(String text) {
		ListNode block = new ListNode();
		block.resetWidthPercent();
		block.autoSize = true;
		block.addText(text);
		return block;
	}

	private static Node button(String text) {
		Node button = new Node(text, EntryTable.from(new TargetedMessage('g', Opcodes.ROOT, Opcodes.SELECT, null)));
		button.autoSize = true;
		return button;
	}

	private static Widget word(ListNode node, String text) {
		for (int i = 0; i < node.lines.size(); i++) {
			Widget w = node.lines.get(i);
			// Only the first text element with exactly this text is found; without one the result
			// is null, which tests assert on.
			if (w instanceof TextElement && text.equals(((TextElement) w).getText())) {
				return w;
			}
		}
		return null;
	}

	private static Widget focused(ListNode node) {
		return node.lines.get(node.lines.getSelected());
	}

	/** Writes what the server sends (protocol version 16)... */
	private static OutputWriter writer() {
		// The buffer is shared with served(): each writer() drops what was written before, so
		// served() reads only the last writing.
		bytes = new ByteArrayOutputStream();
		// The version must match the 16 given to the reader in served().
		return new OutputWriter(bytes, (byte) 16);
	}

	/** ...and reads it back as the client does. */
	private static InputReader served() {
		return new InputReader(new ByteArrayInputStream(bytes.toByteArray()), (byte) 16);
	}

	private int[] rect(int x, int y, int w, int h) {
		int[] rgb = new int[w * h];
		// With a scan length of w, the rows are packed one after another, so two rects of the same
		// size compare with Arrays.equals.
		screen.getRGB(rgb, 0, w, x, y, w, h);
		return rgb;
	}

	/** Whether a pixel of this colour is in the box of a widget of an unscrolled page. */
	private boolean painted(Widget w, int colour) {
		// The 2 px border is added, but no scroll offset, which is why only unscrolled pages can
		// be checked.
		for (int y = 2 + w.y; y < 2 + w.getBottom(); y++) {
			for (int x = 2 + w.x; x < 2 + w.getRight(); x++) {
				if (Emu.pixel(screen, x, y) == colour) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first and last rows of this colour in a column of the screen (-1 without). */
	private int[] rows(int x, int colour) {
		int[] rows = { -1, -1 };
		for (int y = 0; y < screen.getHeight(); y++) {
			if (Emu.pixel(screen, x, y) == colour) {
				// Only the first match sets rows[0]; every later match moves rows[1].
				rows[0] = rows[0] < 0 ? y : rows[0];
				rows[1] = y;
			}
		}
		return rows;
	}

	/** The vertical scroll bar's thumb. */
	private int[] thumb() {
		// On a host 240 px wide this reads column 2 + 240 - 4 - 5 = 233.
		return rows(2 + game.host.getWidth() - 4 - 5, 0x220700);
	}

	@Test
	public void richTextShowsWordsNewlinesTabsPicturesAndLinksAlignedAndWrapped() {
		Page page = page("one two\nthree\tfour {!Ico/Folder.png} {s.ROOT.LINK(1);}go on{;} plain\n");
		page.addSpaced("middle");
		page.addText("\nSupercalifragilisticexpialidociousandlongerthanthewindow and words that wrap ");
		// a link with no target, after the active one
		page.addItem(new TextElement("none", new LinkText(Defaults.DEFAULT_STYLE, null)));
		page.addText(" after");
		show(page);
		Widget one = word(page, "one"), three = word(page, "three"), four = word(page, "four");
		assertEquals(one.y, word(page, "two").y);
		assertTrue(three.y >= one.getBottom());
		assertEquals(page.leftMargin, three.x);
		// A tab leaves at least the width of four spaces.
		assertTrue(four.x - three.getRight() >= ClipPainter.stringWidth(null, "    "));
		// one, two, newline, three, tab, four, the picture
		Widget picture = page.lines.get(6);
		assertTrue(picture instanceof ReloadableElement);
		assertEquals(16, picture.getWidth());
		assertEquals(16, picture.getHeight());
		assertTrue(word(page, "go").layout instanceof LinkScript);
		assertSame(word(page, "go").layout, word(page, "on").layout);
		assertFalse(word(page, "plain").layout instanceof LinkText);
		Widget middle = word(page, "middle");
		// The word is centred between the margins, with 1 px of slack for rounding; for width 200,
		// margins of 4 and a word 50 wide, x is (200 + 4 - 4 - 50) / 2 = 75.
		assertEquals((page.width + page.leftMargin - page.rightMargin - middle.getWidth()) / 2, middle.x, 1);
		Widget last = page.lines.get(page.lines.size() - 1);
		assertTrue(last.y > middle.y + 2 * middle.getHeight());
		for (int i = 0; i < page.lines.size(); i++) {
			assertTrue(page.lines.get(i).getRight() <= page.width - page.rightMargin);
		}
		assertTrue(painted(one, 0xffffff));
		assertTrue(painted(word(page, "after"), 0xffffff));
	}

	@Test
	public void wordLongerThanALineIsCutWithinTheMargins() {
		// This builds 120 letters 'i' with no space, so the word cannot wrap at a space.
		show(page(new String(new char[120]).replace('\0', 'i')));
		// no horizontal scroll bar: its thumb colour is nowhere in a column under the text
		assertEquals(-1, rows(20, 0x220700)[0]);
	}

	@Test
	public void malformedLayerRequestIsReportedOnce() throws Exception {
		Emu.clearErrorReports();
		show(page("{@NoDot} after"));
		// The extra frames repaint the page; a count of 1 shows that repainting does not report
		// again.
		frames(3);
		assertEquals(1, sent(Opcodes.ERROR_REPORT));
	}

	@Test
	public void serverAddsReplacesAndRemovesLinesAndACappedLogKeepsItsView() {
		int chat = Opcodes.idOf("chat"), score = Opcodes.idOf("score");
		Page page = page("Score:");
		page.elementId = chat;
		Node points = new Node();
		points.elementId = score;
		page.addItem(points);
		show(page);
		fromServer(new Action(chat, Opcodes.ADD, new TextValue("hello there")));
		// The lines are "Score:", the score node, "hello" and "there", so the node is at index 1.
		assertEquals(4, page.lines.size());
		Node twenty = new Node();
		fromServer(new Action(score, Opcodes.REPLACE, twenty));
		assertSame(twenty, page.lines.get(1));
		fromServer(new Action(chat, Opcodes.REMOVE_LAST, null));
		// REMOVE_LAST takes only the last word; "hello" stays.
		assertNull(word(page, "there"));
		fromServer(new Action(chat, Opcodes.CLEAR, null));
		// a remove on an empty page is only logged
		fromServer(new Action(chat, Opcodes.REMOVE_LAST, null));
		fromServer(new Action(chat, Opcodes.ADD, new TextValue("again")));
		// After CLEAR only "again" is left.
		assertEquals(1, page.lines.size());

		// a log of at most 30 messages, dragged back from its end: the view stays put while the
		// oldest message drops out
		Page log = new Page();
		log.elementId = chat;
		log.active = true;
		// With 31 messages added, the oldest is dropped and 30 stay.
		log.lines.setCapacity(30);
		show(log);
		for (int i = 0; i < 30; i++) {
			fromServer(new Action(chat, Opcodes.ADD, block("message " + i)));
		}
		game.host.pointerPressed(60, 100);
		// A drag of 60 px down scrolls back from the end, so the log stops following new messages.
		game.host.pointerDragged(60, 160);
		frames(2);
		// The view is captured before the 31st message; it must not change.
		int[] before = rect(0, 0, 150, 180);
		fromServer(new Action(chat, Opcodes.ADD, block("message 30")));
		assertTrue(Arrays.equals(before, rect(0, 0, 150, 180)));
		assertEquals(30, log.lines.size());
	}

	@Test
	public void cappedListDroppingTheFocusedLinkFocusesTheNextLink() {
		Page page = page("{s.ROOT.LINK(1);}l0{;} t1 t2 {s.ROOT.LINK(2);}l3{;}");
		page.elementId = Opcodes.idOf("chat");
		// l0, t1, t2 and l3 fill the capacity of 4, so t4 pushes out the focused l0 and the focus
		// must move on to l3.
		page.lines.setCapacity(4);
		show(page);
		fromServer(new Action(page.elementId, Opcodes.ADD, new TextValue("t4")));
		assertSame(word(page, "l3"), focused(page));
	}

	@Test
	public void focusMovesByKeysPointerAndToTheFirstOrLastOfTheNextBlock() {
		Page page = page("{s.ROOT.LINK(1);}aa{;} {s.ROOT.LINK(2);}bb{;}\n{s.ROOT.LINK(3);}cc{;} {s.ROOT.LINK(4);}dd{;}");
		show(page);
		assertSame(word(page, "aa"), focused(page));
		// Showing a page focuses its first link and makes that link's target the active one.
		assertEquals(((LinkText) focused(page).layout).linkTarget, LinkText.activeTarget);
		key(Canvas.RIGHT);
		assertSame(word(page, "bb"), focused(page));
		key(Canvas.DOWN);
		// DOWN keeps to the same side: from bb it goes to dd, not to cc.
		assertSame(word(page, "dd"), focused(page));
		key(Canvas.LEFT);
		assertSame(word(page, "cc"), focused(page));
		tap(word(page, "bb"));
		assertSame(word(page, "bb"), focused(page));

		// page steps (16|8 down, 16|4 up) go on within a block, then to the first or last of the next
		Page blocks = new Page();
		ListNode one = block("{s.ROOT.LINK(1);}a1{;} {s.ROOT.LINK(2);}a2{;}"), two = block("{s.ROOT.LINK(3);}b1{;} {s.ROOT.LINK(4);}b2{;}");
		blocks.addItem(one);
		blocks.addItem(two);
		show(blocks);
		game.deliver(Opcodes.TO_FOCUSED, Opcodes.NAVIGATE, new ByteFlags(16 | 8));
		assertSame(word(one, "a2"), focused(one));
		game.deliver(Opcodes.TO_FOCUSED, Opcodes.NAVIGATE, new ByteFlags(16 | 8));
		assertSame(two, focused(blocks));
		assertSame(word(two, "b1"), focused(two));
		game.deliver(Opcodes.TO_FOCUSED, Opcodes.NAVIGATE, new ByteFlags(16 | 4));
		assertSame(one, focused(blocks));
		assertSame(word(one, "a2"), focused(one));
	}

	@Test
	public void contentScrollsByKeysPagesAndDragWithAScrollBarAndALogFollowsItsEnd() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < 60; i++) {
			text.append("line\n");
		}
		show(page(text.toString()));
		int top = thumb()[0];
		// The thumb starts just under the 2 px border.
		assertEquals(2, top);
		// a slanting drag back to the top scrolls too (100 down, then 100 up and 100 left)
		game.host.pointerPressed(120, 150);
		game.host.pointerDragged(120, 50);
		frames(1);
		assertTrue(thumb()[0] > top);
		// The second drag starts where the first ended and goes back up and to the left.
		game.host.pointerPressed(120, 50);
		game.host.pointerDragged(20, 150);
		frames(1);
		assertEquals(top, thumb()[0]);
		key(Canvas.DOWN);
		int line = thumb()[0];
		assertTrue(line > top);
		// The pound key pages; 349 requires one page step to exceed four line steps.
		game.host.keyPressed(Canvas.KEY_POUND);
		frames(10);
		int page = thumb()[0];
		assertTrue(page - line > 4 * (line - top));
		game.host.pointerPressed(80, 150);
		game.host.pointerDragged(80, 50);
		frames(1);
		int dragged = thumb()[0];
		assertTrue(dragged > page);
		key(Canvas.UP);
		assertTrue(thumb()[0] < dragged);

		// a live log keeps to its end as it grows, until the user scrolls back
		Page log = page(text.toString());
		log.elementId = Opcodes.idOf("chat");
		log.active = true;
		show(log);
		int end = thumb()[1];
		// A live log starts shown at its end, so the thumb reaches within 10 px of the bottom.
		assertTrue(end > screen.getHeight() - 10);
		fromServer(new Action(log.elementId, Opcodes.ADD, new TextValue("\nnew")));
		assertEquals(end, thumb()[1]);
		key(Canvas.UP);
		int back = thumb()[0];
		fromServer(new Action(log.elementId, Opcodes.ADD, new TextValue("\nnewer")));
		// Once the user has scrolled back, a new message must not pull the view down.
		assertTrue(thumb()[0] <= back);
	}

	@Test
	public void buttonsAndSoftKeysRunTheirHandlersOnce() {
		Page page = page("Shop");
		Node sell = button("Sell");
		page.addItem(button("Buy"));
		page.addItem(sell);
		SoftKeyBar bar = new SoftKeyBar();
		page.secondaryWidget = bar;
		show(page);
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.SELECT));
		// the focus moving onto a button does not press it
		key(Canvas.RIGHT);
		assertEquals(1, sent(Opcodes.SELECT));
		tap(sell);
		assertEquals(2, sent(Opcodes.SELECT));
		// a button put into the middle slot of the soft-key bar
		fromServer(new Action(Opcodes.SLOT, Opcodes.SLOT_2, button("Back")));
		game.host.keyPressed(-7);
		assertEquals(3, sent(Opcodes.SELECT));
		tap(bar.x + bar.getWidth() / 2, bar.y + bar.getHeight() / 2);
		assertEquals(4, sent(Opcodes.SELECT));
	}

	@Test
	public void aWindowScriptThatFailsIsReportedAndKeysGoOn() throws Exception {
		Emu.clearErrorReports();
		// Dividing 9 by 0 makes the window's script fail every time it runs.
		Divide zero = new Divide();
		zero.left = new IntValue(9);
		zero.right = new IntValue(0);
		Page page = new Page();
		page.addItem(button("Buy"));
		WindowPanel window = new WindowPanel(page);
		window.attachment = EntryTable.from(new TargetedMessage('g', Opcodes.ROOT, Opcodes.SELECT, zero));
		game.dialogs.clearChildren();
		fromServer(new Action(Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, window));
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.ERROR_REPORT));
		key(Canvas.FIRE);
		// A second fire is reported again: the failure neither stops keys nor is reported only
		// once.
		assertEquals(2, sent(Opcodes.ERROR_REPORT));
	}

	@Test
	public void aServedButtonCanBePressedAndKeepsItsArt() throws Exception {
		Node buy = button("Buy");
		buy.primaryCode = TypeCode.code72;
		buy.secondaryCode = TypeCode.code73;
		buy.tertiaryCode = TypeCode.code74;
		buy.quaternaryCode = TypeCode.BACKGROUND_PRESSED;
		buy.icon = TypeCode.CHECK_MARK;
		Page page = new Page();
		page.addItem(buy);
		// A round trip through the server's encoding, so the pressed and checked button is the
		// decoded one.
		page = (Page) ScreenTest.served(page); // as the server sends it
		show(page);
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.SELECT));
		Node got = (Node) page.lines.get(0);
		assertEquals(Arrays.asList(buy.primaryCode, buy.secondaryCode, buy.tertiaryCode, buy.quaternaryCode, buy.icon),
				Arrays.asList(got.primaryCode, got.secondaryCode, got.tertiaryCode, got.quaternaryCode, got.icon));
	}

	@Test
	public void checkboxTogglesAndScriptsReadAndSetIt() throws Exception {
		// a served sheet whose check mark is a green box
		OutputWriter w = writer();
		StyleSheet sheet = new StyleSheet();
		// Sheet entries 1 to 74 are written in order; only entry 27 is replaced, by the green
		// image used as the check mark.
		for (int i = 1; i < 75; i++) {
			ObjectCodec.writeObject(w, i == 27 ? new BorderImage("!Style/CheckBox/a4.png", 0x00ff00, 0, 0, 0, 0) : sheet.getChild(i));
		}
		sheet.read(served());
		CheckBox box = new CheckBox();
		box.addText("Sound");
		Page page = new Page();
		page.addItem(box);
		show(page);
		Action get = new Action(Opcodes.GET, Opcodes.CHECKED, null);
		fromServer(get);
		// Until it is set, the box answers "false".
		assertEquals("false", get.key.toString());
		assertFalse(painted(box, 0x00ff00));
		fromServer(new Action(Opcodes.SET, Opcodes.CHECKED, new BooleanValue(true)));
		assertTrue(painted(box, 0x00ff00));
		// Fire toggles the box from the true set just before back to false.
		key(Canvas.FIRE);
		fromServer(get);
		assertEquals("false", get.key.toString());
		assertFalse(painted(box, 0x00ff00));
	}

	@Test
	public void dropDownOpensBelowOrAbovePicksAnItemAndCloses() throws Exception {
		Page page = page("Pick:");
		DropDownBox high = dropDown(0, "red", "green", "blue"), low = dropDown(0, "cat", "dog");
		page.addItem(high);
		page.addText("\n\n\n\n\n\n\n\n\n\n\nand:");
		page.addItem(low);
		show(page);
		// fire opens the list below the box (its fill lies 2 px inside), and does not close it
		((BorderImage) ClipPainter.styleSheet.getView(61)).color = 0x0000ff;
		key(Canvas.FIRE);
		int top = 2 + high.getBottom() + 2;
		assertEquals(top, rows(30, 0xeeebe9)[0]);
		// the served row, green, is highlighted: it is below the first, each as high as the box
		assertTrue(rows(30, 0x0000ff)[0] >= top + high.getHeight());
		// the list's Close button on the soft-key bar wears the menu-button backdrop (slot 72)
		BorderImage menuButton = (BorderImage) ClipPainter.styleSheet.getView(72);
		menuButton.color = 0x00ff00;
		menuButton.top = menuButton.bottom = 0;
		frames(1);
		Widget close = game.dialogs.getRightSoftKey();
		assertTrue(rows(close.x + close.getWidth() / 2, 0x00ff00)[0] >= close.y);
		assertEquals(0, sent(Opcodes.LIST_MESSAGE));
		// the list opens on the served row, green
		key(Canvas.DOWN);
		// The list opens on the row keyed 1, green; DOWN moves to blue, keyed 2, which fire picks.
		key(Canvas.FIRE);
		assertEquals(1, sent(Opcodes.LIST_MESSAGE));
		assertEquals(new IntValue(2), picked());
		fromServer(new Action(Opcodes.WINDOW, Opcodes.MSG_POP_DIAL, null));
		assertEquals(-1, rows(30, 0xeeebe9)[0]);
		// a tap opens the lower box's list above it, a tap on its last item picks it, and a tap
		// outside closes it
		tap(low);
		frames(1);
		int bottom = rows(30, 0xeeebe9)[1];
		// The list's fill ends 1 px above the box, plus 2 px inside its edge, with the 2 px border
		// added.
		assertEquals(2 + low.y - 1 - 2, bottom);
		// Six pixels up from the bottom lies inside the last row, dog, keyed 1.
		tap(30, bottom - 6);
		assertEquals(2, sent(Opcodes.LIST_MESSAGE));
		tap(5, 5);
		assertEquals(-1, rows(30, 0xeeebe9)[0]);
		assertEquals(new IntValue(1), picked());
		// the server takes the picked rows out of the lists: the lower list opens on the row left,
		// and once emptied its box still lays out, with nothing reported
		Emu.clearErrorReports();
		// Both boxes' lists use the id "rows", so each REMOVE_LAST goes to the list of the box
		// that is showing.
		fromServer(new Action(Opcodes.idOf("rows"), Opcodes.REMOVE_LAST, null));
		tap(low);
		frames(1);
		tap(5, 5);
		fromServer(new Action(Opcodes.idOf("rows"), Opcodes.REMOVE_LAST, null));
		assertEquals(0, sent(Opcodes.ERROR_REPORT));
		// a list aligned at the left (flags 1) has its Close button in the bar's first slot
		Page left = new Page();
		left.addItem(dropDown(1, "cat", "dog"));
		show(left);
		key(Canvas.FIRE);
		close = game.dialogs.getRightSoftKey();
		assertTrue(rows(close.x + close.getWidth() / 2, 0x00ff00)[0] >= close.y);
	}

	/** The key of the item picked in the page's boxes, as the server asks for it. */
	private Object picked() {
		Action ask = new Action(Opcodes.ROOT, Opcodes.SELECT_ITEM, null);
		fromServer(ask);
		return ask.key;
	}

	/** A drop-down whose items are keyed 0, 1, 2..., showing the second; its list has these flags. */
	private static DropDownBox dropDown(int flags, String... items) throws Exception {
		OutputWriter w = writer();
		// The fields must be written in the order that DropDownBox.read takes them.
		w.writeBoolean(false);
		for (int i = 0; i < 4; i++) {
			w.writeCount(0);
		}
		w.writeByte(0);
		w.writeInt(1); // a transient list
		w.writeInt(flags);
		ListNode rows = new ListNode();
		rows.elementId = Opcodes.idOf("rows");
		for (int i = 0; i < items.length; i++) {
			rows.addItem(new Node(items[i], null));
		}
		rows.write(w);
		w.writeInt(1); // the second row is picked
		w.writeByte(0);
		w.writeInt(items.length);
		for (int i = 0; i < items.length; i++) {
			ObjectCodec.writeObject(w, new IntValue(i));
		}
		DropDownBox box = new DropDownBox();
		box.read(served());
		return box;
	}

	@Test
	public void textFieldOpensThePhonesEditorAndMasksPasswords() throws Exception {
		Page page = new Page();
		// 0x10000 is the PASSWORD constraint of MIDP text fields; a masked "secret" must look like
		// "******".
		TextItem password = field("secret", 0x10000), stars = field("******", 0), plain = field("secret", 0);
		page.addItem(password);
		page.addItem(stars);
		page.addItem(plain);
		show(page);
		int[] shown = rect(2, 2 + password.y, 100, password.getHeight());
		assertTrue(Arrays.equals(shown, rect(2, 2 + stars.y, 100, stars.getHeight())));
		assertFalse(Arrays.equals(shown, rect(2, 2 + plain.y, 100, plain.getHeight())));
		// fire on the focused field shows the phone's text box, masked too
		ScreenStack.display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
		ScreenStack.display.setCurrent(new Form("game"));
		key(Canvas.FIRE);
		// The editor appears on another thread, so this polls for up to 300 × 10 ms = 3 s.
		for (int i = 0; i < 300 && !(ScreenStack.display.getCurrent() instanceof TextBox); i++) {
			Thread.sleep(10);
		}
		TextBox box = (TextBox) ScreenStack.display.getCurrent();
		assertEquals("secret", box.getString());
		assertEquals(0x10000, box.getConstraints());
		ScreenStack.popScreen();
		// a tap on a field opens its editor too
		tap(plain);
		for (int i = 0; i < 300 && !(ScreenStack.display.getCurrent() instanceof TextBox); i++) {
			Thread.sleep(10);
		}
		// the typed text, after Ok, answers the server's query
		TextBox editor = (TextBox) ScreenStack.display.getCurrent();
		assertEquals("secret", editor.getString());
		editor.setString("Kestrel9");
		// The OK command is run through the box's own listener, as if pressed.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		Field ok = TextInputDialog.class.getDeclaredField("okCommand");
		listener.setAccessible(true);
		ok.setAccessible(true);
		((CommandListener) listener.invoke(editor)).commandAction((Command) ok.get(null), editor);
		fromServer(new Action(Opcodes.SYSTEM, Opcodes.GET_VALUE, null));
		// The answer to GET_VALUE is the last Action sent.
		Action answer = (Action) game.outbox.lastElement();
		assertEquals(Opcodes.GET_VALUE, answer.subKind);
		assertEquals(new TextValue("Kestrel9"), answer.payload);
	}

	private static TextItem field(String text, int flags) throws Exception {
		OutputWriter w = writer();
		w.writeCount(0);
		w.writeCount(0);
		w.writeByte(0);
		w.writeString(text);
		w.writeInt(20);
		w.writeInt(flags);
		TextItem field = new TextItem();
		field.read(served());
		return field;
	}

	@Test
	public void clockTickerFpsCounterAndMemoryMonitorDraw() throws Exception {
		// 3723000 ms is 3600000 + 120000 + 3000, that is 1 h 2 min 3 s.
		writer().writeLong(3723000);
		ElapsedTimeItem clock = new ElapsedTimeItem();
		clock.read(served());
		TextElement same = new TextElement("01:02:03", Defaults.timerStyle);
		FpsCounter fps = new FpsCounter();
		MemoryMonitor memory = new MemoryMonitor();
		Page page = new Page();
		page.addItem(clock);
		page.addText("\n");
		page.addItem(same);
		page.addText("\n");
		page.addItem(fps);
		page.addItem(memory);
		show(page);
		// the stored 1 h 2 min 3 s, plus the time since the clock came
		int[] time = rect(2 + same.x, 2 + same.y, same.getWidth(), same.getHeight());
		// The clock draws the same pixels as a fixed "01:02:03", so less than a second has run.
		assertTrue(Arrays.equals(time, rect(2 + clock.x, 2 + clock.y, same.getWidth(), same.getHeight())));
		assertTrue(painted(same, 0xffffff));
		assertEquals(0xffffff, Emu.pixel(screen, 2 + fps.getRight() - 2, 2 + fps.y + 1));
		assertEquals(0xff3232, Emu.pixel(screen, 2 + memory.x + 1, 2 + memory.getBottom() - 2));
		// a node read with the wrap flag comes in from the right across the top, 1 px in 30 ms
		ListNode news = new ListNode();
		news.defaultFont = new TextStyle(false, false, false, false, 0xff0000, (byte) 0, (byte) 0);
		news.addText("WWW news");
		GameMain.addListener(news);
		frames(1);
		Thread.sleep(300);
		frames(1);
		int x = news.x;
		// 300 ms at 1 px per 30 ms brings the line at least 10 px in from the right.
		assertTrue(x <= screen.getWidth() - 10);
		boolean red = false;
		for (int px = x; px < screen.getWidth(); px++) {
			red |= rows(px, 0xff0000)[0] >= 0;
		}
		assertTrue(red);
		Thread.sleep(60);
		frames(1);
		// Another 60 ms moves it at least 2 px further left.
		assertTrue(news.x < x);
		// written back, the clock keeps the time that ran since it was read
		clock.write(writer());
		// At least 300 + 60 ms were slept since the clock was read.
		assertTrue(served().readLong() >= 3723000 + 360);
	}
}
