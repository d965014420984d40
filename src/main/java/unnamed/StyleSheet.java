/*
 * Holds the client's style table as 75 slots indexed by style number and serializes it. The
 * constructor fills in built-in defaults. read replaces slots 1 to 74 from a stream in index order
 * and then installs the sheet globally, and write emits the same slots in the same order, so the
 * two must stay in step. The typed getters check the slot's class and log an error instead of
 * casting blindly.
 */
package unnamed;

import java.io.IOException;

final public class StyleSheet extends AbstractSource {
	/**
	 * Slots the constructor leaves unset stay null: 0, 14, 15, 29, 30 and 35 to 51; getFrame or
	 * getView on those logs an error and returns null.
	 */
	private Streamable[] styles = new Streamable[75];public final String toString(){return "CLASS{80}";}	public StyleSheet() {
// String
		styles[1]=new TextStyle(false,false,false,false,0xffffff,(byte)0,(byte)0);
		styles[2]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)2);
		styles[3]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)2);
		styles[4]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)1);
		styles[5]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)1);
		styles[6]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0);
		styles[7]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0);
		styles[8]=new TextStyle(true,false,false,false,0xffffff,(byte)0,(byte)0);
		styles[9]=new TextStyle(false,false,false,false,0x11bf04,(byte)0,(byte)0);
		styles[10]=new TextStyle(false,false,false,false,0xbc34ba,(byte)0,(byte)0);
		styles[11]=new TextStyle(false,false,false,false,0xff0000,(byte)0,(byte)0);
		styles[12]=new TextStyle(false,false,true,false,0xffffff,(byte)0,(byte)0);
		// Unlike its neighbours, this TextStyle takes an extra int argument before the two byte
		// arguments.
		styles[13]=new TextStyle(false,false,true,false,0xffffff,0x999966,(byte)0,(byte)0);
		styles[55]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0);
		styles[62]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)4,(byte)4);
		styles[56]=new TextStyle(false,false,false,false,0xffffff,(byte)0,(byte)0);
		styles[63]=new TextStyle(false,false,false,false,0xffffff,(byte)0,(byte)0,(byte)4,(byte)4);
		styles[64]=new TextStyle(false,false,false,false,0xffffff,(byte)0,(byte)0,(byte)2,(byte)1);
		styles[57]=new TextStyle(false,false,false,false,0xffffff,(byte)0,(byte)0,(byte)4,(byte)4);
		styles[58]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0);
		styles[65]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)4,(byte)4);
		styles[66]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)4,(byte)4);
		styles[67]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)4,(byte)4);
		styles[68]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)3,(byte)3);
		styles[71]=new TextStyle(false,false,false,false,0xffffff,(byte)2,(byte)0,(byte)3,(byte)3);
// Image
		styles[54]=new BorderImage("!Style/delim.png",0x999966,2,2,8,3);
// Button
		styles[16]=new BorderImage("!Style/Button/a1.png",0x999966,14,14,10,9);
		styles[17]=new BorderImage("!Style/Button/a2.png",0xcccc99,14,14,10,9);
		styles[18]=new BorderImage("!Style/Button/a3.png",0x666633,14,14,10,9);
		styles[72]=new BorderImage("!Style/ButtonMenu/a1.png",0x999966,2,2,9,10);
		styles[73]=new BorderImage("!Style/ButtonMenu/a2.png",0xcccc99,2,2,9,10);
		styles[74]=new BorderImage("!Style/ButtonMenu/a3.png",0x666633,2,2,9,10);
// Input
		styles[19]=new BorderImage("!Style/TextBox/a1.png",0xf4f4f4,2,2,2,2);
		styles[20]=new BorderImage("!Style/TextBox/a2.png",0xe6f6f5,2,2,2,2);
		styles[21]=new BorderImage("!Style/ComboBox/a1.png",0xedeae8,2,18,2,12);
		styles[22]=new BorderImage("!Style/ComboBox/a2.png",0xdfecea,2,18,2,12);
		// Slot 23 shares the very object in slot 16, so a change to one shows in both until read
		// replaces them.
		styles[23]=styles[16];
		styles[24]=new BorderImage("!Style/CheckBox/a1.png",0xedeae8,18,8,8,8);
		styles[25]=new BorderImage("!Style/CheckBox/a2.png",0xdfecea,18,8,8,8);
		styles[26]=new BorderImage("!Style/CheckBox/a3.png",0xeeebe9,18,8,8,8);
		styles[27]=new NamedImage("!Style/CheckBox/a4.png");
		styles[28]=new NamedImage("!Style/CheckBox/a5.png");
// Progress bar
		styles[69]=new BorderImage("!Style/ProgressBar/a0.png",0x000000,3,3,3,3);
		styles[70]=new BorderImage("!Style/ProgressBar/a1.png",0x000000,1,1,1,1);
// List
		styles[59]=new BorderImage("!Style/ListBox/a1.png",0xeeebe9,2,2,2,2);
		styles[60]=new BorderImage("!Style/ListBox/a2.png",0xeeebe9,2,2,2,2);
		styles[61]=new BorderImage("!Style/ListBox/a3.png",0xeeebe9,2,2,2,2);
// Menu
		styles[31]=new BorderImage("!Style/Menu/Top.png",0x999966,2,2,7,10);
		styles[32]=new BorderImage("!Style/Menu/TopX.png",0x999966,5,5,9,7);
		styles[33]=new BorderImage("!Style/Menu/Bottom.png",0x999966,3,3,9,9);
		styles[34]=new BorderImage("!Style/Menu/BottomX.png",0x999966,5,5,9,7);
		// Plain values sit in the same table, and getChild returns any slot without a type check.
		styles[52]=new IntValue(0xb1a57f);
		styles[53]=new IntValue(3);
	}
	/**
	 * Both getters return the slot only if it has the wanted type; a null or other object logs an
	 * error describing what was found and returns null. An index outside 0 to 74 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final Style getFrame(int index){if(styles[index] instanceof Style){return (Style)styles[index];}ErrorLog.logError(this,"Неправельный стиль. Вместо FA_Main передан "+ErrorLog.describe(styles[index]));return null;}	public final Background getView(int index){if(styles[index] instanceof Background){return (Background)styles[index];}ErrorLog.logError(this,"Неправельный стиль. Вместо BA_Main передан "+ErrorLog.describe(styles[index]));return null;}
	/**
	 * Returns the raw slot, null included, with no type check.
	 */
	public final Streamable getChild(int index) {
		return styles[index];
	}
	public final void read(InputReader reader) throws IOException {
		// Starts at 1, so slot 0 is never read and exactly 74 objects are consumed. If one read
		// fails, the earlier slots are already replaced and the sheet is not installed.
		for (int q = 1; q < styles.length; q++) {
			styles[q] = ObjectCodec.readObject(reader);
		}
		// a sheet the server sends restyles the whole client
		ClipPainter.styleSheet = this;
	}
	public final void write(OutputWriter out) throws IOException {
		// Mirrors read: slots 1 to 74 in index order, with null slots passed to the codec as they
		// are.
		for (int q = 1; q < styles.length; q++) {
			ObjectCodec.writeObject(out, styles[q]);
		}
	}
}
