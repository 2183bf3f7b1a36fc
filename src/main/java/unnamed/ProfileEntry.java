/*
 * Holds one friend entry of a FriendGroup: a display label and a profile id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProfileEntry {
    private FriendGroup parent;
    private String label;
    private long profileId;

    public ProfileEntry(FriendGroup parent, String label, long profileId) {
        this.parent = parent;
        this.label = label;
        this.profileId = profileId;
    }

    public ProfileEntry(FriendGroup parent, DataInputStream dataStream)
            throws IOException {
        this.parent = parent;
        label = dataStream.readUTF();
        profileId = dataStream.readLong();
    }

    /**
     * Writes the label as UTF and then the id as a long, the order the stream constructor reads
     * back; changing either side breaks records already saved.
     */
    public void save(DataOutputStream dataStream) throws IOException {
        dataStream.writeUTF(label);
        dataStream.writeLong(profileId);
    }

    public String getLabel() {
        return label;
    }

    public long getProfileId() {
        return profileId;
    }
}
