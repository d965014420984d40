/*
 * Keeps a Background together with its hash, which is computed once when the entry is created.
 */
package unnamed;

final class ValueCacheEntry
{
  Background value;
  int hash;

  public ValueCacheEntry(Background value) {
    this.hash = (this.value = value).hashCode();
  }
}
