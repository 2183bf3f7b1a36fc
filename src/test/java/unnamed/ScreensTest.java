/*
 * Drives the home menu's screens inside the emulated app after one shared login: own profile 7 is
 * saved, an account is set, and the main screen is loaded. The server worker is then swapped for
 * one that only records the packets the app sends. Tests act as a user would, through commands,
 * keys and fields read by reflection. They answer the app's requests by delivering results under
 * the request id read from the recorded packet. All tests share the temporary home folder, the
 * store and the own profile, so they find their own additions by relative position, such as the
 * last journal list or the last menu item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import lanrafen.app.SocioCell;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screen jobs of the home menu, run in the app after a login as the app's own login does it. */
public class ScreensTest {
    /**
     * Holds every packet the app sends, newest last. It is never cleared, so it grows across all
     * tests, and lastSent searches it from the end.
     */
    static final Vector sent = new Vector();
    static File dir;
    static byte[] png;

    @BeforeClass
    public static void login() throws Exception {
        // The home folder is set before Emu.app runs, and the phone's files live under it, as the
        // .microemulator/filesystem/root1 paths in importFrom show.
        dir = Files.createTempDirectory("screens").toFile();
        System.setProperty("user.home", dir.getPath());
        // An 8 × 6 RGB image (type 1 is TYPE_INT_RGB). Its PNG bytes are what the photo and import
        // tests expect to find stored.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 6, 1);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", b);
        png = b.toByteArray();
        File photo = new File(dir, "photo.png");
        Files.write(photo.toPath(), png);
        // Points the camera at photo.png, and the photo tests compare stored payloads with these
        // exact bytes.
        System.setProperty("camera.image", photo.getPath());
        Emu.app("--rms", "file"); // as the README's start with --rms file: a store takes up to 1 MiB
        Emu.registerScreen();
        // The own profile has id 7, and later tests reload it from the store by that id.
        PersonProfile own = profile(7, "me", null);
        SocioCell.dataStore.save(own);
        Account account = new Account();
        account.setUserName("me");
        account.setPassword("secret");
        account.setProfileId(7);
        // Sets the range the app draws new ids from; the tests take ids from it with nextId.
        SocioCell.settings.setIdRange(1000, 100000);
        SocioCell.profileStore.setAccount(account);
        SocioCell.instance.loadMain();
        // useTestWorker stops whatever worker is set at this point, so every packet sent later
        // lands in sent.
        useTestWorker();
    }

    /** A profile as the server sends it: no picture, [one link group], no friends, list "write". */
    static PersonProfile profile(long id, String name, String[] group) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // The field order must match what the PersonProfile stream constructor reads: id, a long
        // 1000, the name, an empty string, and false for no picture.
        o.writeLong(id);
        o.writeLong(1000);
        o.writeUTF(name);
        o.writeUTF("");
        o.writeBoolean(false);
        // group holds the group name, one entry's name and its value; {"contact", "phone", "555"}
        // gives group contact with the entry phone = 555.
        o.writeInt(group == null ? 0 : 1);
        if (group != null) {
            o.writeBoolean(true);
            o.writeUTF(group[0]);
            o.writeInt(1);
            o.writeUTF(group[1]);
            o.writeUTF(group[2]);
        }
        // Then come 0 friend groups, a count of 1 list with the name "write", and a final 0.
        o.writeInt(0);
        o.writeInt(1);
        o.writeUTF("write");
        o.writeInt(0);
        return new PersonProfile(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
    }

    /** The server worker is replaced by one that keeps what the app sends. */
    static void useTestWorker() {
        if (SocioCell.worker != null)
            SocioCell.worker.stop();
        // enqueue only records the packet, and stop and removeRequest do nothing. Results
        // therefore reach the app only through deliverResult.
        SocioCell.worker = new Worker() {
            public void enqueue(Packet packet) {
                sent.addElement(packet);
            }

            public void stop() {
            }

            public void removeRequest(Packet packet) {
            }
        };
    }

    /** The newest packet sent with this opcode (a retry timer of another request may send later). */
    static DataInputStream lastSent(int opcode) throws Exception {
        // The search runs from the newest packet, so a later retry of the same opcode is the one
        // found.
        for (int i = sent.size() - 1; i >= 0; i--) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ((Packet) sent.elementAt(i)).write(new DataOutputStream(b));
            if (new DataInputStream(new ByteArrayInputStream(b.toByteArray())).readInt() == opcode)
                return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        }
        // If no packet has the opcode, the test fails with an AssertionError.
        throw new AssertionError("no packet " + opcode + " sent");
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class and not at its superclasses, so
        // the field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void start(BaseScreen screen) {
        // The screen is shown by switching to it from a new HomeMenu.
        new HomeMenu().switchTo(screen);
    }

    static PersonProfile own() {
        return SocioCell.profileStore.getOwnProfile();
    }

    /** The own journal named name (list 0), read from the store. */
    static Journal journal(String name) {
        // Only the first journal list is searched, and the first journal with the name wins; the
        // result is null when none matches.
        JournalList list = own().getJournalLists().get(0);
        for (int i = 0; i < list.getItemCount(); i++)
            if (list.getItem(i).getName().equals(name))
                return SocioCell.dataStore.loadJournal(list.getItem(i).getId());
        return null;
    }

    static String data(Entry e) throws Exception {
        // Reads the stored post's payload as UTF-8 text.
        return new String(SocioCell.dataStore.loadPost(e.getId()).payload, "UTF-8");
    }

    static void chooseLast(SelectableMenu menu, ChangeListener l) {
        // The tests use this to pick the last choice, then fill a new-feed or new-group field. The
        // listener is called directly, so the screen reacts as it would to a user's change.
        menu.setSelected(menu.size() - 1, true);
        l.onItemChanged(menu);
    }

    @Test
    public void postWithPhotoGoesIntoNewJournal() throws Exception {
        // Home item 1 opens the post editor.
        PostEditorScreen editor = (PostEditorScreen) openFromHome(1);
        ((FormItem) get(editor, "titleField")).setText("holiday");
        ((FormItem) get(editor, "textField")).setText("at the sea");
        editor.commandAction(SocioCell.photoCommand, null);
        CameraScreen camera = (CameraScreen) BaseScreen.currentScreen;
        camera.commandAction(SocioCell.takePhotoCommand, null);
        Vector photos = (Vector) get(editor, "photos");
        // The photo arrives while the test waits, so this polls up to 100 × 50 ms = 5 s until the
        // photos list is no longer empty.
        for (int i = 0; i < 100 && photos.size() == 0; i++)
            Emu.pause(50);
        camera.commandAction(SocioCell.backCommand, null);
        // Leaving the camera keeps the fields that were typed before it.
        assertEquals("holiday", ((FormItem) get(editor, "titleField")).getText());
        // The last feed choice leads to newFeedField, so the post goes into a new journal named
        // trip.
        chooseLast((SelectableMenu) get(editor, "feedList"), editor);
        ((FormItem) get(editor, "newFeedField")).setText("trip");
        editor.commandAction(SocioCell.okCommand, null);
        Journal trip = journal("trip");
        // One entry for the text and one for the photo.
        assertEquals(2, trip.entryCount());
        Entry text = trip.getEntry(0), photo = trip.getEntry(1);
        // The test does not rely on their order: if the first entry is kind 1, the photo kind
        // asserted below, the two are swapped.
        if (text.kind == 1) {
            text = photo;
            photo = trip.getEntry(0);
        }
        assertEquals("holiday", text.getTitle());
        assertEquals("at the sea", data(text));
        assertEquals(1, photo.kind);
        assertTrue(java.util.Arrays.equals(png, SocioCell.dataStore.loadPost(photo.getId()).payload));
    }

    @Test
    public void postsAreReadNewestFirst() throws Exception {
        Journal log = new Journal((byte) 1);
        for (int i = 0; i < 2; i++) {
            Entry post = new Entry(0, "post " + i);
            // Post 1 is stamped 1000 ms after post 0.
            post.timestamp += i * 1000;
            ImageData text = new ImageData();
            text.messageId = post.getId();
            text.payload = ("text " + i).getBytes();
            // Each post's text is cached under the post's id, which is where data and the reader
            // look it up.
            SocioCell.dataStore.cachePost(text);
            log.addEntry(post);
        }
        // The reader is opened at index 0 and shows post 1, so index 0 is the newest post.
        ItemDetailScreen reader = new ItemDetailScreen(new HomeMenu(), log, 0);
        start(reader);
        ItemForm form = (ItemForm) get(reader, "form");
        assertEquals("post 1", form.getTitle());
        FormTest.pressAction(form, javax.microedition.lcdui.Canvas.FIRE); // the date bar's "next" button has the focus
        assertEquals("post 0", form.getTitle());
        // Going next past the oldest post shows a placeholder title, and going previous returns to
        // post 0.
        reader.onCommand(SocioCell.nextCommand, null);
        assertEquals("(not available)", form.getTitle());
        reader.onCommand(SocioCell.previousCommand, null);
        assertEquals("post 0", form.getTitle());
        // copied into a new journal; the reader comes back on the same post
        reader.commandAction(SocioCell.copyCommand, null);
        FeedPickerScreen picker = (FeedPickerScreen) BaseScreen.currentScreen;
        chooseLast((SelectableMenu) get(picker, "feedList"), picker);
        ((FormItem) get(picker, "newFeedField")).setText("copies");
        picker.commandAction(SocioCell.okCommand, null);
        assertEquals("post 0", ((ItemForm) get(reader, "form")).getTitle());
        assertEquals("post 0", journal("copies").getEntry(0).getTitle());
    }

    @Test
    public void feedIsSubscribedAndItsJournalLoaded() throws Exception {
        // Home item 5 opens the feed screen.
        FeedScreen feeds = (FeedScreen) openFromHome(5);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(SocioCell.settings.nextId()); // the journal as the server sends it: no entries yet
        o.writeLong(1000);
        o.writeByte(1);
        o.writeUTF("news");
        o.writeInt(0);
        Journal news = new Journal(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        // The first reply is a String, which the app shows as an error. The second, an id and a
        // title, completes the subscription.
        Object[] replies = {"http://none.example/: unknown host", new Object[] {new Long(news.getId()), "Harbour News"}};
        // The same URL is subscribed twice, once for each reply.
        for (int i = 0; i < 2; i++) {
            feeds.commandAction(SocioCell.subscribeRssCommand, null);
            SubscribeForm form = (SubscribeForm) BaseScreen.currentScreen;
            ((FormItem) get(form, "urlField")).setText("http://news.example/rss");
            form.commandAction(SocioCell.okCommand, null);
            // Packet 22 carries the request id and then the URL.
            DataInputStream packet = lastSent(22);
            assertEquals(22, packet.readInt());
            long id = packet.readLong();
            assertEquals("http://news.example/rss", packet.readUTF());
            // While the request is waiting, the app is back on the feed screen.
            assertTrue(BaseScreen.currentScreen == feeds);
            // The result is delivered under the request id taken from the packet, which resolves
            // that request.
            SocioCell.pendingRequests.deliverResult(SocioCell.worker, id, replies[i]);
            if (i == 0) // the unknown feed's message
                assertEquals("ERROR", ((BaseForm) ScreenCanvas.getCurrentDisplayable(Resources.display)).getTitle());
        }
        // The new journal list is the last one. It takes the journal's name news, and its item
        // takes the title that was sent.
        JournalList page = own().getJournalLists().get(own().getJournalLists().size() - 1);
        assertEquals("news", page.getName());
        assertEquals("Harbour News", page.getItem(0).getName());
        // the feed's item loads its journal (18), then opens it
        BaseForm list = (BaseForm) get(feeds, "list");
        FormTest.paint(list);
        // DOWN moves to the item, and FIRE asks for its journal.
        FormTest.pressAction(list, javax.microedition.lcdui.Canvas.DOWN);
        FormTest.pressAction(list, javax.microedition.lcdui.Canvas.FIRE);
        DataInputStream packet = lastSent(18);
        assertEquals(18, packet.readInt());
        // Packet 18 holds two longs after the opcode; the first is skipped, and the result is
        // delivered under the second.
        packet.readLong();
        SocioCell.pendingRequests.deliverResult(SocioCell.worker, packet.readLong(), news);
        // With the journal delivered, FIRE again opens it in the reader.
        FormTest.pressAction(list, javax.microedition.lcdui.Canvas.FIRE);
        assertTrue(BaseScreen.currentScreen instanceof ItemDetailScreen);
    }

    /** Feeds: "take left" on the last page moves it before the one in front, and the move is stored. */
    @Test
    public void feedPageMovedLeftIsStored() throws Exception {
        JournalLists pages = own().getJournalLists();
        // Two pages are added, so the last page, weather, has press in front of it.
        for (String name : new String[] {"press", "weather"}) {
            JournalList page = new JournalList(own());
            page.setName(name);
            pages.add(page);
        }
        int last = own().getJournalLists().size() - 1;
        // The feed screen opens on the last page.
        FeedScreen feeds = new FeedScreen(last);
        start(feeds);
        // Flushing before and after the move means the check reads what the command stored, not
        // unsaved state.
        SocioCell.dataStore.flush();
        feeds.commandAction(SocioCell.takeLeftCommand, null);
        SocioCell.dataStore.flush();
        // Reloaded from the store by own id 7, weather now sits one place to the left.
        assertEquals("weather", SocioCell.dataStore.loadProfile(7).getJournalLists().get(last - 1).getName());
    }

    /** Home menu item index opened with "enter". */
    static BaseScreen openFromHome(int index) throws Exception {
        // The indexes used here are 0 profile, 1 post editor, 2 friends, 5 feeds and 8 file
        // browser.
        HomeMenu home = new HomeMenu();
        start(home);
        ((ChoiceScreen) get(home, "menu")).setSelected(index, true);
        home.commandAction(SocioCell.enterCommand, null);
        return BaseScreen.currentScreen;
    }

    /** Own profile: name, a new link group with named entries (add, cycle, remove), camera picture. */
    @Test
    public void ownProfileIsEdited() throws Exception {
        ProfileScreen ps = (ProfileScreen) openFromHome(0);
        FormItem name = (FormItem) get(ps, "nameField");
        name.setText("Ann");
        // notifyChanged is what carries the typed name into the profile here.
        name.notifyChanged();
        assertEquals("Ann", own().getName());
        ps.commandAction(SocioCell.newGroupCommand, null);
        GroupEditorScreen editor = (GroupEditorScreen) BaseScreen.currentScreen;
        ((FormItem) get(editor, "nameField")).setText("web");
        ((SelectableMenu) get(editor, "namedBox")).setSelected(0, true);
        editor.commandAction(SocioCell.okCommand, null);
        // OK returns to a profile screen, which is read again as the current screen.
        ps = (ProfileScreen) BaseScreen.currentScreen;
        Container page = ((PageSwitcher) get(ps, "form")).items;
        for (int i = 0; i < 2; i++) {
            // The page's last item is the field that creates an entry; its default command adds
            // home, then blog.
            FormItem create = (FormItem) page.getItemAt(page.size() - 1);
            create.setText(i == 0 ? "home" : "blog");
            create.fireCommand(create.defaultCommand);
        }
        // A take-down followed by a remove on item 1 leaves the group with the single entry blog,
        // as asserted below.
        page.getItemAt(1).fireCommand(SocioCell.takeDownCommand);
        page.getItemAt(1).fireCommand(SocioCell.removeCommand);
        // The profile is read back through toBytes and the stream constructor, so the check covers
        // its stored form.
        PersonProfile stored = new PersonProfile(new DataInputStream(new ByteArrayInputStream(own().toBytes())));
        // The new group is the last link group.
        AttributeGroup web = stored.getLinks().get(stored.getLinks().size() - 1);
        assertEquals("web", web.getName());
        assertEquals(1, web.getItemCount());
        assertEquals("blog", web.getItem(0).getName());
        ps.commandAction(SocioCell.takePhotoCommand, null);
        ((CameraScreen) BaseScreen.currentScreen).commandAction(SocioCell.takePhotoCommand, null);
        // the photo task's thread makes the screen current, then builds its form on the group's page
        final ProfileScreen back = ps;
        Emu.await("profile form on the group's page", () -> BaseScreen.currentScreen == back
                && get(back, "form") != null && ((PageSwitcher) get(back, "form")).getItemCount() > 0);
        // The own picture's post must hold exactly the PNG bytes.
        assertTrue(java.util.Arrays.equals(png, SocioCell.dataStore.loadPost(own().getPicture().getId()).payload));
        // back on the group's page, the "id" page is filled when switched to
        PageSwitcher form = (PageSwitcher) get(back, "form");
        form.selectPage(0);
        assertTrue(form.getItemCount(0) > 0);
    }

    /** Friends: a friend not on the phone is loaded (16/17) and opened; back, the group is removed. */
    @Test
    public void friendIsLoadedAndOpened() throws Exception {
        FriendGroups groups = own().getFriendGroups();
        FriendGroup pals = new FriendGroup(own());
        pals.setTitle("pals");
        groups.add(pals);
        // zoe is profile 9, which is not yet in the store.
        pals.addEntry(new ProfileEntry(pals, "zoe", 9));
        int count = groups.getGroupCount();
        FriendListScreen friends = (FriendListScreen) openFromHome(2);
        PageSwitcher list = (PageSwitcher) get(friends, "itemList");
        // pals is the last page.
        list.selectPage(count - 1);
        Item zoe = list.items.getItemAt(0);
        // Firing a friend whose profile is not on the phone sends 16 with the profile id instead
        // of opening a page.
        zoe.fireCommand(zoe.defaultCommand);
        DataInputStream packet = lastSent(16);
        assertEquals(16, packet.readInt());
        assertEquals(9, packet.readLong());
        // The result is delivered under 9, the id read from the packet.
        SocioCell.pendingRequests.deliverResult(SocioCell.worker, 9, profile(9, "Zoe", null));
        // Now that the profile is present, firing opens the person's page.
        zoe.fireCommand(zoe.defaultCommand);
        ItemListScreen page = (ItemListScreen) BaseScreen.currentScreen;
        assertEquals("Zoe", ((PageSwitcher) get(page, "list")).getTitle());
        page.commandAction(SocioCell.backCommand, null);
        assertTrue(BaseScreen.currentScreen == friends);
        // Removing the current page drops the pals group.
        friends.commandAction(SocioCell.removePageCommand, null);
        assertEquals(count - 1, own().getFriendGroups().getGroupCount());
    }

    /** A person's page: an entry of a link group is copied into a new own group. */
    @Test
    public void entryOfAnotherPersonIsCopiedIntoAnOwnGroup() throws Exception {
        PersonProfile bob = profile(8, "bob", new String[] {"contact", "phone", "555"});
        ItemListScreen page = new ItemListScreen(new HomeMenu(), bob);
        start(page);
        PageSwitcher list = (PageSwitcher) get(page, "list");
        // Page 1 holds bob's link group.
        list.selectPage(1);
        Item entry = list.items.getItemAt(0);
        entry.fireCommand(entry.defaultCommand);
        CopyAttributeDialog dialog = (CopyAttributeDialog) BaseScreen.currentScreen;
        // The last group choice copies the entry into a new own group, named after the source
        // group.
        chooseLast((SelectableMenu) get(dialog, "groupList"), dialog);
        dialog.commandAction(SocioCell.okCommand, null);
        assertTrue(BaseScreen.currentScreen == page);
        AttributeGroups links = own().getLinks();
        AttributeGroup copy = links.get(links.size() - 1);
        assertEquals("contact", copy.getName());
        assertEquals("phone", copy.getItem(0).getName());
        assertEquals("555", copy.getItem(0).getValue());
    }

    @Test
    public void searchShowsTheServersResults() throws Exception {
        SearchScreen search = new SearchScreen();
        start(search);
        ((FormItem) get(search, "queryField")).setText("ann");
        search.commandAction(SocioCell.searchCommand, null);
        // Packet 24 carries the request id and then the query.
        DataInputStream packet = lastSent(24);
        assertEquals(24, packet.readInt());
        long id = packet.readLong();
        assertEquals("ann", packet.readUTF());
        // One result: id 99 and a name.
        SocioCell.pendingRequests.deliverResult(SocioCell.worker, id, new Object[] {new Long(99), "ann lee"});
        ItemForm form = (ItemForm) get(search, "form");
        // The form holds the result after a first item, two in all.
        assertEquals(2, form.size());
        assertEquals("ann lee", ((IconLabel) form.items.getItemAt(1)).getText());
    }

    /** Puts the pictures (those not there yet) in a phone folder and opens the import screen on it through the file browser. */
    static ImportListScreen importFrom(String folder, String... pictures) throws Exception {
        File pics = new File(dir, ".microemulator/filesystem/root1/" + folder);
        pics.mkdirs();
        for (String name : pictures)
            if (!new File(pics, name).exists())
                Files.write(new File(pics, name).toPath(), png);
        SocioCell.settings.setImportPath("file:///root1/" + folder + "/"); // the folder the browser opens in
        ((FileBrowser) openFromHome(8)).commandAction(SocioCell.okCommand, null);
        return (ImportListScreen) BaseScreen.currentScreen;
    }

    @Test
    public void pictureFileIsImportedIntoAJournal() throws Exception {
        ImportListScreen screen = importFrom("pics", "beach.png", "dunes.png");
        ((FormItem) get(screen, "titleField")).setText("beach");
        chooseLast((SelectableMenu) get(screen, "feedChoice"), screen);
        ((FormItem) get(screen, "newFeedField")).setText("imports");
        screen.commandAction(SocioCell.importCommand, null);
        // The next file goes to the journal just made, which is now the one chosen.
        screen.commandAction(SocioCell.importCommand, null);
        useTestWorker();
        Journal imports = journal("imports");
        assertEquals(2, imports.entryCount());
        // The first file imported took the typed title beach.
        assertEquals("beach", imports.getEntry(0).getTitle());
        // After the last file the app returns to the home menu.
        assertTrue(BaseScreen.currentScreen instanceof HomeMenu);
        assertTrue(java.util.Arrays.equals(png, SocioCell.dataStore.loadPost(imports.getEntry(0).getId()).payload));
    }

    @Test
    public void autoImportTakesOnlyNewPictures() throws Exception {
        File camera = new File(dir, ".microemulator/filesystem/root1/camera");
        camera.mkdirs();
        File old = new File(camera, "old.jpg");
        Files.write(old.toPath(), png);
        // A .txt file holding PNG bytes, which is not expected among the imports.
        Files.write(new File(camera, "notes.txt").toPath(), png);
        Journal auto = new Journal((byte) 1);
        auto.setName("camera");
        Entry last = new Entry(1, "last");
        // The last entry's time is old's modified time rounded down to the second, plus 5 s;
        // 1,234,567 ms gives 1,239,000. old.jpg is therefore older than the journal's last entry.
        last.timestamp = old.lastModified() / 1000 * 1000 + 5000;
        auto.addEntry(last);
        File fresh = new File(camera, "new.png");
        Files.write(fresh.toPath(), png);
        // new.png is dated 60 s after that entry, so it alone is newer.
        fresh.setLastModified(last.timestamp + 60000);
        SocioCell.settings.setImportFeedId(auto.getId());
        SocioCell.settings.setStoragePath("file:///root1/camera/");
        // The importer runs on this thread, so the results can be checked right after.
        new ImageImporter().run();
        // The journal had one entry, and only new.png is added.
        assertEquals(2, auto.entryCount());
        assertEquals("new.png", auto.getEntry(1).getTitle());
    }

    /** A picture whose import fails (its journal is gone from the phone, as after "clear memory") is kept. */
    @Test
    public void pictureThatFailsToImportIsKept() throws Exception {
        JournalList feeds = own().getJournalLists().get(0);
        // A journal reference with a fresh id and no journal stored under it.
        feeds.addItem(new JournalRef(feeds, SocioCell.settings.nextId(), "gone"));
        ImportListScreen screen = importFrom("kept", "rock.png");
        ((SelectableMenu) get(screen, "feedChoice")).setSelected(feeds.getItemCount() - 1, true);
        screen.commandAction(SocioCell.importDeleteCommand, null);
        useTestWorker();
        // Import & delete failed, so the file is still there.
        assertTrue(new File(dir, ".microemulator/filesystem/root1/kept/rock.png").exists());
    }

    /** A picture larger than the phone's store can take is kept by import & delete, under the error. */
    @Test
    public void pictureTheStoreCannotTakeIsKept() throws Exception {
        File big = new File(dir, ".microemulator/filesystem/root1/full/big.png");
        big.getParentFile().mkdirs();
        // copyOf pads the PNG with zeros to 1,100,000 bytes, more than the 1 MiB (1,048,576 bytes)
        // that a store takes with --rms file.
        Files.write(big.toPath(), java.util.Arrays.copyOf(png, 1100000));
        ImportListScreen screen = importFrom("full", "big.png");
        chooseLast((SelectableMenu) get(screen, "feedChoice"), screen);
        screen.commandAction(SocioCell.importDeleteCommand, null);
        useTestWorker();
        assertTrue(big.exists());
        // The error title must be on the display that is current.
        assertEquals("ERROR", ((BaseForm) ScreenCanvas.getCurrentDisplayable(Display.getDisplay(Emu.app()))).getTitle());
    }

    /** Shown again after a pause (close, then init), the copy and import forms keep their feed choice. */
    @Test
    public void feedChoiceKeptWhenShownAgainAfterAPause() throws Exception {
        Journal log = new Journal((byte) 1);
        log.setName("kept");
        // A second journal in list 0 gives the picker a choice beyond its first.
        own().getJournalLists().get(0).addEntry(log);
        SocioCell.settings.setFeedIndex(0);
        FeedPickerScreen picker = new FeedPickerScreen(new HomeMenu(), new Entry(0, "p"));
        start(picker);
        chooseLast((SelectableMenu) get(picker, "feedList"), picker);
        picker.close();
        picker.init();
        // After close and init the form still has two items, so the last choice made before the
        // pause still shapes the form.
        assertEquals(2, ((ItemForm) get(picker, "form")).size());
        ImportListScreen screen = importFrom("again", "a.png");
        chooseLast((SelectableMenu) get(screen, "feedChoice"), screen);
        screen.close();
        screen.init();
        SelectableMenu choice = (SelectableMenu) get(screen, "feedChoice");
        choice.setSelected(0, true);
        // Back on choice 0 and notified, the choice itself becomes the form's last item, with no
        // field below it.
        screen.onItemChanged(choice);
        ItemForm form = (ItemForm) get(screen, "importForm");
        useTestWorker();
        assertEquals(choice, form.items.getItemAt(form.size() - 1));
    }
}
