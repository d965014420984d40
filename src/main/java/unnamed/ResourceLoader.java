package unnamed;

import java.io.InputStream;

public abstract class ResourceLoader {

    /**
     * Looks resources up through this class, so the jar that holds the program is searched
     * (Object's loader is the JVM's own, which does not see the jar); null when missing.
     */
    public static InputStream openStream(String path) {
        return ResourceLoader.class.getResourceAsStream(path);
    }
}
