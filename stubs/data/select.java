// The answer to fire on the map, 901.904(Point(cursorX, cursorY)) in cells: the sector under the
// cursor again, [key, sector], now with every bar red and full and its info panels saying so.
Point at = (Point) request.payload;
int x = Math.floorMod(Math.floorDiv(at.x, 8), 4), y = Math.floorMod(Math.floorDiv(at.y, 8), 4);
System.out.println("select at cell " + at.x + "," + at.y + ": sector " + x + "," + y + " redrawn");
SettingsGroup sector = new SettingsGroup();
for (int l = 0; l < 4; l++) {
	RecordHeader item = new RecordHeader((byte) (1 + l), null);
	item.entry = new RecordEntry();
	item.entry.kind = 2;
	item.entry.size = item.entry.offset = 1;
	item.node = new ListNode();
	item.node.addText("Selected " + at.x + "," + at.y + " (sector " + x + "," + y + ")");
	sector.items[l].items = new RecordHeader[] { item };
}
GenericList reply = new GenericList();
reply.add(new IntValue(x + (y << 16)));
reply.add(sector);
return reply;
