package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The game map: a ".map" resource in a window, driven through the canvas as the user drives it. */
public class GameMapTest {
	/**
	 * These codes are written into each map's header; VIEW comes back as the Action kind and the
	 * others as subKinds.
	 */
	static final int VIEW = 901, MODE = 902, LAYER = 903, TARGET = 904, EDGE = 905;
	/**
	 * Bar colours by entry kind: 0 is green, 1 is blue, 2 is red.
	 */
	static final int GREEN = 0x00ff00, BLUE = 0x0000ff, RED = 0xff0000;
	static GameMain game;
	static Object[] saved;
	static File dir;
	static ByteArrayOutputStream bytes;
	static int maps;
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	final Vector sent = new Vector();

	static OutputWriter writer() {
		// Replaces bytes, so save always writes what the latest writer wrote.
		return new OutputWriter(bytes = new ByteArrayOutputStream(), (byte) 22);
	}

	/** Puts what the last writer wrote on the class path, where the program looks its resources up. */
	static String save(String name) throws Exception {
		File file = new File(dir, name);
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes.toByteArray());
		out.close();
		// The "!" name is what makes the program read the file from the class path.
		return "!" + name;
	}

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot();
		// Globals are set by every test class, so they are put back in restore().
		saved = new Object[] { GameMain.instance, Action.defaultLayer, Action.sharedLayer, Action.systemLayer };
		game = new GameMain(null);
		// The root of the test classes: a file saved here is found as "/name".
		dir = new File(GameMapTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// layout "/dmt" (GameMap.readMap, version 1): 40x40 cells, one cell a layer: (20,20) (16,18) (23,19) (18,24)
		OutputWriter w = writer();
		w.writeByte(1);
		// Width and height share one short: 40 << 8 | 40 = 0x2828.
		w.writeShort(40 << 8 | 40);
		int[] cells = { 20, 20, 16, 18, 23, 19, 18, 24 };
		for (int l = 0; l < 8; l += 2) {
			w.writeShort(1);
			// The cell is packed as x << 8 | y, e.g. (16,18) = 0x1012.
			w.writeShort(cells[l] << 8 | cells[l + 1]);
		}
		save("dmt");
		// layer 3's types (loadSectorBackground: "/dmt3")
		w = writer();
		w.writeShort(1);
		w.writeByte(3);
		save("dmt3");
		// a layout of version 0: 2x2 cells of per-cell data, no layers
		w = writer();
		w.writeByte(0);
		w.writeShort(2 << 8 | 2);
		// Eight zero bytes of data for the four cells.
		w.writeRawBytes(new byte[8]);
		save("dmt0");
	}

	@AfterClass
	public static void restore() {
		// Other test classes see the instance and layers they set.
		GameMain.instance = (GameMain) saved[0];
		Action.defaultLayer = (EventHandler) saved[1];
		Action.sharedLayer = (EventHandler) saved[2];
		Action.systemLayer = (EventHandler) saved[3];
	}

	@Before
	public void layers() {
		GameMain.instance = game;
		// A count left from another test would block selects until a reply.
		game.pendingRequests = 0;
		game.dialogs.clearChildren();
		// Outgoing requests are captured here instead of going to a server.
		Action.sharedLayer = new EventHandler() {
			public void handle(Action action) {
				sent.addElement(action);
			}
		};
	}

	/** A sector: layers 0..2 have one item with a half-full bar of kind = layer; the layer-2 item has this type. */
	static SettingsGroup sector(boolean enabled, int type2) {
		SettingsGroup s = new SettingsGroup();
		s.enabled = enabled;
		for (int l = 0; l < 4; l++) {
			// Types are 1, 2 and 4 for layers 0, 1 and 3; layer 3 gets no entry and so draws no
			// bar.
			RecordHeader item = new RecordHeader((byte) (l == 2 ? type2 : l + 1), null);
			if (l < 3) {
				item.entry = new RecordEntry();
				item.entry.kind = (byte) l;
				// 500000 of 1000000 gives the half-full bar.
				item.entry.size = 500000;
				item.entry.offset = 1000000;
			}
			s.items[l].items = new RecordHeader[] { item };
		}
		return s;
	}

	/**
	 * Writes a map (GameMap.read) under a new name, as the program keeps the maps it loaded, opens
	 * it as the server's window command does and paints a frame.
	 */
	Image open(boolean multi, int edgeMode) throws Exception {
		map(writer(), multi, edgeMode, "!dmt", 1);
		// A new name each call, so a map kept from an earlier call is never reused.
		return show(save("dm" + ++maps + ".map"));
	}

	/** A map as GameMap.write writes it: this layout, this many sectors across, one down. */
	static void map(OutputWriter w, boolean multi, int edgeMode, String layout, int across) throws Exception {
		w.writeBoolean(multi);
		// Each short is stored minus 32768: -32768 encodes 0, and across - 32768 encodes across.
		w.writeShort(-32768); // origin x, y; sectors across and down
		w.writeShort(-32768);
		w.writeShort(across - 32768);
		w.writeShort(1 - 32768);
		w.writeString(layout);
		// Order read back: view, mode, layer, 0, target, edge.
		int[] ids = { VIEW, MODE, LAYER, 0, TARGET, edgeMode };
		for (int i = 0; i < ids.length; i++) {
			w.writeInt(ids[i]);
		}
		// Only a single-sector map carries its sector inline; a multi-sector map asks for them
		// with LAYER.
		w.writeBoolean(!multi);
		if (!multi) {
			// Type 65 lies in 60..69, which a disabled sector hides.
			sector(true, 65).write(w);
		}
	}

	/**
	 * A map on the shipped layout "!Map/demo" (8x8 cells a sector; one cell a layer: (2,2) (6,2)
	 * (2,6) (4,4)), in a resource reply as the server sends it: its name, then ObjectCodec's id for
	 * a codec value (102) and ValueCodec's tag for a GameMap (10 << 3 | 3). Opened in a window.
	 */
	Image serve(boolean multi, int across) throws Exception {
		OutputWriter w = writer();
		w.writeString("!demo" + ++maps + ".map");
		w.writeByte(102);
		w.writeByte(10 << 3 | 3);
		map(w, multi, Opcodes.NONE, "!Map/demo", across);
		byte[] reply = bytes.toByteArray();
		ResourceManager.INSTANCE.process(reply, new InputReader(new ByteArrayInputStream(reply), (byte) 22));
		// Without "!", so the copy the reply delivered is used.
		return show("demo" + maps + ".map");
	}

	Image show(String name) {
		game.dialogs.handle(new Action(game, Opcodes.WINDOW, Opcodes.MSG_ADD_DIAL, new TextValue(name)));
		return frame();
	}

	Image frame() {
		Image img = Image.createImage(game.host.getWidth(), game.host.getHeight());
		game.host.paint(img.getGraphics());
		return img;
	}

	/** A server push to the map (subKind = the map's mode code), as GameMain.deliverQueued hands it on. */
	void push(Streamable payload) {
		game.dialogs.handle(new Action(game, VIEW, MODE, payload));
	}

	/** The first pixel of this colour, or null. */
	static int[] find(Image img, int color) {
		int w = img.getWidth();
		int[] rgb = new int[w * img.getHeight()];
		img.getRGB(rgb, 0, w, 0, 0, w, img.getHeight());
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == color) {
				// Index to x, y: with w = 240, i = 500 gives (20, 2).
				return new int[] { i % w, i / w };
			}
		}
		return null;
	}

	/** The count of Actions sent to the server, and the last one. */
	void assertSent(int count, int kind, int subKind, String payload) {
		assertEquals(count, sent.size());
		Action a = (Action) sent.lastElement();
		assertEquals(kind, a.kind);
		assertEquals(subKind, a.subKind);
		Object o = a.payload;
		// A Point payload compares as "x,y".
		assertEquals(payload, o instanceof Point ? ((Point) o).x + "," + ((Point) o).y : o.toString());
	}

	@Test
	public void mapResourceOpensInWindowAndPaintsItsLayersBars() throws Exception {
		Image img = open(false, Opcodes.NONE);
		int[] g = find(img, GREEN), b = find(img, BLUE), r = find(img, RED);
		// layers 0, 1, 2 at their cells, 16 px a cell
		assertEquals(g[0] - 4 * 16, b[0]);
		assertEquals(g[1] - 2 * 16, b[1]);
		assertEquals(g[0] + 3 * 16, r[0]);
		// half full: 20 px, the outline's first pixel is at -1
		assertEquals(GREEN, Emu.pixel(img, g[0] + 18, g[1]));
		assertEquals(0x00aa00, Emu.pixel(img, g[0] + 19, g[1]));
		// a map on a layout of version 0 loads too
		map(writer(), true, Opcodes.NONE, "!dmt0", 1);
		// A version-0 layout carries no layers; the map must still load.
		assertNotNull(ResourceManager.INSTANCE.load(save("dm0.map"), false));
	}

	@Test
	public void shippedDemoLayoutOpensInAMapTheServerSends() throws Exception {
		Image img = serve(false, 1);
		int[] g = find(img, GREEN), b = find(img, BLUE), r = find(img, RED);
		// layers 0, 1, 2 at the layout's cells (2,2), (6,2), (2,6)
		assertEquals(g[0] + 4 * 16, b[0]);
		assertEquals(g[1], b[1]);
		assertEquals(g[0], r[0]);
		assertEquals(g[1] + 4 * 16, r[1]);
	}

	@Test
	public void keysAndPointerMoveTheCursorWithSnapAndSelectSendsItUntilTheReply() throws Exception {
		Image img = open(false, Opcodes.NONE);
		MainCanvas c = game.host;
		// right: (+2,-1) to (22,19), snaps to the cell (23,19); fire selects, the gears show
		c.keyPressed(c.getKeyCode(Canvas.RIGHT));
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		assertSent(1, VIEW, TARGET, "23,19");
		// One request is now pending; selects are ignored until a push answers it.
		assertEquals(1, game.pendingRequests);
		// a tap beside the cell (16,18), from where the bar of (20,20) is: no new select before the reply
		int[] g = find(img, GREEN);
		int x = g[0] + 19 - 5 * 16, y = g[1] + 42 - 2 * 16;
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
		assertEquals(1, sent.size());
		// Any push to the map answers the pending request.
		push(sector(true, 65));
		assertEquals(0, game.pendingRequests);
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
		assertSent(2, VIEW, TARGET, "16,18");
		// Clears the pending request so the next FIRE sends.
		push(sector(true, 65));
		// left twice: (14,19), (12,20); no cell near, no snap
		c.keyPressed(c.getKeyCode(Canvas.LEFT));
		c.keyPressed(c.getKeyCode(Canvas.LEFT));
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		assertSent(3, VIEW, TARGET, "12,20");
	}

	@Test
	public void draggingScrollsTheMap() throws Exception {
		int[] g = find(open(false, Opcodes.NONE), GREEN);
		game.host.pointerPressed(100, 100);
		// A drag of (-10,-5) moves the map by the same amount and sends nothing.
		game.host.pointerDragged(90, 95);
		game.host.pointerReleased(90, 95);
		int[] moved = find(frame(), GREEN);
		assertEquals(g[0] - 10, moved[0]);
		assertEquals(g[1] - 5, moved[1]);
		assertEquals(0, sent.size());
	}

	@Test
	public void sectorAndSingleObjectUpdatesRedraw() throws Exception {
		open(false, Opcodes.NONE);
		// a disabled sector hides types 60..69: the layer-2 item (65) loses its red bar
		push(sector(false, 65));
		Image img = frame();
		assertNotNull(find(img, GREEN));
		assertNull(find(img, RED));
		// Nothing under the cursor shows, so no info panel.
		assertNull(panel(img));
		// the object under the cursor (layer 0, item 0) replaced: a red bar, and its info panel
		ListNode info = new ListNode();
		info.addText("Info");
		RecordHeader item = new RecordHeader((byte) 1, info);
		// An entry of kind 2 put at layer 0, so the green bar turns red.
		item.entry = sector(true, 1).items[2].items[0].entry;
		GenericList update = new GenericList();
		update.add(item);
		update.add(new IntValue(0));
		update.add(new IntValue(0));
		push(update);
		img = frame();
		assertNull(find(img, GREEN));
		assertNotNull(find(img, RED));
		assertNotNull(panel(img));
	}

	/** A pixel other than the window's background in the map's top-left corner, where the info panel goes. */
	static int[] panel(Image img) {
		// (60,10) is taken as the background, outside the 37 x 7 panel area starting at (3,2).
		int bg = Emu.pixel(img, 60, 10);
		for (int i = 0; i < 37 * 7; i++) {
			if (Emu.pixel(img, 3 + i % 37, 2 + i / 37) != bg) {
				// Any non-null value marks a panel.
				return new int[0];
			}
		}
		return null;
	}

	/** The server's answer to a sector request: [key, sector]. */
	static GenericList reply(int key) {
		GenericList reply = new GenericList();
		reply.add(new IntValue(key));
		reply.add(sector(true, 3));
		return reply;
	}

	@Test
	public void multiSectorMapRequestsEachMissingSectorOnce() throws Exception {
		open(true, Opcodes.NONE);
		frame();
		// The first frame finds sector 0 missing and asks once.
		assertSent(1, VIEW, LAYER, "0");
		push(reply(0));
		assertNotNull(find(frame(), GREEN));
		// A sector that has arrived is not asked for again.
		assertEquals(1, sent.size());
	}

	@Test
	public void multiSectorMapAsksForAndDrawsEachSectorUnderTheView() throws Exception {
		// the view spans sector columns -1 (key 2: the map is 3 across), 0 and 1, each asked for once;
		// rows past the map's one wrap to row 0
		serve(true, 3);
		// Three requests, one per column, the last for key 1.
		assertSent(3, VIEW, LAYER, "1");
		push(reply(1));
		int[] g1 = find(frame(), GREEN);
		push(reply(0));
		int[] g0 = find(frame(), GREEN);
		// sector 1's item (2,2) is drawn one sector (8 cells) right of sector 0's
		assertEquals(g0[0] + 8 * 16, g1[0]);
		assertEquals(g0[1], g1[1]);
	}

	@Test
	public void leavingTheAreaAtAnEdgeAsksForTheNext() throws Exception {
		open(false, EDGE);
		MainCanvas c = game.host;
		// up: (-2,-1) to (18,19), no cell near: asks for area 0 and jumps 18/9 cells
		c.keyPressed(c.getKeyCode(Canvas.UP));
		// The EDGE request carries area 0.
		assertSent(1, VIEW, EDGE, "0");
		c.keyPressed(c.getKeyCode(Canvas.FIRE));
		// After the jump: (18,19) + (18,9) = (36,28).
		assertSent(2, VIEW, TARGET, "36,28");
	}
}
