/*
 * Keeps named byte arrays in one record store whose name is built from the base name and type. The
 * constructor opens the store and reads the leading string of each record as its key. It indexes
 * key to record id and length in memory. put replaces any record under that key, get reads back
 * through the index, and clear deletes the whole store. Every call opens and closes the store
 * itself under one lock shared by all instances.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class PersistentCache  {
  private final Hashtable /*<String,TimedInt>*/ records =
      new Hashtable();
  public final byte type;
  private final String storeName;
  /**
   * Static, so instances with different store names still never use record stores at the same
   * time.
   */
  private static final Object lock = new Object();

  private int size = 0; // Размер хранилища в байтах.

  public PersistentCache(final String baseName, final byte type) {
    this.type = type;
    this.storeName = "x3" + baseName + "v" + type;
    synchronized (lock) {
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore(storeName, true);
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
          int recordId = re.nextRecordId();
          byte[] data = rs.getRecord(recordId);
          ByteArrayInputStream bais = new ByteArrayInputStream(data);
          InputReader dr = new InputReader(bais, this.type);
          // The key is the record's own leading string, so data given to put must start with its
          // key as InputReader reads it, or it is filed under another key after a restart.
          String name = dr.readString();
          this.records.put(name, new TimedInt(this, recordId, data.length));
          bais.close();
        }
        // Total store size as the store reports it, not a sum of record lengths.
        this.size = rs.getSize();
      } catch (Exception ex) {
        ErrorLog.logException(this, ex);
      } finally {
        try {
          if (rs != null) {
            rs.closeRecordStore();
          }
        } catch (Exception ex) {
          ErrorLog.logException(this, ex);
        }
      }
    }
  }

  public final int getSize() {
    return this.size;
  }

  protected final void put(final String itemName, final byte[] data) {
    boolean cleanup = false;
    synchronized (lock) {
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore(storeName, true);
        // Estimated before writing: the current store size plus the new data, still counting any
        // old record about to be replaced.
        this.size = rs.getSize() + data.length;
        int id;
        TimedInt ti = (TimedInt)this.records.get(itemName);
        if (ti != null) {
          id = ti.value;
          // The old record is deleted, and the new one is added with a fresh id that the index
          // then stores.
          rs.deleteRecord(id);
          this.records.remove(itemName);
          rs.closeRecordStore();
          rs = RecordStore.openRecordStore(storeName, true);
        }
        id = rs.addRecord(data, 0, data.length);
        this.records.put(itemName, new TimedInt(this,id,data.length));
      } catch (RecordStoreFullException rex) {
        // Хранилище переполнено - после закрытия очищаем его целиком.
        cleanup = true;
        ErrorLog.logException(this, rex);
      } catch (Exception ex) {
        ErrorLog.logException(this, ex);
      } finally {
        if (rs != null) {
          try {
            rs.closeRecordStore();
          } catch (Exception ex) {
            ErrorLog.logException(this, ex);
          } finally {
            // Clearing waits until the store is closed, since a record store cannot be deleted
            // while open; it drops every entry, not only the one that failed.
            if (cleanup) {
              clear();
            }
          }
        }
      }

    } // synchronized.
  }

  public final void clear() {
    synchronized (lock) {
      // With an empty index nothing is deleted, so a store with no indexed records stays in place.
      if (!this.records.isEmpty()) {
        try {
          RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
          e.printStackTrace();
        }
        // The index and size are reset even if deleting the store threw.
        records.clear();
        size=0;
      }
    }
  }

  protected final byte[] get(final String itemName) {
    synchronized (lock) {
      TimedInt ti = (TimedInt)this.records.get(itemName);
      // Unknown keys return null without opening the store; a failed read is logged and also
      // yields null.
      if (ti == null) {
        return null;
      }
      byte[] data = null;
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore(storeName, true);
        data = rs.getRecord(ti.value);
        if (data == null) {
          throw new NullPointerException("Елемента с именем '" + itemName + "' в RMS нету.");
        }
        return data;
      } catch (Exception ex) {
        ErrorLog.logException(this, ex);
      } finally {
        try {
          if (rs != null) {
            rs.closeRecordStore();
          }
        } catch (Exception ex) {
          ErrorLog.logException(this, ex);
        }
      }
      return null;
    }
  }

}
