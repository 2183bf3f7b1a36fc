package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The idle packet, opcode 0 ("null"): a poll to the server, "nothing to say" to a peer.
 */
public class EmptyPayload implements Packet {
	public static final EmptyPayload INSTANCE = new EmptyPayload();

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(0);
	}
}
