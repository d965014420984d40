/*
 * Wraps another Style and hands serialization, font lookup, event handling, visibility and flag
 * application straight to it, with readBody replacing the wrapped style by one read from the
 * stream.
 */
package unnamed;

import java.io.IOException;

public abstract class DelegatingNode extends Style {

  public Style delegate;

  public void readBody(final InputReader in) throws IOException {
    // The concrete delegate type is chosen by Style.readStyle from the stream; the forwarding
    // methods need this field non-null.
    this.delegate=Style.readStyle(in);
  }

  public void writeBody(final OutputWriter out) throws IOException {
    this.delegate.writeStyle(out);
  }

  public LinkText getFontStyle(final AbstractSource xcTag) {
    return this.delegate.getFontStyle(xcTag);
  }

  public void handleEvent(final Action xcMsg){
    this.delegate.handleEvent(xcMsg);
  }

  public boolean isVisible() {
    return this.delegate.isVisible();
  }

  public boolean applyFlag(final boolean negative) {
    return this.delegate.applyFlag(negative);
  }

  /**
   * Equal only for the same concrete class whose delegates are the same object or equal; two null
   * delegates count as equal.
   */
  public boolean equals(final Object obj){
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final DelegatingNode other = (DelegatingNode) obj;
    if (this.delegate != other.delegate && (this.delegate == null || !this.delegate.equals(other.delegate))) {
      return false;
    }
    return true;
  }

  public int hashCode() {
    // Follows equals: the delegate's hash, or a fixed constant when there is no delegate.
    return this.delegate != null ? this.delegate.hashCode() : 0xFFFFFF;
  }

  public String toString() {
    return "FA_MainChange[fc=" + this.delegate.toString() + "]";
  }
}
