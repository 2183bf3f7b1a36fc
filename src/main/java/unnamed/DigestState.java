/*
 * Holds the working state of one MD5 computation: four chaining words, the processed byte count
 * and a 64-byte block buffer. copyFrom duplicates another state into it, and reset returns it to
 * the initial values.
 */
package unnamed;

class DigestState {

    public boolean finished;
    public int state[];
    public long length;
    public byte buffer[];
    private final Md5 hasher;

    // MD5 initial chaining values
    public void reset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        length = 0L;
    }

    public DigestState(Md5 md5hasher) {
        this.hasher = md5hasher;
        finished = true;
        state = new int[4];
        buffer = new byte[64];
        reset();
    }

    /**
     * Copies into this object's own arrays, so the two states stay independent; both must have the
     * standard 4-word and 64-byte arrays.
     */
    public void copyFrom(DigestState digeststate) {
        System.arraycopy(digeststate.buffer, 0, buffer, 0, buffer.length);
        System.arraycopy(digeststate.state, 0, state, 0, state.length);
        finished = digeststate.finished;
        length = digeststate.length;
    }

    public String toString() {
        return (new StringBuffer()).append(state[0]).append(" ").append(state[1]).append(" ").append(state[2]).append(" ").append(state[3]).toString();
    }
}
