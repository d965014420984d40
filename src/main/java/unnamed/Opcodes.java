package unnamed;

import java.util.Hashtable;

/**
 * The message ids: Action kinds and subKinds, element names and variable keys. Ids of NAMES are their
 * place in it plus one (0 stays free: a fresh Action has kind 0), so client and stand-in server agree
 * while the table's order stays as it is; append new names at the end. A name first seen at run time
 * gets an id derived from its text (the same on both ends), and a number is its own id.
 */
public final class Opcodes {

	/**
	 * The order is the wire contract: index i has id i + 1, so inserting or sorting shifts every
	 * later id.
	 */
	private static final String[] NAMES = {
		"ACTIVATE", "ADD", "ANY", "ATTACHMENT", "BIND", "BYPASS", "CHECKED", "CLEAR", "CLEAR_LINK", "CLICK", "CLIP",
		"ERROR_REPORT", "FOCUS", "GET", "GET_VALUE", "HEIGHT_PERCENT", "HOLD", "INIT", "INPUT", "KEY_EVENT",
		"KIND_A", "KIND_B", "KIND_D", "LAYOUT", "LINK", "LIST_MESSAGE", "MOVED", "MSG_ADD_DIAL", "MSG_PAYLOAD",
		"MSG_POP_DIAL", "MSG_REMOVE_DIAL", "NAVIGATE", "NOTIFY", "OPEN", "OPEN_CAMERA", "OPEN_FILE_BROWSER", "PAINT",
		"PAINT_OVERLAY", "POINTER", "POP_STATE", "PREPARE_PAINT", "PRESS", "PUSH_STATE", "PUT", "QUERY",
		"QUERY_CONTENT", "QUERY_CURSOR", "QUERY_LINK", "REBIND", "REFRESH", "RELEASE", "REMOVE_LAST", "REPLACE",
		"RESET_REPLACE", "RESOURCE_ACTION", "RESOURCE_EVENT", "ROOT", "SELECT", "SELECT_ITEM", "SEND_SMS", "SET",
		"SET_CONTENT", "SET_CONTENT_ALT", "SET_TEXT", "SET_VALUE", "SHOW", "SLOT", "SLOT_1", "SLOT_2", "SLOT_3",
		"STATE", "SYNC", "SYSTEM", "TEXT", "TOGGLE", "TO_ALL", "TO_FOCUSED", "TO_RANGE", "TO_SELF", "VALUE_CHANGED",
		"WIDTH_PERCENT", "WINDOW"
	};

	/**
	 * Each must equal its place in NAMES plus one; the lookup tables are built from NAMES, not
	 * from these.
	 */
	public static final int ACTIVATE = 1, ADD = 2, ANY = 3, ATTACHMENT = 4, BIND = 5, BYPASS = 6, CHECKED = 7,
			CLEAR = 8, CLEAR_LINK = 9, CLICK = 10, CLIP = 11, ERROR_REPORT = 12, FOCUS = 13,
			GET = 14, GET_VALUE = 15, HEIGHT_PERCENT = 16, HOLD = 17, INIT = 18, INPUT = 19,
			KEY_EVENT = 20, KIND_A = 21, KIND_B = 22, KIND_D = 23, LAYOUT = 24, LINK = 25,
			LIST_MESSAGE = 26, MOVED = 27, MSG_ADD_DIAL = 28, MSG_PAYLOAD = 29, MSG_POP_DIAL = 30,
			MSG_REMOVE_DIAL = 31, NAVIGATE = 32, NOTIFY = 33, OPEN = 34, OPEN_CAMERA = 35,
			OPEN_FILE_BROWSER = 36, PAINT = 37, PAINT_OVERLAY = 38, POINTER = 39, POP_STATE = 40,
			PREPARE_PAINT = 41, PRESS = 42, PUSH_STATE = 43, PUT = 44, QUERY = 45,
			QUERY_CONTENT = 46, QUERY_CURSOR = 47, QUERY_LINK = 48, REBIND = 49, REFRESH = 50,
			RELEASE = 51, REMOVE_LAST = 52, REPLACE = 53, RESET_REPLACE = 54,
			RESOURCE_ACTION = 55, RESOURCE_EVENT = 56, ROOT = 57, SELECT = 58, SELECT_ITEM = 59,
			SEND_SMS = 60, SET = 61, SET_CONTENT = 62, SET_CONTENT_ALT = 63, SET_TEXT = 64,
			SET_VALUE = 65, SHOW = 66, SLOT = 67, SLOT_1 = 68, SLOT_2 = 69, SLOT_3 = 70,
			STATE = 71, SYNC = 72, SYSTEM = 73, TEXT = 74, TOGGLE = 75, TO_ALL = 76,
			TO_FOCUSED = 77, TO_RANGE = 78, TO_SELF = 79, VALUE_CHANGED = 80, WIDTH_PERCENT = 81,
			WINDOW = 82;

	/** Second names of the same messages (one id each: the code sends one and tests the other). */
	public static final int DATA = ROOT, DEFAULT_ID = SYSTEM, DEFAULT_KIND = SET_VALUE, FOCUSED = TO_FOCUSED,
			FOCUS_QUERY = QUERY, FORM = KIND_A, KIND_BELOW = TO_RANGE, KIND_NORMAL = TO_ALL,
			KIND_TOP = TO_FOCUSED, LAYOUT_KIND = TO_ALL, MOVE_KIND = TO_ALL, MSG_DRAG = HOLD,
			MSG_LAYOUT = LAYOUT, MSG_RELEASE = RELEASE, MSG_TOUCH = PRESS, PAINT_KIND = TO_ALL,
			PAINT_PREPARE = PREPARE_PAINT, QUERY_TARGET = QUERY, SET_FORM = SET_CONTENT,
			SIZE = LAYOUT, UPDATE = QUERY;

	/** No mode, no element name, no type code: never a message id. */
	public static final int NONE = -1, NO_ELEMENT = NONE, NO_TYPE = NONE;

	/** Keys and payloads compared by identity or equals; they never leave the phone. */
	public static final Object CENTER = new Opcodes("CENTER"), CONFIRMED = new Opcodes("CONFIRMED"),
			CONSUMED = new Opcodes("CONSUMED"), DEFAULT_TARGET = new Opcodes("DEFAULT_TARGET"),
			HANDLED = new Opcodes("HANDLED"), SCROLLED = new Opcodes("SCROLLED"),
			FOCUS_FIRST = new Opcodes("FOCUS_FIRST"), FOCUS_LAST = new Opcodes("FOCUS_LAST"),
			PAYLOAD_NONE = new Opcodes("PAYLOAD_NONE"),
			POINTER_PRESS = new Opcodes("POINTER_PRESS"), HIT_TEST = new Opcodes("HIT_TEST"),
			QUERY_ACCEPT = new Opcodes("QUERY_ACCEPT");

	/**
	 * Name to Integer id, for table names, aliases and names derived at run time.
	 */
	private static final Hashtable ids = new Hashtable();
	/**
	 * Id to name; aliases never go here, so nameOf gives the primary name.
	 */
	private static final Hashtable names = new Hashtable();

	static {
		for (int i = 0; i < NAMES.length; i++) {
			// put fills both tables; the aliases below go into ids only.
			put(NAMES[i], i + 1);
		}
		// Pairs of alias and primary name; the primary must already be in ids.
		String[] alias = {
			"DATA", "ROOT", "DEFAULT_ID", "SYSTEM", "DEFAULT_KIND", "SET_VALUE", "FOCUSED", "TO_FOCUSED",
			"FOCUS_QUERY", "QUERY", "FORM", "KIND_A", "KIND_BELOW", "TO_RANGE", "KIND_NORMAL", "TO_ALL",
			"KIND_TOP", "TO_FOCUSED", "LAYOUT_KIND", "TO_ALL", "MOVE_KIND", "TO_ALL", "MSG_DRAG", "HOLD",
			"MSG_LAYOUT", "LAYOUT", "MSG_RELEASE", "RELEASE", "MSG_TOUCH", "PRESS", "PAINT_KIND", "TO_ALL",
			"PAINT_PREPARE", "PREPARE_PAINT", "QUERY_TARGET", "QUERY", "SET_FORM", "SET_CONTENT",
			"SIZE", "LAYOUT", "UPDATE", "QUERY"
		};
		for (int i = 0; i < alias.length; i += 2) {
			// A missing primary would give null, which Hashtable.put rejects with
			// NullPointerException.
			ids.put(alias[i], ids.get(alias[i + 1]));
		}
	}

	private final String name;

	/**
	 * Private, so only the marker objects above exist.
	 */
	private Opcodes(String name) {
		this.name = name;
	}

	public String toString() {
		return this.name;
	}

	private static void put(String name, int id) {
		Integer key = new Integer(id);
		ids.put(name, key);
		names.put(key, name);
	}

	/** The id of a name; a name not in the table gets one from its text, apart from the table's ids. */
	public static synchronized int idOf(String name) {
		// Synchronized because idOf may add to both tables.
		Integer known = (Integer) ids.get(name);
		if (known != null) {
			return known.intValue();
		}
		try {
			// A numeric name such as "300" is its own id and is not recorded.
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
		}
		// 256..32767: past the table, and within the shorts Action.read takes from the server
		int id = 256 + (name.hashCode() & 0x7FFFFFFF) % 32512;
		// On collision, probe upward, wrapping from 32767 to 256, so two names never share an id
		// on this end. For example, a hash of 32513 gives 256 + 1 = 257. Which id a colliding name
		// gets depends on which names this end saw first.
		while (names.get(new Integer(id)) != null) {
			id = id < 32767 ? id + 1 : 256;
		}
		// Recorded in both tables, so later calls return the same id.
		put(name, id);
		return id;
	}

	/** The name of a table id, else its number: the same whether or not this end has seen the name. */
	public static synchronized String nameOf(int id) {
		String name = (String) names.get(new Integer(id));
		// For example, nameOf(37) is "PAINT", while nameOf(300) is "300" even if a derived name
		// holds 300.
		return name != null && id <= NAMES.length ? name : String.valueOf(id);
	}
}
