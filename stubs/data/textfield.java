// Job 4: two text fields, the second a password (flag 0x10000 shows asterisks). Fire opens the
// phone's editor; when it returns with Ok, the field runs its VALUE_CHANGED script, which sends
// Login.Name or Login.Password.
Page page = new Page();
page.addText("Login: fire on a field to edit it.\n");
String[] names = { "Name", "Password" };
for (int i = 0; i < names.length; i++) {
	Hashtable scripts = new Hashtable();
	scripts.put(new Integer(VALUE_CHANGED), new TargetedMessage('g', idOf("Login"), idOf(names[i]), null));
	TextItem field = new TextItem();
	field.layout = new TextStyle(false, false, false, false, 0x000000, (byte) 0, (byte) 0); // dark text on the light field
	with(field, "text", i == 0 ? "guest" : "secret", "maxLength", 20, "flags", i == 0 ? 0 : 0x10000);
	field.attachment = (EntryTable) with(new EntryTable(), "entries", scripts);
	page.addText(names[i] + ":\n");
	page.addItem(field);
	page.addText("\n");
}
page.secondaryWidget = new Node("Next", EntryTable.from(new TargetedMessage('g', idOf("Widgets"), idOf("Next"), null)));
return page;
