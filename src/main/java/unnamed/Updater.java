package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Image;

/**
 * Builds the item of one found Bluetooth device on the first page of the Bluetooth screen: the
 * device's name (or the name its owner said hello with) and the commands that fit its state. A
 * device already shown has its item replaced, not added twice.
 */
public class Updater extends Thread {
    private ChatScreen screen;
    private DeviceSearch device;

    public Updater(ChatScreen screen, DeviceSearch device) {
        this.screen = screen;
        this.device = device;
    }

    public void run() {
        String address = device.device.getBluetoothAddress();
        String name;
        if (device.helloMessage != null)
            name = device.helloMessage.getName();
        else
            try {
                name = device.device.getFriendlyName(false);
            } catch (Exception e) {
                name = null;
            }
        if (name == null || name.length() == 0)
            name = address;
        Image icon = device.connection != null ? ItemFactory.available : null;
        IconLabel item = new IconLabel(name, icon, Styles.itemStyle);
        item.setProperty(ChatScreen.deviceKey, device);
        // The last command set that fits is the one select sends.
        item.setDefaultCommand(SocioCell.messageCommand);
        if (device.helloMessage != null
                && SocioCell.dataStore.loadProfile(device.helloMessage.getId()) != null)
            item.setDefaultCommand(SocioCell.profileCommand);
        if (device.connection == null)
            item.setDefaultCommand(SocioCell.connectCommand);
        if (device.helloMessage != null)
            item.addCommand(SocioCell.downloadCommand);
        item.setCommandHandler(screen);
        ObjectMap deviceItems = ChatScreen.getDeviceItems(screen);
        synchronized (deviceItems) {
            Item shown = (Item) deviceItems.get(address);
            if (screen.finished)
                return;
            deviceItems.put(address, item);
            int at = onPage(shown);
            if (at < 0) {
                ChatScreen.getList(screen).insert(0, item);
                return;
            }
            // A device already shown gets its new item in the old one's place.
            Container page = (Container) shown.getParent();
            boolean focused = page.getIndex() == at;
            page.remove(at);
            page.insert(at, item);
            if (focused)
                page.select(at);
        }
    }

    /** Where the item still is on its page, or -1 (the screen's refresh empties the pages). */
    private static int onPage(Item item) {
        if (item == null || !(item.getParent() instanceof Container))
            return -1;
        Item[] shown = ((Container) item.getParent()).getChildren();
        for (int i = 0; i < shown.length; i++)
            if (shown[i] == item)
                return i;
        return -1;
    }
}
