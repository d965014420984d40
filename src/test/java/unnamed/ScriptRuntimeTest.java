package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Server scripts read through the codecs and run, element tables, text scripts, variables, the cache. */
public class ScriptRuntimeTest {
	static final byte V = 22; // the wire's stream version
	private ByteArrayOutputStream buf;
	private OutputWriter w;
	private EventHandler oldDefault, oldShared;
	/** What the scripts send to the layers. */
	private final Vector sent = new Vector();
	/**
	 * The ids of names this test put into the shared table, which is static; restore() removes
	 * them so they do not leak into later tests.
	 */
	private final Vector vars = new Vector();

	@BeforeClass
	public static void boot() {
		Emu.boot();
	}

	@Before
	public void layers() {
		oldDefault = Action.defaultLayer;
		oldShared = Action.sharedLayer;
		// A stub layer that records every action and answers "ok", so a script's sent messages and
		// return values can be checked.
		Action.defaultLayer = Action.sharedLayer = new EventHandler() {
			public void handle(Action a) {
				sent.addElement(a);
				a.key = new TextValue("ok");
			}
		};
	}

	@After
	public void restore() {
		Action.defaultLayer = oldDefault;
		Action.sharedLayer = oldShared;
		for (int i = 0; i < vars.size(); i++) {
			VariableTable.sharedTable.remove(vars.elementAt(i));
		}
	}

	private OutputWriter out() {
		buf = new ByteArrayOutputStream();
		return w = new OutputWriter(buf, V);
	}

	private InputReader in() {
		return new InputReader(new ByteArrayInputStream(buf.toByteArray()), V);
	}

	private static BinaryExpr op(BinaryExpr e, Assignable l, Assignable r) {
		e.left = l;
		e.right = r;
		return e;
	}

	/** A group-7 statement (tag id<<3|7) with its parts, read back as the codec reads it. */
	private Assignable stmt(int id, Assignable[] parts) throws IOException {
		// Example: id 2 gives the tag 2 << 3 | 7 = 23.
		out().writeByte(id << 3 | 7);
		for (int i = 0; i < parts.length; i++) {
			ValueCodec.writeValue(w, parts[i]);
		}
		return ValueCodec.readRequiredValue(in());
	}

	private Assignable ref(String name) throws IOException {
		// Tag 5 << 3 | 7 = 47: a variable reference carried as its name's id.
		out().writeByte(5 << 3 | 7);
		w.writeInt(Opcodes.idOf(name));
		return ValueCodec.readRequiredValue(in());
	}

	private EntryTable table(int subKind, Assignable script) throws IOException {
		// Tag 3 << 3 | 7 = 31: an entry table, written as a count followed by a subKind and a
		// script for each entry.
		out().writeByte(3 << 3 | 7);
		w.writeCount(1);
		w.writeInt(subKind);
		ValueCodec.writeRequiredValue(w, script);
		return (EntryTable) ValueCodec.readRequiredValue(in());
	}

	/** Sends the script as an Action payload does (ObjectCodec), reads it back and runs it. */
	private Object run(Assignable script) throws IOException {
		// Goes through ObjectCodec, as an Action payload would; the script runs against an empty
		// Action and leaves its result in the key.
		ObjectCodec.writeObject(out(), script);
		Action a = new Action();
		((Assignable) ObjectCodec.readObject(in())).handle(a);
		return a.key;
	}

	private IntValue var(String name, int value) {
		IntValue v = new IntValue(value);
		vars.addElement(new Integer(Opcodes.idOf(name)));
		VariableTable.sharedTable.put(vars.lastElement(), v);
		return v;
	}

	private void check(Object[][] cases) throws IOException {
		for (int i = 0; i < cases.length; i++) {
			Object key = run((Assignable) cases[i][0]);
			// Both the result's class and its text are checked, and the message names the
			// expression.
			assertEquals(cases[i][0].toString(), cases[i][1], key.getClass());
			assertEquals(cases[i][0].toString(), cases[i][2], key.toString());
		}
	}

	@Test
	public void scriptArithmeticOnEachValueType() throws IOException {
		// Worked results: byte 100 + 100 = 200 wraps to -56; short * byte stays a short; (2 + 3L)
		// * 1.5f = 7.5 as a float; -16 >>> 28 = 15; 5 ^ 3 = 6.
		check(new Object[][] {
			{ op(new Subtract(), new IntValue(7), new IntValue(10)), IntValue.class, "-3" },
			{ op(new AddExpression(), new ByteFlags(100), new ByteFlags(100)), ByteFlags.class, "-56" },
			{ op(new Multiply(), new ShortValue(300), new ByteFlags(2)), ShortValue.class, "600" },
			{ op(new Divide(), new LongValue(1L << 40), new IntValue(4)), LongValue.class, "" + (1L << 38) },
			{ op(new ModuloExpression(), new FloatValue(7.5f), new IntValue(2)), FloatValue.class, "1.5" },
			{ op(new AddExpression(), new TextValue("hp:"), new IntValue(5)), TextValue.class, "hp:5" },
			{ op(new Multiply(), op(new AddExpression(), new IntValue(2), new LongValue(3)), new FloatValue(1.5f)),
				FloatValue.class, "7.5" },
			{ op(new ShiftRightUnsigned(), new IntValue(-16), new IntValue(28)), IntValue.class, "15" },
			{ op(new XorOperation(), new ShortValue(5), new ByteFlags(3)), ShortValue.class, "6" },
			{ op(new ShiftLeftExpression(), new LongValue(1), new IntValue(40)), LongValue.class, "" + (1L << 40) },
			{ op(new BitwiseOrOperator(), new ByteFlags(4), new ByteFlags(1)), ByteFlags.class, "5" },
		});
	}

	@Test
	public void scriptComparisonsAndLogicGiveBooleans() throws IOException {
		check(new Object[][] {
			{ op(new LessThanExpression(), new IntValue(3), new LongValue(4)), BooleanValue.class, "true" },
			{ op(new GreaterEqualOp(), new FloatValue(2.5f), new ShortValue(3)), BooleanValue.class, "false" },
			{ op(new Equal(), new ByteFlags(5), new IntValue(5)), BooleanValue.class, "true" },
			{ op(new NotEqual(), new LongValue(5), new FloatValue(5)), BooleanValue.class, "false" },
			{ op(new LogicalAnd(), op(new GreaterThanNode(), new IntValue(2), new IntValue(1)),
				op(new LessEqualNode(), new IntValue(2), new IntValue(1))), BooleanValue.class, "false" },
			{ op(new OrExpression(), new BooleanValue(false), new BooleanValue(true)), BooleanValue.class, "true" },
		});
	}

	@Test
	public void assignmentAndCompoundAssignmentChangeTheVariable() throws IOException {
		IntValue hp = var("t4hp", 10);
		Object[][] steps = {
			{ new Assignment(), new ShortValue(4), "4" }, { new AddAssign(), new ByteFlags(3), "7" },
			{ new SubtractAssign(), new LongValue(2), "5" }, { new MultiplyAssign(), new FloatValue(4.9f), "20" },
			{ new DivideAssign(), new IntValue(3), "6" }, { new RemainderAssign(), new IntValue(4), "2" },
			{ new DivideAssign(), new FloatValue(0.5f), "4" },
		};
		for (int i = 0; i < steps.length; i++) {
			// hp takes the values 10, 4, 7, 5, 20, 6, 2, 4 and stays an IntValue.
			Object key = run(op((BinaryExpr) steps[i][0], ref("t4hp"), (Assignable) steps[i][1]));
			assertEquals(steps[i][0].getClass().getName(), steps[i][2], "" + hp.value);
			assertEquals(hp, key);
			// The result equals the variable but is a separate object.
			assertNotSame(hp, key);
		}
		TextValue log = new TextValue("a");
		VariableTable.sharedTable.put(new Integer(Opcodes.idOf("t4log")), log);
		// += on a text variable appends in place: "a" + 1 gives "a1".
		run(op(new AddAssign(), ref("t4log"), new IntValue(1)));
		assertEquals("a1", log.text);
		LongValue big = new LongValue(9);
		VariableTable.sharedTable.put(new Integer(Opcodes.idOf("t4big")), big);
		// A long variable stays a long: 9 / 1.5 = 6.
		run(op(new DivideAssign(), ref("t4big"), new FloatValue(1.5f)));
		assertEquals(6, big.value);
	}

	@Test
	public void pairSequenceLoopEndsOnNullItem() throws IOException {
		IntValue i = var("t4i", 0);
		// while (i < 10) if ((i += 1) >= 3) break;
		Assignable body = stmt(2, new Assignable[] {
			op(new GreaterEqualOp(), op(new AddAssign(), ref("t4i"), new IntValue(1)), new IntValue(3)), new NullItem(), null });
		Object key = run(stmt(7, new Assignable[] { op(new LessThanExpression(), ref("t4i"), new IntValue(10)), body }));
		assertEquals(3, i.value);
		// The loop returns the NullItem that ended it.
		assertTrue(key instanceof NullItem);
		// without a condition the body repeats until it breaks
		i.value = 0;
		// With a null condition, only the break ends the loop.
		run(stmt(7, new Assignable[] { null, body }));
		assertEquals(3, i.value);
	}

	@Test
	public void dataItemBuildsTheWindowTheServerAdds() throws IOException {
		out().writeShort(Opcodes.TO_ALL); // a server Action: short kind, short subKind, object
		w.writeShort(Opcodes.MSG_ADD_DIAL);
		w.writeByte(102);
		w.writeByte(4 << 3 | 7);
		w.writeByte(26 << 3 | 3); // the object: a WindowPanel
		w.writeCount(1);
		w.writeInt(Opcodes.TEXT);
		ValueCodec.writeRequiredValue(w, new TextValue("t4inv"));
		ViewStack dialogs = new ViewStack();
		dialogs.handle(new Action(in()));
		Action query = new Action(Opcodes.idOf("t4inv"), Opcodes.TEXT, null);
		dialogs.handle(query);
		// The window the data item built is found by its name's id, and it answers with that id as
		// text.
		assertEquals(new TextValue(String.valueOf(Opcodes.idOf("t4inv"))), query.key);
	}

	@Test
	public void targetedMessageSendsToItsLayerAndReturnsTheAnswer() throws IOException {
		var("t4gold", 40);
		Object key = run(new TargetedMessage('s', Opcodes.idOf("Shop"), Opcodes.idOf("Buy"), ref("t4gold")));
		assertEquals(new TextValue("ok"), key);
		assertEquals(1, sent.size());
		Action m = (Action) sent.elementAt(0);
		// Compared by name so that both ids print the same way.
		assertEquals(Opcodes.idOf("Shop") + "." + Opcodes.idOf("Buy"), Opcodes.nameOf(m.kind) + "." + Opcodes.nameOf(m.subKind));
		assertEquals(new IntValue(40), m.payload);
	}

	@Test
	public void entryTableRunsOnTheElementsEvents() throws IOException {
		IntValue clicks = var("t4clicks", 0);
		ReloadableElement button = new ReloadableElement();
		int name = Opcodes.idOf("t4btn");
		// Naming the button lets actions addressed to the id of t4btn reach it.
		button.handle(new Action(Opcodes.ROOT, Opcodes.TEXT, new TextValue("t4btn")));
		button.handle(new Action(name, Opcodes.ATTACHMENT, table(Opcodes.CLICK, op(new AddAssign(), ref("t4clicks"), new IntValue(1)))));
		button.handle(new Action(Opcodes.TO_FOCUSED, Opcodes.CLICK, null));
		button.handle(new Action(name, Opcodes.CLICK, null));
		button.handle(new Action(Opcodes.TO_FOCUSED, Opcodes.ACTIVATE, null));
		// Only two of the three deliveries run the CLICK entry.
		assertEquals(2, clicks.value);
	}

	@Test
	public void fireOnAButtonSendsItsMessageOnce() {
		Node close = new Node("Close", EntryTable.from(new TargetedMessage('g', Opcodes.ROOT, Opcodes.LIST_MESSAGE, null)));
		close.handle(new Action(Opcodes.TO_ALL, Opcodes.ACTIVATE, null)); // a soft key's fire, as MainCanvas sends it
		// A soft key's fire comes as ACTIVATE followed by CLICK, and the pair sends only one
		// message.
		close.handle(new Action(Opcodes.TO_ALL, Opcodes.CLICK, null));
		assertEquals(1, sent.size());
		assertEquals(Opcodes.LIST_MESSAGE, ((Action) sent.elementAt(0)).subKind);
	}

	@Test
	public void textScriptMakesALinkThatSendsItsMessage() {
		ListNode node = new ListNode();
		node.addText("Go {c.Shop.Buy(3,'sword');}buy{;} now");
		Widget link = null, plain = null;
		for (int i = 0; i < node.lines.size(); i++) {
			Widget el = node.lines.get(i);
			String text = el instanceof TextElement ? ((TextElement) el).getText() : "";
			link = text.equals("buy") ? el : link;
			plain = text.equals("now") ? el : plain;
		}
		// Only the bracketed text becomes a link; the text after it stays plain.
		assertFalse(plain.layout instanceof LinkScript);
		link.handle(new Action(Opcodes.TO_FOCUSED, Opcodes.CLICK, null)); // fire on the link
		assertEquals(1, sent.size());
		Action m = (Action) sent.elementAt(0);
		assertEquals(Opcodes.idOf("Shop"), m.kind);
		assertEquals(Opcodes.idOf("Buy"), m.subKind);
		GenericList args = (GenericList) m.payload;
		assertEquals(new IntValue(3), args.get(0));
		assertEquals(new TextValue("sword"), args.get(1));
	}

	@Test
	public void atReferenceInTextRequestsThroughTheSharedLayer() {
		ListNode node = new ListNode();
		node.addText("{@Shop.List(4,2)}");
		// The request is sent when the reference is painted, not when the text is added.
		node.lines.get(0).handle(new Action(Opcodes.TO_ALL, Opcodes.PAINT, null));
		assertEquals(1, sent.size());
		Action m = (Action) sent.elementAt(0);
		assertEquals(Opcodes.idOf("Shop"), m.kind);
		assertEquals(Opcodes.idOf("List"), m.subKind);
		assertEquals(new IntValue(2), ((GenericList) m.payload).get(1));
	}

	@Test
	public void statsRegenerateWhenTheFrameComesBackOnTop() throws Exception {
		ViewStack dialogs = new ViewStack();
		WindowPanel frame = new WindowPanel("t4frame");
		// The id has to be glbFrm for the regeneration below to run.
		frame.elementId = Opcodes.idOf("glbFrm"); // as read from the server's stream
		frame.attachment = table(Opcodes.idOf("updvx"), op(new AddAssign(), ref("t4upd"), new IntValue(1)));
		IntValue updates = var("t4upd", 0);
		dialogs.handle(new Action(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, frame));
		// Adding the frame can already run updvx, so the count starts from 0 after that.
		updates.value = 0;
		var("rv0", 10);
		var("rm0", 50);
		// 2000000000 per hour is about 555 per ms, so rv0 goes from 10 past its max of 50 and is
		// capped there; rv1 has a rate of 0 and stays at 7.
		var("ra0", 2000000000); // per hour: past the max within a millisecond
		var("rv1", 7);
		var("rm1", 100);
		var("ra1", 0);
		dialogs.handle(new Action(Opcodes.TO_ALL, Opcodes.MSG_ADD_DIAL, new TextValue("t4dialog")));
		// Gives the regeneration time to pass.
		Thread.sleep(5);
		// Removing the dialog brings the frame back on top, which runs updvx once.
		dialogs.handle(new Action(Opcodes.TO_ALL, Opcodes.MSG_REMOVE_DIAL, null));
		assertEquals(new IntValue(50), VariableTable.sharedTable.get(new Integer(Opcodes.idOf("rv0"))));
		assertEquals(new IntValue(7), VariableTable.sharedTable.get(new Integer(Opcodes.idOf("rv1"))));
		assertEquals(1, updates.value);
	}

	@Test
	public void scriptSetRmscolVariableSetsTheRotatingStoreSlotCount() throws Exception {
		Integer key = new Integer(Opcodes.idOf("RMSCOL"));
		VariableTable.sharedTable.remove(key);
		try {
			run(op(new Assignment(), ref("RMSCOL"), new IntValue(2))); // a script sets the unset variable
			new RotatingStore("t4rot", V);
		} finally {
			// Removed in finally, so the slot count never stays set for later tests, even if the
			// constructor throws.
			VariableTable.sharedTable.remove(key);
		}
		String stores = java.util.Arrays.asList(RecordStore.listRecordStores()).toString();
		assertTrue(stores, stores.indexOf("x3t4rotx1v22") >= 0);
		assertEquals(stores, -1, stores.indexOf("x3t4rotx2v22"));
	}

	/** Scripts reach the engine through the layers; the kind UTMEM2 is the phone's own store. */
	private static GameMain engine() {
		GameMain before = GameMain.instance;
		EventHandler system = Action.systemLayer;
		GameMain game = new GameMain(null);
		GameMain.instance = before;
		Action.systemLayer = system;
		return game;
	}

	@Test
	public void objectCacheStoresUnderANameAndGivesTheEarlierValueBack() {
		GameMain game = engine();
		int kind = Opcodes.idOf("UTMEM2"), name = Opcodes.idOf("t4best");
		Action first = new Action(kind, name, new IntValue(5));
		game.handle(first);
		// A store answers with the value it replaced, which is null the first time and 5 the
		// second; a null payload only reads the value.
		assertNull(first.key);
		Action second = new Action(kind, name, new IntValue(9));
		game.handle(second);
		assertEquals(new IntValue(5), second.key);
		Action read = new Action(kind, name, null);
		game.handle(read);
		assertEquals(new IntValue(9), read.key);
	}

	@Test
	public void objectCacheFindsARecordOfAServerIdByTheNameAPageParses() throws Exception {
		GameMain game = engine();
		// the server numbers the name with its own copy of Opcodes; this client has not seen the name
		ClassLoader serverEnd = new java.net.URLClassLoader(new java.net.URL[] { Opcodes.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		Object id = serverEnd.loadClass("unnamed.Opcodes").getMethod("idOf", String.class).invoke(null, "t4relic");
		int kind = Opcodes.idOf("UTMEM2");
		game.handle(new Action(kind, ((Integer) id).intValue(), new IntValue(3)));
		Action read = new Action(kind, Opcodes.idOf("t4relic"), null);
		// The record is found under the id this client gives the same name, so both numberings
		// have to agree.
		game.handle(read);
		assertEquals(new IntValue(3), read.key);
	}

	@Test
	public void mixedTypesThrowIncompatibleTypes() throws IOException {
		BinaryExpr[] bad = {
			op(new AddExpression(), new IntValue(1), new BooleanValue(true)),
			op(new Subtract(), new TextValue("a"), new IntValue(1)),
			op(new BitAnd(), new FloatValue(1), new IntValue(1)),
			op(new ShiftRight(), new FloatValue(8), new IntValue(1)),
			op(new LogicalAnd(), new BooleanValue(true), new IntValue(1)),
			op(new Equal(), new TextValue("a"), new TextValue("a")),
			op(new Assignment(), new BooleanValue(true), new BooleanValue(false)),
		};
		for (int i = 0; i < bad.length; i++) {
			try {
				run(bad[i]);
				fail(bad[i].toString());
			} catch (IncompatibleTypesException expected) {
			}
		}
	}

	@Test
	public void integerDivisionByZeroThrowsAndFloatGivesInfinity() throws IOException {
		IntValue n = var("t4n", 7);
		BinaryExpr[] zero = { op(new Divide(), new IntValue(1), new IntValue(0)),
			op(new ModuloExpression(), new LongValue(1), new ByteFlags(0)),
			op(new RemainderAssign(), ref("t4n"), new IntValue(0)), op(new DivideAssign(), ref("t4n"), new ShortValue(0)) };
		for (int i = 0; i < zero.length; i++) {
			try {
				run(zero[i]);
				fail(zero[i].toString());
			} catch (ArithmeticException expected) {
			}
		}
		// A failed division leaves the variable unchanged.
		assertEquals(7, n.value);
		// Float division by zero does not throw; it gives Infinity.
		assertEquals("Infinity",
				run(op(new Divide(), new IntValue(1), new FloatValue(0))).toString());
	}

	@Test
	public void opcodeNamesRoundTrip() {
		int id = Opcodes.idOf("t4NeverSeen");
		// Names added at run time get ids from 256 to 32767, which fit the server's shorts.
		assertTrue(id >= 256 && id <= 32767); // within the shorts the server sends
		assertEquals(id, Opcodes.idOf("t4NeverSeen"));
		assertEquals(id, Opcodes.idOf(Opcodes.nameOf(id))); // a run-time name comes back as its number
		assertTrue(id != Opcodes.idOf("t4NeverSeem"));
		assertEquals(Opcodes.PAINT, Opcodes.idOf("PAINT"));
		assertEquals("PAINT", Opcodes.nameOf(Opcodes.PAINT));
		// SIZE is a second name for LAYOUT.
		assertEquals(Opcodes.LAYOUT, Opcodes.idOf("SIZE"));
		// An id with no name prints as its number.
		assertEquals("-5", Opcodes.nameOf(-5));
	}

	@Test
	public void codecRejectsUnknownTagsAndReadsZeroAsNull() throws IOException {
		out().writeByte(0);
		// Tag 0 is null for readValue, but readRequiredValue refuses it, as in the list below.
		assertNull(ValueCodec.readValue(in()));
		int[] unknown = { 0, 9 << 3 | 7, 26 << 3 | 2, 5 };
		for (int i = 0; i < unknown.length; i++) {
			out().writeByte(unknown[i]);
			try {
				ValueCodec.readRequiredValue(in());
				fail("tag " + unknown[i]);
			} catch (ProtocolException expected) {
			}
		}
		// For ObjectCodec, -1 reads as null.
		out().writeByte(-1);
		assertNull(ObjectCodec.readObject(in()));
		out().writeByte(16);
		try {
			ObjectCodec.readObject(in());
			fail();
		} catch (ProtocolException expected) {
		}
	}
}
