package unnamed;

import lanrafen.app.SocioCell;

class PhotoCaptureTask implements Runnable {
    final PostScreen owner;
    
    PhotoCaptureTask(PostScreen postscreen) {
	owner = postscreen;
    }
    
    /**
     * Captured bytes are stored under a new ref. If a pending list exists the ref is queued there.
     * Otherwise it becomes the profile picture and the screen moves on. Any failure is shown as an
     * error.
     */
    public void run() {
	try {
	    byte[] bs = PostScreen.getCamera(owner).capture(owner.photoKey);
	    Entry ref = new Entry(1, PostScreen.getPostId(owner));
	    ImageData imagedata = new ImageData();
	    imagedata.messageId = ref.getId();
	    imagedata.payload = bs;
	    SocioCell.dataStore.cachePost(imagedata);
	    if (PostScreen.getPending(owner) != null)
		PostScreen.getPending(owner).addElement(ref);
	    else {
		SocioCell.profileStore.getOwnProfile().setPicture(ref);
		owner.onPhotoSaved(PostScreen.getNext(owner));
	    }
	} catch (Exception exception) {
	    SocioCell.instance.showError("take photo", exception);
	}
    }
}
