package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The app's settings, kept in the record store "settings". Record 1 holds the options, record 2
 * the stored Account, record 3 the three location estimates; records 4 and 5 are object slots
 * (4 the EventBatch, 5 the per-journal stamp table). The options are loaded at construction and
 * written back by saveOptions; slots are written at once by putObject.
 */
public class OptionsManager {
	public static final int ESTIMATE_GPS = 0;
	public static final int ESTIMATE_IP = 1;
	public static final int ESTIMATE_BLUETOOTH = 2;

	private static final String STORE = "settings";
	/** Ids left when a new id range is asked for. */
	private static final long LOW_IDS = 50;

	private RecordStore store;
	private boolean dirty;

	private boolean lowercaseInput;
	private boolean showPhoto;
	private boolean bluetoothServer;
	private boolean autoStart;
	private boolean autoImport;
	private boolean deleteAfterImport;
	private boolean autoSave;
	private boolean autoConnect;
	private boolean bluetoothUploadOnly;
	private boolean feedRefreshNeeded;
	private int profileLimit;
	private int feedLimit;
	private int postLimit;
	private int encodingIndex;
	private int resolutionIndex;
	private int geoInterval;
	private int feedIndex;
	private long importFeedId;
	private long lastFeedUpdate;
	private long nextId;
	private long idEnd;
	private String storagePath;
	private String importPath;
	private Account account;
	private LocationEstimate[] estimates;

	public OptionsManager() {
		setDefaults();
		try {
			store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				// records 1 to 5 in order, so record ids equal the slot numbers
				for (int i = 1; i <= 5; i++)
					store.addRecord(new byte[0], 0, 0);
				saveOptions();
			} else {
				load();
			}
		} catch (Exception e) {
			SocioCell.instance.showError("open settings", e);
		}
	}

	private void setDefaults() {
		lowercaseInput = false;
		showPhoto = true;
		bluetoothServer = false;
		autoStart = false;
		autoImport = false;
		deleteAfterImport = false;
		autoSave = true;
		autoConnect = true;
		bluetoothUploadOnly = false;
		feedRefreshNeeded = false;
		profileLimit = 200;
		feedLimit = 100;
		postLimit = 200;
		encodingIndex = 0;
		resolutionIndex = -1;
		geoInterval = 60;
		feedIndex = 0;
		importFeedId = 0;
		lastFeedUpdate = 0;
		nextId = 0;
		idEnd = 0;
		storagePath = "file:///";
		importPath = "file:///";
		account = null;
		estimates = new LocationEstimate[3];
	}

	private DataInputStream readSlot(int slot) throws Exception {
		byte[] data = store.getRecord(slot);
		if (data == null || data.length == 0)
			return null;
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	private void writeSlot(int slot, ByteArrayOutputStream bytes) throws Exception {
		byte[] data = bytes.toByteArray();
		store.setRecord(slot, data, 0, data.length);
	}

	private void load() throws Exception {
		DataInputStream in = readSlot(1);
		if (in != null) {
			lowercaseInput = in.readBoolean();
			showPhoto = in.readBoolean();
			bluetoothServer = in.readBoolean();
			autoStart = in.readBoolean();
			autoImport = in.readBoolean();
			deleteAfterImport = in.readBoolean();
			autoSave = in.readBoolean();
			autoConnect = in.readBoolean();
			bluetoothUploadOnly = in.readBoolean();
			feedRefreshNeeded = in.readBoolean();
			profileLimit = in.readInt();
			feedLimit = in.readInt();
			postLimit = in.readInt();
			encodingIndex = in.readInt();
			resolutionIndex = in.readInt();
			geoInterval = in.readInt();
			feedIndex = in.readInt();
			importFeedId = in.readLong();
			lastFeedUpdate = in.readLong();
			nextId = in.readLong();
			idEnd = in.readLong();
			storagePath = in.readUTF();
			importPath = in.readUTF();
		}
		in = readSlot(2);
		account = in == null ? null : new Account(in);
		in = readSlot(3);
		if (in != null) {
			for (int i = 0; i < 3; i++) {
				byte type = in.readByte();
				estimates[i] = type < 0 ? null : new LocationEstimate(type, in);
			}
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the options, the account and the current estimates of SocioCell.locationState.
	 */
	public void saveOptions() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(lowercaseInput);
			out.writeBoolean(showPhoto);
			out.writeBoolean(bluetoothServer);
			out.writeBoolean(autoStart);
			out.writeBoolean(autoImport);
			out.writeBoolean(deleteAfterImport);
			out.writeBoolean(autoSave);
			out.writeBoolean(autoConnect);
			out.writeBoolean(bluetoothUploadOnly);
			out.writeBoolean(feedRefreshNeeded);
			out.writeInt(profileLimit);
			out.writeInt(feedLimit);
			out.writeInt(postLimit);
			out.writeInt(encodingIndex);
			out.writeInt(resolutionIndex);
			out.writeInt(geoInterval);
			out.writeInt(feedIndex);
			out.writeLong(importFeedId);
			out.writeLong(lastFeedUpdate);
			out.writeLong(nextId);
			out.writeLong(idEnd);
			out.writeUTF(storagePath);
			out.writeUTF(importPath);
			writeSlot(1, bytes);

			bytes = new ByteArrayOutputStream();
			if (account != null)
				account.write(new DataOutputStream(bytes));
			writeSlot(2, bytes);

			LocationState state = SocioCell.locationState;
			if (state != null) {
				estimates[ESTIMATE_GPS] = state.gps;
				estimates[ESTIMATE_IP] = state.ip;
				estimates[ESTIMATE_BLUETOOTH] = state.bluetooth;
			}
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			for (int i = 0; i < 3; i++) {
				if (estimates[i] == null) {
					out.writeByte(-1);
				} else {
					out.writeByte(estimates[i].type);
					estimates[i].writeBody(out);
				}
			}
			writeSlot(3, bytes);
			dirty = false;
		} catch (Exception e) {
			SocioCell.instance.showError("save settings", e);
		}
	}

	/**
	 * Forgets every setting, the account included, and empties the object slots; the defaults
	 * are written by the next saveOptions.
	 */
	public void clear() {
		setDefaults();
		try {
			for (int i = 2; i <= 5; i++)
				store.setRecord(i, new byte[0], 0, 0);
		} catch (Exception e) {
			SocioCell.instance.showError("clear settings", e);
		}
		dirty = true;
	}

	/**
	 * Slot 4 holds an EventBatch, slot 5 a Hashtable of Long journal id to Long stamp.
	 */
	public Object getObject(int slot) {
		try {
			DataInputStream in = readSlot(slot);
			if (in == null)
				return null;
			if (slot == 4)
				return new EventBatch(in);
			Hashtable table = new Hashtable();
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				table.put(new Long(in.readLong()), new Long(in.readLong()));
			return table;
		} catch (Exception e) {
			return null;
		}
	}

	public void putObject(Object object, int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (object instanceof EventBatch) {
				((EventBatch) object).writeBody(out);
			} else if (object instanceof Hashtable) {
				Hashtable table = (Hashtable) object;
				out.writeInt(table.size());
				for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
					Long key = (Long) keys.nextElement();
					out.writeLong(key.longValue());
					out.writeLong(((Long) table.get(key)).longValue());
				}
			}
			writeSlot(slot, bytes);
		} catch (Exception e) {
			SocioCell.instance.showError("save settings", e);
		}
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
		dirty = true;
	}

	public void removeAccount(Account account) {
		if (this.account == account)
			this.account = null;
		dirty = true;
	}

	public LocationEstimate getEstimate(int type) {
		return estimates[type];
	}

	/**
	 * Stores the id range of reply 9: ids from first up to, not including, end.
	 */
	public void setIdRange(long first, long end) {
		nextId = first;
		idEnd = end;
		dirty = true;
	}

	public synchronized long nextId() {
		dirty = true;
		return nextId++;
	}

	public synchronized long remainingIds() {
		return idEnd > nextId ? idEnd - nextId : 0;
	}

	public boolean isLowOnIds() {
		return remainingIds() < LOW_IDS;
	}

	public boolean isFeedRefreshNeeded() {
		return feedRefreshNeeded;
	}

	/**
	 * Clearing the flag means the own changes were just sent, so it also stamps the update time.
	 */
	public void setFeedRefreshNeeded(boolean needed) {
		feedRefreshNeeded = needed;
		if (!needed)
			lastFeedUpdate = System.currentTimeMillis();
		dirty = true;
	}

	public long getLastFeedUpdate() {
		return lastFeedUpdate;
	}

	public int getVisibleLimit() {
		return 10;
	}

	public int getVersion() {
		return 1;
	}

	/** Reply timeout of a request sent by the server worker, in ms. */
	public long getSendDelay() {
		return 60000;
	}

	/** Time a request waits for a Bluetooth peer before it goes to the worker, in ms. */
	public long getRetryDelay() {
		return 20000;
	}

	/** Reply timeout after the fall-back to the worker, in ms. */
	public long getResendDelay() {
		return 60000;
	}

	/** Timeout of a request relayed for a peer, in ms; the relays wait half of it. */
	public long getRelayTimeout() {
		return 60000;
	}

	public boolean isLowercaseInput() {
		return lowercaseInput;
	}

	public void setLowercaseInput(boolean b) {
		lowercaseInput = b;
		dirty = true;
	}

	public boolean isShowPhoto() {
		return showPhoto;
	}

	public void setShowPhoto(boolean b) {
		showPhoto = b;
		dirty = true;
	}

	public boolean isBluetoothServer() {
		return bluetoothServer;
	}

	public void setBluetoothServer(boolean b) {
		bluetoothServer = b;
		dirty = true;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean b) {
		autoStart = b;
		dirty = true;
	}

	public boolean isAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean b) {
		autoImport = b;
		dirty = true;
	}

	public boolean isDeleteAfterImport() {
		return deleteAfterImport;
	}

	public void setDeleteAfterImport(boolean b) {
		deleteAfterImport = b;
		dirty = true;
	}

	public boolean isAutoSave() {
		return autoSave;
	}

	public void setAutoSave(boolean b) {
		autoSave = b;
		dirty = true;
	}

	public boolean isAutoConnect() {
		return autoConnect;
	}

	public void setAutoConnect(boolean b) {
		autoConnect = b;
		dirty = true;
	}

	public boolean isBluetoothUploadOnly() {
		return bluetoothUploadOnly;
	}

	public void setBluetoothUploadOnly(boolean b) {
		bluetoothUploadOnly = b;
		dirty = true;
	}

	public int getProfileLimit() {
		return profileLimit;
	}

	public void setProfileLimit(int limit) {
		profileLimit = limit;
		dirty = true;
	}

	public int getFeedLimit() {
		return feedLimit;
	}

	public void setFeedLimit(int limit) {
		feedLimit = limit;
		dirty = true;
	}

	public int getPostLimit() {
		return postLimit;
	}

	public void setPostLimit(int limit) {
		postLimit = limit;
		dirty = true;
	}

	public int getEncodingIndex() {
		return encodingIndex;
	}

	public void setEncodingIndex(int index) {
		encodingIndex = index;
		dirty = true;
	}

	/** -1 is the camera's default resolution. */
	public int getResolutionIndex() {
		return resolutionIndex;
	}

	public void setResolutionIndex(int index) {
		resolutionIndex = index;
		dirty = true;
	}

	/** Seconds between GPS fixes, 0 = off. */
	public int getGeoInterval() {
		return geoInterval;
	}

	public void setGeoInterval(int seconds) {
		geoInterval = seconds;
		dirty = true;
	}

	public int getFeedIndex() {
		return feedIndex;
	}

	public void setFeedIndex(int index) {
		feedIndex = index;
		dirty = true;
	}

	public long getImportFeedId() {
		return importFeedId;
	}

	public void setImportFeedId(long id) {
		importFeedId = id;
		dirty = true;
	}

	/** Folder the automatic import reads (chosen on the settings screen). */
	public String getStoragePath() {
		return storagePath;
	}

	public void setStoragePath(String path) {
		storagePath = path;
		dirty = true;
	}

	/** Folder last browsed by the import screen. */
	public String getImportPath() {
		return importPath;
	}

	public void setImportPath(String path) {
		importPath = path;
		dirty = true;
	}
}
