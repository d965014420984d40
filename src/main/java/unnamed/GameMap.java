/*
 * Shows a tile map as a scrollable view made of sectors, each a grid of tileWidth by tileHeight
 * cells, with the map repeating every width2 by height2 sectors. The read method loads the view's
 * settings from a stream, then the cell layout from a map resource (readMap), and optionally one
 * sector's data. handle updates the view: it stores sector data sent back by the shared layer and
 * moves the cursor on pointer, key or drag input. It also recomputes scroll limits on layout and
 * draws visible sectors on paint. Scrolling moves targetScrollX/Y at once, and paint copies those
 * into scrollX/Y.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public final class GameMap extends StyledElement implements Streamable, EventHandler {

	private static boolean initialized = false;

	/**
	 * When true, sector data is held per sector in sectors and requested on demand; when false,
	 * the single sector field serves every drawn sector.
	 */
	private boolean multiSector = false;
	private int originX = 0;
	private int originY = 0;
	private int width2;
	private int height2;
	private String mapName;
	private int viewId;
	private int modeCode;
	private int layerCode;
	private int flagCode;
	private int targetId;
	private int activeMode;

	/**
	 * Four layers of cell positions from a version 1 map; a null layer is skipped everywhere. Each
	 * entry's symbol indexes the matching SectorLayer's items.
	 */
	private Triplet[][] layerEntries;

	private SettingsGroup sector;

	/**
	 * Loaded sectors keyed by IntValue(wrappedX + (wrappedY << 16)), as built in drawSectors.
	 */
	private Hashtable sectors;
	/**
	 * Keys already requested from the shared layer but not yet answered, so each sector is asked
	 * for once until its reply arrives.
	 */
	private Hashtable pendingSectors;

	private int tileWidth;
	private int tileHeight;
	private ColorTriple[][] tiles;
	/**
	 * Cells are 1 << tileShift pixels wide and high, 16 by default; pixel and cell coordinates
	 * convert by shifting.
	 */
	private int tileShift;
	private int tileSize;

	private static ScaledImage highlightImage;
	private static ScaledImage cursorImage;
	private static ScaledImage cursorHighlightImage;
	private static ScaledImage cursorMarkerImage;

	private static NamedImage[] tileImages;

	private static ScaledImage[] waypointImages;

	private static ScaledImage[] towerImages;

	private static ScaledImage[] gearImages;

	private static FrameTimer animationTimer;

	private static final Span[] progressBars;

	private static int[][][] tileData;

	private static int defaultSize;

	private int pixelWidth;
	private int pixelHeight;
	private int sectorCols;
	private int sectorRows;
	private int scrollX;
	private int scrollY;
	/**
	 * Scroll offset input moves to at once; scrollX/scrollY take it at the next paint, so several
	 * moves before a paint give one jump.
	 */
	private int targetScrollX;
	private int targetScrollY;
	private int minScrollX;
	private int minScrollY;

	/**
	 * Cursor cell in map-wide coordinates, not within a sector; floorDiv and positiveModulo split
	 * it into sector and local cell.
	 */
	private int cursorX;
	private int cursorY;
	private static int[] sectorCache;
	private static int lastSectorX;
	private static int lastSectorY;
	private boolean modified;
	private static Object lock;
	private long lastFrameTime;
	private long previousFrameTime;

	public final String toString() {
		return "CLASS{40}";
	}

	public GameMap(Style style) {
		super(style);
		activeMode = Opcodes.NONE;
		layerEntries = new Triplet[4][];
		sector = null;
		sectors = new Hashtable();
		pendingSectors = new Hashtable();
		tileWidth = -1;
		tileHeight = -1;
		tiles = null;
		tileShift = 4;
		tileSize = 1 << tileShift;
		scrollX = 0;
		scrollY = 0;
		cursorX = 8;
		cursorY = 8;
		modified = false;
		lastFrameTime = System.currentTimeMillis();
		resetHeightPercent();
		resetWidthPercent();
	}

	public GameMap() {
		this(Defaults.DEFAULT_STYLE);
	}

	// Определяет остаток от деления с перемещением отрицательных значений в область положительных
	/** The sector of a cell, rounded down as positiveModulo's remainder is: -1 is in sector -1. */
	private static int floorDiv(int i, int i1) {
		// Subtracting the non-negative remainder first makes the division exact, e.g. floorDiv(-1,
		// 40): (-1 - 39) / 40 = -1, where plain -1 / 40 would give 0.
		return (i - positiveModulo(i, i1)) / i1;
	}

	/**
	 * Remainder in 0..i1-1 for positive i1, e.g. positiveModulo(-1, 40) = 39 where -1 % 40 is -1.
	 */
	private static int positiveModulo(int i, int i1) {
		int j = i % i1;
		if (j < 0) {
			j += i1;
		}
		return j;
	}

	/**
	 * Draws every sector overlapping cells i..j across and k..l down, advancing each sector
	 * layer's animation by the time since the previous call first. The cell bounds are turned into
	 * sector indices, and each sector is drawn at its own place even when its data wraps to a
	 * sector seen before.
	 */
	private void drawSectors(Action action, ClipPainter g, int i, int j, int k, int l) {
		previousFrameTime = lastFrameTime;
		lastFrameTime = System.currentTimeMillis();
		int elapsedMs = (int) (lastFrameTime - previousFrameTime);
		// Must be taken before the animation loops below, which reuse i as their counter.
		int fromSectorX = floorDiv(i, tileWidth);
		if (multiSector) {
			Enumeration element = sectors.elements();
			while (element.hasMoreElements()) {
				SettingsGroup settingsGroup = (SettingsGroup) element.nextElement();
				for (i = 0; i < 4; i++) {
					settingsGroup.items[i].advance(elapsedMs);
				}

			}
		} else if (sector != null) {
			for (i = 0; i < 4; i++) {
				sector.items[i].advance(elapsedMs);
			}
		}
		int fromSectorY = floorDiv(k, tileHeight);
		int toSectorX = floorDiv(j, tileWidth);
		int toSectorY = floorDiv(l, tileHeight);
		// Цикл рисования секторов
		for (int sectorY = fromSectorY; sectorY <= toSectorY; sectorY++) {
			for (int sectorX = fromSectorX; sectorX <= toSectorX; sectorX++) {
				int k4;
				int l4;
				// k4/l4 hold the cursor's local cell only in the sector that contains it; -1
				// matches no entry elsewhere.
				if (floorDiv(cursorX, tileWidth) == sectorX && floorDiv(cursorY, tileHeight) == sectorY) {
					k4 = positiveModulo(cursorX, tileWidth);
					l4 = positiveModulo(cursorY, tileHeight);
				} else {
					k4 = -1;
					l4 = -1;
				}
				// Sector indices wrap over width2 by height2 for data lookup, e.g. sector -1 with
				// width2 3 reads sector 2.
				int wrappedX = positiveModulo(sectorX, width2);
				int wrappedY = positiveModulo(sectorY, height2);
				SettingsGroup sectorGroup;
				if (!multiSector) {
					sectorGroup = sector;
				} else {
					IntValue key;
					// Key packs x in the low 16 bits and y above, e.g. wrapped (3, 2) gives 3 +
					// 131072 = 131075.
					sectorGroup = (SettingsGroup) sectors.get(key = new IntValue(wrappedX + (wrappedY << 16)));
					// A missing sector is requested once and simply skipped this frame; it shows
					// after the reply is stored by handle.
					if ((sectorGroup == null) && (!pendingSectors.containsKey(key))) {
						pendingSectors.put(key, new Boolean(true));
						Action.sharedLayer.handle(new Action(viewId, layerCode, key));
					}
				}
				if (sectorGroup != null) {
					int clipLeft;
					// The bounds widen the clip by 32 pixels left and right and 32 below, so
					// anchors just outside still draw their overlapping images.
					int clipRight = (clipLeft = g.getClipX() - 32) + g.getClipWidth() + 64;
					int clipTop;
					int clipBottom = (clipTop = g.getClipY()) + g.getClipHeight() + 32;
					// Layers are drawn from index 3 down to 0, so lower-numbered layers paint over
					// higher ones.
					for (int i7 = layerEntries.length - 1; i7 >= 0; i7--) {
						if (layerEntries[i7] != null) {
							SectorLayer itemList = sectorGroup.items[i7];
							int j7 = layerEntries[i7].length;
							for (int k7 = 0; k7 < j7; k7++) {
								Triplet triplet = layerEntries[i7][k7];
								RecordHeader recordHeader = itemList.items[triplet.symbol];
								// Entries of types 60 to 69 are shown only when the sector is
								// enabled; every other type always draws.
								if (sectorGroup.enabled || 60 > recordHeader.type || recordHeader.type > 69) {
									// Cell to pixel: (sector's first column + left) << tileShift, e.g.
									// left 3 in sector 0 gives 48. The y anchor also gets +16.
									int pixelX = (sectorX * tileWidth + triplet.left) << tileShift;
									int pixelY = (sectorY * tileHeight + triplet.right << tileShift) + 16;
									if (clipLeft < pixelX && pixelX < clipRight && clipTop < pixelY && pixelY < clipBottom) {
										if (itemList.flag) {
											g.drawImageAnchored(highlightImage, pixelX, pixelY);
										}
										NamedImage tileImage = tileImages[recordHeader.type];
										// The cursor cell gets cursor image beneath and highlight
										// above the tile, except types 47 and 48, which draw
										// plainly even under the cursor.
										if (k4 != triplet.left || l4 != triplet.right || (recordHeader.type == 47 || recordHeader.type == 48)) {
											if (tileImage != null) {
												tileImage.draw(g, pixelX, pixelY);
											}
										} else {
											g.drawImageAnchored(cursorImage, pixelX, pixelY);
											if (tileImage != null) {
												tileImage.draw(g, pixelX, pixelY);
											}
											g.drawImageAnchored(cursorHighlightImage, pixelX, pixelY);
										}
										RecordEntry recordEntry;
										if ((recordEntry = recordHeader.entry) != null) {
											Span colorSet = progressBars[recordEntry.kind];
											g.drawImageAnchored(colorSet.element, pixelX, pixelY - 16);
											// Bar width is 40 pixels scaled by size/offset, e.g.
											// size 3 of offset 4 gives 30; it starts 20 pixels
											// left of the anchor.
											int barLength = 40 * recordEntry.size / recordEntry.offset;
											g.setColor(colorSet.offset);
											g.fillRect(pixelX - 20, pixelY - 59, barLength, 4);
											g.setColor(colorSet.length);
											g.drawRect(pixelX - 20, pixelY - 59, barLength, 4);
										}
										ListNode node;
										// The node attached to the cursor's entry is laid out,
										// placed relative to this view's position and scroll, then
										// painted, all within this paint pass.
										if (k4 == triplet.left && l4 == triplet.right && (node = recordHeader.node) != null) {
											node.handle(new Action(action.component, Opcodes.LAYOUT_KIND, Opcodes.LAYOUT, null));
											node.x = -scrollX + x - 5 + 6;
											node.y = -scrollY + y - 3 + 2;
											node.handle(new Action(action.component, Opcodes.MOVE_KIND, Opcodes.MOVED, null));
											node.handle(new Action(action.component, Opcodes.PAINT_KIND, Opcodes.PAINT, g));
										}
									}
								}
							}

						}
					}

				}
			}

		}

	} // drawSectors

	/**
	 * Keeps width and height at least one cell, then derives how many cells fit plus one spare.
	 * Scroll is recentred on the cursor only when that count changes, not on every call.
	 */
	private void updateViewport() {
		if (width < tileSize) {
			width = tileSize;
		}
		if (height < tileSize) {
			height = tileSize;
		}
		int cols = (width >>> tileShift) + 1;
		int rows = (height >>> tileShift) + 1;
		if (sectorCols != cols || sectorRows != rows) {
			sectorCols = cols;
			sectorRows = rows;
			pixelWidth = sectorCols << tileShift;
			pixelHeight = sectorRows << tileShift;
			// Centres the cursor cell, e.g. width 240, cursorX 8: 120 - 128 + 4 = -4.
			targetScrollX = scrollX = (width >> 1) - (cursorX << tileShift) + 4;
			targetScrollY = scrollY = (height >> 1) - (cursorY << tileShift) + 2;
		}
	}

	/**
	 * Also puts the cursor at the centre of the first sector, e.g. 40 by 20 cells gives (20, 10).
	 */
	private void setTileDimensions(int cols, int rows) {
		try {
			tileWidth = cols;
			tileHeight = rows;
			cursorX = tileWidth >> 1;
			cursorY = tileHeight >> 1;
		} catch (Exception exception) {
			ErrorLog.logErrorWithCause(this, exception, "MemMap");
		}
	}

	// Загрузка данных третьего слоя сектора из файла карты
	private void loadSectorBackground(SettingsGroup sectorData) {
		InputReader reader = null;
		String fileName = mapName + "3";
		try {
			// Cleared before loading, so the flag is off even if the resource cannot be read.
			sectorData.items[3].flag = false;
			// A leading '!' in the name means an absolute resource path, so it is replaced by '/'.
			if (fileName.charAt(0) == '!') {
				fileName = "/" + fileName.substring(1);
			}
			InputStream is = ResourceLoader.openStream(fileName);
			try {
				reader = new InputReader(is, (byte) 22);
				short count;
				// A count of zero or less leaves layer 3's items untouched.
				if ((count = reader.readShort()) > 0) {
					byte[] data = reader.readBytes(count);
					sectorData.items[3].setItemsFromBytes(data);
				}
			} finally {
				is.close();
			}

		} catch (Exception exception) {
			ErrorLog.logErrorWithCause(this, exception, "\u0418\u043C\u044F \u0437\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043C\u043E\u0433\u043E \u0444\u0430\u0439\u043B\u0430: " + fileName);
		}
	}

	/**
	 * Finds the entry in any layer closest to the cursor's local cell by squared distance, and
	 * snaps the cursor onto it when that distance is at most 2. That is the same cell or one step
	 * sideways or diagonally, e.g. local (5, 3) to entry (6, 4) gives 1 + 1 = 2. Returns the
	 * squared distance, or 100000 when no layer has entries.
	 */
	private int findNearestCell() {
		int i = floorDiv(cursorX, tileWidth);
		int j = floorDiv(cursorY, tileHeight);
		int k = positiveModulo(cursorX, tileWidth);
		int l = positiveModulo(cursorY, tileHeight);
		int i1 = 100000;
		byte byte0 = 0;
		byte byte1 = 0;
		for (int j1 = 0; j1 < layerEntries.length; j1++) {
			if (layerEntries[j1] != null) {
				for (int k1 = 0; k1 < layerEntries[j1].length; k1++) {
					int l1 = k - layerEntries[j1][k1].left;
					int i2 = l - layerEntries[j1][k1].right;
					int j2;
					if ((j2 = l1 * l1 + i2 * i2) < i1) {
						i1 = j2;
						byte0 = layerEntries[j1][k1].left;
						byte1 = layerEntries[j1][k1].right;
					}
				}

			}
		}

		if (i1 <= 2) {
			cursorX = i * tileWidth + byte0;
			cursorY = j * tileHeight + byte1;
		}
		return i1;
	}

	/**
	 * Event entry point. The action is translated by the scroll offset while it is handled, so
	 * handlers see map pixels, and translated back in the finally before the superclass also sees
	 * it.
	 */
	public final synchronized void handle(Action action) {
		Runnable runnable = null;
		// The returned callback runs in the outer finally, after handling, whether or not handling
		// failed.
		runnable = action.fitToBoundsWithPadding(this, 4, 4, 2, 4);
		try {
			// Scroll changes made since the last paint take effect here, before translation, so
			// the whole frame uses one offset.
			if (action.subKind == Opcodes.PAINT) {
				scrollX = targetScrollX;
				scrollY = targetScrollY;
			}
			action.translate(scrollX, scrollY);
			try {
				// Reply to a sector request. Either (key, sector) in multi-sector mode, (record,
				// layer index, item index) to patch one item, or a whole sector.
				if (action.subKind == modeCode) {
					try {
						if (multiSector && action.payload instanceof GenericList) {
							GenericList genericList = (GenericList) action.payload;
							genericList.get(0);
							IntValue paramInt = (IntValue) genericList.get(0);
							pendingSectors.remove(paramInt);
							sectors.remove(paramInt);
							sectors.put(paramInt, (SettingsGroup) genericList.get(1));
						} else if (!multiSector && (action.payload instanceof GenericList)) {
							GenericList vector = (GenericList) action.payload;
							Streamable item = vector.get(0);
							if (!(item instanceof RecordHeader)) {
								ErrorLog.logError(this, "\u041d\u0435\u0432\u0435\u0440\u043D\u044B\u0435 \u043F\u043E\u0440\u0430\u043C\u0435\u0442\u0440\u044B \u0441\u043E\u043E\u0431\u0449\u0435\u043D\u0438\u044F ");
							} else {
								IntValue sectorSquare = (IntValue) vector.get(1);
								IntValue paramInt = (IntValue) vector.get(2);
								sector.items[sectorSquare.value].items[paramInt.value] = (RecordHeader) item;
							}
						} else if (!multiSector && (action.payload instanceof SettingsGroup)) {
							sector = (SettingsGroup) action.payload;
							loadSectorBackground(sector);
						} else {
							ErrorLog.logError(this, "\u041D\u0435\u0432\u0435\u0440\u043D\u044B\u0435 \u043F\u043E\u0440\u0430\u043C\u0435\u0442\u0440\u044B "
									+ "\u0441\u043E\u043E\u0431\u0449\u0435\u043D\u0438\u044F \u0434\u043E\u043B\u0436\u043D\u043E \u0431\u044B\u0442\u044C [D_Int;D_MapSector] \u0438\u043B\u0438 D_MapSector. "
									+ "cParametres=" + ErrorLog.describe(action.payload));
						}
					} catch (Exception exception) {
						ErrorLog.logErrorWithCause(this, exception, "\u041E\u0448\u0438\u0431\u043A\u0430.");
					}
					// Every reply lowers the pending request count, clamped at zero, even if the
					// payload was rejected.
					GameMain.instance.pendingRequests--;
					if (GameMain.instance.pendingRequests < 0) {
						GameMain.instance.pendingRequests = 0;
					}
				} else if (action.subKind == Opcodes.CLICK) {
					// A click sends the cursor cell to targetId only when no request is
					// outstanding, and counts it as one.
					if (GameMain.instance.pendingRequests == 0) {
						GameMain.instance.pendingRequests++;
						Action.sharedLayer.handle(new Action(viewId, targetId, new Point(cursorX, cursorY)));
					}
				} else if (action.subKind == Opcodes.QUERY_CURSOR) {
					action.key = new Point(cursorX, cursorY);
				} else if (action.subKind == Opcodes.POINTER) {
					if (action.payload != null) {
						if (action.component != null) {
							// Adding half a cell before shifting rounds to the nearest cell, e.g.
							// 40 pixels: (40 + 8) >> 4 = 3.
							cursorX = action.availableWidth() + 8 >> tileShift;
							cursorY = action.availableHeight() + 8 >> tileShift;
						}
						// In an active mode, a pointer far from every entry moves the cursor 18
						// cells across and 9 down or up, away from the local quadrant it is in. It
						// then sends that quadrant's index to the shared layer: top-left 0,
						// top-right 1, bottom-left 2, bottom-right 3.
						if (activeMode != Opcodes.NONE) {
							if (findNearestCell() > 2) {
								if (positiveModulo(cursorY, tileHeight) < tileHeight / 2) {
									if (positiveModulo(cursorX, tileWidth) < tileWidth / 2) {
										cursorX += 18;
										cursorY += 9;
										Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(0)));
									} else {
										cursorX -= 18;
										cursorY += 9;
										Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(1)));
									}
								} else if (positiveModulo(cursorX, tileWidth) < tileWidth / 2) {
									cursorX += 18;
									cursorY -= 9;
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(2)));
								} else {
									cursorX -= 18;
									cursorY -= 9;
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(3)));
								}
								// Recentres both scroll values at once, without the +4/+2 used
								// elsewhere.
								scrollX = targetScrollX = (width >> 1) - (cursorX << tileShift);
								scrollY = targetScrollY = (height >> 1) - (cursorY << tileShift);
							}
						} else {
							findNearestCell();
						}
					}
				} else if (action.subKind == Opcodes.FOCUS_QUERY) {
					action.key = Opcodes.HANDLED;
				} else if (action.subKind == Opcodes.PAINT) {
					ClipPainter g = (ClipPainter) action.payload;
					updateViewport();
					// Visible range in cells, with two spare cells before and four after the
					// viewport so partly visible entries still draw.
					int sectorScrollX = -scrollX / tileSize - 2;
					int sectorScrollY = -scrollY / tileSize - 2;
					drawSectors(action, g, sectorScrollX, sectorScrollX + sectorCols + 4, sectorScrollY, sectorScrollY + sectorRows + 4);
					g.drawImage(cursorMarkerImage, cursorX << tileShift, cursorY << tileShift);
					if (GameMain.instance.pendingRequests > 0) {
						// The gear frame switches each time the timer value passes another
						// multiple of 225, while any request is pending.
						g.drawImageCentered(gearImages[(animationTimer.getTimeSinceMark() / 225) % 2], (width / 2 - scrollX) + 0,
								(height / 2 - scrollY) + 0);
					}
				} else if (action.subKind == Opcodes.LAYOUT) {
					if (action.component != null) {
						width = computeWidth(action);
						height = computeHeight(action) - 2;
						updateViewport();
						// Most negative scroll still showing the sector, clamped to 0 when the
						// sector is smaller than the view. E.g. a 240 pixel view over a 40 cell,
						// 640 pixel sector gives -400.
						minScrollX = pixelWidth - (tileWidth << tileShift);
						minScrollY = pixelHeight - (tileHeight << tileShift);
						if (minScrollX > 0) {
							minScrollX = 0;
						}
						if (minScrollY > 0) {
							minScrollY = 0;
						}
					} else {
						ErrorLog.logError(this, "xcP.cEB==null");
					}
				} else if (action.subKind == Opcodes.NAVIGATE || action.subKind == Opcodes.INPUT && action.payload instanceof Point) {
					if (action.payload instanceof ByteFlags) {
						byte flags = ((ByteFlags) action.payload).flags;
						// Only the first set flag in the order 2, 1, 4, 8 moves the cursor. Each
						// move is two cells across and one up or down.
						boolean flag = (flags & 1) > 0;
						boolean flag1 = (flags & 2) > 0;
						boolean flag2 = (flags & 4) > 0;
						boolean flag3 = (flags & 8) > 0;
						if (flag1) {
							cursorX += 2;
							cursorY--;
						} else if (flag) {
							cursorX -= 2;
							cursorY++;
						} else if (flag2) {
							cursorX -= 2;
							cursorY--;
						} else if (flag3) {
							cursorX += 2;
							cursorY++;
						}
						// With no entry near the new cell, the cursor jumps as in the pointer
						// case. Each direction flag picks a fixed quadrant index and a move
						// opposite to the key's direction.
						if (activeMode != Opcodes.NONE) {
							if (findNearestCell() > 2) {
								if (flag) {
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(2)));
									cursorX += 18;
									cursorY -= 9;
								} else if (flag1) {
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(1)));
									cursorX -= 18;
									cursorY += 9;
								} else if (flag2) {
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(0)));
									cursorX += 18;
									cursorY += 9;
								} else if (flag3) {
									Action.sharedLayer.handle(new Action(viewId, activeMode, new IntValue(3)));
									cursorX -= 18;
									cursorY -= 9;
								}
							}
						} else {
							findNearestCell();
						}
						targetScrollX = (width >> 1) - (cursorX << tileShift) + 4;
						targetScrollY = (height >> 1) - (cursorY << tileShift) + 2;
					} else if (action.payload instanceof Point) {
						Point point = (Point) action.payload;
						targetScrollX += point.x;
						targetScrollY += point.y;
					}
					// In single-sector mode, scroll stays in minScroll..0 and the cursor in
					// 0..tileWidth*width2 by 0..tileHeight*height2. Multi-sector maps scroll
					// without limit.
					if (!multiSector) {
						if (targetScrollX > 0) {
							targetScrollX = 0;
						}
						if (targetScrollY > 0) {
							targetScrollY = 0;
						}
						if (targetScrollX < minScrollX) {
							targetScrollX = minScrollX;
						}
						if (targetScrollY < minScrollY) {
							targetScrollY = minScrollY;
						}
						int maxCursorX = tileWidth * width2;
						int maxCursorY = tileHeight * height2;

						if (cursorX < 0) {
							cursorX = 0;
						}
						if (cursorY < 0) {
							cursorY = 0;
						}
						if (cursorX > maxCursorX) {
							cursorX = maxCursorX;
						}
						if (cursorY > maxCursorY) {
							cursorY = maxCursorY;
						}
					}
					// For a drag, the translation is undone with the old scroll and redone with
					// the new one. That way the outer finally's translate(-scrollX, -scrollY)
					// still balances.
					if (action.payload instanceof Point) {
						action.translate(-scrollX, -scrollY);
						try {
							scrollX = targetScrollX;
							scrollY = targetScrollY;
						} finally {
							action.translate(scrollX, scrollY);
						}
					}
					action.key = Opcodes.HANDLED;
				}
			} finally {
				action.translate(-scrollX, -scrollY);
			}

		} catch (Exception exception2) {
			ErrorLog.logErrorWithCause(this, exception2, "Paint");
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		super.handle(action);
	} // handle

	// Чтение

	public final void read(InputReader dataReader) throws IOException {
		// Fields must be read in the same order write emits them. Each short is shifted by 32768
		// to get 0..65535, e.g. stored -32758 gives 10.
		multiSector = dataReader.readBoolean();
		originX = dataReader.readShort() - -32768;
		originY = dataReader.readShort() - -32768;
		width2 = dataReader.readShort() - -32768;
		height2 = dataReader.readShort() - -32768;
		mapName = dataReader.readString();
		viewId = dataReader.readInt();
		modeCode = dataReader.readInt();
		layerCode = dataReader.readInt();
		flagCode = dataReader.readInt();
		targetId = dataReader.readInt();
		activeMode = dataReader.readInt();
		// The map name's first character is replaced by '/', so the layout resource is always
		// opened as an absolute path.
		InputStream mapStream = ResourceLoader.openStream("/" + mapName.substring(1));
		try {
			readMap(new InputReader(mapStream, (byte) 22));
		} finally {
			mapStream.close();
		}
		// A true flag means one sector's data follows inline; it is read and given its layer 3
		// resource.
		if (dataReader.readBoolean()) {
			sector = new SettingsGroup();
			sector.read(dataReader);
			loadSectorBackground(sector);
		}
	}

	/**
	 * Reads the cell layout. Versions 0 and 2 give a per-cell grid (version 2 preceded by the base
	 * element's data), and version 1 gives the four layer entry lists. Other versions are logged
	 * and leave the layout unchanged.
	 */
	private void readMap(InputReader dataReader) throws IOException {
		synchronized (this) {
			byte version;
			if ((version = dataReader.readByte()) == 0 || version == 2) {
				if (version == 2) {
					super.read(dataReader);
				}
				char dimensions = dataReader.readChar();
				// One char packs columns in the high byte and rows in the low byte, e.g. 0x2814
				// gives 40 columns, 20 rows.
				setTileDimensions(dimensions >> 8, dimensions & 255);
				tiles = new ColorTriple[tileHeight][tileWidth];
				for (int row = 0; row < tileHeight; row++) {
					for (int col = 0; col < tileWidth; col++) {
						char tileData = dataReader.readChar();
						tiles[row][col] = new ColorTriple();
						// Bits 8 to 13 of each cell go to red and bits 14 to 15 to green; the low
						// byte is not kept.
						tiles[row][col].red = (byte) (tileData >>> 8 & 63);
						tiles[row][col].green = (byte) (tileData >>> 14 & 3);
					}

				}

			} else if (version == 1) {
				char dimensions = dataReader.readChar();
				setTileDimensions(dimensions >> 8, dimensions & 255);
				for (int l = 0; l < 4; l++) {
					char layerCount;
					if ((layerCount = dataReader.readChar()) != 0) {
						layerEntries[l] = new Triplet[layerCount];
						for (int j3 = 0; j3 < layerCount; j3++) {
							char entry;
							// Each entry packs left (column) in the high byte and right (row) in
							// the low byte. Its symbol is its position in the file, so the sort
							// below keeps each entry linked to its sector item.
							byte left = (byte) ((entry = dataReader.readChar()) >>> 8);
							byte right = (byte) entry;
							char symb = (char) j3;
							layerEntries[l][j3] = new Triplet(left, right, symb);
						}

					} else {
						layerEntries[l] = null;
					}
				}

				// Сортировка элементов каждого слоя по строке, затем по столбцу
				for (int i1 = 0; i1 < 4; i1++) {
					Triplet[] triplets;
					if ((triplets = layerEntries[i1]) != null) {
						int k3 = triplets.length;
						for (int j = 0; j < k3; j++) {
							// Sorts entries by row, then column, via the key right * 256 + left.
							// drawSectors then draws upper rows first and lower rows over them.
							int k = (triplets[j].right << 8) + triplets[j].left;
							for (int k2 = j + 1; k2 < k3; k2++) {
								int j1;
								if ((j1 = (triplets[k2].right << 8) + triplets[k2].left) < k) {
									Triplet swap = triplets[j];
									triplets[j] = triplets[k2];
									triplets[k2] = swap;
									k = j1;
								}
							}

						}

					}
				}
			} else {
				ErrorLog.logError(this, "\u041D\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043D\u0430\u044F \u0432\u0435\u0440\u0441\u0438\u044F \u0444\u0430\u0439\u043B\u0430:" + version);
			}
		}
	}

	// Запись

	public final void write(OutputWriter classWriter) throws IOException {
		// Mirrors read: each dimension is written as value - 32768 so 0..65535 fits a signed
		// short. A flag tells whether a sector follows.
		classWriter.writeBoolean(multiSector);
		classWriter.writeShort(originX - 32768);
		classWriter.writeShort(originY - 32768);
		classWriter.writeShort(width2 - 32768);
		classWriter.writeShort(height2 - 32768);
		classWriter.writeString(mapName);
		classWriter.writeInt(viewId);
		classWriter.writeInt(modeCode);
		classWriter.writeInt(layerCode);
		classWriter.writeInt(flagCode);
		classWriter.writeInt(targetId);
		classWriter.writeInt(activeMode);
		if (sector != null) {
			classWriter.writeBoolean(true);
			sector.write(classWriter);
		} else {
			classWriter.writeBoolean(false);
		}
	}

	static {
		// Shared images loaded once for every map view.
		highlightImage = new ScaledImage("Map/bX.png");
		cursorImage = new ScaledImage("Map/bXX.png");
		cursorHighlightImage = new ScaledImage("Map/bXXX.png");
		cursorMarkerImage = new ScaledImage("Map/bXXXX.png");
		// Slot 0 stays null, so an entry of type 0 draws no tile image. Types 1 to 84 use names
		// starting with "!", and 85 to 119 use names without it.
		tileImages = new NamedImage[120];
		for (int i = 1; i < 85; i++) {
			tileImages[i] = new NamedImage("!Map/b" + i + ".png");
		}
		for (int j = 85; j < 120; j++) {
			tileImages[j] = new NamedImage("Map/b" + j + ".png");
		}
		waypointImages = new ScaledImage[4];
		for (int k = 1; k < 4; k++) {
			waypointImages[k] = new ScaledImage("Map/w" + k + ".png");
		}
		towerImages = new ScaledImage[5];
		for (int l = 1; l < 5; l++) {
			towerImages[l] = new ScaledImage("Map/Tower" + l + ".png");
		}
		gearImages = (new ScaledImage[] {
			new ScaledImage("Style/Gears/a1.png"), new ScaledImage("Style/Gears/a2.png")
		});
		animationTimer = new FrameTimer();
		// Indexed by a record's kind, 0 to 2. Each holds the image above the bar, the bar's fill
		// colour and its outline colour.
		progressBars = (new Span[] {
			new Span(new ScaledImage("Map/Progress0.png"), 0xff00, 0xaa00),
			new Span(new ScaledImage("Map/Progress1.png"), 255, 170),
			new Span(new ScaledImage("Map/Progress2.png"), 0xff0000, 0xaa0000)
		});
		tileData = new int[4][][];
		defaultSize = 64;

		sectorCache = null;
		lastSectorX = -1;
		lastSectorY = -1;
		lock = null;
	}

}
