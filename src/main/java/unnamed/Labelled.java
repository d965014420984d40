package unnamed;

/**
 * A resource bundled in the jar: it is given its jar path instead of a stream to read.
 */
public interface Labelled {
  /**
   * The name given is the resource's path inside the jar.
   */
  void setLabel(String name);
}
