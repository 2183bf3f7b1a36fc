package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Ad request (opcode 6 request_ad); the server answers with opcode 7 (the id and a StoredRecord).
 */
public class AdRequest extends PendingRequest {

	public AdRequest() {
		super(SocioCell.random.nextLong());
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(6);
		out.writeLong(id);
	}

	public void onFired(Worker source, Object result) {
		timerTask.cancel();
	}
}
