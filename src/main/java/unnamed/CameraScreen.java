package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.control.VideoControl;

/**
 * The camera. Each "take photo" stores a snapshot as a photo entry: for a post, added to the
 * post's photo list (the screen stays for more photos); else it becomes the profile picture and
 * the next screen is shown.
 */
public class CameraScreen extends BaseScreen implements CommandListener {
    /** The snapshot spec, from the encoding and resolution of the settings. */
    String spec;
    private VideoControl camera;
    private BaseScreen next;
    private Vector pending;
    private String title;
    private ItemForm form;

    public CameraScreen(BaseScreen next) {
        this(next, null, "picture");
    }

    /** For a post: photos go to the pending list, titled with the post title. */
    public CameraScreen(BaseScreen next, Vector pending, String title) {
        this.next = next;
        this.pending = pending;
        this.title = title;
    }

    public void close() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        camera = null;
    }

    public void init() {
        spec = snapshotSpec();
        camera = new VideoControl();
        form = new ItemForm("camera", Resources.FORM_STYLE);
        form.addTextItem(pending == null ? "take a photo for your profile."
                         : pending.size() + " photo(s) in this post.", Styles.infoStyle);
        form.addCommand(SocioCell.takePhotoCommand);
        form.addCommand(SocioCell.backCommand);
        form.setCommandListener(this);
        finished = false;
        show(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.takePhotoCommand) {
            new Thread(new PhotoCaptureTask(this)).start();
        } else if (command == SocioCell.backCommand) {
            switchTo(next);
        }
    }

    /** The photo is the profile picture now: go on. */
    public void onPhotoSaved(BaseScreen next) {
        switchTo(next);
    }

    private static String snapshotSpec() {
        StringBuffer spec = new StringBuffer();
        String[] encodings = EncodingList.getEncodings();
        int index = SocioCell.settings.getEncodingIndex();
        if (index >= 0 && index < encodings.length)
            spec.append(encodings[index]);
        int resolution = SocioCell.settings.getResolutionIndex();
        if (resolution >= 0 && resolution / 2 < SettingsScreen.RESOLUTIONS.length) {
            String size = SettingsScreen.RESOLUTIONS[resolution / 2];
            int x = size.indexOf('x');
            String width = size.substring(0, x), height = size.substring(x + 1);
            if (resolution % 2 == 1) {
                String swap = width;
                width = height;
                height = swap;
            }
            spec.append(spec.length() > 0 ? "&" : "").append("width=").append(width)
                .append("&height=").append(height);
        }
        return spec.length() == 0 ? null : spec.toString();
    }

    static VideoControl getCamera(CameraScreen screen) {
        return screen.camera;
    }

    static String getTitle(CameraScreen screen) {
        return screen.title;
    }

    static Vector getPending(CameraScreen screen) {
        return screen.pending;
    }

    static BaseScreen getNext(CameraScreen screen) {
        return screen.next;
    }
}
