/*
 * Keeps pending profile, journal and post objects in an in-memory map keyed by id and writes them
 * to three RecordDatabase stores, named profile, feed and post. save and cachePost only stage an
 * object in the map; saveProfile, saveJournal and savePost write one object and then drop its map
 * entry, and flush drains the map through them before storing any dirty indexes. Each load looks
 * in the map first, so a staged but unwritten object is returned ahead of its stored copy.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class DataCache {
	private RecordDatabase profileDb;
	private RecordDatabase feedDb;
	private RecordDatabase postDb;
	private ObjectMap cache;
	private boolean busy;

	public DataCache() {
		cache = new ObjectMap();
		try {
			profileDb = new RecordDatabase("profile");
			feedDb = new RecordDatabase("feed");
			postDb = new RecordDatabase("post");
		} catch (Exception e) {
			SocioCell.instance.showError("init database", e);
		}
	}

	/**
	 * An id of 0 marks an object that has none yet, so it takes the next id from the settings;
	 * when none remain the object is not staged at all. The object is only placed in the map here
	 * and reaches storage when flush writes it.
	 */
	public void save(Record object) {
		if (object.getId() == 0 && SocioCell.settings.remainingIds() == 0) {
			SocioCell.instance.showError("save new object", new Exception(
					"ran out of id"));
			return;
		}
		if (object.getId() == 0)
			object.setId(SocioCell.settings.nextId());
		cache.put(new Long(object.getId()), object);
	}

	/**
	 * The map entry is removed whether or not the write succeeded.
	 */
	public void saveProfile(PersonProfile object) {
		try {
			profileDb.put(object.getId(), object.toBytes());
			SocioCell.eventBatch.markSaved(object.getId());
		} catch (Exception e) {
			SocioCell.instance.showError("doSave profile", e);
		}
		cache.remove(new Long(object.getId()));
	}

	/**
	 * A journal already in the feed store is not overwritten: the stored copy is parsed, the
	 * incoming one is merged into it with mergeFrom, and the merged result is written back under
	 * the same id.
	 */
	public void saveJournal(Journal object) {
		try {
			if (!feedDb.containsId(object.getId()))
				feedDb.put(object.getId(), object.toBytes());
			else {
				byte[] data = feedDb.getRecord(object.getId());
				ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
				DataInputStream in = new DataInputStream(bytesIn);
				Journal current = new Journal(in);
				current.mergeFrom(object);
				feedDb.put(current.getId(), current.toBytes());
			}
			SocioCell.eventBatch.markSaved(object.getId());
		} catch (Exception e) {
			SocioCell.instance.showError("doSave log", e);
		}
		cache.remove(new Long(object.getId()));
	}

	/**
	 * Returns false when the write failed (the error is shown).
	 */
	public boolean savePost(ImageData object) {
		boolean saved = false;
		try {
			postDb.put(object.messageId, object.payload);
			SocioCell.eventBatch.markSaved(object.messageId);
			saved = true;
		} catch (Exception e) {
			SocioCell.instance.showError("doSave thing", e);
		}
		// The entry is removed after a failure too, so only the returned false records it.
		cache.remove(new Long(object.messageId));
		return saved;
	}

	/**
	 * Returns the staged object when there is one; otherwise it builds an ImageData from the
	 * stored bytes, and returns null when the payload is null or the read throws.
	 */
	public ImageData loadPost(long objectId) {
		if (cache.containsKey(new Long(objectId)))
			return (ImageData) cache.get(new Long(objectId));
		try {
			ImageData object = new ImageData();
			object.messageId = objectId;
			object.payload = postDb.getRecord(objectId);
			if (object.payload == null)
				return null;
			else
				return object;
		} catch (InvalidRecordIDException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any exception while fetching or parsing the stored bytes gives null, so a missing profile
	 * and an unreadable one look the same to callers.
	 */
	public PersonProfile loadProfile(long objectId) {
		if (cache.containsKey(new Long(objectId)))
			return (PersonProfile) cache.get(new Long(objectId));
		try {
			byte[] data = profileDb.getRecord(objectId);
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bytesIn);
			return new PersonProfile(in);
		} catch (InvalidRecordIDException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public Journal loadJournal(long objectId) {
		if (cache.containsKey(new Long(objectId)))
			return (Journal) cache.get(new Long(objectId));
		try {
			byte[] data = feedDb.getRecord(objectId);
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bytesIn);
			return new Journal(in);
		} catch (InvalidRecordIDException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * True while anything is staged or any of the three indexes has unsaved mappings, which are
	 * the two things flush works off.
	 */
	public boolean hasPending() {
		return !cache.isEmpty() || profileDb.isDirty() || postDb.isDirty()
				|| feedDb.isDirty();
	}

	public void flush() {
		while (!cache.isEmpty()) {
			// Each save removes its entry, so the loop shrinks the map every pass. Anything not a
			// PersonProfile or Journal is treated as ImageData.
			Object oldest = cache.valueArray()[0];
			if (oldest instanceof PersonProfile)
				saveProfile((PersonProfile) oldest);
			else if (oldest instanceof Journal)
				saveJournal((Journal) oldest);
			else
				savePost((ImageData) oldest);
		}
		// Indexes are saved after the records because the writes above can add new ids to them.
		if (profileDb.isDirty())
			profileDb.saveIndex();
		if (feedDb.isDirty())
			feedDb.saveIndex();
		if (postDb.isDirty())
			postDb.saveIndex();
	}

	public RecordStore getProfileStore() {
		return profileDb.store;
	}

	/**
	 * Each call schedules another MemoryTrimTask on the shared timer, first after 2000 ms and then
	 * every 2000 ms.
	 */
	public void scheduleFlush() {
		SocioCell.timer.schedule(new MemoryTrimTask(this), 2000, 2000);
	}

	public void cachePost(ImageData object) {
		cache.put(new Long(object.messageId), object);
	}

	public boolean feedContains(long objectId) {
		return feedDb.containsId(objectId);
	}

	public String getPostCount() {
		try {
			// Record 1 of each store holds the index, so it is subtracted: a store with 8 records
			// reports 7. If the store is not open, the exception message is returned in place of a
			// count.
			return new Integer(postDb.store.getNumRecords() - 1).toString();
		} catch (RecordStoreNotOpenException e) {
			return e.getMessage();
		}
	}

	public String getFeedCount() {
		try {
			return new Integer(feedDb.store.getNumRecords() - 1).toString();
		} catch (RecordStoreNotOpenException e) {
			return e.getMessage();
		}
	}

	public String getProfileCount() {
		try {
			return new Integer(profileDb.store.getNumRecords() - 1).toString();
		} catch (RecordStoreNotOpenException e) {
			return e.getMessage();
		}
	}

	/**
	 * Cached objects are not cleared here. A RecordStoreException stops the sequence at the
	 * failing step and is shown.
	 */
	public void reset() {
		try {
			// Each store is closed before it is deleted, since RMS refuses to delete an open
			// record store; the new RecordDatabase instances then recreate empty stores with fresh
			// index records.
			profileDb.store.closeRecordStore();
			feedDb.store.closeRecordStore();
			postDb.store.closeRecordStore();
			RecordStore.deleteRecordStore("profile");
			RecordStore.deleteRecordStore("feed");
			RecordStore.deleteRecordStore("post");
			profileDb = new RecordDatabase("profile");
			feedDb = new RecordDatabase("feed");
			postDb = new RecordDatabase("post");
		} catch (RecordStoreException e) {
			SocioCell.instance.showError("reset database", e);
		}
	}

	public boolean postContains(long objectId) {
		return postDb.containsId(objectId);
	}

	/**
	 * These static accessors expose the private fields to other classes in the package; setBusy
	 * returns the value it stored.
	 */
	static boolean isBusy(DataCache dataCache) {
		return dataCache.busy;
	}

	static boolean setBusy(DataCache dataCache, boolean busy) {
		dataCache.busy = busy;
		return busy;
	}

	static ObjectMap getCacheOf(DataCache dataCache) {
		return dataCache.cache;
	}

	static RecordDatabase getProfileDbOf(DataCache dataCache) {
		return dataCache.profileDb;
	}

	static RecordDatabase getFeedDbOf(DataCache dataCache) {
		return dataCache.feedDb;
	}

	static RecordDatabase getPostDbOf(DataCache dataCache) {
		return dataCache.postDb;
	}
}
