// Job 1: a script the server sends. A DataItem builds the window: a page (Page) whose EntryTable
// runs, on fire (CLICK), "for (i = sum = 0; i < 5; i += 1) sum += i * i;" and then sends
// Script.Result("sum of squares 0..4 = " + sum) to the server (TargetedMessage, 'g': the default layer).
ReferenceValue i = (ReferenceValue) with(new ReferenceValue(), "id", idOf("i"));
ReferenceValue sum = (ReferenceValue) with(new ReferenceValue(), "id", idOf("sum"));
Object loop = with(new ForStatement(),
		"init", with(new Assignment(), "left", sum, "right", with(new Assignment(), "left", i, "right", new IntValue(0))),
		"condition", with(new LessThanExpression(), "left", i, "right", new IntValue(5)),
		"step", with(new AddAssign(), "left", i, "right", new IntValue(1)),
		"body", with(new AddAssign(), "left", sum, "right", with(new Multiply(), "left", i, "right", i)));
TargetedMessage send = new TargetedMessage('g', idOf("Script"), idOf("Result"),
		with(new AddExpression(), "left", new TextValue("sum of squares 0..4 = "), "right", sum));
Hashtable scripts = new Hashtable();
// The loop leaves false in the key when it ends, so "if (loop) else send" sends after the loop.
scripts.put(CLICK, with(new SelectionItem(), "condition", loop, "otherwise", send));

// The DataItem as the stream carries it: the type (ValueCodec's tag of a Page) and the
// (index, value) pairs it feeds to the new page as DATA (= ROOT) Actions. TEXT names the page DATA,
// so that the DATA Actions are its own: its ADD takes them.
java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
OutputWriter out = new OutputWriter(bytes, (byte) 22);
out.writeByte(25 << 3 | 3);
out.writeCount(3);
out.writeInt(TEXT);
ValueCodec.writeRequiredValue(out, new TextValue("DATA"));
out.writeInt(ATTACHMENT);
ValueCodec.writeRequiredValue(out, (EntryTable) with(new EntryTable(), "entries", scripts));
out.writeInt(ADD);
ValueCodec.writeRequiredValue(out, new TextValue("Script window, built by a DataItem.\n"
		+ "Press fire: its script runs for (i = sum = 0; i < 5; i += 1) sum += i * i; and sends Script.Result"));
DataItem window = new DataItem();
window.read(new InputReader(new java.io.ByteArrayInputStream(bytes.toByteArray()), (byte) 22));
return window;
