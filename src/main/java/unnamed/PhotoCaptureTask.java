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
	    MessageRef ref = new MessageRef(1, PostScreen.getPostId(owner));
	    ImageData imagedata = new ImageData();
	    imagedata.messageId = ref.getMessageId();
	    imagedata.payload = bs;
	    SocioCell.dataStore.store(imagedata);
	    if (PostScreen.getPending(owner) != null)
		PostScreen.getPending(owner).add(ref);
	    else {
		SocioCell.profileStore.getCurrentProfile().setPicture(ref);
		owner.onPhotoSaved(PostScreen.getNext(owner));
	    }
	} catch (Exception exception) {
	    SocioCell.instance.showError("take photo", exception);
	}
    }
}
