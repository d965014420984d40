package unnamed;

import java.io.InputStream;

public abstract class ResourceLoader {

    private static Object anchor = new Object();
	
    /**
     * Looks resources up relative to the anchor's class, here Object.
     */
    public static InputStream open(String path) {
        return anchor.getClass().getResourceAsStream(path);
    }
}
