package unnamed;

/**
 * Anything reporting a width and height.
 */
public interface Sized {
	int getWidth2();

	int getHeight();
}
