package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class JournalLookup extends PendingRequest {

  private Worker owner;
  private Journal journal;

  public JournalLookup(Worker owner, long journalId, long destinationId) {
    super(journalId, destinationId);
    this.owner = owner;
  }
  
  public JournalLookup(Worker owner, long journalId) {
    super(journalId);
    this.owner = owner;
  }

  public void reschedule() {
    // Asks the peer only when there is a destinationId and it differs from the current profile's
    // id. The timeout fires after half the relay timeout.
    if (destinationId > 0 && owner instanceof PeerConnection && destinationId != SocioCell.profileStore.getOwnProfile().getId()) {
      SocioCell.pendingRequests.put(id, this);
      SocioCell.bluetooth.sendTo(destinationId, new RelayedJournalRequest(this));
      SocioCell.timer.schedule(timerTask = new RequestTimeout(this), SocioCell.settings.getRelayTimeout()/2);
    }

    // A local copy wins: the pending timer is cancelled and the owner is told at once.
    journal = SocioCell.dataStore.loadJournal(id);
    if (journal != null) {
      if (timerTask != null)
        cancel();
      owner.enqueue(this);
    }
  }

  public void write(DataOutputStream out) throws IOException {
    // Tag 19 precedes the body; journal must already be loaded.
    out.writeInt(19);
    journal.writeBody(out);
  }

  public void onFired(Worker source, Object object) {
    // Only the first result is delivered, so a late reply after a local load is ignored.
    if (journal == null) {
      journal = (Journal)object;
      owner.enqueue(this);
    }
  }

  static long getId(JournalLookup lookup) {
    return lookup.id;
  }
}
