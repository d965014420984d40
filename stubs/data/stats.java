// Job 2: the stats frame, a window named glbFrm. Each time it comes back on top, ViewStack raises the
// shared variables rv0..rv4 towards rm0..rm4 by ra0..ra4 per hour of the time it was covered, then
// sends it updvx. Its EntryTable: setStats sets rv/rm/ra 0 and 1; updvx sends Stats.Regen(hp, mp).
String[] names = { "rv0", "rm0", "ra0", "rv1", "rm1", "ra1" };
int[] values = { 10, 50, 2000000000, 7, 100, 36000 }; // hp fills at once, mp gains 10 a second
Assignable setup = null;
for (int k = 0; k < names.length; k++) {
	Assignable set = (Assignable) with(new Assignment(), "left", with(new ReferenceValue(), "id", idOf(names[k])),
			"right", new IntValue(values[k]));
	// "(rv0 = 10) + (rm0 = 50) + ...": the sum runs each assignment in turn
	setup = setup == null ? set : (Assignable) with(new AddExpression(), "left", setup, "right", set);
}
Object[] parts = { new TextValue("hp "), "rv0", new TextValue("/"), "rm0", new TextValue(", mp "), "rv1",
		new TextValue("/"), "rm1" };
Assignable text = null;
for (int k = 0; k < parts.length; k++) {
	Object part = parts[k] instanceof String ? with(new ReferenceValue(), "id", idOf((String) parts[k])) : parts[k];
	text = text == null ? (Assignable) part : (Assignable) with(new AddExpression(), "left", text, "right", part);
}
Hashtable scripts = new Hashtable();
scripts.put(idOf("setStats"), setup);
scripts.put(idOf("updvx"), new TargetedMessage('g', idOf("Stats"), idOf("Regen"), text));

Page page = new Page();
page.addText("Stats frame (glbFrm).\nWhen it is back on top, hp and mp regenerate and it sends Stats.Regen");
WindowPanel frame = new WindowPanel(page);
frame.elementId = idOf("glbFrm");
frame.attachment = (EntryTable) with(new EntryTable(), "entries", scripts);
return frame;
