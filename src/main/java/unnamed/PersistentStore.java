package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Named objects kept in RMS: each record is the shared font and background tables followed by the
 * object, written with ObjectCodec in the store's stream version.
 */
public final class PersistentStore {
	private final NamedStore store;

	public PersistentStore(String rmsName, byte version) {
		this.store = new NamedStore(rmsName, version);
	}

	/** The object stored under the name, or null if there is none or it cannot be read. */
	public final synchronized Streamable load(String name) {
		byte[] data = this.store.loadRecord(name);
		if (data == null) {
			return null;
		}
		try {
			InputReader in = new InputReader(new ByteArrayInputStream(data), this.store.type);
			// The tables come first in the record and must be read before the object that refers
			// to them.
			in.readResources();
			return ObjectCodec.readObject(in);
		} catch (IOException e) {
			// Failures are logged, not thrown; load then gives null.
			ErrorLog.logException(this, e);
			return null;
		}
	}

	public final synchronized void save(String name, Streamable value) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			OutputWriter out = new OutputWriter(body, this.store.type);
			// The body is written first because writing it fills the tables that toByteArray then
			// emits.
			ObjectCodec.writeObject(out, value);
			byte[] tables = out.toByteArray();
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			// Before version 17 there are no tables, and the record is the body alone.
			if (tables != null) {
				record.write(tables);
			}
			// Tables precede the body, as load reads them.
			record.write(body.toByteArray());
			this.store.saveRecord(name, record.toByteArray());
		} catch (IOException e) {
			ErrorLog.logException(this, e);
		}
	}
}
