/*
 * Paints a runtime memory gauge, made of a filled bar for used heap, outlines scaled from
 * ResourceManager figures and four text lines, and sizes itself on layout events.
 */
package unnamed;

/**
 * Draws a memory gauge with four text lines; an event of subkind LAYOUT sizes it and PAINT paints it.
 */
final public class MemoryMonitor extends LayoutElement implements EventHandler {
	private Runtime runtime = Runtime.getRuntime();
	private int lineHeight;
	private long lastFreeMemory;
	/**
	 * Splits a byte count into units of 1024 times 1024, units of 1024 and single bytes; 1,500,000
	 * gives 1, 440 and 864, followed by a fixed suffix.
	 */
	static private String formatBytes(long m) {
		long k = m / 1024;
		long g = k / 1024;
		return g + " " + (k - g * 1024) + " " + (m % 1024)+"\u0431";
	}public final String toString(){return "CLASS{67}";}	public MemoryMonitor() {
		this(Defaults.DEFAULT_STYLE);
	}
	public final void handle(Action action) {
		if (action.subKind == Opcodes.PAINT && action.payload instanceof ClipPainter) {
			final ClipPainter g = (ClipPainter) action.payload;
			final ResourceManager resources = ResourceManager.INSTANCE;
			final long freeMemory = runtime.freeMemory();
			final long totalMemory = runtime.totalMemory();
			g.setColor(0xffffff);
			g.fillRect(x, y, width, height);
			g.setColor(0xff3232);
			// Multiplying before dividing, in long, keeps the fraction: a width of 100 with 48 of
			// 64 units used fills 75 pixels.
			g.fillRect(x, y, (int) (width * (totalMemory - freeMemory) / totalMemory), height);
			g.setColor(0x000000);
			g.drawRect(x, y, (int) (width * ResourceManager.getTotalCount() / totalMemory), height);
			g.drawRect(x + (int) (width * ResourceManager.getTotalCount() / totalMemory), y, (int) (width * resources.getTotalBytes() / totalMemory), height);

			// This outline is anchored at the right edge and extends left by the scaled difference
			// of the two ResourceManager figures.
			g.drawRect(x + width - (int) (width * (resources.getCacheTimeout() - resources.getTotalBytes()) / totalMemory), y, (int) (width * (resources.getCacheTimeout() - resources.getTotalBytes()) / totalMemory), height);
			g.drawString(formatBytes(freeMemory) + ":free", x + 1, y, width);
			g.drawString(formatBytes(totalMemory) + ":all", x + 1, y + lineHeight, width);
			// lastFreeMemory starts at 0, so the first paint shows a negative change; the value is
			// refreshed after each paint.
			g.drawString(formatBytes(lastFreeMemory - freeMemory) + ":changes", x + 1, y + (lineHeight << 1), width);
			g.drawString("" + resources.entryCount() + " " + resources.getLevel() + ":count", x + 1, y + lineHeight * 3, width);
			lastFreeMemory = freeMemory;
		} else if (action.subKind == Opcodes.LAYOUT) {
			lineHeight = ClipPainter.fontHeight(layout);
			// The height fits the four text lines, each lineHeight tall.
			height = lineHeight << 2;
			if (action.component != null) {
				// Width is taken from the component's layoutWidth; without a component the old width
				// stays.
				this.width = action.component.layoutWidth;
			} else {
				ErrorLog.logError(this, "xcP.cEB==null");
			}
		}
	}
	public MemoryMonitor(Style style) {
		super(style);
	}
}
