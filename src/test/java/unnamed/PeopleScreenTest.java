package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import lanrafen.app.SocioCell;

import org.junit.Test;

public class PeopleScreenTest {
    static DataInputStream in(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /** A location reply (opcode 32 body): id, name, type, lat, lon, date per person. */
    static EntryList2 reply() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(2);
        Object[][] people = {{new Long(7), "Ann", "48.85", "2.35"}, {new Long(9), "Bob", "48.9", "2.4"}};
        for (int i = 0; i < people.length; i++) {
            o.writeLong(((Long) people[i][0]).longValue());
            o.writeUTF((String) people[i][1]);
            o.writeByte(LocationEstimate.TYPE_GPS);
            o.writeUTF((String) people[i][2]);
            o.writeUTF((String) people[i][3]);
            o.writeLong(System.currentTimeMillis());
        }
        return new EntryList2(in(b));
    }

    @Test
    public void showsPeopleOfReplyAndOpensOne() throws IOException {
        Emu.app();
        for (int i = 0; i < 100 && BaseScreen.currentScreen == null; i++)
            Emu.pause(100);
        PeopleScreen ps = new PeopleScreen(BaseScreen.currentScreen);
        ps.showSearch(reply()); // the reply may come before init
        BaseScreen.currentScreen.start2(ps);
        assertEquals(2, ps.navigator.elements.size());
        LongEntry ann = (LongEntry) ps.navigator.selected;
        assertEquals("Ann", ann.name);
        assertEquals(7, ann.timestamp);
        assertEquals("2.35", ann.lon.toString());
        assertEquals(MapScreen.lonToX(ann.lon), ps.navigator.getOriginX());

        // a tap picks the place under the pointer; FIRE opens it
        LongEntry bob = (LongEntry) ps.navigator.elements.elementAt(1);
        ps.mapCanvas.pointerPressed(ps.navigator.xToScreen(bob.x), ps.navigator.yToScreen(bob.y));
        assertTrue(bob == ps.navigator.selected);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(9);
        o.writeLong(1);
        o.writeUTF("Bob");
        o.writeUTF("");
        o.writeBoolean(false);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        SocioCell.dataStore.save(new Profile2(in(b)));
        int fire = ps.mapCanvas.getKeyCode(Canvas.FIRE);
        ps.mapCanvas.keyPressed(fire);
        ps.mapCanvas.keyReleased(fire);
        assertTrue(BaseScreen.currentScreen instanceof ItemListScreen);
        assertTrue(ps.finished);
    }
}
