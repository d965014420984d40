// The button the scenario puts into a page's soft-key bar (SLOT SLOT_2 @softkey.java): Next, whose
// message the scenario answers by closing the window on top.
Node next = new Node("Next", EntryTable.from(new TargetedMessage('g', idOf("Widgets"), idOf("Next"), null)));
next.primaryCode = TypeCode.code72;
next.secondaryCode = TypeCode.code73;
next.tertiaryCode = TypeCode.code74;
return next;
