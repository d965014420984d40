package unnamed;

/**
 * Widget id 24; it reads, writes and behaves as a ListNode.
 */
public class SelectableList extends ListNode {
}
