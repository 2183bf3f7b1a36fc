package unnamed;

import lanrafen.app.SocioCell;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Loads the account's own profile and indexes its friends and journals by id. It also keeps a
 * per-journal table of saved stamps in settings slot 5, and dirty tells whether that table still
 * needs saving.
 */
public class ProfileManager {
    private Account account;
    private PersonProfile ownProfile;
    private ObjectMap friendIndex;
    private ObjectMap journalIndex;
    private Hashtable journalStamps;
    private boolean dirty;

    public boolean hasFriend(long id) {
        return friendIndex.containsKey(new Long(id));
    }

    public boolean hasJournal(long id) {
        return journalIndex.containsKey(new Long(id));
    }

    public FriendGroup getFriendGroup(int index) {
        return ownProfile.getFriendGroups().getGroup(index);
    }

    public JournalList getJournalList(int index) {
        return ownProfile.getJournalLists().get(index);
    }

    public void load() {
        // Without the own profile the app clears its settings and exits instead of running with no data.
        ownProfile = SocioCell.dataStore.loadProfile(account.getProfileId());
        if (ownProfile == null) {
            SocioCell.settings.clear();
            SocioCell.instance.destroyApp(true);
            System.exit(-1);
        }

        friendIndex = new ObjectMap();
        journalIndex = new ObjectMap();
        journalStamps = (Hashtable)SocioCell.settings.getObject(5);
        // A fresh table is marked dirty so the first save writes it.
        if (journalStamps == null) {
            journalStamps = new Hashtable();
            dirty = true;
        }

        int index;
        FriendGroup friendGroup;
        int entry;
        for(index = 0; index < ownProfile.getFriendGroups().getGroupCount(); ++index) {
            friendGroup = getFriendGroup(index);

            for(entry = 0; entry < friendGroup.getEntryCount(); ++entry) {
                friendIndex.put(new Long(friendGroup.getEntry(entry).getProfileId()), friendGroup.getEntry(entry));
            }
        }

        for(index = 0; index < ownProfile.getJournalLists().size(); ++index) {
            JournalList journalList = getJournalList(index);

            for(entry = 0; entry < journalList.getItemCount(); ++entry) {
                journalIndex.put(new Long(journalList.getItem(entry).getId()), journalList.getItem(entry));
                // Only journals of the first list start an entry load, and only when a worker link
                // exists and the feed store lacks the id.
                if (index == 0 && SocioCell.worker != null && !SocioCell.dataStore.feedContains(journalList.getItem(entry).getId())) {
                    (new JournalRequest(journalList.getItem(entry).getId())).reschedule();
                }
            }
        }

        // drop saved stamps of journals that no longer exist
        Enumeration keys = journalStamps.keys();

        while(keys.hasMoreElements()) {
            Long key = (Long)keys.nextElement();
            if (!journalIndex.containsKey(key)) {
                journalStamps.remove(key);
            }
        }

    }

    public void putStamp(Journal journal) {
        // Marks the table dirty; it is written only by save().
        journalStamps.put(new Long(journal.getId()), new Long(journal.getTimestamp()));
        dirty = true;
    }

    public void save() {
        SocioCell.settings.putObject(journalStamps, 5);
        dirty = false;
    }

    public long getStamp(long id) {
        Long value = (Long)journalStamps.get(new Long(id));
        // Ids with no saved stamp read as 0.
        return value == null ? 0L : value;
    }

    public void setAccount(Account account) {
        this.account = account;
        SocioCell.settings.setAccount(account);
        load();
    }

    public void deleteAccount(Account account) {
        SocioCell.settings.removeAccount(account);
        SocioCell.profileStore.remove(account);
    }

    /**
     * Forgets the account when it is the current one.
     */
    public void remove(Account account) {
        if (this.account == account) {
            this.account = null;
            ownProfile = null;
        }
    }

    public PersonProfile getOwnProfile() {
        return ownProfile;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isKnown(long id) {
        // An id is known when it is the own profile's id, a journal or a friend.
        return ownProfile.getId() == id || hasJournal(id) || hasFriend(id);
    }
}
