package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ProfileEntry {
    private FriendGroup parent;
    private String label;
    private long createdAt;

    public ProfileEntry(FriendGroup parent, String label, long createdAt) {
        this.parent = parent;
        this.label = label;
        this.createdAt = createdAt;
    }

    public ProfileEntry(FriendGroup parent, DataInputStream dataStream)
            throws IOException {
        this.parent = parent;
        label = dataStream.readUTF();
        createdAt = dataStream.readLong();
    }

    public void save(DataOutputStream dataStream) throws IOException {
        dataStream.writeUTF(label);
        dataStream.writeLong(createdAt);
    }

    public String getLabel() {
        return label;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
