/*
 * Keeps a style together with its hash, which is computed once when the entry is created.
 */
package unnamed;

final class StyleCacheEntry
{
  Style style;
  int hash;

  public StyleCacheEntry(Style style) {
    this.hash = (this.style = style).hashCode();
  }
}
