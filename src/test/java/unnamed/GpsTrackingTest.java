/*
 * Starts the app with a GPS position given through the location.lat and location.lon system
 * properties. It then checks that the fix lands both in the app's location state and in its
 * pending event batch, reading the batch back in its written form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import lanrafen.app.SocioCell;

import org.junit.Test;

public class GpsTrackingTest {
    @Test
    public void fixReachesLocationStateAndEventBatch() throws Exception {
        // Set before Emu.app starts the app.
        System.setProperty("location.lat", "48.8566");
        System.setProperty("location.lon", "2.3522");
        Emu.app();
        // the fix is kept as gps first, then added to the batch
        Emu.await("GPS fix in the batch", () -> SocioCell.locationState != null && SocioCell.locationState.gps != null
                && SocioCell.eventBatch.hasPending());
        LocationEstimate e = SocioCell.locationState.gps;
        assertNotNull(e);
        // Coordinates are stored as the bits of a double in long fields, so they are turned back
        // into doubles before comparing.
        assertEquals(48.8566, Double.longBitsToDouble(e.latitude), 1e-9);
        assertEquals(2.3522, Double.longBitsToDouble(e.longitude), 1e-9);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        SocioCell.eventBatch.write(new DataOutputStream(b));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
        // Reads the batch back field by field. After a leading int come two lists, each skipped as
        // a count followed by that many 8-byte values. Then comes one estimate: its type byte, a
        // long that is ignored, and the latitude's bits.
        assertEquals(5, in.readInt());
        for (int list = 0; list < 2; list++)
            in.skipBytes(8 * in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(LocationEstimate.TYPE_GPS, in.readByte());
        in.readLong();
        assertEquals(48.8566, Double.longBitsToDouble(in.readLong()), 1e-9);
    }
}
