/*
 * Interface for anything that reports a width and a height.
 */
package unnamed;

public interface Sized {
	int getWidth();

	int getHeight();
}
