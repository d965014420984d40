package unnamed;

/**
 * After a 300 ms pause, closes the connection; the panel argument is ignored.
 */
final class DelayedDisconnect implements Runnable {

	public final void run() {
		try {
			Thread.sleep(300L);
			GameMain.instance.closeConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	DelayedDisconnect(ListPanel panel) {
	}
}
