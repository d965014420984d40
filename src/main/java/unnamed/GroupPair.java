/*
 * Pairs two widgets for one cursor: start makes the cursor show first, and stop makes it show
 * second, but each does so only while the cursor has a current item. matches can merge a later
 * pair on the same cursor into this one by taking over that pair's second.
 */
package unnamed;

final class GroupPair
  implements Task
{
  private final ListCursor owner;
  private final Widget first;
  /**
   * Not final, because matches may replace it.
   */
  private Widget second;


  public final String toString() {
    return new StringBuffer().append("RGroup(").append(this.first).append(",")
      .append(this.second).append(")").toString();
  }

  public GroupPair(ListCursor owner, Widget first, Widget second) {
    this.owner = owner;
    this.first = first;
    this.second = second;
  }


  public final void start() {
    if (this.owner.hasCurrent()) {
      this.owner.set(this.first);
    }
  }


  public final void stop() {
    if (this.owner.hasCurrent()) {
      this.owner.set(this.second);
    }
  }


  public final boolean matches(Task task) {
    if (task instanceof GroupPair &&
        ((GroupPair) task).owner == this.owner &&
        ((GroupPair) task).second instanceof ListNode &&
        ((ListNode) ((GroupPair) task).second).hasHighFlags()) {
      // From now on this pair's stop sets the other pair's second.
      this.second = ((GroupPair) task).second;
      return true;
    }
    return false;
  }
}
