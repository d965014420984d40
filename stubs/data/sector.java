// The answer to the map's sector request 901.903(key), key = x + (y << 16): [key, sector]. Each of
// the four layers has its one item (the layout's one cell), with a bar that fills in 5 to 20 s
// (green, blue, red, green) and an info panel shown while the cursor is on it.
int key = ((IntValue) request.payload).value;
int x = key & 0xffff, y = key >> 16;
SettingsGroup sector = new SettingsGroup();
for (int l = 0; l < 4; l++) {
	RecordHeader item = new RecordHeader((byte) (1 + l), null);
	item.entry = new RecordEntry();
	item.entry.kind = (byte) (l % 3);
	item.entry.offset = 5000 * (1 + (x + y + l) % 4);
	item.node = new ListNode();
	item.node.addText("Sector " + x + "," + y + " layer " + l);
	sector.items[l].items = new RecordHeader[] { item };
}
GenericList reply = new GenericList();
reply.add(new IntValue(key));
reply.add(sector);
return reply;
