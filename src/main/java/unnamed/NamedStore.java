package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class NamedStore extends PersistentCache {

    public NamedStore(final String recordStoreName, final byte type) {
        super(recordStoreName, type);
    }

    public final String toString() {
        return "CLASS{95}";
    }

    /**
     * Stores the name, length and bytes; if encoding fails nothing is written and the existing
     * record stays.
     */
    public final void saveRecord(final String recordName, final byte[] data) {
        ByteArrayOutputStream baos = null;
        OutputWriter dos = null;
        byte[] bytes = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new OutputWriter(baos, this.type);
            dos.writeString(recordName);
            dos.writeCount(data.length);
            dos.writeRawBytes(data);
            baos.flush();
            bytes = baos.toByteArray();
        } catch (Exception ex) {
            ErrorLog.logException(this, ex);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bytes != null) {
            this.put(recordName, bytes);
        }
    }

    public final byte[] loadRecord(final String recordName) {
        byte[] data = this.get(recordName);
        if (data == null) {
            return null;
        } else {
            ByteArrayInputStream bais = null;
            InputReader dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new InputReader(bais, this.type);
                String actualName = dis.readString();
                // The stored name is compared ignoring case; a mismatch, like any read error,
                // gives null.
                if (!actualName.equalsIgnoreCase(recordName)) {
                    throw new NullPointerException("Имя эелемента из RMS '" + actualName + "' не совподает с считываемым именем '" + recordName + "'.");
                }
                data = dis.readBytes(dis.readVarInt());
            } catch (Exception ex) {
                data = null;
                ErrorLog.logException(this, ex);
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }
    }
}
