/*
 * Plain holder pairing a ReloadableElement with an EventHandler; both fields start null.
 */
package unnamed;

final class Binding {
	ReloadableElement model;
	EventHandler listener;
}
