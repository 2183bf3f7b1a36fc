package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class IdRangeRequest
    extends PendingRequest
{
    public IdRangeRequest() {
        super(SocioCell.random.nextLong());
    }
    
    /**
     * The timer task is cancelled first. The result must be a long array with at least two values,
     * the first id and the end of the range.
     */
    public void onFired(Worker source, Object result) {
        timerTask.cancel();
        long[] range = (long[]) result;
        SocioCell.settings.setIdRange(range[0], range[1]);
    }
    
    public void write(DataOutputStream out) throws IOException {
        // Writes the int 8 before the id.
        out.writeInt(8);
        out.writeLong(id);
    }
    
    /**
     * Any two IdRangeRequest objects are equal whatever their ids.
     */
    public boolean equals(Object object) {
        return object instanceof IdRangeRequest;
    }
}
