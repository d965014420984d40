package unnamed;

/**
 * The status line of a SoftKeyBar (widget id 22); it reads, writes and lays out as a ListNode.
 */
public class StatusPanel extends ListNode {
}
