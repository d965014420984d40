// Job 2: a page with a clock (ElapsedTimeItem, started at 1 h 2 min 3 s), an FPS counter and a memory
// monitor. Its first line is a heading: the running line, when it comes, is drawn over the top line.
ElapsedTimeItem clock = new ElapsedTimeItem();
with(clock, "storedElapsed", 3723000L);
Page page = new Page();
page.addText("Status\nPlaying for ");
page.addItem(clock);
page.addText("\nFrames a second:\n");
page.addItem(new FpsCounter());
page.addText("\nMemory:\n");
page.addItem(new MemoryMonitor());
return page;
