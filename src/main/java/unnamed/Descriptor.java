/*
 * Plain data record holding an owning Canvas, an index range, type and flag bytes, and four state
 * flags that start false. It also holds three Point links that start null, and a three-slot
 * counter array beside a separate count.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Descriptor {

	// Владелец
	public Canvas owner;

	// Индексы и тип
	public int startIndex;
	public int endIndex;
	public byte typeCode;
	public byte flags;

	// Состояние
	public boolean hidden = false;
	public boolean locked = false;
	public boolean active = false;
	public boolean visible = false;

	// Связи
	public Point firstLink = null;
	public Point secondLink = null;
	public Point thirdLink = null;

	// Счетчики
	public final int[] counters = new int[3];
	public int count = 0;

	public final String toString() {

		return "CLASS{88}";

	}

}
