package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

class IdWriter implements Packet
{
    final LookupRequest account;

    IdWriter(final LookupRequest account) {
        this.account = account;
    }

    @Override 
    public void write(final DataOutputStream dataOutputStream) throws IOException {
        // Writes the int 16, then the account's stamp as a long.
        dataOutputStream.writeInt(16);
        dataOutputStream.writeLong(LookupRequest.getId(this.account));
    }
}
