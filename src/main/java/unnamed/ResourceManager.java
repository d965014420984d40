/*
 * Caches decoded Streamable resources by name for the whole program through the single INSTANCE.
 * load looks a name up under lock. On a miss, loadResource tries the jar for names starting with
 * '!', then two record stores, and finally queues the name. run then sends a request for each
 * queued name through Action.sharedLayer on a background thread. process takes each answered
 * block, matches it to a waiting name, decodes it, keeps the raw block in a store when the object
 * is a TypeCodeHolder, caches it and tells GameMain to refresh. expireEntries advances a tick
 * counter and evicts entries left untouched for more than one tick.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ResourceManager extends ChunkedDataReader
		implements Runnable {

	// Хранилища
	private NamedStore primaryStore;
	private RotatingStore secondaryStore;

	// Данные
	private final Hashtable entries = new Hashtable();
	private final Object lock = new Object();

	// Загрузка
	private Vector pendingNames = new Vector();
	private Vector loadingNames = new Vector();

	// Информация
	private long cacheTimeout = (MainCanvas.getHeapSize() / 3L) + 100000L;
	public static long hits = 0;
	public static long misses = 0;
	private long totalBytes = 0;

	// Одиночка
	public static final ResourceManager INSTANCE = new ResourceManager();

	// Внутренние данные
	private int pendingCount = 0;
	private long tick = 0;
	private boolean dirty = false;
	/**
	 * True while no loader thread runs. startLoaderThread checks it so that only one thread is
	 * started at a time.
	 */
	private boolean threadFinished = true;

	public final String toString() {

		return "CLASS{90}";

	}

	private ResourceManager() {

		super();

	}

	public final int entryCount() {

		return this.entries.size();

	}

	public final long getTotalBytes() {

		return this.totalBytes;

	}

	public final long getCacheTimeout() {

		return this.cacheTimeout;

	}

	public static long getTotalCount() {

		return hits + misses;

	}

	public final int getLevel() {

		return 0;

	}

	public final void expireEntries() {

		// Scans only if a put happened since the last scan. dirty is cleared first, so aging
		// entries are not evicted until the next put.
		if (this.dirty) {
			CacheEntry entry;
			this.dirty = false;
			final Enumeration e = this.entries.elements();
			while (e.hasMoreElements()) {
				entry = (CacheEntry) e.nextElement();
				// With tick 10, entries last used at 8 or earlier are removed, and those used at 9
				// or 10 stay.
				if (entry.lastAccess < this.tick - 1) {
					this.entries.remove(entry.name);
					this.totalBytes -= entry.size;
				}
			}
		}
		this.tick++;

	}

	private void put(final String key, final Streamable value,
			final long size) {
		// Marks the table for the next expiry scan and adds the size estimate to the running byte
		// total.
		this.dirty = true;
		this.totalBytes += size;
		this.entries.put(key, new CacheEntry(this, key, value, size));
	}

	private Streamable loadResource(final String key,
			final boolean load) {

		try {
			Streamable value;
			String extension;
			// An empty key throws here. The outer catch logs it and returns null.
			if (key.charAt(0) == '!') {

				// The camera snapshot is returned straight away and is never cached.
				if (key.charAt(1) == '!' && key.equals("!!Camera")) {
					return CameraSnapshot.getData();
				} else {
					extension = key;
					if (extension.length() > 4) {
						// Takes the last four characters as the extension. "!logo.png" gives
						// ".png" and so a ScaledImage.
						extension = new String(extension.getBytes(),
								extension.length() - 4, 4);
						if (extension.equalsIgnoreCase(".png")) {
							value = new ScaledImage();
						} else if (extension.equalsIgnoreCase(".anm")) {
							value = new RecordHeader();
						} else if (extension.equalsIgnoreCase(".htm")) {
							value = new Page();
						} else if (extension.equalsIgnoreCase(".map")) {
							value = new GameMap(Defaults.DEFAULT_STYLE);
						} else {
							ErrorLog.logError("S_Number.class",
									"Неизвестное расширение файла("
											+ key + ")");
							value = null;
						}
					} else {
						ErrorLog.logError("S_Number.class",
								"Слишком короткое имя. Отсутствует расширение файла.("
										+ extension + ")");
						value = null;
					}
				}
				// The jar path drops the leading '!', so "!logo.png" opens "/logo.png".
				final InputStream stream = ResourceLoader
						.openStream("/" + key.substring(1));
				if (value != null && stream != null) {

					// Ресурсу с меткой передаётся имя без '!'
					if (value instanceof Labelled) {
						((Labelled) value).setLabel(key.substring(1));
					} else {
						// Other resources are decoded from the jar stream itself. A Labelled one
						// gets only its name and reads nothing here.
						value.read(new InputReader(stream, (byte) 22));
					}
					stream.close();
				}
				// Also stores a null value when the extension is unknown, so later lookups find
				// the entry instead of retrying. A file the jar lacks is looked up in the stores
				// and then asked of the server, as other names are.
				if (value == null || stream != null) {
					// A jar resource is sized as if it were 1000 bytes long, so a non-Timed entry
					// counts 2020.
					this.put(key, value, estimateSize(value, 1000));
					return value;
				}

			}
			// owner is not declared in this class. Without it the stores are skipped, and the name
			// can only be queued.
			if (!(this.owner == null)) {

				this.openStores(this.owner.getLocalVersion());
				byte[] buffer;
				// The primary store is tried first, and the secondary only when the primary has no
				// record.
				if ((buffer = this.primaryStore.loadRecord(key)) == null) {
					buffer = this.secondaryStore.read(key);
				}
				if (buffer != null) {
					try {
						ByteArrayInputStream resourceStream = null;
						try {
							resourceStream = new ByteArrayInputStream(
									buffer);
							InputReader reader = new InputReader(
									resourceStream, this.owner.getLocalVersion());
							boolean ziped;
							// From version 17 the record starts with a compression flag. When the
							// flag is set, every byte after it is decompressed and read by a fresh
							// reader.
							if (this.owner.getLocalVersion() >= 17) {
								ziped = reader.readBoolean();
								if (ziped) {
									resourceStream.close();
									final byte[] body = new byte[buffer.length - 1];
									System.arraycopy(buffer, 1, body, 0,
											body.length);
									final byte[] unpacked = Compressor
											.decompress(body);
									resourceStream = new ByteArrayInputStream(
											unpacked);
									reader = new InputReader(resourceStream,
											this.owner.getLocalVersion());
								}
							}
							reader.readResources();
							if (reader.version >= 18) {
								// Имя файла пропускается
								reader.readString();
							}
							value = ObjectCodec.readObject(reader);
							// The size estimate uses the stored, possibly compressed, length of
							// the record.
							this.put(key, value, estimateSize(value, buffer.length));
							return value;
						} finally {
							if (!(resourceStream == null))
								resourceStream.close();
						}
					} catch (final IOException e) {
						// A record that fails to decode is only printed. Control falls through,
						// and when load is set the name is queued for a request.
						e.printStackTrace();
					}

				}

			}

			if (load) {
				// The name is only queued here. The null returned now means the caller must ask
				// again after process has cached the answer.
				this.pendingNames.addElement(key);
				this.startLoaderThread();
			}

		} catch (final Exception e) {
			ErrorLog.logErrorWithCause(this, e,
					"Ошибка загрузки с ресурса. sFileName=" + key);
			return null;
		}
		return null;

	}

	protected final void reset() {

		super.reset();
		// Both queues are emptied after the parent reset. Cached entries and their byte total
		// stay.
		this.pendingNames.removeAllElements();
		this.loadingNames.removeAllElements();

	}

	// Оценка размера данных
	private static long estimateSize(final Streamable stream,
			final long length) {

		// Twice the length plus 20, so a length of 500 gives 1020. A Timed value uses its
		// getTime() plus 30 and ignores the length.
		long value = length << 1;
		value += 20;
		if (stream instanceof Timed) {
			return ((Timed) stream).getTime() + 30;
		}
		return value;

	}

	public final ScaledImage loadImage(final String key,
			final boolean load) {

		try {
			// The load argument is not used: a request is always allowed. A result of another type
			// throws ClassCastException, which is logged here and turned into null.
			return (ScaledImage) load(key, true);
		} catch (final Exception e) {
			ErrorLog.logErrorWithCause(this, e, "Image xsFileName=" + key);
			return null;
		}

	}

	public final Streamable load(final String key, final boolean load) {

		try {
			Streamable value;
			CacheEntry entry;
			// Holding the lock across loadResource keeps process from caching the same name in the
			// meantime. It also makes process wait while store and jar reads run.
			synchronized (this.lock) {
				if ((entry = (CacheEntry) this.entries.get(key)) == null) {
					// A name already queued or awaiting its answer returns null without a second
					// request.
					if (!this.pendingNames.contains(key)
							&& !this.loadingNames.contains(key)) {
						return this.loadResource(key, load);
					}
					return null;
				}
				value = entry.getContent();
			}
			return value;
		} catch (final Exception e) {
			ErrorLog.logErrorWithCause(this, e, "Data xsFileName=" + key);
			return null;
		}

	}

	private synchronized void startLoaderThread() {

		// Synchronized on this, not on lock. threadFinished keeps at most one loader thread
		// running, and a failed start resets the flag so a later call can try again.
		if (this.threadFinished) {
			this.threadFinished = false;
			try {
				new Thread(this).start();
			} catch (final Exception e) {
				this.threadFinished = true;
			}
		}

	}

	public final void run() {

		String key;
		try {

			try {
				// The 70 ms pause happens only when earlier requests are still unanswered.
				if (!this.loadingNames.isEmpty()) {
					Thread.sleep(70);
				}
			} catch (final Exception e) {
				ErrorLog.logErrorWithCause(this, e,
						"Ошибка. Пометка класса:");
			}

			while (!this.pendingNames.isEmpty()) {

				// Each name moves from pending to loading before its request is sent, so load
				// treats it as in flight the whole time.
				key = (String) this.pendingNames.elementAt(0);
				this.loadingNames.addElement(key);
				this.pendingNames.removeElement(key);
				// The request payload is the name prefixed with '!'. process drops the first
				// character of the name it reads back.
				Action.sharedLayer.handle(new Action(Action.sharedLayer,
						Opcodes.RESOURCE_EVENT, Opcodes.RESOURCE_ACTION,
						new TextValue("!" + key)));

			}

		} finally {
			this.threadFinished = true;
			// A name queued after the loop found the list empty started no thread, as this one
			// still ran: a new one sends it.
			if (!this.pendingNames.isEmpty()) {
				this.startLoaderThread();
			}
		}

	}

	private void openStores(final byte iType) {

		// A store is reopened only when it is missing or was opened for another type, so repeated
		// calls with the same type reuse it.
		if (this.primaryStore == null || this.primaryStore.type != iType) {
			this.primaryStore = new NamedStore("RMSFILE1",
					iType);
		}

		if (this.secondaryStore == null
				|| this.secondaryStore.kind != iType) {
			this.secondaryStore = new RotatingStore("RMSFILE1X",
					iType);
			// The secondary store is flushed right after it is opened.
			this.secondaryStore.flushAll();
		}

	}

	protected final void process(final byte[] buffer, final InputReader reader)
			throws IOException {

		synchronized (this.lock) {
			String key;
			// Before version 18 a block carries no name, so it is matched to the oldest request.
			// Answers must then arrive in the order the requests were sent.
			if (reader.version < 18) {
				key = (String) this.loadingNames.elementAt(0);
				this.loadingNames.removeElementAt(0);
			} else {
				final String name = reader.readString();
				if (name == null)
					throw new ProtocolException("file name=null");
				// The first character is dropped, so a name read as "!logo.png" is cached as
				// "logo.png".
				key = name.substring(1);
				if (this.loadingNames.contains(key)) {
					this.loadingNames.removeElement(key);
				} else {
					ErrorLog.logError(this,
							"Input fileName=" + key + " vecNameLoad=" + this.loadingNames.toString());
					// An unexpected name is only logged: the block holds one object, read and
					// kept below as for a requested name.
				}
			}
			final Streamable value = ObjectCodec.readObject(reader);
			// Only a TypeCodeHolder is persisted, and only when there is an owner. Type code 1
			// goes to the primary store and any other code to the secondary, each time as the
			// whole raw block.
			if (value instanceof TypeCodeHolder && this.owner != null) {
				this.openStores(this.owner.getLocalVersion());
				if (((TypeCodeHolder) value).getTypeCode() == 1) {
					this.primaryStore.saveRecord(key, buffer);
				} else {
					this.secondaryStore.write(key, buffer);
				}
			}
			this.put(key, value, estimateSize(value, buffer.length));
			// Restarts the loader so that names queued while this block was read get sent.
			// GameMain is then told to refresh.
			this.startLoaderThread();
			GameMain.instance.refresh();
		}

	}

	// Текущий такт для записей кэша
	static long getTick(final ResourceManager manager) {

		// Gives the current tick to code outside this class that holds a manager reference.
		return manager.tick;

	}

}
