package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class CachedPage extends PendingRequest {

  private Worker owner;
  private Journal data;

  public CachedPage(Worker owner, long stamp, long period) {
    super(stamp, period);
    this.owner = owner;
  }
  
  public CachedPage(Worker owner, long stamp) {
    super(stamp);
    this.owner = owner;
  }

  public void reschedule() {
    // Asks the peer only when there is a period and it differs from the current profile's id. The
    // send timer fires at half the timeout.
    if (period > 0 && owner instanceof PeerConnection && period != SocioCell.profileStore.getOwnProfile().getId()) {
      SocioCell.session.put(id, this);
      SocioCell.notifier.sendTo(period, new LoadListener(this));
      SocioCell.timer.schedule(timerTask = new SendTimerTask(this), SocioCell.settings.getRelayTimeout()/2);
    }

    // A local copy wins: the pending timer is cancelled and the owner is told at once.
    data = SocioCell.dataStore.loadJournal(id);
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

  public void onFired(Worker source, Object object) {
    // Only the first result is delivered, so a late reply after a local load is ignored.
    if (data == null) {
      data = (Journal)object;
      owner.enqueue(this);
    }
  }

  static long getId(CachedPage page) {
    return page.id;
  }
}
