package unnamed;

/**
 * Anything that takes Actions: widgets, layers, the engine and the network adapters.
 */
public interface EventHandler {
	void handle(Action action);
}
