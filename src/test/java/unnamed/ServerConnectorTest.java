package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import lanrafen.app.SocioCell;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.AppServer;

/**
 * Issue 7: the app's ServerConnector against the server stand-in on loopback, reached through the
 * JVM's HTTP proxy properties as the app is run. The steps build on each other (one phone, one
 * server): register, session and id range, profile upload, feed subscription, search, a taken
 * name, login, a post's upload.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerConnectorTest {
    static File dir;
    static AppServer server;
    static long alice;


    @BeforeClass
    public static void boot() throws Exception {
        dir = Files.createTempDirectory("appserver").toFile();
        Files.write(new File(dir, "message.txt").toPath(), "hello from the server".getBytes("UTF-8"));
        Files.write(new File(dir, "iplocation.txt").toPath(), "48.85 2.35".getBytes("UTF-8"));
        Files.write(new File(dir, "ads.txt").toPath(), "buy bread".getBytes("UTF-8"));
        server = Emu.appWithServer(dir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Name check (10/11) on the first OK, then register (12/13) on the second. */
    static long register(RegisterScreen rs, String user, String name) throws Exception {
        rs.userNameField.setText(user);
        rs.passwordField.setText("secret");
        rs.realNameField.setText(name);
        rs.moreField.setText("more about " + name);
        new RegisterRequest(rs).reschedule();
        Emu.await("name check", () -> rs.submitted);
        new RegisterRequest(rs).reschedule();
        String key = user.trim().toLowerCase();
        Emu.await("registration", () -> SocioCell.profileStore.getAccount() != null
                && key.equals(SocioCell.profileStore.getAccount().getUserName()));
        Emu.homeMenu();
        long id = SocioCell.profileStore.getAccount().getProfileId();
        assertEquals(name, SocioCell.dataStore.loadProfile(id).getName());
        return id;
    }

    static String title() {
        return ((BaseForm) ScreenCanvas.getCurrentDisplayable(Display.getDisplay(Emu.app()))).getTitle();
    }

    /**
     * A request refused without an account (2/false) is dropped, not sent again and again; the
     * hello after registering brings the server's message (33) and the address's location (30).
     */
    @Test
    public void a_register() throws Exception {
        new LocationQuery(null, Real.parse("1", 10), Real.parse("2", 10)).reschedule();
        Thread.sleep(1000);
        assertEquals(0, ServerConnector.failureCount);
        alice = register((RegisterScreen) BaseScreen.currentScreen, " Alice", "Alice A");
        assertTrue(alice > 0);
        assertEquals("more about Alice A", SocioCell.profileStore.getOwnProfile().getEmail());
        Emu.await("app message", () -> "app message".equals(title()));
        ((BaseForm) ScreenCanvas.getCurrentDisplayable(Display.getDisplay(Emu.app()))).getCommandListener()
                .commandAction(SocioCell.okCommand, null);
        assertTrue(ScreenCanvas.getCurrentDisplayable(Display.getDisplay(Emu.app())) == BaseScreen.current);
        Emu.await("IP location", () -> SocioCell.locationState.ip != null);
        assertEquals(48.85, Double.longBitsToDouble(SocioCell.locationState.ip.latitude), 1e-9);
    }

    /** A restarted server knows no session: the phone says hello again, then gets its id range. */
    @Test
    public void b_helloAndIdRange() throws Exception {
        // the phone asks for ids by itself once the queue (hello included) is empty
        Emu.await("first id range", () -> SocioCell.settings.remainingIds() > 0);
        // restarted while the worker idles: a request cut off three times in a row stops it
        Emu.await("worker idle", () -> ScreensTest.get(SocioCell.worker, "retryTimer") != null);
        int port = server.port();
        server.stop();
        server = new AppServer(dir);
        server.start(port);
        SocioCell.settings.setIdRange(0, 0);
        new IdRangeRequest().reschedule();
        Emu.await("id range", () -> SocioCell.settings.remainingIds() > 0);
        assertTrue(SocioCell.settings.nextId() > alice);
    }

    /** A changed profile is announced (4), pulled (16/17), and fetched by a second account. */
    @Test
    public void c_profileUploadAndFetch() throws Exception {
        PersonProfile own = SocioCell.profileStore.getOwnProfile();
        byte[] before = own.toBytes();
        Thread.sleep(1000); // timestamps are whole seconds: the change must be newer than the registration
        own.setName("Alice Changed");
        SocioCell.worker.enqueue(new FeedListPacket());
        File stored = new File(dir, "profile/" + alice);
        Emu.await("upload", () -> stored.isFile() && new PersonProfile(new DataInputStream(
                new ByteArrayInputStream(Files.readAllBytes(stored.toPath())))).getName().equals("Alice Changed"));

        RegisterScreen rs = new RegisterScreen();
        rs.init();
        long bob = register(rs, "bob", "Bob B");
        assertTrue(bob != alice);
        // the phone's copy of Alice is the old one until the server's arrives
        SocioCell.dataStore.save(new PersonProfile(new DataInputStream(new ByteArrayInputStream(before))));
        new ProfileRequest(alice).schedule(SocioCell.worker);
        Emu.await("Alice's profile", () -> "Alice Changed".equals(SocioCell.dataStore.loadProfile(alice).getName()));
    }

    /** The server fetches the RSS itself (22/23); its journal (18/19) and a post's text (20/21). */
    @Test
    public void d_subscribeRss() throws Exception {
        File feed = new File(dir, "www/feeds.example/news.xml");
        feed.getParentFile().mkdirs();
        Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Test News</title>"
                + "<item><title>First</title><description>one &amp; only</description>"
                + "<pubDate>Mon, 01 Jun 2026 10:00:00 GMT</pubDate></item>"
                + "<item><title>Second</title><description>two</description><link>http://feeds.example/2</link>"
                + "<pubDate>Tue, 02 Jun 2026 10:00:00 GMT</pubDate></item></channel></rss>").getBytes("UTF-8"));
        JournalList journals = SocioCell.profileStore.getOwnProfile().getJournalLists().get(0);
        int before = journals.getItemCount();
        FeedScreen screen = new FeedScreen();
        screen.finished = true;
        new FeedTask(screen, "http://feeds.example/news.xml", journals).reschedule();
        Emu.await("subscription", () -> journals.getItemCount() == before + 1);
        JournalRef ref = journals.getItem(before);
        assertEquals("Test News", ref.getName());

        long id = ref.getId();
        new JournalRequest(id).schedule(SocioCell.worker);
        Emu.await("feed journal", () -> SocioCell.dataStore.loadJournal(id) != null);
        Journal j = SocioCell.dataStore.loadJournal(id);
        assertEquals(2, j.entryCount());
        assertEquals("First", j.getEntry(0).getTitle());
        long post = j.getEntry(0).getId();
        new ResponseTask(post).schedule(SocioCell.worker);
        Emu.await("post text", () -> SocioCell.dataStore.loadPost(post) != null);
        assertEquals("one & only", new String(SocioCell.dataStore.loadPost(post).payload, "UTF-8"));
    }

    /** People search by name (24/25) over the profiles the server holds. */
    @Test
    public void e_searchByName() throws Exception {
        final Object[][] found = new Object[1][];
        SearchScreen screen = new SearchScreen() {
            public void setItems(Object[] items) {
                found[0] = items;
            }

            public void rebuildItems() {
            }
        };
        new SearchRequest(screen, "changed", 0).reschedule();
        Emu.await("search result", () -> found[0] != null);
        assertEquals(2, found[0].length);
        assertEquals(new Long(alice), found[0][0]);
        assertEquals("Alice Changed", found[0][1]);
    }

    /** A taken user name is refused by the name check, and the form says so. */
    @Test
    public void f_takenName() throws Exception {
        RegisterScreen rs = new RegisterScreen();
        rs.init();
        rs.userNameField.setText("ALICE ");
        new RegisterRequest(rs).reschedule();
        Emu.await("refusal", () -> "user name is not available.".equals(rs.infoLabel.getText()));
        assertTrue(!rs.submitted);
    }

    /** Login (14/15): a wrong password is shown on the login screen, the right one switches account. */
    @Test
    public void g_login() throws Exception {
        LoginScreen login = new LoginScreen();
        login.init();
        login.nameField.setText("Alice");
        login.passwordField.setText("wrong");
        new LoginRequest(login).reschedule();
        Emu.await("refusal", () -> "wrong user name or password.".equals(login.status.getText()));
        login.passwordField.setText("secret");
        new LoginRequest(login).reschedule();
        Emu.await("login", () -> "alice".equals(SocioCell.profileStore.getAccount().getUserName()));
        Emu.homeMenu();
        assertEquals(alice, SocioCell.profileStore.getAccount().getProfileId());
        assertEquals("Alice Changed", SocioCell.profileStore.getOwnProfile().getName());
    }

    /**
     * A post written on the phone: its journal is pulled (4, 18/19); asked for its text, the server
     * pulls it from the phone (push 20, answered with 34 and its MD5) and hands it on (21).
     */
    @Test
    public void h_postUpload() throws Exception {
        Emu.await("id range", () -> SocioCell.settings.remainingIds() > 0);
        Journal journal = new Journal((byte) 1);
        journal.setName("diary");
        SocioCell.profileStore.getOwnProfile().getJournalLists().get(0).addEntry(journal);
        Entry post = new Entry(0, "hello");
        ImageData data = new ImageData();
        data.messageId = post.getId();
        data.payload = "written on the phone".getBytes("UTF-8");
        SocioCell.dataStore.cachePost(data);
        journal.addEntry(post);
        SocioCell.worker.enqueue(new FeedListPacket());
        File stored = new File(dir, "journal/" + journal.getId());
        Emu.await("journal upload", () -> stored.isFile() && new Journal(new DataInputStream(
                new ByteArrayInputStream(Files.readAllBytes(stored.toPath())))).entryCount() == 1);

        new ResponseTask(post.getId()).schedule(SocioCell.worker);
        File text = new File(dir, "data/" + post.getId());
        Emu.await("data upload", () -> text.isFile());
        assertEquals("written on the phone", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
    }

    /** An ad (6/7) from the server's ads.txt; then, with the server gone, the third failure shows the error form. */
    @Test
    public void i_adThenLostServer() throws Exception {
        final Object[] ad = new Object[1];
        new AdRequest() {
            public void onFired(Worker l, Object r) {
                ad[0] = r;
                super.onFired(l, r);
            }
        }.reschedule();
        Emu.await("ad", () -> ad[0] != null);
        assertEquals("buy bread", ((StoredRecord) ad[0]).text);
        Thread.sleep(1000); // the background exchanges end first
        server.stop();
        new IdRangeRequest().reschedule();
        Emu.await("error form", () -> "ERROR".equals(title()));
        Emu.await("worker stopped", () -> SocioCell.worker == null);
    }
}
