/*
 * Keeps string settings in a named record store, one record per key, each record holding the key
 * and then the value written with writeUTF. save and load find a key's record by enumerating the
 * store with this object as the RecordFilter, whose matches compares each record's key with the
 * static currentKey set just before the search. open must be called before save or load. Store and
 * stream errors are printed and swallowed, so load falls back to its default.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ParamStore implements RecordFilter {
    private String storeName;
    private RecordStore recordStore;
    /**
     * Static, so every ParamStore shares the key being searched for; matches reads it during
     * enumeration.
     */
    private static String currentKey = null;

    public ParamStore(String name) {
        this.recordStore = null;
        this.storeName = name;
    }

    public final void open() {
        try {
            this.recordStore = RecordStore.openRecordStore(this.storeName, true);
        } catch (RecordStoreException re) {
            System.out.println(re);
        }
    }

    public final void close() {
        try {
            this.recordStore.closeRecordStore();
        } catch (RecordStoreException re) {
            System.out.println(re);
        }
    }

    public final void save(String key, String value) {
        this.currentKey = key;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(key);
            dos.writeUTF(value);
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
        byte data[] = baos.toByteArray();
        try {
            // Record ids start at 1, so 0 from findRecordId means no record yet: the pair is then
            // added, and otherwise the existing record is overwritten in place.
            int recordId = this.findRecordId(this.currentKey);
            if (recordId == 0) {
                this.recordStore.addRecord(data, 0, data.length);
            } else {
                this.recordStore.setRecord(recordId, data, 0, data.length);
            }
        } catch (RecordStoreException re) {
            System.out.println(re);
        }
    }

    public final String load(String key, String defaultValue) {
        String result = defaultValue;
        this.currentKey = key;
        try {
            int recordId = this.findRecordId(this.currentKey);
            if (recordId != 0) {
                ByteArrayInputStream bais = new ByteArrayInputStream(this.recordStore.getRecord(recordId));
                DataInputStream dis = new DataInputStream(bais);
                try {
                    // Skips the stored key, which the filter already matched, to reach the value.
                    dis.readUTF();
                    result = dis.readUTF();
                } catch (IOException ioe) {
                    System.out.println(ioe);
                }
            }
        } catch (RecordStoreException re) {
            System.out.println(re);
        }
        return result;
    }

    private int findRecordId(String key) {
        this.currentKey = key;
        RecordEnumeration re = this.enumerateRecords();
        int result = 0;
        try {
            // Only the first matching record id is returned.
            if (re.hasNextElement()) result = re.nextRecordId();
        } catch (RecordStoreException resex) {
            System.out.println(resex);
        }
        // Releases the enumeration whether or not a record was found.
        re.destroy();
        return result;
    }

    public final boolean matches(byte pt[]) {
        ByteArrayInputStream bais = new ByteArrayInputStream(pt);
        DataInputStream dis = new DataInputStream(bais);
        try {
            String storedKey = dis.readUTF();
            dis.readUTF();
            // Exact, case-sensitive comparison; a record that cannot be read as two UTF strings
            // never matches.
            if (storedKey.compareTo(this.currentKey) != 0) return false;
            return true;
        } catch (EOFException eof) {
            System.out.println(eof);
            return false;
        } catch (IOException ioe) {
            System.out.println(ioe);
            return false;
        }
    }

    private RecordEnumeration enumerateRecords() {
        RecordEnumeration re = null;
        try {
            // With no key set every record is enumerated; findRecordId always sets one first, so
            // its searches are filtered.
            if (this.currentKey == null) {
                re = this.recordStore.enumerateRecords(null, null, false);
            } else {
                re = this.recordStore.enumerateRecords(this, null, false);
            }
        } catch (RecordStoreException re3) {
            System.out.println(re3);
            re = null;
        }
        return re;
    }
}
