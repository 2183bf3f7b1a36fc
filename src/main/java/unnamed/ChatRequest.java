package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ChatRequest extends PendingRequest {

	private String fromName, toName;
	private Profile contact;

	public ChatRequest(Profile contact) {
		// The request id is a fresh random long.
		super(lanrafen.app.SocioCell.random.nextLong());
		this.contact = contact;
		this.fromName = contact.nameField.getText();
		this.toName = contact.passwordField.getText();
	}

	public void write(DataOutputStream out) throws IOException {
		// Wire order is int tag, request id, fromName, toName. The reader must follow this order.
		out.writeInt(14);
		out.writeLong(id);
		out.writeUTF(fromName);
		out.writeUTF(toName);
	}

	public void reschedule() {
		super.reschedule();
		contact.status.setText("please wait...");
	}

	public void onFired(Worker connection, Object data) {
		// A String result is a message shown to the user. Any other result is expected as
		// {Account, PersonProfile}.
		timerTask.cancel();
		if (data instanceof String)
			contact.status.setText((String) data);
		else {
			Object[] results = (Object[]) data;
			Account account = (Account) results[0];
			PersonProfile post = (PersonProfile) results[1];
			lanrafen.app.SocioCell.dataStore.save((Record) post);
			System.out.println(account.getProfileId());
			System.out.println(post.getId());
			System.out.println(lanrafen.app.SocioCell.dataStore.loadProfile(account.getProfileId()));
			// Drops the id range of the previous account; a new one is asked for.
			lanrafen.app.SocioCell.settings.setIdRange(0L, 0L);
			lanrafen.app.SocioCell.profileStore.setAccount(account);
			lanrafen.app.SocioCell.instance.loadMain();
			lanrafen.app.SocioCell.worker.enqueue(new SessionPacket(true));
		}
	}

	public boolean equals(Object obj) {
		// Requests match by fromName alone, so an equal request already queued is found.
		return (obj instanceof ChatRequest)
		 && ((ChatRequest) obj).fromName.equals(fromName);
	}
}
