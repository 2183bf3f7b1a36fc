package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Background housekeeping. Each run does at most one unit of work and skips entirely while the
 * owner is busy.
 */
class MemoryTrimTask extends TimerTask {
   final DataCache owner;

   MemoryTrimTask(DataCache owner) {
      this.owner = owner;
   }

   public void run() {
      // Lowest thread priority, so the UI thread is not starved.
      Thread.currentThread().setPriority(1);
      if (!DataCache.isBusy(this.owner)) {
         DataCache.setBusy(this.owner, true);
         if (DataCache.getCache(this.owner).hasPending()) {
            // nothing queued: flush or trim one store per run
            if (DataCache.getProfileDb(this.owner).isEmpty()) {
               DataCache.getProfileDb(this.owner).flush();
            } else if (SocioCell.profileStore.hasPendingSave()) {
               SocioCell.profileStore.savePending();
            } else if (DataCache.getFeedDb(this.owner).isEmpty()) {
               DataCache.getFeedDb(this.owner).flush();
            } else if (DataCache.getPostDb(this.owner).isEmpty()) {
               DataCache.getPostDb(this.owner).flush();
            } else if (SocioCell.settings.shouldTrim()) {
               SocioCell.settings.trim();
            } else if (SocioCell.adSlots.isReady()) {
               SocioCell.adSlots.show();
            } else if (DataCache.getProfileDb(this.owner).getProfileStore() > SocioCell.settings.getProfileLimit()) {
               // Trims to 3/4 of the limit, e.g. a limit of 200 leaves 150, so the next few runs
               // do not trim again.
               DataCache.getProfileDb(this.owner).trimTo(SocioCell.settings.getProfileLimit() * 3 / 4);
            } else if (DataCache.getFeedDb(this.owner).getProfileStore() > SocioCell.settings.getFeedLimit()) {
               DataCache.getFeedDb(this.owner).trimTo(SocioCell.settings.getFeedLimit() * 3 / 4);
            } else if (DataCache.getPostDb(this.owner).getProfileStore() > SocioCell.settings.getPostLimit()) {
               DataCache.getPostDb(this.owner).trimTo(SocioCell.settings.getPostLimit() * 3 / 4);
            }
         } else {
            // Only the first queued item is handled per run. Anything that is not a Profile2 or
            // Journal is cast to ImageData.
            Object queued = DataCache.getCache(this.owner).getProfileStore()[0];
            if (queued instanceof Profile2) {
               this.owner.saveProfile((Profile2)queued);
            } else if (queued instanceof Journal) {
               this.owner.saveLog((Journal)queued);
            } else {
               this.owner.saveThing((ImageData)queued);
            }
         }

         System.gc();
         DataCache.setBusy(this.owner, false);
         // Wakes threads waiting on this task for the run to finish.
         synchronized(this) {
            this.notifyAll();
         }
      }

   }
}
