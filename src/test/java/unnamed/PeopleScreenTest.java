package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

import lanrafen.app.SocioCell;

import org.junit.Test;

import server.AppServer;

/**
 * The map of nearby people against the server stand-in: two users registered on this phone, each
 * placed by the server's guess from its address (push 30, sent back in the event batch); the home
 * menu's "map" asks for the people near the own position (31/32) and shows them; '9' selects the
 * next one and FIRE opens that person's page (profile fetched with 16/17).
 */
public class PeopleScreenTest {

    /** Registers user on this phone, from an address that the server places at lat lon. */
    static void register(File dir, String user, double lat, double lon) throws Exception {
        Files.write(new File(dir, "iplocation.txt").toPath(), (lat + " " + lon).getBytes("UTF-8"));
        RegisterScreen rs = new RegisterScreen();
        rs.init();
        rs.userNameField.setText(user);
        rs.passwordField.setText("secret");
        rs.realNameField.setText(user.toUpperCase());
        rs.commandAction(SocioCell.okCommand, null);
        Emu.await("name check", () -> rs.submitted);
        rs.commandAction(SocioCell.okCommand, null);
        Emu.await("location sent", () -> SocioCell.locationState.ip != null
                && Double.longBitsToDouble(SocioCell.locationState.ip.latitude) == lat
                && !SocioCell.eventBatch.hasPending());
    }

    @Test
    public void homeMenuMapShowsNearbyPeopleAndOpensOne() throws Exception {
        File dir = Files.createTempDirectory("people").toFile();
        AppServer server = Emu.appWithServer(dir);
        register(dir, "bob", 48.853, 2.36);
        register(dir, "ann", 48.859, 2.347);

        // the home menu opens with "map" selected
        Emu.homeMenu().commandAction(SocioCell.enterCommand, null);
        Emu.await("people on the map", () -> BaseScreen.currentScreen instanceof PeopleScreen
                && ((PeopleScreen) BaseScreen.currentScreen).navigator.selected != null);
        PeopleScreen ps = (PeopleScreen) BaseScreen.currentScreen;
        assertEquals(2, ps.navigator.elements.size());
        PersonPlace ann = (PersonPlace) ps.navigator.elements.elementAt(0);
        PersonPlace bob = (PersonPlace) ps.navigator.elements.elementAt(1);
        assertEquals("ANN", ann.name);
        assertTrue(ann == ps.navigator.selected);
        assertEquals(2.36, Double.parseDouble(bob.lon.toString()), 1e-6);
        assertEquals(MapScreen.latToY(bob.lat), bob.y);

        ps.mapCanvas.keyPressed(Canvas.KEY_NUM9);
        assertTrue(bob == ps.navigator.selected);
        int fire = ps.mapCanvas.getKeyCode(Canvas.FIRE);
        ps.mapCanvas.keyPressed(fire);
        ps.mapCanvas.keyReleased(fire);
        Emu.await("Bob's page", () -> BaseScreen.currentScreen instanceof ItemListScreen);
        assertEquals("BOB", SocioCell.dataStore.loadProfile(bob.profileId).getName());
        assertTrue(ps.finished);
        server.stop();
    }
}
