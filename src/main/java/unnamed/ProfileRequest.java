package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a profile (opcode 16). The answer (opcode 17) is stored, and the item that asked for it
 * becomes an "enter" item while its screen is open.
 */
public class ProfileRequest extends PendingRequest {
	private BaseScreen screen;
	private IconLabel item;

	public ProfileRequest(long profileId) {
		super(profileId);
	}

	public ProfileRequest(BaseScreen screen, long profileId, IconLabel item) {
		this(screen, profileId, item, 0);
	}

	public ProfileRequest(BaseScreen screen, long profileId, IconLabel item, long destinationId) {
		super(profileId, destinationId);
		this.screen = screen;
		this.item = item;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(16);
		out.writeLong(id);
	}

	public void onFired(Worker source, Object result) {
		if (timerTask != null) {
			timerTask.cancel();
		}
		SocioCell.dataStore.save((PersonProfile) result);
		if (item != null && !screen.finished) {
			item.setImage(ItemFactory.available);
			item.setDefaultCommand(SocioCell.enterCommand);
		}
	}
}
