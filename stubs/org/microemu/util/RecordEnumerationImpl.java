/*
 * Stand-in for the phone's record enumeration (MIDP RecordEnumeration). MicroEmulator's own
 * org.microemu.util.RecordEnumerationImpl (microemu-midp 2.0.4) steps back wrongly: previousRecord
 * and previousRecordId return the record under the cursor instead of the one before it, and throw
 * ArrayIndexOutOfBoundsException once the end was reached, so a list paged backwards comes out
 * empty. This class, which comes first on the class path, takes its place and keeps to the MIDP
 * contract: the enumeration stands on one record (none at first); next and previous move to the
 * neighbouring record, previous from no record starts at the last one.
 */
package org.microemu.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordEnumerationImpl implements RecordEnumeration {
    private final RecordStoreImpl store;
    private final RecordFilter filter;
    private final RecordComparator comparator;
    /** Ids of the records in enumeration order. */
    private Vector ids = new Vector();
    /** Position of the current record in ids, -1 for none. */
    private int index = -1;
    private RecordListener listener;

    public RecordEnumerationImpl(RecordStoreImpl store, RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        this.store = store;
        this.filter = filter;
        this.comparator = comparator;
        rebuild();
        keepUpdated(keepUpdated);
    }

    public int numRecords() {
        return ids.size();
    }

    public int nextRecordId() throws InvalidRecordIDException {
        if (index >= ids.size() - 1)
            throw new InvalidRecordIDException();
        return ((Integer) ids.elementAt(++index)).intValue();
    }

    public int previousRecordId() throws InvalidRecordIDException {
        if (index == 0 || ids.size() == 0)
            throw new InvalidRecordIDException();
        index = index < 0 ? ids.size() - 1 : index - 1;
        return ((Integer) ids.elementAt(index)).intValue();
    }

    public byte[] nextRecord() throws RecordStoreException {
        open();
        return store.getRecord(nextRecordId());
    }

    public byte[] previousRecord() throws RecordStoreException {
        open();
        return store.getRecord(previousRecordId());
    }

    public boolean hasNextElement() {
        return index < ids.size() - 1;
    }

    public boolean hasPreviousElement() {
        return ids.size() > 0 && index != 0;
    }

    public void reset() {
        index = -1;
    }

    /** Reads the ids again (those the filter takes, in the comparator's order) and resets. */
    public void rebuild() {
        final Vector found = new Vector();
        final Vector data = new Vector();
        try {
            for (int id = 1; id < store.getNextRecordID(); id++) {
                byte[] record;
                try {
                    record = store.getRecord(id);
                } catch (InvalidRecordIDException deleted) {
                    continue;
                }
                if (filter == null || filter.matches(record)) {
                    found.addElement(new Integer(id));
                    data.addElement(record);
                }
            }
        } catch (RecordStoreException e) {
            // a closed store enumerates nothing
        }
        if (comparator != null) {
            final Vector order = new Vector(found);
            Collections.sort(order, new Comparator() {
                public int compare(Object a, Object b) {
                    int r = comparator.compare((byte[]) data.elementAt(found.indexOf(a)),
                            (byte[]) data.elementAt(found.indexOf(b)));
                    return r == RecordComparator.PRECEDES ? -1 : r == RecordComparator.FOLLOWS ? 1 : 0;
                }
            });
            ids = order;
        } else {
            ids = found;
        }
        index = -1;
    }

    public void keepUpdated(boolean keep) {
        if (keep && listener == null) {
            listener = new RecordListener() {
                public void recordAdded(RecordStore s, int id) {
                    rebuild();
                }

                public void recordChanged(RecordStore s, int id) {
                    rebuild();
                }

                public void recordDeleted(RecordStore s, int id) {
                    rebuild();
                }
            };
            store.addRecordListener(listener);
            rebuild();
        } else if (!keep && listener != null) {
            store.removeRecordListener(listener);
            listener = null;
        }
    }

    public boolean isKeptUpdated() {
        return listener != null;
    }

    public void destroy() {
        keepUpdated(false);
        ids = new Vector();
        index = -1;
    }

    private void open() throws RecordStoreNotOpenException {
        if (!store.isOpen())
            throw new RecordStoreNotOpenException();
    }
}
