// Job 3: a live log. Its kind is LOG (elementId), so "LOG ADD ..." lines add to it; active keeps the view at its end.
Page log = new Page();
log.elementId = Opcodes.idOf("LOG");
log.active = true;
for (int i = 1; i <= 20; i++) {
	log.addText("Log line " + i + "\n");
}
log.addText("(new lines follow)");
return log;
