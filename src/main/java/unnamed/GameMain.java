package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * The engine root. It holds the canvas, the one painter and the UI roots (dialog stack, log window,
 * ticker), and it is the connection to the game server: as the three Action layers it sends what
 * the UI asks for to the server, and what the server sends goes into the dialog stack.
 */
public final class GameMain implements EventHandler {
	public static GameMain instance;
	/** Bumped whenever the layout of the tree changes. */
	public static int revision;
	/** The last pointer position (x, y). */
	public static int pointerX;
	public static int pointerY;

	public final MainCanvas host;
	public final ClipPainter painter = new ClipPainter();
	/** The current layout box: the width and height a container gives its children. */
	public int layoutWidth;
	public int layoutHeight;
	/** Requests waiting for the server; the busy gear shows while it is above 0. */
	public int pendingRequests;

	final ViewStack dialogs = new ViewStack();
	final MessagePanel messages = new MessagePanel();
	/** The phone's own name-to-value store, addressed by the kind UTMEM2 (its record store's name). */
	final ObjectCache cache = new ObjectCache(Opcodes.idOf("UTMEM2"));
	final RunningLine ticker = new RunningLine();

	private final SocketClient socket = new SocketClient();
	private final ForwardingHandler forwarding;
	private final ProtocolChannel channel;
	/** Server Actions and log lines, handed to the UI on the paint thread. */
	final Vector inbox = new Vector();
	private final Vector logLines = new Vector();
	/** UI Actions made before the handshake, sent once it is done. */
	final Vector outbox = new Vector();
	private long lastConnect;

	/**
	 * @param address the server, e.g. "socket://localhost:7070" (the MIDlet's Server-URL).
	 */
	public GameMain(String address) {
		instance = this;
		// Message types are the places in this array; the stand-in server uses the same order.
		this.forwarding = new ForwardingHandler(new EventHandler() {
			public void handle(Action action) {
				inbox.addElement(action);
				refresh();
			}
		});
		this.channel = new ProtocolChannel(this.socket, new ProtocolAdapter[] { this.forwarding, ResourceManager.INSTANCE, new Uploader() }, false);
		this.socket.resettable = this.channel;
		this.socket.setAddress(address);
		Action.defaultLayer = this;
		Action.sharedLayer = this;
		Action.systemLayer = this;
		this.host = new MainCanvas();
		this.messages.initStyles();
		log("Server: " + address);
		new Flusher(this);
	}

	public static ProtocolChannel getNetwork(GameMain game) {
		return game.channel;
	}

	/**
	 * Called by the Flusher loop: connects when there is no socket (at most every 3 s), reads what
	 * arrived and sends the Actions that waited for the handshake.
	 */
	final void poll() throws IOException {
		if (!this.socket.isConnected()) {
			long now = System.currentTimeMillis();
			if (now - this.lastConnect > 3000) {
				this.lastConnect = now;
				this.socket.connect();
			}
			return;
		}
		this.channel.receive();
		while (this.channel.isHandshakeDone() && !this.outbox.isEmpty()) {
			Action action = (Action) this.outbox.elementAt(0);
			this.outbox.removeElementAt(0);
			this.forwarding.handle(action);
		}
	}

	/**
	 * What the UI sends to the layers (resource and map requests, links, window opens, list
	 * closes, error reports) goes to the server; the kind UTMEM2 goes to the phone's store.
	 */
	public final void handle(Action action) {
		if (action.kind == this.cache.id) {
			this.cache.handle(action);
			return;
		}
		if (!this.channel.isHandshakeDone() || !this.outbox.isEmpty()) {
			this.outbox.addElement(action);
			return;
		}
		try {
			this.forwarding.handle(action);
		} catch (IOException e) {
			onIOError(e);
		}
	}

	/** Logs the error and drops the socket; the next poll connects again. */
	public final void onIOError(IOException e) {
		ErrorLog.logErrorWithCause(this, e, "network");
		log("Connection lost: " + e.getMessage());
		closeConnection();
	}

	/** Waits for the Flusher's read or write to end: a socket closed under it would stop its loop. */
	public final void closeConnection() {
		synchronized (this.channel) {
			this.socket.close();
		}
	}

	public final void refresh() {
		this.host.repaint();
	}

	/** Adds a line to the log window. */
	final void log(String line) {
		this.logLines.addElement(line);
		refresh();
	}

	/** Opens a drop-down list at (x, y) as a dialog. */
	public static void scrollListTo(ListPanel list, int x, int y) {
		list.x = x;
		list.y = y;
		instance.dialogs.addChild(list);
	}

	/** A node read with the wrap flag scrolls by in the ticker. */
	public static void addListener(ListNode node) {
		if (instance != null) {
			instance.ticker.queue.addElement(node);
		}
	}

	/**
	 * The root the user's input goes to: the dialog stack, or the log window while no dialog is
	 * open. Runs on the event thread, as paint does.
	 */
	final Action deliver(int kind, int subKind, Object payload) {
		Action action = new Action(this, kind, subKind, payload);
		deliver(action);
		return action;
	}

	final void deliver(Action action) {
		this.layoutWidth = this.host.getWidth();
		this.layoutHeight = this.host.getHeight();
		try {
			if (this.dialogs.isEmpty()) {
				this.messages.dispatch(action);
			} else {
				this.dialogs.handle(action);
			}
		} catch (Exception e) {
			ErrorLog.logErrorWithCause(this, e, action.toString());
		}
		refresh();
	}

	/**
	 * Runs at the start of a frame: the server's Actions go into the dialog stack (the SMS command
	 * is sent from here), the log lines into the log window.
	 */
	final void deliverQueued() {
		while (!this.logLines.isEmpty()) {
			String line = (String) this.logLines.elementAt(0);
			this.logLines.removeElementAt(0);
			this.messages.dispatch(new Action(this, Opcodes.TO_SELF, Opcodes.ADD, new TextValue(line)));
		}
		while (!this.inbox.isEmpty()) {
			Action action = (Action) this.inbox.elementAt(0);
			this.inbox.removeElementAt(0);
			// A reply has come, so one request less is waiting.
			if (this.pendingRequests > 0) {
				this.pendingRequests--;
			}
			try {
				if (action.subKind == Opcodes.SEND_SMS) {
					// Payload "address text", e.g. "sms://+5550000 Hello".
					String text = ((TextValue) action.payload).text;
					int space = text.indexOf(' ');
					new SmsSender(text.substring(0, space), text.substring(space + 1));
				} else {
					action.component = this;
					action.layer = this;
					this.dialogs.handle(action);
					// What the dialogs answer a server's query with goes back to the server.
					if (action.key instanceof Streamable) {
						handle(new Action(action.kind, action.subKind, action.key));
					}
				}
			} catch (Exception e) {
				ErrorLog.logErrorWithCause(this, e, action.toString());
			}
		}
	}
}
