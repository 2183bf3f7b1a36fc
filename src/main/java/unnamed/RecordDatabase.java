/*
 * Wraps one RMS record store and maps long object ids to int record ids in both directions, with
 * the mapping stored as the store's record 1. Records are written through put and read through
 * getRecord, while new mappings reach record 1 only when saveIndex runs, which isDirty signals;
 * trim deletes records and their mappings to cap the store's size.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordDatabase {
	protected RecordStore store;
	private ObjectMap idIndex;
	private ObjectMap recordIndex;
	private boolean dirty;
	private boolean saveFailed;

	public RecordDatabase(String name) {
		idIndex = new ObjectMap();
		recordIndex = new ObjectMap();
		try {
			store = RecordStore.openRecordStore(name, true);
			// record 1 holds the object id to record id index
			if (store.getNumRecords() == 0) {
				byte[] index = serializeIndex();
				store.addRecord(index, 0, index.length);
				dirty = true;
			} else {
				ByteArrayInputStream db = new ByteArrayInputStream(store
						.getRecord(1));
				DataInputStream indexData = new DataInputStream(db);
				// The index is an int count followed by that many pairs of a long object id and an
				// int record id, the layout serializeIndex writes.
				int numIndex = indexData.readInt();
				for (int i = 0; i < numIndex; i++) {
					long objectId = indexData.readLong();
					int recordId = indexData.readInt();
					idIndex.put(new Long(objectId), new Integer(recordId));
					recordIndex.put(new Integer(recordId), new Long(objectId));
				}
			}
		} catch (Exception e) {
			SocioCell.instance.showError("open database", e);
		}
	}

	private byte[] serializeIndex() {
		try {
			ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outBytes);
			Object[] objectIds = idIndex.keyArray();
			out.writeInt(objectIds.length);
			for (int i = 0; i < objectIds.length; i++) {
				out.writeLong(((Long) objectIds[i]).longValue());
				int recordId = ((Integer) idIndex.get(objectIds[i])).intValue();
				out.writeInt(recordId);
			}
			return outBytes.toByteArray();
		} catch (IOException e) {
			SocioCell.instance.showError("write database", e);
			return new byte[0];
		}
	}

	/**
	 * Only a new object id changes the index and sets dirty; an existing one has its record
	 * overwritten in place.
	 */
	public synchronized void put(long objectId, byte[] data) throws RecordStoreException {
		Integer recordId = (Integer) idIndex.get(new Long(objectId));
		if (recordId == null) {
			recordId = new Integer(store.addRecord(data, 0, data.length));
			idIndex.put(new Long(objectId), recordId);
			recordIndex.put(recordId, new Long(objectId));
			dirty = true;
		} else
			store.setRecord(recordId.intValue(), data, 0, data.length);
	}

	public boolean containsId(long objectId) {
		return idIndex.containsKey(new Long(objectId));
	}

	public byte[] getRecord(long objectId) throws RecordStoreException {
		int recordId = ((Integer) idIndex.get(new Long(objectId))).intValue();
		return store.getRecord(recordId);
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns false when the write failed. A failed write keeps dirty, so the index is saved
	 * again later; its error is shown once until a write succeeds.
	 */
	public boolean saveIndex() {
		byte[] indexData = serializeIndex();
		try {
			store.setRecord(1, indexData, 0, indexData.length);
			dirty = false;
			saveFailed = false;
			return true;
		} catch (RecordStoreException e) {
			if (!saveFailed)
				SocioCell.instance.showError("save database", e);
			saveFailed = true;
			return false;
		}
	}

	/**
	 * Deletes records in enumeration order, which RMS leaves unspecified, until at most maxRecords
	 * remain. It skips the index record and any object id that SocioCell.profileStore.isKnown
	 * accepts, and each deletion drops both mappings. dirty is set even when nothing was deleted
	 * or an error stopped the loop.
	 */
	public void trim(int maxRecords) {
		try {
			RecordEnumeration recordEnum = store
					.enumerateRecords(null, null, false);
			while (store.getNumRecords() > maxRecords
					&& recordEnum.hasNextElement()) {
				int recordId = recordEnum.nextRecordId();
				if (recordId == 1)
					continue;
				long objectId = ((Long) recordIndex.get(new Integer(recordId)))
						.longValue();
				if (SocioCell.profileStore.isKnown(objectId))
					continue;
				store.deleteRecord(recordId);
				idIndex.remove(new Long(objectId));
				recordIndex.remove(new Integer(recordId));
			}
		} catch (Exception e) {
			SocioCell.instance.showError("cleanup", e);
		}
		dirty = true;
	}

	/**
	 * The count includes the index record.
	 */
	public int getCount() {
		try {
			return store.getNumRecords();
		} catch (RecordStoreNotOpenException e) {
			SocioCell.instance.showError("database", e);
			return 0;
		}
	}

}
