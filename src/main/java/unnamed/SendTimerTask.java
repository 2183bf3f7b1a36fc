package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

public class SendTimerTask extends TimerTask {
    final ScheduledTask task;
    
    public SendTimerTask(ScheduledTask scheduledtask) {
	task = scheduledtask;
    }
    
    public void run() {
	// Finishes the session entry for the task's id, then drops the task from the worker.
	SocioCell.session.finish(task.id);
	SocioCell.worker.remove(task);
    }
}
