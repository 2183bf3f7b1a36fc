package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for an image (opcode 20) relayed to the peer that should hold it.
 */
public class RelayedImageRequest implements Packet {
	private final ImageRequest task;

	public RelayedImageRequest(ImageRequest task) {
		this.task = task;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(20);
		out.writeLong(task.destinationId);
		out.writeLong(ImageRequest.getId(task));
	}
}
