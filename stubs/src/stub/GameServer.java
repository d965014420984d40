/*
 * STAND-IN for the real game server (not part of the product). It listens on localhost, answers the
 * handshake, speaks the framing of ProtocolChannel with the project's own classes, sends the Actions
 * of a scenario file, answers resource requests with pages built from text files, and prints what
 * the client sends.
 *
 *   java -cp <emulator jars>:<project classes> stub.GameServer PORT SCENARIO_FILE PAGES_DIR
 *
 * Scenario: one Action a line, "KIND SUBKIND [payload]" with Opcodes names (or numbers); the payload
 * is a number (IntValue), "@FILE.java" (the object that Java page returns) or the rest of the line
 * (TextValue). "WAIT ms" pauses, '#' starts a comment, and "ON KIND SUBKIND <line>" plays that line
 * each time the client sends that Action (its Java page gets the client's Action as request).
 * Pages: when the client asks for NAME, PAGES_DIR/NAME.java is sent as the object it returns, else
 * PAGES_DIR/NAME as a page (Page filled with ListNode.addText); any other name gets a null reply.
 * A Java page is the body of a method: see JavaPage. It is compiled with the JDK's compiler against
 * this server's class path, with unnamed.*, java.util.* and static unnamed.Opcodes.* imported.
 */
package stub;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import unnamed.Action;
import unnamed.OutputWriter;
import unnamed.DataReader;
import unnamed.InputReader;
import unnamed.EventHandler;
import unnamed.Page;
import unnamed.IntValue;
import unnamed.ObjectCodec;
import unnamed.Opcodes;
import unnamed.Streamable;
import unnamed.TextValue;

public class GameServer {
	/** Protocol version the server picks (the client caps it at 22). */
	static final byte VERSION = 22;
	/** Message types: the order of GameMain's adapter array. */
	static final int ACTIONS = 0, RESOURCES = 1, UPLOADS = 2;

	private final File scenario;
	private final File pages;
	private OutputStream out;
	/** The ON lines of this connection's scenario: {int[] {kind, subKind}, line}. */
	private final Vector rules = new Vector();
	private static int compiled;
	private static boolean booted;
	/** The pages compiled so far: "path@lastModified" to the class; an edited page compiles again. */
	private static final Hashtable built = new Hashtable();

	public GameServer(File scenario, File pages) {
		this.scenario = scenario;
		this.pages = pages;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("usage: stub.GameServer PORT SCENARIO_FILE PAGES_DIR");
			System.exit(2);
		}
		final GameServer server = new GameServer(new File(args[1]), new File(args[2]));
		// Errors the project's classes log here would go to the layers: print them instead.
		EventHandler log = new EventHandler() {
			public void handle(Action action) {
				server.print("server log: " + action);
			}
		};
		Action.defaultLayer = Action.sharedLayer = Action.systemLayer = log;
		ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
		server.print("stand-in game server on localhost:" + listener.getLocalPort());
		while (true) {
			server.serveAndClose(listener.accept());
		}
	}

	/** Every line the server prints goes through here (tests override it to collect the lines). */
	protected void print(String line) {
		System.out.println(line);
	}

	/** Serves one client on a daemon thread; main serves them one after another. */
	public Thread start(final Socket client) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serveAndClose(client);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void serveAndClose(Socket client) {
		print("client connected");
		try {
			serve(client);
		} catch (IOException e) {
			print("connection ended: " + e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private void serve(Socket client) throws IOException {
		DataReader in = new DataReader(new BufferedInputStream(client.getInputStream()));
		out = client.getOutputStream();
		rules.removeAllElements();
		String offer = "handshake: client offers " + in.readByte() + ", " + in.readByte();
		synchronized (this) {
			out.write(new byte[] { VERSION, VERSION });
			out.flush();
		}
		print(offer); // once the reply is out, so that nothing sent after this line can overtake it
		Thread player = new Thread(new Runnable() {
			public void run() {
				try {
					playScenario();
				} catch (Exception e) {
					print("scenario stopped: " + e);
				}
			}
		});
		player.setDaemon(true);
		player.start();
		while (true) {
			int type = in.readByte();
			if (type == -1) {
				continue; // idle byte
			}
			byte[] block = in.readBytes(in.readVarInt());
			if (type == UPLOADS) {
				CRC32 crc = new CRC32();
				crc.update(block);
				print("<- UPLOAD " + block.length + " bytes, crc32 " + Long.toHexString(crc.getValue()));
			} else if (type == ACTIONS) {
				received(block);
			} else {
				print("<- message of type " + type + ", " + block.length + " bytes");
			}
		}
	}

	/** A client Action: flag, tables, int kind, int subKind, object. */
	private void received(byte[] block) throws IOException {
		InputReader reader = new InputReader(new ByteArrayInputStream(block), VERSION);
		if (reader.readBoolean()) {
			print("<- compressed block, " + block.length + " bytes (not read)");
			return;
		}
		reader.readResources();
		Action action = new Action();
		action.kind = reader.readInt();
		action.subKind = reader.readInt();
		action.payload = ObjectCodec.readObject(reader);
		print("<- " + name(action.kind) + "." + name(action.subKind) + "(" + (action.payload == null ? "" : action.payload) + ")");
		if (action.kind == Opcodes.RESOURCE_EVENT && action.subKind == Opcodes.RESOURCE_ACTION
				&& action.payload instanceof TextValue) {
			answerResource(((TextValue) action.payload).getText(), action);
		}
		for (int i = 0; i < rules.size(); i++) {
			int[] rule = (int[]) ((Object[]) rules.elementAt(i))[0];
			if (rule[0] == action.kind && rule[1] == action.subKind) {
				try {
					playLine((String) ((Object[]) rules.elementAt(i))[1], action);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** Replies with the name as asked ("!" + key) and the page, or null when there is no such file. */
	private void answerResource(String request, Action asked) throws IOException {
		String name = request;
		while (name.startsWith("!")) {
			name = name.substring(1);
		}
		File file = new File(pages, name);
		Streamable page = null;
		if (name.length() > 0 && new File(pages, name + ".java").isFile()) {
			file = new File(pages, name + ".java");
			page = javaPage(name + ".java", asked);
		} else if (name.length() > 0 && file.isFile()) {
			Page text = new Page();
			text.typeCode = 1; // kept in the phone's permanent store (RMSFILE1): found there after a restart
			text.addText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			page = text;
		}
		print("-> resource " + request + (page == null ? " (none: null)" : " (page " + file + ")"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		OutputWriter writer = new OutputWriter(body, VERSION);
		writer.writeString(request);
		ObjectCodec.writeObject(writer, page);
		sendBlock(RESOURCES, writer, body);
	}

	/** A server Action: short kind, short subKind, object (what Action.read reads). */
	public void sendAction(int kind, int subKind, Streamable payload) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		OutputWriter writer = new OutputWriter(body, VERSION);
		writer.writeShort(kind);
		writer.writeShort(subKind);
		ObjectCodec.writeObject(writer, payload);
		sendBlock(ACTIONS, writer, body);
	}

	/** [type][count][flag 0][font and background tables][body]. */
	private synchronized void sendBlock(int type, OutputWriter writer, ByteArrayOutputStream body) throws IOException {
		byte[] tables = writer.toByteArray();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		OutputWriter w = new OutputWriter(frame, VERSION);
		w.writeByte(type);
		w.writeCount(1 + tables.length + body.size());
		w.writeBoolean(false);
		w.writeRawBytes(tables);
		w.writeRawBytes(body.toByteArray());
		out.write(frame.toByteArray());
		out.flush();
	}

	private void playScenario() throws Exception {
		BufferedReader lines = new BufferedReader(new InputStreamReader(new FileInputStream(scenario), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = lines.readLine()) != null) {
				playLine(line, null);
			}
		} finally {
			lines.close();
		}
	}

	/** The name of an id as this server knows it: Opcodes.nameOf gives names made at run time as digits. */
	private static String name(int id) {
		try {
			Field names = Opcodes.class.getDeclaredField("names");
			names.setAccessible(true);
			Object name = ((Hashtable) names.get(null)).get(new Integer(id));
			return name != null ? (String) name : Opcodes.nameOf(id);
		} catch (Exception e) {
			return Opcodes.nameOf(id);
		}
	}

	/** One scenario line; request is the client's Action that an ON line answers, or null. */
	private void playLine(String line, Action request) throws IOException, InterruptedException {
		line = line.trim();
		if (line.length() == 0 || line.startsWith("#")) {
			return;
		}
		String[] part = line.split("\\s+", 3);
		if (part[0].equalsIgnoreCase("WAIT")) {
			Thread.sleep(Long.parseLong(part[1]));
			return;
		}
		if (part[0].equalsIgnoreCase("ON") && part.length == 3 && part[2].split("\\s+", 2).length == 2) {
			String[] rule = part[2].split("\\s+", 2);
			rules.addElement(new Object[] { new int[] { Opcodes.idOf(part[1]), Opcodes.idOf(rule[0]) }, rule[1] });
			return;
		}
		if (part.length < 2) {
			print("scenario: skipped '" + line + "' (KIND SUBKIND [payload])");
			return;
		}
		int kind = Opcodes.idOf(part[0]);
		int subKind = Opcodes.idOf(part[1]);
		if (kind > Short.MAX_VALUE || subKind > Short.MAX_VALUE) {
			print("scenario: skipped '" + line + "' (unknown name: ids go out as shorts)");
			return;
		}
		Streamable payload = null;
		if (part.length == 3 && part[2].startsWith("@") && part[2].endsWith(".java")) {
			payload = javaPage(part[2].substring(1), request);
		} else if (part.length == 3) {
			try {
				payload = new IntValue(Integer.parseInt(part[2]));
			} catch (NumberFormatException e) {
				payload = new TextValue(part[2]);
			}
		}
		print("-> " + part[0] + "." + part[1] + "(" + (payload == null ? "" : payload.toString()) + ")");
		sendAction(kind, subKind, payload);
	}

	/**
	 * The object that the Java page PAGES_DIR/fileName returns for request, or null (printed) when it
	 * fails. The body keeps its line numbers: the class around it starts on its first line.
	 */
	private Streamable javaPage(String fileName, Action request) {
		File file = new File(pages, fileName);
		try {
			bootDevice();
			String key = file.getPath() + "@" + file.lastModified();
			Class page = (Class) built.get(key);
			if (page == null) {
				File dir = Files.createTempDirectory("page").toFile();
				String name = "Page" + (++compiled);
				File source = new File(dir, name + ".java");
				String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				Files.write(source.toPath(), ("import unnamed.*; import java.util.*; import static unnamed.Opcodes.*; "
						+ "public class " + name + " extends stub.JavaPage { public Streamable build(Action request) "
						+ "throws Exception { " + body + "\n}}\n").getBytes(StandardCharsets.UTF_8));
				JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
				StringWriter errors = new StringWriter();
				boolean ok = javac.getTask(errors, null, null, Arrays.asList("-nowarn", "-classpath",
						System.getProperty("java.class.path"), "-d", dir.getPath()), null,
						javac.getStandardFileManager(null, null, null).getJavaFileObjects(source)).call();
				if (!ok) {
					print("page " + file + " does not compile:\n" + errors.toString().replace(source.getPath(), file.getPath()));
					return null;
				}
				page = new URLClassLoader(new URL[] { dir.toURI().toURL() }, GameServer.class.getClassLoader()).loadClass(name);
				built.put(key, page);
			}
			return ((JavaPage) page.newInstance()).build(request);
		} catch (Throwable e) {
			print("page " + file + " failed: " + e);
			return null;
		}
	}

	/** Widgets that measure fonts need lcdui: boots the emulator's headless device once. */
	private static synchronized void bootDevice() {
		if (!booted) {
			booted = true;
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[0]);
		}
	}
}
