package unnamed;

/**
 * Told the three slot widgets of a SlotHolder when they change.
 */
public interface Conditional {
  void apply(Widget first, Widget second, Widget last);
}
