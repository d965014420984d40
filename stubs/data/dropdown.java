// Job 3: a drop-down box of colours, streamed as the server sends one (DropDownBox.read, as in
// WidgetTest.dropDown). Each row is a button that sends Colour.Pick(its colour); the list then sends
// ROOT.LIST_MESSAGE, which the scenario answers with WINDOW MSG_POP_DIAL to close the list.
String[] colours = { "red", "green", "blue" };
ListNode rows = new ListNode();
for (int i = 0; i < colours.length; i++) {
	Node row = new Node();
	row.defaultFont = new TextStyle(false, false, false, false, 0xff8000, (byte) 0, (byte) 0); // orange: legible on the light list and the dark page
	row.addText(colours[i]);
	row.attachment = EntryTable.from(new TargetedMessage('g', idOf("Colour"), idOf("Pick"), new TextValue(colours[i])));
	rows.addItem(row);
}
java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
OutputWriter w = new OutputWriter(body, (byte) 22);
w.writeBoolean(false); // no face of its own: the box shows the picked row
for (int i = 0; i < 4; i++) {
	w.writeCount(0); // the box's and the list's width and height percents
}
w.writeByte(0); // the list: no script table, no name
w.writeInt(1); // transient: a tap outside or WINDOW MSG_POP_DIAL closes it
w.writeInt(0); // placed by the box, not aligned in the dialog stack
rows.write(w);
w.writeInt(0); // the row picked first
w.writeByte(0);
w.writeInt(colours.length); // the rows' keys
for (int i = 0; i < colours.length; i++) {
	ObjectCodec.writeObject(w, new TextValue(colours[i]));
}
java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
all.write(w.toByteArray()); // the font and background tables come first
all.write(body.toByteArray());
InputReader r = new InputReader(new java.io.ByteArrayInputStream(all.toByteArray()), (byte) 22);
r.readResources();
DropDownBox box = new DropDownBox();
box.read(r);
Page page = new Page();
page.addText("Colour: fire opens the list.\n");
page.addItem(box);
page.secondaryWidget = new Node("Next", EntryTable.from(new TargetedMessage('g', idOf("Widgets"), idOf("Next"), null)));
return page;
