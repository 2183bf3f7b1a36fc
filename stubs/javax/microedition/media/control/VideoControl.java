/*
 * Stand-in for the phone's camera (the snapshot part of MMAPI, JSR-135), which MicroEmulator
 * does not have: its media Manager only plays sounds. Only what the app calls. capture returns,
 * as the snapshot, the bytes of the picture file named by the system property "camera.image"
 * (e.g. -Dcamera.image=/path/photo.png); the snapshot spec (encoding, size) is not applied.
 */
package javax.microedition.media.control;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.media.MediaException;

public class VideoControl {
    public byte[] capture(String spec) throws MediaException {
        String file = System.getProperty("camera.image");
        if (file == null)
            throw new MediaException("no camera: the property camera.image names no picture file");
        try {
            return Files.readAllBytes(Paths.get(file));
        } catch (java.io.IOException e) {
            throw new MediaException("camera: " + e.getMessage());
        }
    }
}
