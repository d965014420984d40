package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

/**
 * Test helper: boots MicroEmulator's headless device once per JVM, so that lcdui (images, fonts,
 * canvases) and RMS work in tests as they do under the emulator.
 */
final class Emu {
	private static boolean booted;

	static synchronized void boot() {
		// The flag is set before starting, so a second call never starts another device, even if
		// the first start throws.
		if (!booted) {
			booted = true;
			org.microemu.app.Headless.main(new String[0]);
		}
	}

	/** Clears ErrorLog's count of reports this hour, so reports of other tests leave room. */
	static void clearErrorReports() throws Exception {
		Field count = ErrorLog.class.getDeclaredField("errorCount");
		count.setAccessible(true);
		count.setInt(null, 0);
	}

	/** The colour of one pixel of an image. */
	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte, so results compare directly with 0xRRGGBB constants.
		return rgb[0] & 0xffffff;
	}
}
