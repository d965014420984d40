/*
 * Declares one accessor that returns a time value as a long.
 */
package unnamed;

public interface Timed {
  public long getTime();
}
