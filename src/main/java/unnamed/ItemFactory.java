package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Makes the list items that stand for profiles, journals, devices and people, and scales their
 * images. An item is an IconLabel: its default command is enter when the object is stored on the
 * phone, else download (a load request).
 */
public class ItemFactory {
    public static ItemFactory instance = new ItemFactory();

    /** Icons of the post reader's bar (next, previous, like) and of a stored object. */
    public static Image nextIcon = arrow(true), backIcon = arrow(false), likeIcon = heart(),
            available = dot();

    public int screenWidth = 176;

    private ItemFactory() {
        try {
            screenWidth = new Canvas() {
                protected void paint(Graphics g) {
                }
            }.getWidth();
        } catch (Throwable t) {
        }
    }

    /** A friend of a group: enter opens the stored profile, download requests it. */
    public Item createItem(ProfileEntry entry) {
        return createItem(entry.getProfileId(), entry.getLabel());
    }

    /** A person known by id and name (panels of the post reader, friends). */
    public Item createItem(long id, String name) {
        PersonProfile profile = SocioCell.dataStore.loadProfile(id);
        if (profile != null)
            return createProfileItem(profile);
        IconLabel item = new IconLabel(name, null, Styles.itemStyle);
        item.setDefaultCommand(SocioCell.downloadCommand);
        return item;
    }

    /** A stored profile, with its picture as thumbnail. */
    public Item createProfileItem(PersonProfile profile) {
        IconLabel item = new IconLabel(profile.getName(), available, Styles.itemStyle);
        item.setDefaultCommand(SocioCell.enterCommand);
        if (profile.getPicture() != null)
            new PhotoLoader(item, profile.getPicture()).start();
        return item;
    }

    /** A journal of a feed page (editable: the user's own, which may not be written yet). */
    public Item createItem(JournalRef ref, boolean editable) {
        boolean stored = SocioCell.dataStore.feedContains(ref.getId())
                || (editable && SocioCell.dataStore.loadJournal(ref.getId()) != null);
        IconLabel item = new IconLabel(ref.getName(), stored ? available : null, Styles.itemStyle);
        item.setDefaultCommand(stored ? SocioCell.enterCommand : SocioCell.downloadCommand);
        return item;
    }

    /** A person met over Bluetooth: select opens the stored profile, else loads it. */
    public Item createItem(HelloPacket device) {
        boolean stored = SocioCell.dataStore.loadProfile(device.getId()) != null;
        IconLabel item = new IconLabel(device.getName(), stored ? available : null, Styles.itemStyle);
        item.setDefaultCommand(stored ? SocioCell.profileCommand : SocioCell.downloadCommand);
        item.addCommand(SocioCell.downloadCommand);
        return item;
    }

    /** Shows the image of an entry in an item: a picture label, or a list item's thumbnail. */
    public void loadInto(Item item, Entry entry) {
        if (item instanceof ImageLabel)
            new LabelImageLoader(item, entry).start();
        else
            new PhotoLoader(item, entry).start();
    }

    /** Scales an image to the given width, keeping its proportions. */
    public static Image scaleWidth(Image image, int width) {
        if (width <= 0 || image.getWidth() == width)
            return image;
        return scale(image, width, Math.max(1, image.getHeight() * width / image.getWidth()));
    }

    /** Scales an image down to fit a square of the given size, keeping its proportions. */
    public static Image scaleFit(Image image, int size) {
        int w = image.getWidth(), h = image.getHeight();
        if (size <= 0 || (w <= size && h <= size))
            return image;
        if (w >= h)
            return scale(image, size, Math.max(1, h * size / w));
        return scale(image, Math.max(1, w * size / h), size);
    }

    private static Image scale(Image image, int width, int height) {
        int w = image.getWidth(), h = image.getHeight();
        int[] src = new int[w * h];
        image.getRGB(src, 0, w, 0, 0, w, h);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                dst[y * width + x] = src[(y * h / height) * w + x * w / width];
        return Image.createRGBImage(dst, width, height, true);
    }

    private static Image arrow(boolean right) {
        int[] px = new int[12 * 12];
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 12; x++) {
                int d = right ? x : 11 - x;
                if (d >= 2 && d <= 9 && Math.abs(y - 5.5) <= (9 - d) * 0.7)
                    px[y * 12 + x] = 0xff204080;
            }
        return Image.createRGBImage(px, 12, 12, true);
    }

    private static Image heart() {
        int[] px = new int[12 * 12];
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 12; x++) {
                boolean lobe = (x - 3) * (x - 3) + (y - 4) * (y - 4) <= 8
                        || (x - 8) * (x - 8) + (y - 4) * (y - 4) <= 8;
                if (lobe || (y >= 4 && Math.abs(x - 5.5) <= 11 - y))
                    px[y * 12 + x] = 0xffc02040;
            }
        return Image.createRGBImage(px, 12, 12, true);
    }

    private static Image dot() {
        int[] px = new int[8 * 8];
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                if ((x - 3.5) * (x - 3.5) + (y - 3.5) * (y - 3.5) <= 10)
                    px[y * 8 + x] = 0xff20a040;
        return Image.createRGBImage(px, 8, 8, true);
    }
}
