package unnamed;

/**
 * A handler that does nothing and carries no fields. The first one made stands in for any layer
 * not yet set, so actions sent before the engine installs its layers are dropped, not thrown.
 */
public final class NoOpHandler implements EventHandler, Streamable {
	public NoOpHandler() {
		// Each layer is claimed only while unset, so a later NoOpHandler never replaces an
		// installed layer.
		if (Action.defaultLayer == null) {
			Action.defaultLayer = this;
		}
		if (Action.sharedLayer == null) {
			Action.sharedLayer = this;
		}
		if (Action.systemLayer == null) {
			Action.systemLayer = this;
		}
	}

	public final void handle(Action action) {
	}

	public final void read(InputReader in) {
	}

	public final void write(OutputWriter out) {
	}
}
