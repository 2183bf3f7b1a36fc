package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class CoordinateMessage
    extends PendingRequest
{
    public CoordinateMessage() {
        super(SocioCell.random.nextLong());
    }
    
    /**
     * The timer task is cancelled first. The object must be a long array with at least two values,
     * saved as a location pair.
     */
    public void onFired(Worker resultlistener, Object object) {
        timerTask.cancel();
        long[] ls = (long[]) object;
        SocioCell.settings.setIdRange(ls[0], ls[1]);
    }
    
    public void write(DataOutputStream dataoutputstream) throws IOException {
        // Writes the int 8 before the id.
        dataoutputstream.writeInt(8);
        dataoutputstream.writeLong(id);
    }
    
    /**
     * Any two CoordinateMessage objects are equal whatever their ids.
     */
    public boolean equals(Object object) {
        return object instanceof CoordinateMessage;
    }
}
