/*
 * STAND-IN for the real game server (not part of the product). It listens on localhost, answers the
 * handshake, speaks the framing of ProtocolChannel with the project's own classes, sends the Actions
 * of a scenario file, answers resource requests with pages built from text files, and prints what
 * the client sends.
 *
 *   java -cp <emulator jars>:<project classes> stub.GameServer PORT SCENARIO_FILE PAGES_DIR
 *
 * Scenario: one Action a line, "KIND SUBKIND [payload]" with Opcodes names (or numbers); the payload
 * is a number (IntValue) or the rest of the line (TextValue). "WAIT ms" pauses, '#' starts a comment.
 * Pages: PAGES_DIR/NAME is sent as a page (Graphics2 filled with ListNode.addText) when the client
 * asks for NAME; any other name gets a null reply.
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

import unnamed.Action;
import unnamed.ClassWriter;
import unnamed.DataReader;
import unnamed.DataReader2;
import unnamed.EventHandler;
import unnamed.Graphics2;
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
		DataReader2 reader = new DataReader2(new ByteArrayInputStream(block), VERSION);
		if (reader.readBoolean()) {
			print("<- compressed block, " + block.length + " bytes (not read)");
			return;
		}
		reader.readResources();
		Action action = new Action();
		action.kind = reader.readInt();
		action.subKind = reader.readInt();
		action.payload = ObjectCodec.readObject(reader);
		print("<- " + action);
		if (action.kind == Opcodes.RESOURCE_EVENT && action.subKind == Opcodes.RESOURCE_ACTION
				&& action.payload instanceof TextValue) {
			answerResource(((TextValue) action.payload).getText());
		}
	}

	/** Replies with the name as asked ("!" + key) and the page, or null when there is no such file. */
	private void answerResource(String request) throws IOException {
		String name = request;
		while (name.startsWith("!")) {
			name = name.substring(1);
		}
		File file = new File(pages, name);
		Graphics2 page = null;
		if (name.length() > 0 && file.isFile()) {
			page = new Graphics2();
			page.typeCode = 1; // kept in the phone's permanent store (RMSFILE1): found there after a restart
			page.addText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		print("-> resource " + request + (page == null ? " (none: null)" : " (page " + file + ")"));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ClassWriter writer = new ClassWriter(body, VERSION);
		writer.writeString(request);
		ObjectCodec.writeObject(writer, page);
		sendBlock(RESOURCES, writer, body);
	}

	/** A server Action: short kind, short subKind, object (what Action.read reads). */
	public void sendAction(int kind, int subKind, Streamable payload) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ClassWriter writer = new ClassWriter(body, VERSION);
		writer.writeShort(kind);
		writer.writeShort(subKind);
		ObjectCodec.writeObject(writer, payload);
		sendBlock(ACTIONS, writer, body);
	}

	/** [type][count][flag 0][font and background tables][body]. */
	private synchronized void sendBlock(int type, ClassWriter writer, ByteArrayOutputStream body) throws IOException {
		byte[] tables = writer.toByteArray();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		ClassWriter w = new ClassWriter(frame, VERSION);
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
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] part = line.split("\\s+", 3);
				if (part[0].equalsIgnoreCase("WAIT")) {
					Thread.sleep(Long.parseLong(part[1]));
					continue;
				}
				if (part.length < 2) {
					print("scenario: skipped '" + line + "' (KIND SUBKIND [payload])");
					continue;
				}
				int kind = Opcodes.idOf(part[0]);
				int subKind = Opcodes.idOf(part[1]);
				if (kind > Short.MAX_VALUE || subKind > Short.MAX_VALUE) {
					print("scenario: skipped '" + line + "' (unknown name: ids go out as shorts)");
					continue;
				}
				Streamable payload = null;
				if (part.length == 3) {
					try {
						payload = new IntValue(Integer.parseInt(part[2]));
					} catch (NumberFormatException e) {
						payload = new TextValue(part[2]);
					}
				}
				print("-> " + part[0] + "." + part[1] + "(" + (payload == null ? "" : payload.toString()) + ")");
				sendAction(kind, subKind, payload);
			}
		} finally {
			lines.close();
		}
	}
}
