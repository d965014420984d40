package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.GameServer;

/** The client (GameMain) against the stand-in server on an ephemeral port. */
public class NetworkTest {
	/**
	 * Guarded by its own monitor; print() notifies so await() wakes.
	 */
	private static final Vector lines = new Vector();
	private static GameServer server;
	private static ServerSocket listener;
	/**
	 * Written by the acceptor thread and read by the test thread.
	 */
	private static volatile Socket client;
	private static GameMain game;
	private static EventHandler[] layers;
	private static GameMain oldInstance;

	@BeforeClass
	public static void start() throws Exception {
		Emu.boot();
		oldInstance = GameMain.instance;
		layers = new EventHandler[] { Action.defaultLayer, Action.sharedLayer, Action.systemLayer };
		File dir = Files.createTempDirectory("net").toFile();
		File scenario = new File(dir, "scenario");
		scenario.createNewFile();
		dir.deleteOnExit();
		scenario.deleteOnExit();
		server = new GameServer(scenario, dir) {
			protected void print(String line) {
				synchronized (lines) {
					lines.addElement(line);
					lines.notifyAll();
				}
			}
		};
		// Port 0 gives a free port; binding to loopback keeps the server local.
		listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						// The loop keeps accepting reconnects; client is always the latest
						// connection.
						client = listener.accept();
						server.start(client);
					}
				} catch (IOException e) {
					// listener closed
				}
			}
		});
		// Daemon, so a blocked accept never keeps the JVM running.
		acceptor.setDaemon(true);
		acceptor.start();
		game = new GameMain("socket://localhost:" + listener.getLocalPort());
		// Tests start only after the first handshake.
		await("handshake: client offers 22, 15", 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		// the client would otherwise try to reconnect every 3 s for the rest of the run
		Field socket = GameMain.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((SocketClient) socket.get(game)).setAddress(null);
		// Closing the listener makes accept() throw, which ends the acceptor.
		listener.close();
		GameMain.instance = oldInstance;
		Action.defaultLayer = layers[0];
		Action.sharedLayer = layers[1];
		Action.systemLayer = layers[2];
	}

	@Before
	public void setUp() {
		GameMain.instance = game;
		// All layers go to the game, so actions leave over the socket.
		Action.defaultLayer = Action.sharedLayer = Action.systemLayer = game;
		game.dialogs.clearChildren();
	}

	/** Waits for a server line containing text, at or after index from; returns its index. */
	private static int await(String text, int from) throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		synchronized (lines) {
			while (true) {
				for (int i = from; i < lines.size(); i++) {
					if (((String) lines.elementAt(i)).indexOf(text) >= 0) {
						return i;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("server never printed '" + text + "'; it printed " + lines);
				}
				// wait() releases the monitor so print() can append; the loop rescans after any
				// wake-up.
				lines.wait(left);
			}
		}
	}

	private static int mark() {
		// Index of the next line, so await() skips older output.
		return lines.size();
	}

	/** Runs the start of a frame until a server Action has opened a dialog. */
	private static void awaitDialog() throws InterruptedException {
		long end = System.currentTimeMillis() + 6000;
		while (game.dialogs.isEmpty()) {
			assertTrue("no dialog from the server", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Server Actions reach the dialogs only through deliverQueued.
			game.deliverQueued();
		}
	}

	/** A channel over fixed input bytes (the server's) and an output the test reads. */
	private static ProtocolChannel channel(byte[] in, OutputStream out, EventHandler target) {
		ServerConnection io = new ServerConnection() {
			public boolean isConnected() {
				// Always connected and a no-op close, so the channel never tries to reconnect.
				return true;
			}

			public void close() {
			}
		};
		io.reader = new DataReader(new ByteArrayInputStream(in));
		io.writer = new DataWriter(out);
		return new ProtocolChannel(io, new ProtocolAdapter[] { new ForwardingHandler(target) }, false);
	}

	/** Moves the channel's clock: the last send or receive was ago ms back. */
	private static void lastTraffic(ProtocolChannel channel, long ago) throws Exception {
		Field timer = ProtocolChannel.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Field mark = FrameTimer.class.getDeclaredField("markTime");
		mark.setAccessible(true);
		// The mark is moved back instead of sleeping 20 s.
		mark.setLong(timer.get(channel), System.currentTimeMillis() - ago);
	}

	@Test
	public void clientConnectsHandshakesAndKeepsLinkAlive() throws Exception {
		assertTrue(GameMain.getNetwork(game).isHandshakeDone());
		assertEquals(22, GameMain.getNetwork(game).getLocalVersion());

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ProtocolChannel channel = channel(new byte[] { 22, 22 }, wire, null);
		channel.flush(true);
		// The client writes 22, 15 on its first flush.
		assertArrayEquals(new byte[] { 22, 15 }, wire.toByteArray());
		wire.reset();
		lastTraffic(channel, 19900);
		channel.flush(true);
		// At 19.9 s of silence no idle byte is sent; at 20.1 s exactly one, even over two flushes,
		// since sending resets the clock.
		assertEquals("no idle byte before 20 s of silence", 0, wire.size());
		lastTraffic(channel, 20100);
		channel.flush(true);
		channel.flush(true);
		assertArrayEquals("one idle byte after 20 s", new byte[] { -1 }, wire.toByteArray());
	}

	@Test
	public void serverActionsReachTheDialogStack() throws Exception {
		server.sendAction(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, new TextValue("Привет"));
		awaitDialog();
	}

	@Test
	public void userActionsReachTheServer() throws Exception {
		int from = mark();
		new WindowPanel("^news"); // a link that opens a window: the default layer
		ResourceManager.INSTANCE.load("nettest.htm", true); // a request: the shared layer
		// Reports are limited per hour; earlier tests may have used the allowance.
		Emu.clearErrorReports();
		ErrorLog.logError(this, "net test report"); // an error report: the system layer
		await("WINDOW.OPEN(news)", from);
		await("RESOURCE_EVENT.RESOURCE_ACTION(!nettest.htm)", from);
		await("SYSTEM.ERROR_REPORT(", from);
	}

	@Test
	public void uploadArrivesWhole() throws Exception {
		byte[] bytes = new byte[10000]; // three chunks: 4096, 4096, 1808
		// A fixed seed makes the data and its CRC the same every run.
		new Random(5).nextBytes(bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		int from = mark();
		Uploader.queue(new ChunkedByteSource(bytes));
		// toHexString writes lowercase without leading zeros; the server's line must match that
		// form.
		await("<- UPLOAD 10000 bytes, crc32 " + Long.toHexString(crc.getValue()), from);
	}

	@Test
	public void clickOnItem7OfGt1lsListClosesAndClientReconnects() throws Exception {
		server.sendAction(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, gt1lsListWithItem7());
		awaitDialog();
		// half of a block is on its way when the connection closes
		client.getOutputStream().write(new byte[] { 0, -128 + 50, 0, -128, -128 });
		// Lets the partial block reach the client before the click.
		Thread.sleep(50);
		int from = mark();
		game.deliver(Opcodes.TO_FOCUSED, Opcodes.CLICK, null);
		from = await("ROOT.LIST_MESSAGE()", from); // the list's own message goes out first
		from = await("connection ended", from);
		from = await("handshake: client offers 22, 15", from);
		game.dialogs.clearChildren();
		server.sendAction(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, new TextValue("again"));
		awaitDialog();
	}

	/** A GT1LS list of one row whose item key is the int 7 (the server writes it, the client reads it). */
	private static ListPanel gt1lsListWithItem7() throws Exception {
		ListPanel list = new ListPanel();
		list.elementId = Opcodes.idOf("GT1LS");
		ListNode row = new ListNode();
		row.addText("Выход");
		((ListNode) field(list, "panelLayout")).addItem(row);
		((Vector) field(list, "itemVector")).addElement(new IntValue(7));
		return list;
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void pageAskedForAsTheConnectionDropsIsAskedForAgain() throws Exception {
		int from = mark();
		synchronized (server) { // the server cannot answer before the client drops the connection
			ResourceManager.INSTANCE.load("lost.htm", true);
			from = await("RESOURCE_ACTION(!lost.htm)", from);
			// The connection drops while the request is unanswered.
			game.closeConnection();
		}
		from = await("handshake: client offers 22, 15", from);
		// The name must be sent again after reconnecting, not remembered as already asked.
		ResourceManager.INSTANCE.load("lost.htm", true);
		await("RESOURCE_ACTION(!lost.htm)", from);
	}

	@Test
	public void brokenStreamResetsTheChannel() throws Exception {
		int from = mark();
		client.getOutputStream().write(9); // no such message type
		from = await("connection ended", from);
		from = await("handshake: client offers 22, 15", from);
		server.sendAction(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, new TextValue("after error"));
		awaitDialog();
	}
}
