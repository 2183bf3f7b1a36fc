package unnamed;

import lanrafen.app.SocioCell;

class PhotoCaptureTask implements Runnable {
    final CameraScreen owner;
    
    PhotoCaptureTask(CameraScreen postscreen) {
	owner = postscreen;
    }
    
    /**
     * Captured bytes are stored under a new ref. If a pending list exists the ref is queued there.
     * Otherwise it becomes the profile picture and the screen moves on. Any failure is shown as an
     * error.
     */
    public void run() {
	try {
	    byte[] bs = CameraScreen.getCamera(owner).capture(owner.spec);
	    Entry ref = new Entry(1, CameraScreen.getTitle(owner));
	    ImageData imagedata = new ImageData();
	    imagedata.messageId = ref.getId();
	    imagedata.payload = bs;
	    SocioCell.dataStore.cacheThing(imagedata);
	    if (CameraScreen.getPending(owner) != null)
		CameraScreen.getPending(owner).addElement(ref);
	    else {
		SocioCell.profileStore.getCatalog().setPicture(ref);
		owner.onPhotoSaved(CameraScreen.getNext(owner));
	    }
	} catch (Exception exception) {
	    SocioCell.instance.showError("take photo", exception);
	}
    }
}
