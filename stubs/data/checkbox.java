// Job 2: a checkbox. Fire toggles it and sends Sound.Toggled; the scenario answers with GET CHECKED.
// The box answers GET / SET CHECKED in the Action's key, and then runs its CHECKED script: an if on that
// key (the empty table leaves it as the condition) that sends Sound.State(true) or Sound.State(false).
CheckBox box = new CheckBox();
box.addText("Sound");
SelectionItem ifChecked = new SelectionItem();
with(ifChecked, "condition", new EntryTable(),
		"then", new TargetedMessage('g', idOf("Sound"), idOf("State"), new BooleanValue(true)),
		"otherwise", new TargetedMessage('g', idOf("Sound"), idOf("State"), new BooleanValue(false)));
Hashtable scripts = new Hashtable();
scripts.put(new Integer(CLICK), new TargetedMessage('g', idOf("Sound"), idOf("Toggled"), null));
scripts.put(new Integer(CHECKED), ifChecked);
box.attachment = (EntryTable) with(new EntryTable(), "entries", scripts);
Page page = new Page();
page.addText("Settings: fire toggles the box.\n");
page.addItem(box);
page.secondaryWidget = new Node("Next", EntryTable.from(new TargetedMessage('g', idOf("Widgets"), idOf("Next"), null)));
return page;
