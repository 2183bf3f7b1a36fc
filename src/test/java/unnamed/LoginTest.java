package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import lanrafen.app.SocioCell;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.AppServer;

/**
 * Register and log in (LoginScreen, opcode 14/15) against the server stand-in on
 * loopback: bad input is refused on the phone; a wrong password is shown on the status line, the
 * right one switches to the stored account; then a friend is added to a new group.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    static AppServer server;


    @BeforeClass
    public static void boot() throws Exception {
        server = Emu.appWithServer(null);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_registerRefusesShortNameMissingNameAndShortPassword() throws Exception {
        // Each OK stops at the first failed check: user name length, then real name, then password
        // length. " ab " is refused as short, so its spaces do not count.
        RegisterScreen rs = new RegisterScreen();
        rs.init();
        rs.userNameField.setText(" ab ");
        rs.commandAction(SocioCell.okCommand, null);
        assertEquals("user name should be at least 3 characters.", rs.infoLabel.getText());
        // Set by hand so the next OK goes on to the remaining checks; in b it turns true only
        // after the name check answers.
        rs.submitted = true;
        rs.passwordField.setText("abc");
        rs.commandAction(SocioCell.okCommand, null);
        assertEquals("name is required.", rs.infoLabel.getText());
        rs.realNameField.setText("Ed");
        rs.commandAction(SocioCell.okCommand, null);
        assertEquals("password should be at least 4 characters.", rs.infoLabel.getText());
    }

    @Test
    public void b_logsInWithTheRegisteredPassword() throws Exception {
        RegisterScreen rs = new RegisterScreen();
        rs.init();
        rs.userNameField.setText("carol");
        rs.passwordField.setText("secret1");
        rs.realNameField.setText("Carol C");
        rs.commandAction(SocioCell.okCommand, null);
        // The first OK only checks the name; once submitted is true, the second OK registers.
        Emu.await("name check", () -> rs.submitted);
        rs.commandAction(SocioCell.okCommand, null);
        // Registration is done once the profile store holds an account; that object is kept to
        // tell it apart from the one a later login stores.
        Emu.await("registration", () -> SocioCell.profileStore.getAccount() != null);
        Emu.homeMenu();
        Account registered = SocioCell.profileStore.getAccount();

        BaseScreen.currentScreen.switchTo(new LoginScreen());
        LoginScreen login = (LoginScreen) BaseScreen.currentScreen;
        login.nameField.setText("carol");
        login.passwordField.setText("secret2");
        login.commandAction(SocioCell.okCommand, null);
        // the form lays the status line out again, so the message is drawn (the reply's thread
        // sets the text, then resets the line's layout)
        Emu.await("refusal drawn", () -> {
            // A false result makes Emu.await try again, so the wait goes on until the refusal text
            // is set and a paint leaves the line laid out.
            if (!"wrong user name or password.".equals(login.status.getText()))
                return false;
            ((BaseForm) BaseScreen.current).paint(Image.createImage(176, 220).getGraphics());
            return login.status.layoutValid;
        });

        login.passwordField.setText("secret1");
        login.commandAction(SocioCell.okCommand, null);
        // A successful login stores a different Account object; the profile id must still be the
        // registered one.
        Emu.await("login", () -> SocioCell.profileStore.getAccount() != registered);
        Emu.homeMenu();
        Account account = SocioCell.settings.getAccount();
        assertEquals("carol", account.getUserName());
        assertEquals(registered.getProfileId(), account.getProfileId());
        assertEquals("Carol C", SocioCell.profileStore.getOwnProfile().getName());
    }

    @Test
    public void c_addsAFriendToANewGroup() throws Exception {
        BaseScreen home = BaseScreen.currentScreen;
        FriendGroups groups = SocioCell.profileStore.getOwnProfile().getFriendGroups();
        // carol's new profile has no groups, so OK creates the first group with Zed and profile id
        // 77 as its first entry and returns to home.
        assertEquals(0, groups.getGroupCount());
        AddFriendForm form = new AddFriendForm(home, "Zed", 77);
        home.switchTo(form);
        form.commandAction(SocioCell.okCommand, null);
        assertEquals(1, groups.getGroupCount());
        assertEquals("Zed", groups.getGroup(0).getEntry(0).getLabel());
        assertEquals(77, groups.getGroup(0).getEntry(0).getProfileId());
        assertEquals(home, BaseScreen.currentScreen);
    }

    /** Shown again after a pause (close, then init), the form keeps its group choice when a group is picked. */
    @Test
    public void d_addFriendFormShownAgainAfterAPause() throws Exception {
        // chooseLast picks the last group choice before the pause. After close and init, choosing
        // group 0 must leave the form with two items, the group choice being the second.
        BaseScreen home = BaseScreen.currentScreen;
        AddFriendForm form = new AddFriendForm(home, "Amy", 78);
        home.switchTo(form);
        ScreensTest.chooseLast((SelectableMenu) ScreensTest.get(form, "groupChoice"), form);
        form.close();
        form.init();
        SelectableMenu groups = (SelectableMenu) ScreensTest.get(form, "groupChoice");
        groups.setSelected(0, true);
        form.onItemChanged(groups);
        ItemForm shown = (ItemForm) ScreensTest.get(form, "form");
        assertEquals(2, shown.size());
        assertEquals(groups, shown.items.getItemAt(1));
    }
}
