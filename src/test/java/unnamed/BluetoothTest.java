/*
 * Runs Bluetooth integration tests across three JVMs on BlueCove's emulated stack. start reserves
 * a free port for the emulator's RMI registry and starts an AppServer that this JVM and both
 * children use as their HTTP proxy. It then boots phone A and spawns the gateway and phone B,
 * waiting for each to print its ready word. Tests take device addresses from that captured output
 * with word and poll with until. Tests a to f and h use the shared app and devices; g and i build
 * their own objects.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.bluetooth.DeviceClass;

import lanrafen.app.SocioCell;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.AppServer;

/**
 * Two phones and the PC gateway on BlueCove's emulated stack: this JVM is phone A (and hosts the
 * emulator and the server stand-in), phone B (main below) and the gateway stand-in run in their
 * own JVMs. The tests run in name order, each going on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {
    /**
     * Phone B stores these bytes as picture 77, and c_ compares phone A's copy with them byte for
     * byte.
     */
    static final byte[] PICTURE = { 1, 2, 3, 4, 5 };
    static AppServer server;
    /**
     * One ChatScreen is shared by the discovery and session tests, which poll its list pages and
     * device items.
     */
    static ChatScreen chat = new ChatScreen();
    static Process gateway, phoneB;
    static RegisterScreen register;
    /**
     * Each buffer is filled line by line by spawn's reader thread while tests read it, hence a
     * synchronized StringBuffer.
     */
    static final StringBuffer gatewayOut = new StringBuffer(), phoneOut = new StringBuffer();

    /** Phone B: profile 2 "bee" holding picture 77 and journal 55, its Bluetooth server waiting. */
    public static void main(String[] args) throws Exception {
        own(2, "bee");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This is the stream the Journal constructor reads: id 55, a long 0, a byte 1, the name,
        // then an int 0.
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(55);
        out.writeLong(0);
        out.writeByte(1);
        out.writeUTF("bee's log");
        out.writeInt(0);
        SocioCell.dataStore.saveJournal(new Journal(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        ImageData picture = new ImageData();
        picture.messageId = 77;
        picture.payload = PICTURE;
        SocioCell.dataStore.savePost(picture);
        SocioCell.bluetoothServer = new BluetoothServer();
        new Thread(SocioCell.bluetoothServer).start();
        Thread.sleep(2000);
        // word() takes the text after "ready " up to the next space, so the trailing " ." is what
        // ends the address.
        System.out.println("ready " + SocioCell.bluetooth.getAddress() + " .");
        // Blocks on stdin until end of stream, so the JVM stays up until the parent closes the
        // pipe or destroys it.
        while (System.in.read() >= 0) {
        }
        System.exit(0);
    }

    /** Boots the app and gives it an account whose own profile is stored. */
    static void own(long id, String name) throws Exception {
        boot();
        // This is the stream PersonProfile reads: id, a long 0, the name, an empty string, false,
        // two int 0s, a count of 1 with "write", and a final int 0.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(id);
        out.writeLong(0);
        out.writeUTF(name);
        out.writeUTF("");
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF("write");
        out.writeInt(0);
        SocioCell.dataStore.saveProfile(new PersonProfile(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        Account account = new Account();
        account.setPassword(name);
        account.setProfileId(id);
        SocioCell.profileStore.setAccount(account);
        SocioCell.settings.setAutoSave(true);
    }

    static void boot() throws Exception {
        Emu.app();
        // Emu.registerScreen runs only after the app has created its Bluetooth manager.
        until(() -> SocioCell.bluetooth != null);
        Emu.registerScreen();
    }

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 and closing it again yields a port that was free at that moment, for the
        // emulator's registry.
        ServerSocket free = new ServerSocket(0);
        String emu = "" + free.getLocalPort();
        free.close();
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistry", "true");
        System.setProperty("bluecove.emu.rmiRegistryPort", emu);
        // Every HTTP connection this JVM opens goes through the local AppServer; spawn gives the
        // children the same proxy with -D options.
        server = new AppServer(null);
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        // Phone A boots only after the emulator properties are set, so it comes up on the emulated
        // stack.
        boot();
        // Tests start only after the gateway has printed "relaying" and phone B "ready".
        gateway = spawn("gateway.Gateway", emu, gatewayOut, "relaying");
        phoneB = spawn("unnamed.BluetoothTest", emu, phoneOut, "ready");
    }

    @AfterClass
    public static void stop() {
        gateway.destroyForcibly();
        phoneB.destroyForcibly();
        server.stop();
    }

    /** Registers "ann" through the gateway: the name check, then the account. */
    @Test
    public void a_registerThroughGateway() throws Exception {
        // This is the register screen that boot left current; it is kept in register so that f can
        // run a second name check on it.
        final RegisterScreen screen = register = (RegisterScreen) BaseScreen.currentScreen;
        screen.userNameField.setText("ann");
        screen.passwordField.setText("secret");
        screen.realNameField.setText("Ann");
        screen.request = new ProfileNameTask(screen);
        ConnectMenu menu = new ConnectMenu(screen.request);
        menu.init();
        ((ChoiceScreen) BaseScreen.current).setSelected(3, true);
        menu.commandAction(SocioCell.okCommand, BaseScreen.current);
        until(() -> screen.submitted);
        assertTrue(SocioCell.worker instanceof BluetoothLink);
        // The second OK sends the account, once the name check has set submitted.
        screen.commandAction(SocioCell.okCommand, null);
        // the home menu, titled with the new profile's name, is built
        until(() -> BaseScreen.current instanceof BaseForm && "Ann".equals(((BaseForm) BaseScreen.current).getTitle()));
        SocioCell.settings.setAutoSave(true);
    }

    @Test
    public void b_discoveryFindsPeerAndService() throws Exception {
        BaseScreen.currentScreen.switchTo(chat);
        until(() -> {
            // Phone B's address, read from its ready line, is the key of its DeviceSearch.
            // Discovery counts as done when that entry has a service record and page 0 of the chat
            // list holds an item.
            DeviceSearch peer = (DeviceSearch) SocioCell.bluetooth.devices.get(word(phoneOut, "ready"));
            return peer != null && peer.serviceRecord != null && ChatScreen.getList(chat).getItemCount(0) > 0;
        });
    }

    @Test
    public void c_sessionDeliversProfileAndPicture() throws Exception {
        // Profile 2 is the one phone B's main stored, so its arrival proves the session exchanged
        // profiles.
        until(() -> SocioCell.bluetooth.hasConnection(2) && SocioCell.dataStore.loadProfile(2) != null);
        assertEquals("bee", SocioCell.dataStore.loadProfile(2).getName());
        until(() -> ChatScreen.getList(chat).getItemCount(1) > 0);
        // Requests post 77 from profile 2 and waits until it is stored, then does the same for
        // journal 55.
        new ResponseTask(new Entry(1, 77L), 2).reschedule();
        until(() -> SocioCell.dataStore.loadPost(77) != null);
        assertArrayEquals(PICTURE, SocioCell.dataStore.loadPost(77).payload);
        new JournalRequest(null, 55, null, 2).reschedule();
        until(() -> SocioCell.dataStore.loadJournal(55) != null);
        assertEquals("bee's log", SocioCell.dataStore.loadJournal(55).getName());
        // The device's item now shows the name said in the hello, and "enter" opens the person.
        until(() -> "bee".equals(((IconLabel) ChatScreen.getDeviceItems(chat).get(word(phoneOut, "ready"))).getText()));
        // The command goes to the device's current item, which must leave an ItemListScreen as the
        // current screen.
        chat.onCommand(SocioCell.enterCommand, (IconLabel) ChatScreen.getDeviceItems(chat).get(word(phoneOut, "ready")));
        assertTrue(BaseScreen.currentScreen instanceof ItemListScreen);
    }

    @Test
    public void d_obexMessageArrives() throws Exception {
        // The gateway prints its address after "gateway:"; phone A must have found that device
        // before the OBEX sender is queued.
        final String pc = word(gatewayOut, "gateway:");
        until(() -> SocioCell.bluetooth.devices.get(pc) != null);
        SocioCell.bluetooth.enqueue(new ObexSender((DeviceSearch) SocioCell.bluetooth.devices.get(pc), "hi from ann"));
        // Done once the gateway's output shows the file name and text it received.
        until(() -> gatewayOut.indexOf("obex message.txt: hi from ann") >= 0);
    }

    /** The periodic search (job 16) forgets the devices and finds phone B again. */
    @Test
    public void e_periodicSearchFindsPeerAgain() throws Exception {
        // RefreshTask runs directly only once the manager is idle; right after it, phone A holds
        // no connection to profile 2.
        until(() -> !SocioCell.bluetooth.isBusy());
        new RefreshTask(SocioCell.bluetooth).run();
        assertTrue(!SocioCell.bluetooth.hasConnection(2));
        until(() -> SocioCell.bluetooth.devices.get(word(phoneOut, "ready")) != null);
    }

    /** The peer sessions and the OBEX message opened since leave the gateway link working. */
    @Test
    public void f_gatewayLinkOutlivesPeerSessions() throws Exception {
        register.userNameField.setText("zed");
        // submitted is cleared first so that the wait below sees the result of this new check, not
        // the one from a_.
        register.submitted = false;
        register.request = new ProfileNameTask(register);
        register.request.reschedule();
        until(() -> register.submitted);
    }

    static Process spawn(String main, String emu, final StringBuffer out, String ready) throws Exception {
        final Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true", "-Dbluecove.stack=emulator",
            "-Dbluecove.emu.rmiRegistryPort=" + emu, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.port(), main)
            .redirectErrorStream(true).start();
        // Drains the child's merged output so the child does not stall on a full pipe and so until
        // can see the ready word.
        new Thread(() -> {
            try {
                BufferedReader lines = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String line; (line = lines.readLine()) != null;)
                    out.append(line).append('\n');
            } catch (Exception e) {
            }
        }).start();
        try {
            until(() -> out.indexOf(ready) >= 0);
        } catch (AssertionError e) {
            // The message carries everything the child printed, to show why it did not start.
            throw new AssertionError(main + " did not start: " + out);
        }
        return p;
    }

    /** The word after the first "key " in a child's output. */
    static String word(StringBuffer out, String key) {
        // Example: out "ready 0B0B ." with key "ready" gives at = 0 + 5 + 1 = 6, the next space is
        // at 10, and the result is "0B0B".
        int at = out.indexOf(key + " ") + key.length() + 1;
        return out.substring(at, out.indexOf(" ", at));
    }

    static void until(Callable<Boolean> done) throws Exception {
        // Up to 600 polls 100 ms apart, so the wait gives up after about a minute with an
        // AssertionError.
        for (int i = 0; i < 600; i++) {
            if (done.call())
                return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** A peer stored under its address and its peer id gets a broadcast once. */
    @Test
    public void g_broadcastReachesPeerOnce() throws Exception {
        final Packet hello = new HelloPacket();
        final int[] sent = { 0 };
        DeviceSearch peer = new DeviceSearch(null);
        // As test i shows, the (peer, null) constructor makes this connection peer.connection;
        // here it only counts the hello packets it is handed.
        new PeerConnection(peer, null) {
            public void enqueue(Packet packet) {
                if (packet == hello)
                    sent[0]++;
            }
        };
        BluetoothManager manager = new BluetoothManager();
        // The same DeviceSearch is stored under two keys, its address string and its profile id as
        // a Long, so sending once per map entry would count 2.
        manager.devices.put("0B0B", peer);
        manager.devices.put(new Long(2), peer);
        manager.broadcast(hello, null);
        assertEquals(1, sent[0]);
    }

    /** A gateway search run again searches the computers it kept for the service again. */
    @Test
    public void h_gatewaySearchRunAgainSearchesAgain() throws Exception {
        final GatewaySearch search = new GatewaySearch(null);
        until(() -> !SocioCell.bluetooth.isBusy());
        DeviceSearch pc = (DeviceSearch) SocioCell.bluetooth.devices.get(word(gatewayOut, "gateway:"));
        // Hands the search the gateway computer that phone A already found, as though discovery
        // had reported it.
        search.deviceDiscovered(pc.device, new DeviceClass(0x100));
        SocioCell.bluetooth.enqueue(search);
        Emu.await("the gateway", () -> !SocioCell.bluetooth.isBusy() && ScreensTest.get(search, "gatewayRecord") != null);
        final Object first = ScreensTest.get(search, "gatewayRecord");
        // The same search object is queued again, and it must produce a new gatewayRecord (read
        // reflectively) rather than keep the first.
        SocioCell.bluetooth.enqueue(search);
        Emu.await("the gateway found again", () -> !SocioCell.bluetooth.isBusy() && ScreensTest.get(search, "gatewayRecord") != first);
    }

    /** An outgoing connection that fails to open leaves the device's live connection in place. */
    @Test
    public void i_failedConnectionKeepsLiveOne() throws Exception {
        DeviceSearch peer = new DeviceSearch(null);
        PeerConnection live = new PeerConnection(peer, null);
        // The one-argument constructor opens an outgoing connection; peer has no device here, so
        // it fails, and after join peer.connection must still be live.
        PeerConnection failed = new PeerConnection(peer);
        failed.start();
        failed.join();
        assertSame(live, peer.connection);
    }
}
