package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

class IdWriter implements Packet
{
    final LookupRequest request;

    IdWriter(final LookupRequest request) {
        this.request = request;
    }

    @Override 
    public void write(final DataOutputStream dataOutputStream) throws IOException {
        // Writes the int 16, then the request's id as a long.
        dataOutputStream.writeInt(16);
        dataOutputStream.writeLong(LookupRequest.getId(this.request));
    }
}
