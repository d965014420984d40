/*
 * Holds one immutable int value set at construction.
 */
package unnamed;

final class TimedInt {
	public final int value;

	public TimedInt(final PersistentCache persistentCache, final int value, final int n) {
		this.value = value;
		System.currentTimeMillis();
	}
}
