package unnamed;

import lanrafen.app.SocioCell;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the current profile's catalog and indexes its items and groups by id. It also keeps a
 * per-group table of saved stamps in settings slot 5, and dirty tells whether that table still
 * needs saving.
 */
public class ProfileManager {
    private Account profile;
    private Profile2 catalog;
    private ObjectMap itemIndex;
    private ObjectMap groupIndex;
    private Hashtable savedValues;
    private boolean dirty;

    public boolean hasItem(long id) {
        return itemIndex.containsKey(new Long(id));
    }

    public boolean hasGroup(long id) {
        return groupIndex.containsKey(new Long(id));
    }

    public Feed getItem(int index) {
        return catalog.getPhotos().getFeed(index);
    }

    public ItemList2 getGroup(int index) {
        return catalog.getDetails().get(index);
    }

    public void load() {
        // Without a catalog the app clears its settings and exits instead of running with no data.
        catalog = SocioCell.dataStore.loadProfile(profile.getExpiry());
        if (catalog == null) {
            SocioCell.settings.clear();
            SocioCell.instance.destroyApp(true);
            System.exit(-1);
        }

        itemIndex = new ObjectMap();
        groupIndex = new ObjectMap();
        savedValues = (Hashtable)SocioCell.settings.getObject(5);
        // A fresh table is marked dirty so the first save writes it.
        if (savedValues == null) {
            savedValues = new Hashtable();
            dirty = true;
        }

        int index;
        Feed feed;
        int entry;
        for(index = 0; index < catalog.getPhotos().getFeedCount(); ++index) {
            feed = getItem(index);

            for(entry = 0; entry < feed.getEntryCount(); ++entry) {
                itemIndex.put(new Long(feed.getEntry(entry).getCreatedAt()), feed.getEntry(entry));
            }
        }

        for(index = 0; index < catalog.getDetails().size(); ++index) {
            ItemList2 group = getGroup(index);

            for(entry = 0; entry < group.getItemCount(); ++entry) {
                groupIndex.put(new Long(group.getItem(entry).getId()), group.getItem(entry));
                // Only groups of the first list start an entry load, and only when a worker link
                // exists and the feed lacks the id.
                if (index == 0 && SocioCell.worker != null && !SocioCell.dataStore.feedContains(group.getItem(entry).getId())) {
                    (new JournalRequest(group.getItem(entry).getId())).reschedule();
                }
            }
        }

        // drop saved values of groups that no longer exist
        Enumeration keys = savedValues.keys();

        while(keys.hasMoreElements()) {
            Long key = (Long)keys.nextElement();
            if (!groupIndex.containsKey(key)) {
                savedValues.remove(key);
            }
        }

    }

    public void putValue(Journal journal) {
        // Marks the table dirty; it is written only by save().
        savedValues.put(new Long(journal.getId()), new Long(journal.getTimestamp()));
        dirty = true;
    }

    public void save() {
        SocioCell.settings.putObject(savedValues, 5);
        dirty = false;
    }

    public long getValue(long id) {
        Long value = (Long)savedValues.get(new Long(id));
        // Ids with no saved stamp read as 0.
        return value == null ? 0L : value;
    }

    public void setProfile(Account account) {
        profile = account;
        SocioCell.settings.setCurrentItem(account);
        load();
    }

    public void deleteProfile(Account account) {
        SocioCell.settings.removeAccount(account);
        SocioCell.profileStore.remove(account);
    }

    /**
     * Forgets the account when it is the current one.
     */
    public void remove(Account account) {
        if (profile == account) {
            profile = null;
            catalog = null;
        }
    }

    public Profile2 getCatalog() {
        return catalog;
    }

    public Account getAccount() {
        return profile;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isKnown(long id) {
        // An id is known when it is the catalog's own id, a group or an item.
        return catalog.getId() == id || hasGroup(id) || hasItem(id);
    }
}
