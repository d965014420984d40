// Job 3: the phone's UTMEM2 store (ObjectCache), reached by a script message of kind UTMEM2. On
// saveBest the window's script stores 6 * 7 under the name "best"; on fire (CLICK) a later script
// reads it back (UTMEM2.best with no value) and sends it to the server as Mem.Back.
Hashtable scripts = new Hashtable();
scripts.put(idOf("saveBest"), new TargetedMessage('g', idOf("UTMEM2"), idOf("best"),
		with(new Multiply(), "left", new IntValue(6), "right", new IntValue(7))));
scripts.put(CLICK, new TargetedMessage('g', idOf("Mem"), idOf("Back"),
		new TargetedMessage('g', idOf("UTMEM2"), idOf("best"), null)));

Page page = new Page();
page.addText("UTMEM2 window.\nThe server had it store 6 * 7 as best. Press fire: a script reads best back and sends Mem.Back");
WindowPanel window = new WindowPanel(page);
window.attachment = (EntryTable) with(new EntryTable(), "entries", scripts);
return window;
