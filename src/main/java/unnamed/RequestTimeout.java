package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

public class RequestTimeout extends TimerTask {
    final PendingRequest request;
    
    public RequestTimeout(PendingRequest request) {
	this.request = request;
    }
    
    public void run() {
	// Finishes the pendingRequests entry for the request's id, then drops the request from the worker.
	SocioCell.pendingRequests.remove(request.id);
	if (SocioCell.worker != null) {
	    SocioCell.worker.removeRequest(request);
	}
    }
}
