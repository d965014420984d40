package unnamed;

/**
 * Told the three slot widgets of a SlotHolder when they change.
 */
public interface SlotListener {
  /**
   * SoftKeyBar also calls this once from its three-widget constructor.
   */
  void apply(Widget first, Widget second, Widget last);
}
