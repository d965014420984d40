// Job 1: a style sheet (codec id 11). The built-in sheet with new colours: plain text (slot 1) yellow,
// links (12) cyan, the focused link (13) black on orange, the clock (55) green. Any Action or reply
// that carries it restyles the client as it is read (StyleSheet.read sets ClipPainter.styleSheet).
StyleSheet sheet = new StyleSheet();
((TextStyle) sheet.getFrame(1)).colorText = 0xffff00;
((TextStyle) sheet.getFrame(12)).colorText = 0x00ffff;
((TextStyle) sheet.getFrame(13)).colorText = 0x000000;
((TextStyle) sheet.getFrame(13)).colorBackground = 0xff8000;
((TextStyle) sheet.getFrame(55)).colorText = 0x00ff00;
return sheet;
