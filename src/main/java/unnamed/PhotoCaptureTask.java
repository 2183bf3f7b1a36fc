package unnamed;

import lanrafen.app.SocioCell;

class PhotoCaptureTask implements Runnable {
    final CameraScreen owner;
    
    PhotoCaptureTask(CameraScreen screen) {
	owner = screen;
    }
    
    /**
     * Captured bytes are stored under a new photo entry. If a pending list exists the entry is
     * queued there. Otherwise it becomes the profile picture and the screen moves on. Any failure
     * is shown as an error.
     */
    public void run() {
	try {
	    byte[] photo = CameraScreen.getCamera(owner).capture(owner.spec);
	    Entry entry = new Entry(1, CameraScreen.getTitle(owner));
	    ImageData data = new ImageData();
	    data.messageId = entry.getId();
	    data.payload = photo;
	    SocioCell.dataStore.cachePost(data);
	    if (CameraScreen.getPending(owner) != null)
		CameraScreen.getPending(owner).addElement(entry);
	    else {
		SocioCell.profileStore.getOwnProfile().setPicture(entry);
		owner.onPhotoSaved(CameraScreen.getNext(owner));
	    }
	} catch (Exception exception) {
	    SocioCell.instance.showError("take photo", exception);
	}
    }
}
