// Job 1: a page with two buttons and the soft keys. Fire (or a tap) on a button sends its message; the
// left soft key (F1) is the page's own Menu button; the right soft key (F2) is a soft-key bar that the
// scenario fills with SLOT SLOT_2 @softkey.java.
Page page = new Page();
page.addText("Shop: fire on a button, or press a soft key.\n");
String[] names = { "Buy", "Sell" };
for (int i = 0; i < names.length; i++) {
	Node button = new Node(names[i], EntryTable.from(new TargetedMessage('g', idOf("Shop"), idOf(names[i]), null)));
	button.autoSize = true;
	// the state backgrounds: normal, focused, pressed, fired (they travel with the button)
	button.primaryCode = TypeCode.code72;
	button.secondaryCode = TypeCode.code73;
	button.tertiaryCode = TypeCode.code74;
	button.quaternaryCode = TypeCode.BACKGROUND_PRESSED;
	page.addItem(button);
}
page.primaryWidget = new Node("Menu", EntryTable.from(new TargetedMessage('g', idOf("Shop"), idOf("Menu"), null)));
page.secondaryWidget = new SoftKeyBar();
return page;
