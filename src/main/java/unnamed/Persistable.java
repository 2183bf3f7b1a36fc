package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that stores its own fields in a data stream; readFrom reads them in the order writeTo
 * writes them.
 */
public interface Persistable {
    void readFrom(DataInputStream in) throws IOException;

    void writeTo(DataOutputStream out) throws IOException;
}
