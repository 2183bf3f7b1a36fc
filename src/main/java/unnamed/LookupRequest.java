package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Answers a request for a profile (opcode 16): when the profile is stored locally it is sent back
 * to the asker as opcode 17.
 */
public class LookupRequest extends PendingRequest {
	private Worker owner;
	private PersonProfile profile;

	public LookupRequest(Worker owner, long profileId) {
		super(profileId);
		this.owner = owner;
	}

	public void reschedule() {
		profile = SocioCell.dataStore.loadProfile(id);
		if (profile != null) {
			owner.enqueue(this);
		}
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(17);
		profile.writeBody(out);
	}

	public void onFired(Worker source, Object result) {
	}

	static long getId(LookupRequest task) {
		return task.id;
	}
}
