package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Resources from the jar, RMS and the server; the style sheet; the cache. */
public class ResourceTest {
	static GameMain game;
	/**
	 * One shared manager; setUp and tearDown save and restore its state.
	 */
	static final ResourceManager RM = ResourceManager.INSTANCE;

	private EventHandler savedShared;
	private AbstractSource savedMode;
	private ProtocolChannel savedOwner;
	private byte savedId;
	private Link server;
	private final Vector requests = new Vector();

	/** The server's end of a connection in memory: what it sends goes through channel.receive(). */
	static final class Link extends ServerConnection {
		final ProtocolChannel channel;
		boolean closed;

		Link() throws IOException {
			writer = new DataWriter(new ByteArrayOutputStream());
			// RM comes after the forwarding handler and handles the resource replies.
			channel = new ProtocolChannel(this, new ProtocolAdapter[] { new ForwardingHandler(null), RM }, false);
			// The handshake must pass through the channel before any reply.
			send(new byte[] { 22, 22 }); // handshake: version 22
		}

		public boolean isConnected() {
			return true;
		}

		public void close() {
			closed = true;
		}

		void send(byte[] bytes) throws IOException {
			// Each send swaps in a reader over new bytes and receives them on this thread.
			reader = new DataReader(new ByteArrayInputStream(bytes));
			channel.receive();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot();
		// Another test class may already have made the instance.
		if (GameMain.instance == null) {
			// started from a daemon thread, so the engine's own threads are daemons too
			Thread t = new Thread() {
				public void run() {
					new GameMain(null);
				}
			};
			t.setDaemon(true);
			t.start();
			// Waits at most 10 s for the GameMain constructor to set the instance.
			t.join(10000);
		}
		game = GameMain.instance;
		// jar files of the other kinds, next to the test classes
		File dir = new File(new File(ResourceTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "rt");
		dir.mkdirs();
		OutputWriter w = writer();
		w.writeByte(7); // RecordHeader: type 7, no node, no entry
		w.writeByte(0);
		for (int i = 0; i < 5; i++) {
			// Five distinct names give five separate cache entries for the expiry tests.
			save(dir, "e" + i + ".anm"); // for the cache ticks
		}
		save(dir, "a.anm");
		Page page = new Page();
		page.typeCode = 5;
		page.active = true;
		page.layout = null; // jar files carry no font table
		page.write(w = writer());
		save(dir, "p.htm");
		w = writer(); // GameMap: position and size, tile file "/rt/tiles", codes, no sector
		w.writeBoolean(false);
		for (int i = 0; i < 4; i++) {
			// Stored minus 32768: values 0, 1, 2, 3.
			w.writeShort(i - 32768);
		}
		w.writeString("!rt/tiles");
		for (int i = 0; i < 6; i++) {
			w.writeInt(i);
		}
		w.writeBoolean(false);
		save(dir, "m.map");
		w = writer(); // tile file: version 1, 2 x 3, four empty layers
		w.writeByte(1);
		// 0x0203 is 2 << 8 | 3.
		w.writeShort(0x0203);
		w.writeRawBytes(new byte[8]);
		save(dir, "tiles");
	}

	private static ByteArrayOutputStream out;

	static OutputWriter writer() {
		// Replaces out, so save writes the latest writer's bytes.
		return new OutputWriter(out = new ByteArrayOutputStream(), (byte) 22);
	}

	static void save(File dir, String name) throws IOException {
		FileOutputStream file = new FileOutputStream(new File(dir, name));
		file.write(out.toByteArray());
		file.close();
	}

	@Before
	public void setUp() throws IOException {
		savedShared = Action.sharedLayer;
		savedMode = ClipPainter.styleSheet;
		savedOwner = RM.owner;
		// Owner and id are saved so tearDown can init the manager as it was.
		savedId = RM.getId();
		Action.sharedLayer = new EventHandler() {
			public void handle(Action action) {
				synchronized (requests) {
					requests.addElement(action);
					requests.notifyAll();
				}
			}
		};
		server = new Link();
	}

	@After
	public void tearDown() {
		Action.sharedLayer = savedShared;
		ClipPainter.styleSheet = savedMode;
		RM.init(savedOwner, savedId);
	}

	/** A resource reply as the server builds it: [type 1][count][flag][tables][name, object]. */
	static byte[] reply(String name, Streamable value) throws IOException {
		OutputWriter w = writer();
		w.writeString(name);
		ObjectCodec.writeObject(w, value);
		// The writer's tables are kept apart from its stream bytes, which out holds as the body.
		byte[] tables = w.toByteArray();
		byte[] body = out.toByteArray();
		OutputWriter f = writer();
		f.writeByte(1);
		// One byte for the flag plus tables and body: 10 table bytes and 30 body bytes give 41.
		f.writeCount(1 + tables.length + body.length);
		f.writeBoolean(false);
		f.writeRawBytes(tables);
		f.writeRawBytes(body);
		// out now holds f's bytes, since writer() replaced it.
		return out.toByteArray();
	}

	static Page page(int typeCode) {
		Page page = new Page();
		page.typeCode = typeCode;
		page.addText("hello");
		return page;
	}

	/** Loads a name the client lacks and returns the request the loader thread sent. */
	String request(String key) throws InterruptedException {
		// Null means nothing local; the loader thread sends a request.
		assertNull(RM.load(key, true));
		synchronized (requests) {
			long end = System.currentTimeMillis() + 5000;
			while (requests.isEmpty() && System.currentTimeMillis() < end) {
				requests.wait(100);
			}
			assertEquals(1, requests.size());
			Action action = (Action) requests.elementAt(0);
			requests.removeAllElements();
			assertEquals(Opcodes.RESOURCE_EVENT, action.kind);
			assertEquals(Opcodes.RESOURCE_ACTION, action.subKind);
			// The request names the resource with "!".
			return ((TextValue) action.payload).text;
		}
	}

	static ResourceManager restart() throws Exception {
		Constructor c = ResourceManager.class.getDeclaredConstructor();
		c.setAccessible(true);
		// The private constructor gives a manager with an empty memory cache, so only what RMS
		// kept is found.
		ResourceManager fresh = (ResourceManager) c.newInstance();
		fresh.init(RM.owner, (byte) 1);
		return fresh;
	}

	/** The middle of a text field, drawn as a frame draws it. */
	static int textFieldSkin() {
		Image img = Image.createImage(40, 30);
		game.painter.begin(img.getGraphics(), 40, 30);
		game.layoutWidth = 40;
		// Layout size matches the image.
		game.layoutHeight = 30;
		TextItem field = new TextItem();
		field.handle(new Action(game, Opcodes.TO_ALL, Opcodes.LAYOUT, null));
		field.handle(new Action(game, Opcodes.TO_ALL, Opcodes.PAINT, game.painter));
		return Emu.pixel(img, field.getWidth() / 2, field.getHeight() / 2);
	}

	@Test
	public void widgetSkinComesFromBuiltInSheetAndServerSheetReplacesIt() throws IOException {
		ClipPainter.styleSheet = new StyleSheet();
		assertEquals(0xf4f4f4, textFieldSkin());
		StyleSheet builtIn = new StyleSheet();
		OutputWriter w = writer(); // the sheet as the server sends it, with another text-field frame
		w.writeByte(11);
		// Children 1 to 74 are copied from the built-in sheet; only 19 becomes the new text-field
		// frame.
		for (int q = 1; q < 75; q++) {
			ObjectCodec.writeObject(w, q == 19 ? new BorderImage("!Style/TextBox/a1.png", 0x123456, 2, 2, 2, 2)
					: builtIn.getChild(q));
		}
		Streamable sheet = ObjectCodec.readObject(new InputReader(new ByteArrayInputStream(out.toByteArray()), (byte) 22));
		// Reading a sheet installs that very object as the global sheet.
		assertTrue(ClipPainter.styleSheet == sheet);
		assertEquals(0x123456, textFieldSkin());
	}

	@Test
	public void bangNameLoadsFromJarByExtension() throws IOException {
		ScaledImage png = (ScaledImage) RM.load("!Style/Button/a1.png", true);
		assertEquals(36, png.getWidth());
		assertEquals(27, png.getHeight());
		assertEquals(7, ((RecordHeader) RM.load("!rt/a.anm", true)).type);
		Page page = (Page) RM.load("!rt/p.htm", true);
		assertEquals(5, page.typeCode);
		assertTrue(page.active);
		GameMap map = (GameMap) RM.load("!rt/m.map", true);
		map.write(writer());
		// Writing the loaded map gives back the jar bytes exactly.
		assertArrayEquals(jarBytes("/rt/m.map"), out.toByteArray());
		// Jar loads send no requests.
		assertTrue(requests.isEmpty());
	}

	static byte[] jarBytes(String path) throws IOException {
		java.io.InputStream in = ResourceLoader.openStream(path);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			bytes.write(b);
		}
		return bytes.toByteArray();
	}

	@Test
	public void missingResourceIsRequestedShownOnArrivalAndInRmsAfterRestart() throws Exception {
		assertEquals("!rt/page", request("rt/page"));
		server.send(reply("!rt/page", page(1)));
		assertEquals(1, ((Page) RM.load("rt/page", false)).typeCode);
		// A fresh manager reads from RMS, where type code 1 is kept.
		Page kept = (Page) restart().load("rt/page", false);
		assertEquals(1, kept.typeCode);
		assertEquals(page(1).lines.size(), kept.lines.size());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void nameQueuedJustAsTheLoaderFindsNoneLeftIsStillRequested() throws Exception {
		// "rt/late" is asked for the moment the loader thread has found the queue empty
		Field field = ResourceManager.class.getDeclaredField("pendingNames");
		field.setAccessible(true);
		Vector names = (Vector) field.get(RM);
		// The first time the loader finds the queue empty, another name is queued at that moment;
		// it must still be sent.
		field.set(RM, new Vector() {
			boolean asked;

			public synchronized boolean isEmpty() {
				boolean empty = super.isEmpty();
				if (empty && !asked) {
					asked = true;
					// This runs inside the Vector's synchronized isEmpty, on the calling thread.
					RM.load("rt/late", true);
				}
				return empty;
			}
		});
		try {
			assertNull(RM.load("rt/early", true));
			synchronized (requests) {
				for (long end = System.currentTimeMillis() + 5000; requests.size() < 2 && System.currentTimeMillis() < end;) {
					requests.wait(100);
				}
			}
			assertEquals(2, requests.size());
			assertEquals("!rt/late", ((TextValue) ((Action) requests.elementAt(1)).payload).text);
		} finally {
			// The original queue is put back even when the test fails.
			field.set(RM, names);
		}
	}

	@Test
	public void onlyTypeCode1SurvivesRestart_othersRotateAndAreWiped() throws Exception {
		assertEquals("!rt/temp", request("rt/temp"));
		server.send(reply("!rt/temp", page(0)));
		Streamable inMemory = RM.load("rt/temp", false);
		// A type code 0 page never goes into RMSFILE1.
		assertNull(new NamedStore("RMSFILE1", (byte) 22).loadRecord("rt/temp"));
		// dropped from memory, then read back from the rotating store in the same session
		RM.expireEntries();
		RM.expireEntries();
		RM.load("!rt/e0.anm", true); // a put: the next tick sweeps
		RM.expireEntries();
		Streamable fromRms = RM.load("rt/temp", false);
		// A different object: decoded again from the rotating store.
		assertTrue(fromRms instanceof Page && fromRms != inMemory);
		// The rotating store is wiped on restart.
		assertNull(restart().load("rt/temp", false));
	}

	@Test
	public void rotatingStoreWipesTheOldestSlotAndReadsTheNewestCopy() {
		RotatingStore ring = new RotatingStore("rtRing", (byte) 22);
		byte[] big = new byte[20000];
		ring.write("k", new byte[] { 1 });
		ring.write("a", big);
		ring.write("b", big); // slot 0 is full
		// Slot 0 is full, so this copy goes to slot 1 and read returns the newest one.
		ring.write("k", new byte[] { 2 });
		assertArrayEquals(new byte[] { 2 }, ring.read("k"));
		// Eight 20000-byte writes, two to a slot.
		for (int i = 0; i < 8; i++) { // fills slots 1 to 4
			ring.write("x" + i, big);
		}
		ring.write("z", new byte[] { 3 }); // back to slot 0, wiped
		assertNull(ring.read("a"));
		// The newer k is in slot 1, so wiping slot 0 keeps it.
		assertArrayEquals(new byte[] { 2 }, ring.read("k"));
		assertArrayEquals(new byte[] { 3 }, ring.read("z"));
		// x0 is in slot 1, which was not wiped.
		assertNotNull(ring.read("x0"));
	}

	@Test
	public void replyNamingAnUnrequestedResourceIsKeptAndConnectionStays() throws IOException {
		server.send(reply("!rt/unasked", page(0)));
		// An unrequested reply neither closes the connection nor is dropped.
		assertFalse(server.closed);
		assertEquals(1, ((Page) RM.load("rt/unasked", false)).lines.size());
	}

	@Test
	public void unusedEntriesExpire() {
		Streamable used = RM.load("!rt/e1.anm", true);
		Streamable unused = RM.load("!rt/e2.anm", true);
		RM.expireEntries();
		RM.expireEntries();
		// This load marks e1 as used, so the sweep keeps it.
		assertTrue(used == RM.load("!rt/e1.anm", true));
		int count = RM.entryCount();
		RM.load("!rt/e3.anm", true); // a put: the next tick sweeps
		RM.expireEntries();
		// A sweep never adds entries.
		assertTrue(RM.entryCount() <= count);
		assertTrue(used == RM.load("!rt/e1.anm", true));
		// A new object shows e2 was dropped.
		assertTrue(unused != RM.load("!rt/e2.anm", true)); // read from the jar again
	}

	/** The black pixels of the 4th text line, columns 1 to w. */
	static String line4(Image img, int lineHeight, int w) {
		StringBuffer s = new StringBuffer();
		for (int y = 3 * lineHeight; y < 4 * lineHeight; y++) {
			for (int x = 1; x < w; x++) {
				// After masking, 0 is black.
				s.append(Emu.pixel(img, x, y) == 0 ? '#' : '.');
			}
		}
		return s.toString();
	}

	@Test
	public void memoryMonitorShowsCacheCount() {
		RM.load("!Style/Menu/Top.png", true);
		String shown = RM.entryCount() + " 0:count";
		int lineHeight = ClipPainter.fontHeight(Defaults.DEFAULT_STYLE);
		// One extra column, since the text starts at x = 1.
		int w = 1 + ClipPainter.stringWidth(Defaults.DEFAULT_STYLE, shown);
		Image img = Image.createImage(240, 4 * lineHeight);
		game.painter.begin(img.getGraphics(), 240, 4 * lineHeight);
		game.layoutWidth = 240;
		MemoryMonitor monitor = new MemoryMonitor();
		monitor.handle(new Action(game, Opcodes.TO_ALL, Opcodes.LAYOUT, null));
		monitor.handle(new Action(game, Opcodes.TO_ALL, Opcodes.PAINT, game.painter));
		Image ref = Image.createImage(240, 4 * lineHeight);
		ClipPainter p = new ClipPainter();
		p.begin(ref.getGraphics(), 240, 4 * lineHeight);
		p.setColor(0xffffff);
		p.fillRect(0, 0, 240, 4 * lineHeight);
		p.setColor(0);
		// The reference has the expected text on white at the top of the 4th line.
		p.drawString(shown, 1, 3 * lineHeight, 240);
		// Only the 4th line is compared, the line that shows the count.
		assertEquals(line4(ref, lineHeight, w), line4(img, lineHeight, w));
	}
}
