package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class JournalLookup extends PendingRequest {

  private ResultListener owner;
  private Journal data;

  public JournalLookup(ResultListener owner, long stamp, long destinationId) {
    super(stamp, destinationId);
    this.owner = owner;
  }
  
  public JournalLookup(ResultListener owner, long stamp) {
    super(stamp);
    this.owner = owner;
  }

  public void reschedule() {
    // Asks the peer only when there is a destinationId and it differs from the current profile's
    // id. The timeout fires after half the sync interval.
    if (destinationId > 0 && owner instanceof PeerConnection && destinationId != SocioCell.profileStore.getCatalog().getId()) {
      SocioCell.session.put(id, this);
      SocioCell.notifier.sendTo(destinationId, new RelayedJournalRequest(this));
      SocioCell.timer.schedule(timerTask = new RequestTimeout(this), SocioCell.settings.getSyncInterval()/2);
    }

    // A local copy wins: the pending timer is cancelled and the owner is told at once.
    data = SocioCell.dataStore.loadLog(id);
    if (data != null) {
      if (timerTask != null)
        cancel();
      owner.enqueue(this);
    }
  }

  public void write(DataOutputStream out) throws IOException {
    // Tag 19 precedes the body; data must already be loaded.
    out.writeInt(19);
    data.writeBody(out);
  }

  public void onFired(ResultListener source, Object object) {
    // Only the first result is delivered, so a late reply after a local load is ignored.
    if (data == null) {
      data = (Journal)object;
      owner.enqueue(this);
    }
  }

  static long getId(JournalLookup page) {
    return page.id;
  }
}
