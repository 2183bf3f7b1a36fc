package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a journal (opcode 18). The answer (opcode 19) is stored, and the item that asked for it
 * becomes an "enter" item while its screen is open.
 */
public class JournalRequest extends PendingRequest {
	private BaseScreen screen;
	private IconLabel item;

	public JournalRequest(long journalId) {
		super(journalId);
	}

	public JournalRequest(BaseScreen screen, long journalId, IconLabel item, long destinationId) {
		super(journalId, destinationId);
		this.screen = screen;
		this.item = item;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(18);
		out.writeLong(destinationId);
		out.writeLong(id);
	}

	public void onFired(Worker source, Object result) {
		if (timerTask != null) {
			timerTask.cancel();
		}
		SocioCell.dataStore.save((Journal) result);
		if (item != null && !screen.finished) {
			item.setImage(ItemFactory.available);
			item.setDefaultCommand(SocioCell.enterCommand);
		}
	}
}
