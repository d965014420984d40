package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas: paints the frame, repaints for the time-driven widgets, and turns
 * keys and pointer into Actions from GameMain.
 */
public final class MainCanvas extends Canvas implements Runnable {
	/** The screen size; SCREEN is the same object. */
	public static MainCanvas screen;
	public static MainCanvas SCREEN;
	public int width;
	public int height;

	/** The usual codes of the left and right soft keys (MicroEmulator's too). */
	private static final int SOFT_LEFT = -6;
	private static final int SOFT_RIGHT = -7;

	private int lastX;
	private int lastY;
	private boolean dragged;
	/** The soft-key widget a pointer press hit, or null for the dialogs. */
	private Widget pressed;

	public MainCanvas() {
		setFullScreenMode(true);
		// Both static fields point to the latest canvas. Building another replaces them.
		screen = SCREEN = this;
		this.width = getWidth();
		this.height = getHeight();
		new Thread(this).start();
	}

	public static boolean hasSystemCamera() {
		// Any value other than "true", or no property at all, gives false.
		return "true".equals(System.getProperty("supports.video.capture"));
	}

	/** ResourceManager's cache budget is a third of this plus 100000 bytes: the heap size. */
	public static long getHeapSize() {
		// totalMemory is the heap allocated now, not the largest it may grow to.
		return Runtime.getRuntime().totalMemory();
	}

	/** FPS, ticker, map gears and smooth scrolling move with time: repaint 20 times a second. */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			repaint();
		}
	}

	protected final void sizeChanged(int w, int h) {
		this.width = w;
		this.height = h;
		GameMain.revision++;
	}

	/**
	 * The frame: the painter takes g, the server's Actions are applied, then the dialogs (or the log
	 * window while none is open), the ticker and the soft keys each get LAYOUT, UPDATE and PAINT.
	 */
	protected final void paint(Graphics g) {
		GameMain game = GameMain.instance;
		// The size is re-read on every paint, so it stays current without relying on sizeChanged.
		this.width = getWidth();
		this.height = getHeight();
		game.painter.begin(g, this.width, this.height);
		game.layoutWidth = this.width;
		game.layoutHeight = this.height;
		game.deliverQueued();
		ResourceManager.INSTANCE.expireEntries();
		g.setColor(0);
		g.fillRect(0, 0, this.width, this.height);
		if (game.dialogs.isEmpty()) {
			game.messages.paintFrame(game);
		} else {
			frame(game.dialogs);
		}
		// These are drawn after the dialogs or log, so the ticker and soft keys appear on top.
		frame(game.ticker);
		softKey(game.dialogs.getLeftSoftKey(), true);
		softKey(game.dialogs.getRightSoftKey(), false);
	}

	private void frame(EventHandler root) {
		GameMain game = GameMain.instance;
		game.layoutWidth = this.width;
		game.layoutHeight = this.height;
		root.handle(new Action(game, Opcodes.TO_ALL, Opcodes.LAYOUT, null));
		root.handle(new Action(game, Opcodes.TO_FOCUSED, Opcodes.UPDATE, null));
		root.handle(new Action(game, Opcodes.TO_ALL, Opcodes.PAINT, game.painter));
	}

	/**
	 * The top dialog's soft-key widgets sit in the bottom corners, each up to half the width and
	 * as high as a line of text in the menu art's insets (9 above, 9 below).
	 */
	private void softKey(Widget key, boolean left) {
		if (key != null) {
			GameMain game = GameMain.instance;
			game.layoutWidth = this.width / 2;
			game.layoutHeight = ClipPainter.fontHeight(null) + 18;
			key.handle(new Action(game, Opcodes.TO_ALL, Opcodes.LAYOUT, null));
			// LAYOUT runs first so getWidth and getHeight give this frame's size. The right key is
			// right-aligned.
			key.x = left ? 0 : this.width - key.getWidth();
			key.y = this.height - key.getHeight();
			key.handle(new Action(game, Opcodes.TO_ALL, Opcodes.PAINT, game.painter));
		}
	}

	protected final void keyPressed(int keyCode) {
		key(keyCode, false);
	}

	protected final void keyRepeated(int keyCode) {
		key(keyCode, true);
	}

	/**
	 * Fire gives ACTIVATE and CLICK to the focused widget; directions are ByteFlags bits (1 left,
	 * 2 right, 4 up, 8 down, 16 page; '*' and '#' page up and down): NAVIGATE moves the focus, then
	 * INPUT scrolls towards the point it left in key. During a camera capture fire takes the
	 * picture and the right soft key cancels. Only directions repeat.
	 */
	private void key(int keyCode, boolean repeated) {
		GameMain game = GameMain.instance;
		int action = 0;
		try {
			// getGameAction throws for codes that are not valid keys. The action then stays 0,
			// which matches no game action.
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		// Holding fire or a soft key does not repeat it.
		if (repeated && (action == FIRE || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT)) {
			return;
		}
		if (!CameraCapture.isIdle()) {
			if (action == FIRE) {
				CameraCapture.setState(true);
			} else if (keyCode == SOFT_RIGHT) {
				CameraCapture.setState(false);
			}
		} else if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
			Widget key = keyCode == SOFT_LEFT ? game.dialogs.getLeftSoftKey() : game.dialogs.getRightSoftKey();
			if (key != null) {
				send(key, Opcodes.TO_ALL, Opcodes.ACTIVATE, null);
				send(key, Opcodes.TO_ALL, Opcodes.CLICK, null);
			}
		} else if (action == FIRE) {
			game.deliver(Opcodes.TO_FOCUSED, Opcodes.ACTIVATE, null);
			game.deliver(Opcodes.TO_FOCUSED, Opcodes.CLICK, null);
		} else {
			// So '*' sends 17 (16|1) and '#' sends 18 (16|2).
			int flags = action == LEFT ? 1 : action == RIGHT ? 2 : action == UP ? 4 : action == DOWN ? 8
					: keyCode == KEY_STAR ? 16 | 1 : keyCode == KEY_POUND ? 16 | 2 : 0;
			if (flags != 0) {
				Action navigate = game.deliver(Opcodes.TO_FOCUSED, Opcodes.NAVIGATE, new ByteFlags(flags));
				Action scroll = new Action(game, Opcodes.TO_FOCUSED, Opcodes.INPUT, new ByteFlags(flags));
				// INPUT gets the key that NAVIGATE left, so it scrolls towards where the focus
				// moved from.
				scroll.key = navigate.key;
				game.deliver(scroll);
			}
		}
	}

	/** Sends a pointer or key Action straight to a soft-key widget. */
	private void send(Widget key, int kind, int subKind, Object payload) {
		GameMain game = GameMain.instance;
		game.layoutWidth = this.width / 2;
		game.layoutHeight = this.height;
		key.handle(new Action(game, kind, subKind, payload));
		repaint();
	}

	private Widget softKeyAt(int x, int y) {
		GameMain game = GameMain.instance;
		Widget key = game.dialogs.getLeftSoftKey();
		if (key != null && key.containsPoint(x, y)) {
			return key;
		}
		key = game.dialogs.getRightSoftKey();
		// The left key is tested first, so it wins where the two overlap.
		return key != null && key.containsPoint(x, y) ? key : null;
	}

	/**
	 * A press picks the nearest widget (POINTER), then touches (raises the dialog hit, presses the
	 * widget); a drag scrolls by the pointer's move; a release without a drag clicks at the point.
	 */
	protected final void pointerPressed(int x, int y) {
		GameMain.pointerX = this.lastX = x;
		GameMain.pointerY = this.lastY = y;
		this.dragged = false;
		// The soft key hit here keeps receiving the drag and release, even once the pointer leaves
		// it.
		this.pressed = softKeyAt(x, y);
		pointer(Opcodes.POINTER, Opcodes.POINTER_PRESS);
		pointer(Opcodes.MSG_TOUCH, null);
	}

	protected final void pointerDragged(int x, int y) {
		// Distances are squared: 25 is 5 pixels, so a move of (3,4) counts as a drag and (3,3),
		// which gives 18, does not.
		int dx = x - this.lastX;
		int dy = y - this.lastY;
		// A few pixels of jitter do not turn a tap into a drag.
		if (!this.dragged && dx * dx + dy * dy < 25) {
			return;
		}
		this.dragged = true;
		// The last point moves only once dragging starts, so the first drag's delta includes the
		// jitter.
		GameMain.pointerX = this.lastX = x;
		GameMain.pointerY = this.lastY = y;
		pointer(Opcodes.MSG_DRAG, null);
		if (this.pressed == null) {
			GameMain.instance.deliver(Opcodes.TO_FOCUSED, Opcodes.INPUT, new Point(dx, dy));
		}
	}

	protected final void pointerReleased(int x, int y) {
		GameMain.pointerX = x;
		GameMain.pointerY = y;
		pointer(Opcodes.MSG_RELEASE, null);
		if (!this.dragged) {
			pointer(Opcodes.CLICK, new Point(x, y));
		}
	}

	private void pointer(int subKind, Object payload) {
		if (this.pressed != null) {
			send(this.pressed, Opcodes.TO_FOCUSED, subKind, payload);
		} else {
			GameMain.instance.deliver(Opcodes.TO_FOCUSED, subKind, payload);
		}
	}
}
