package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Phone features: camera, file browser, SMS, text editor, error reports. The client is a GameMain
 * connected to a small local server that sends Actions and keeps the uploads it receives.
 */
public class DeviceTest {
	/**
	 * Element id used for every ReloadableElement the tests create and address.
	 */
	static final int ELEMENT = 951;
	static GameMain game;
	static Object[] saved;
	static ServerSocket server;
	static Socket client;
	static OutputStream toClient;
	/** Upload blocks received, as ISO-8859-1 text. */
	static final Vector uploads = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot();
		// These globals are restored in stop, so later test classes see them as they were.
		saved = new Object[] { GameMain.instance, Action.defaultLayer, Action.sharedLayer, Action.systemLayer };
		// as the start command (run.sh)
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=png");
		// Port 0 picks a free port. A backlog of 1 is enough because only the game connects.
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread serve = new Thread() {
			public void run() {
				try {
					client = server.accept();
					DataInputStream in = new DataInputStream(client.getInputStream());
					// The client's opening short is read and discarded, and the two bytes written
					// back answer it.
					in.readShort();
					client.getOutputStream().write(new byte[] { 22, 22 });
					// Set only after the reply is written, so send waits for it before writing
					// frames.
					toClient = client.getOutputStream();
					while (true) {
						// [type][compact count][block]; -1 is the idle byte
						int type = in.readByte();
						if (type != -1) {
							byte b = in.readByte();
							// Compact size: 126 means a short follows, plus 32768. 127 means an
							// int follows. Any other byte b means b + 128, so -128 is 0 and 125 is
							// 253.
							byte[] block = new byte[b == 126 ? in.readShort() + 32768 : b == 127 ? in.readInt() : b + 128];
							in.readFully(block);
							// Only type 2 blocks are kept as uploads. Other blocks are read and
							// dropped.
							if (type == 2) {
								uploads.addElement(new String(block, "ISO-8859-1"));
							}
						}
					}
				} catch (Exception e) {
					// closed at the end
				}
			}
		};
		// A daemon, so its blocked accept or read never keeps the JVM running.
		serve.setDaemon(true);
		serve.start();
		game = new GameMain("socket://127.0.0.1:" + server.getLocalPort());
	}

	@AfterClass
	public static void stop() throws Exception {
		// no reconnecting every 3 s for the rest of the run
		Field socket = GameMain.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((SocketClient) socket.get(game)).setAddress(null);
		// Closing both sockets makes the serve thread's blocked call throw, which ends the thread.
		server.close();
		if (client != null) {
			client.close();
		}
		GameMain.instance = (GameMain) saved[0];
		Action.defaultLayer = (EventHandler) saved[1];
		Action.sharedLayer = (EventHandler) saved[2];
		Action.systemLayer = (EventHandler) saved[3];
		System.clearProperty("supports.video.capture");
	}

	@Before
	public void layers() {
		GameMain.instance = game;
		// Each test starts with all three layers on the game. Some tests then replace one.
		Action.defaultLayer = Action.sharedLayer = Action.systemLayer = game;
	}

	/** A server Action: [0][count][not compressed][tables][short kind, short subKind, object]. */
	static void send(int kind, int subKind, Streamable payload) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream(), frame = new ByteArrayOutputStream();
		OutputWriter w = new OutputWriter(body, (byte) 22), f = new OutputWriter(frame, (byte) 22);
		w.writeShort(kind);
		w.writeShort(subKind);
		ObjectCodec.writeObject(w, payload);
		// Taken only after the payload is written, so any table entries it added are included.
		byte[] tables = w.toByteArray();
		f.writeByte(0);
		// The count covers the compression flag byte, the tables and the body.
		f.writeCount(1 + tables.length + body.size());
		f.writeBoolean(false);
		f.writeRawBytes(tables);
		f.writeRawBytes(body.toByteArray());
		// Waits up to 5 s for the handshake to finish.
		for (int i = 0; i < 500 && toClient == null; i++) {
			Thread.sleep(10);
		}
		toClient.write(frame.toByteArray());
	}

	/** Waits (at most 5 s) for an upload that starts with this text. */
	static boolean uploaded(String start) throws Exception {
		// Polls every 10 ms for up to 5 s. A match is removed, so a later call cannot count it
		// again.
		for (int i = 0; i < 500; i++, Thread.sleep(10)) {
			for (int k = 0; k < uploads.size(); k++) {
				if (((String) uploads.elementAt(k)).startsWith(start)) {
					return uploads.removeElement(uploads.elementAt(k));
				}
			}
		}
		return false;
	}

	static void waitIdle() throws Exception {
		for (int i = 0; i < 500 && !CameraCapture.isIdle(); i++) {
			Thread.sleep(10);
		}
		assertTrue(CameraCapture.isIdle());
	}

	static ReloadableElement element(int subKind) {
		ReloadableElement element = new ReloadableElement();
		element.elementId = ELEMENT;
		// Sending subKind to the element starts that feature, here the camera or the file browser.
		element.handle(new Action(game, ELEMENT, subKind, null));
		return element;
	}

	@Test
	public void cameraFireTakesThePhotoTheElementShowsItAndUploadsIt() throws Exception {
		MainCanvas canvas = game.host;
		ReloadableElement element = element(Opcodes.OPEN_CAMERA);
		// The capture is busy as soon as the element opens the camera.
		assertTrue(!CameraCapture.isIdle());
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		waitIdle();
		// The upload begins with the PNG signature, matching the snapshot encoding set in start.
		assertTrue(uploaded("\u0089PNG"));
		// the element loads "!!Camera": the stand-in camera's picture is 0x3060c0 at its top-left
		Image img = Image.createImage(20, 20);
		ClipPainter painter = new ClipPainter();
		painter.begin(img.getGraphics(), 20, 20);
		element.handle(new Action(game, Opcodes.TO_ALL, Opcodes.PAINT, painter));
		assertEquals(0x3060c0, Emu.pixel(img, 0, 0));
		assertEquals(5, element.width);
		// back (the right soft key) cancels: no new picture
		Streamable shot = CameraSnapshot.getData();
		element(Opcodes.OPEN_CAMERA);
		canvas.keyPressed(-7);
		waitIdle();
		assertSame(shot, CameraSnapshot.getData());
		// a camera that fails to take the picture is released, and the next capture can start
		element(Opcodes.OPEN_CAMERA);
		Field player = CameraCapture.class.getDeclaredField("player"), control = CameraCapture.class.getDeclaredField("videoControl");
		player.setAccessible(true);
		control.setAccessible(true);
		// Waits until the player runs, so the proxy wraps a live control.
		for (int i = 0; i < 500 && ((Player) player.get(null)).getState() != Player.STARTED; i++) {
			Thread.sleep(10);
		}
		final Object camera = control.get(null);
		// Only getSnapshot fails. Every other call goes through to the real control.
		control.set(null, Proxy.newProxyInstance(VideoControl.class.getClassLoader(), new Class[] { VideoControl.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("getSnapshot")) {
					throw new MediaException("camera busy");
				}
				return method.invoke(camera, args);
			}
		}));
		canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		waitIdle();
		// A state below STARTED means the player was stopped or closed.
		assertTrue(((Player) player.get(null)).getState() < Player.STARTED);
		assertSame(shot, CameraSnapshot.getData());
	}

	/** Clicks the entry with this name (as fire or a tap on it does), then lists the page: entries' names, "|" for the open folder. */
	static String click(Page page, String name) {
		String list = "";
		for (int i = 0; i < page.lines.size(); i++) {
			Widget w = page.lines.get(i);
			// Lines that are not Nodes mark the open folder.
			String entry = w instanceof Node ? ((FileEntry) ((Node) w).attachment).getName() : "|";
			if (entry.equals(name)) {
				w.handle(new Action(game, Opcodes.TO_FOCUSED, Opcodes.CLICK, null));
				// Lists again after the click, because the click changes the page's lines. With a
				// null name nothing matches, so the call only lists.
				return click(page, null);
			}
			list += " " + entry;
		}
		return list.trim();
	}

	@Test
	public void fileBrowserListsRootsGoesInAndUpAndAChosenFileIsUploaded() throws Exception {
		// the emulator's file system (jsr-75) in a temporary folder: root1/sub/a.txt
		File root = Files.createTempDirectory("fsroot").toFile();
		File folder = new File(root, "root1/sub"), file = new File(folder, "a.txt");
		folder.mkdirs();
		Files.write(file.toPath(), "hello file".getBytes("ISO-8859-1"));
		// deleteOnExit deletes in reverse order of registration, so the file goes before its
		// folders.
		File[] made = { root, folder.getParentFile(), folder, file };
		for (int i = 0; i < made.length; i++) {
			made[i].deleteOnExit();
		}
		HashMap config = new HashMap();
		config.put("fsRoot", root.getPath() + "/");
		// Points the emulator's file connection at the temporary folder.
		new org.microemu.cldc.file.FileSystem().registerImplementation(config);
		Action query = new Action(game, ELEMENT, Opcodes.QUERY_CONTENT, null);
		element(Opcodes.OPEN_FILE_BROWSER).handle(query);
		Page page = (Page) query.key;
		assertEquals("root1/", click(page, null));
		assertEquals("| sub/", click(page, "root1/"));
		assertEquals("root1/ | a.txt", click(page, "sub/"));
		// Clicking root1/ from inside sub goes back up to root1's listing.
		assertEquals("| sub/", click(page, "root1/"));
		click(page, "sub/");
		click(page, "a.txt");
		assertTrue(uploaded("hello file"));
	}

	/** System.out and System.err go into this buffer until released. */
	static ByteArrayOutputStream captured;
	static PrintStream[] streams;

	static void capture() {
		streams = new PrintStream[] { System.out, System.err };
		// Autoflush, so nothing is left buffered when the text is read.
		PrintStream both = new PrintStream(captured = new ByteArrayOutputStream(), true);
		System.setOut(both);
		System.setErr(both);
	}

	static String released() {
		System.setOut(streams[0]);
		// Restored before the log is read, so assertion messages print to the real streams.
		System.setErr(streams[1]);
		return captured.toString();
	}

	@Test
	public void serverSmsCommandSendsTheTextAndAFailureIsOnlyLogged() throws Exception {
		capture();
		try {
			// The unknown scheme must fail and only be logged. The second send must still go out.
			send(Opcodes.SYSTEM, Opcodes.SEND_SMS, new TextValue("nosuch://+1 Lost"));
			send(Opcodes.SYSTEM, Opcodes.SEND_SMS, new TextValue("sms://+5550000 Hello there"));
			for (int i = 0; i < 500 && (captured.toString().indexOf("SMS to") < 0 || captured.toString().indexOf(">>> send") < 0); i++) {
				// Queued server actions are handled only when deliverQueued runs. The loop ends
				// once both log lines appear, or after 5 s.
				game.deliverQueued();
				Thread.sleep(10);
			}
		} finally {
			String log = released();
			assertTrue(log, log.indexOf("SMS to sms://+5550000: Hello there") >= 0);
			assertTrue(log, log.indexOf("Comment   >>> send") >= 0);
		}
	}

	/** The display shows a new screen a moment later, on the emulator's event thread. */
	static Displayable shown(Class type) throws Exception {
		// Waits up to 5 s, then returns whatever is shown, even a screen of another type.
		for (int i = 0; i < 500 && !type.isInstance(ScreenStack.display.getCurrent()); i++) {
			Thread.sleep(10);
		}
		return ScreenStack.display.getCurrent();
	}

	/** Opens the field's editor, types the text and presses the command with this label; returns the field's text. */
	static String edit(TextItem field, String text, String command) throws Exception {
		field.handle(new Action(game, Opcodes.TO_FOCUSED, Opcodes.ACTIVATE, null));
		TextBox box = (TextBox) shown(TextBox.class);
		box.setString(text);
		// Reached by reflection with access forced, so the test can press a command directly.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector list = (Vector) commands.invoke(box);
		for (int i = 0; i < list.size(); i++) {
			Command c = (Command) list.elementAt(i);
			if (c.getLabel().equals(command)) {
				((CommandListener) listener.invoke(box)).commandAction(c, box);
			}
		}
		// Either command returns the display to the form.
		shown(Form.class);
		Action get = new Action(game, Opcodes.SYSTEM, Opcodes.GET_VALUE, null);
		field.handle(get);
		return ((TextValue) get.key).text;
	}

	@Test
	public void textFieldEditorReturnsTypedTextWithBracketsAndCancelKeepsTheOld() throws Exception {
		// the MIDlet's display, as GameMIDlet.startApp sets it; a form stands for the game canvas,
		// which would paint GameMain.instance on the emulator's thread while other tests paint
		ScreenStack.display = Display.getDisplay(org.microemu.MIDletBridge.getCurrentMIDlet());
		ScreenStack.display.setCurrent(new Form("game"));
		shown(Form.class);
		TextItem field = new TextItem();
		field.handle(new Action(game, Opcodes.SYSTEM, Opcodes.SET_VALUE, new TextValue("old")));
		// Curly braces typed in the editor are stored as square brackets.
		assertEquals("a[b]", edit(field, "a{b}", "Ok"));
		// The other command leaves the text from the first edit in place.
		assertEquals("a[b]", edit(field, "zzz", "\u041e\u0442\u043c\u0435\u043d\u0430"));
	}

	@Test
	public void errorIsPrintedAndAtMostFiveAnHourGoToTheSystemLayer() throws Exception {
		// a fresh hour: reports made by other tests do not count
		Field count = ErrorLog.class.getDeclaredField("errorCount");
		Field start = ErrorLog.class.getDeclaredField("windowStart");
		count.setAccessible(true);
		start.setAccessible(true);
		count.setInt(null, 0);
		start.setLong(null, System.currentTimeMillis());
		final Vector reports = new Vector();
		// Collects only error reports. Every other action sent to the system layer is ignored.
		Action.systemLayer = new EventHandler() {
			public void handle(Action action) {
				if (action.kind == Opcodes.SYSTEM && action.subKind == Opcodes.ERROR_REPORT && action.payload instanceof DebugReport) {
					reports.addElement(action);
				}
			}
		};
		capture();
		try {
			// Seven errors within one hour: five are reported, and the last two are only printed.
			for (int i = 0; i < 7; i++) {
				ErrorLog.logErrorWithCause(this, new RuntimeException("boom" + i), "place" + i);
			}
			assertEquals(5, reports.size());
			// an hour later one slot is free again
			start.setLong(null, System.currentTimeMillis() - 3600001L);
			// Once the window is past the hour, this error is reported, bringing the total to six.
			ErrorLog.logError(this, "later");
			assertEquals(6, reports.size());
		} finally {
			String log = released();
			// boom6 must still be printed even though it was not reported.
			assertTrue(log, log.indexOf("boom6") > 0 && log.indexOf("Comment   >>> place6") > 0 && log.indexOf(">>> later") > 0);
		}
	}
}
