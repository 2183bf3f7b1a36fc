package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

public class RequestTimeout extends TimerTask {
    final PendingRequest task;
    
    public RequestTimeout(PendingRequest scheduledtask) {
	task = scheduledtask;
    }
    
    public void run() {
	// Finishes the session entry for the task's id, then drops the task from the worker.
	SocioCell.session.remove(task.id);
	if (SocioCell.worker != null) {
	    SocioCell.worker.removeRequest(task);
	}
    }
}
