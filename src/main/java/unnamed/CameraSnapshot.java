package unnamed;

import javax.microedition.lcdui.Image;

/** Keeps the latest camera snapshot, scaled to the size of the element that shows it ("!!Camera"). */
public final class CameraSnapshot {
    private static ScaledImage snapshot = null;

    /**
     * A picture that did not decode, with a null image, is kept unscaled.
     */
    public static synchronized void store(byte[] data, int width, int height) {
        ScaledImage picture = new ScaledImage(data);
        Image image = picture.image;
        // MIDP 2.0 has no scaling call: nearest pixel through getRGB/createRGBImage.
        if (image != null && (image.getWidth() != width || image.getHeight() != height)) {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] source = new int[w * h];
            image.getRGB(source, 0, w, 0, 0, w, h);
            int[] scaled = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // E.g. 320 by 240 scaled to 160 by 120: target pixel 5, 3 takes source pixel
                    // 10, 6.
                    scaled[y * width + x] = source[(y * h / height) * w + x * w / width];
                }
            }
            // false: the scaled pixels are taken as opaque.
            picture.image = Image.createRGBImage(scaled, width, height, false);
        }
        snapshot = picture;
    }

    /** null before the first snapshot. */
    public static synchronized Streamable getData() {
        return snapshot;
    }
}
