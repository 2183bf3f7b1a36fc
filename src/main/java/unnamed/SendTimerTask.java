package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

public class SendTimerTask extends TimerTask {
    final PendingRequest task;
    
    public SendTimerTask(PendingRequest scheduledtask) {
	task = scheduledtask;
    }
    
    public void run() {
	// Finishes the pendingRequests entry for the task's id, then drops the task from the worker.
	SocioCell.pendingRequests.remove(task.id);
	if (SocioCell.worker != null) {
	    SocioCell.worker.removeRequest(task);
	}
    }
}
