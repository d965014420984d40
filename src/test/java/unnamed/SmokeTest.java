package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SmokeTest {
	@Test
	public void painterFillsRect() {
		Emu.boot();
		Image img = Image.createImage(20, 20);
		ClipPainter p = new ClipPainter();
		p.begin(img.getGraphics(), 20, 20);
		p.setColor(0x00ff00);
		p.fillRect(0, 0, 5, 5);
		assertEquals(0x00ff00, Emu.pixel(img, 2, 2));
	}
}
