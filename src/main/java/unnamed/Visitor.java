package unnamed;

/**
 * Handler for one Action at a time.
 */
public interface Visitor extends MessageHandler {
   public void handle(Action action);
}
