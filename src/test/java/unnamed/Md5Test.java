/*
 * Checks Md5 against the known digests of the empty string, "abc" and eighty digits. It also
 * checks that feeding a message in two update calls gives the same digest as hashing it whole.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5Test {
    @Test
    public void standardVectors() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.hashHex("".getBytes()));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.hashHex("abc".getBytes()));
        assertEquals("57edf4a22be3c955ac49da2e2107b67a", Md5.hashHex(
                "12345678901234567890123456789012345678901234567890123456789012345678901234567890".getBytes()));
    }

    @Test
    public void updatesInPiecesEqualOneHash() {
        Md5 md5 = new Md5();
        byte[] text = "message digest".getBytes();
        // The 14 bytes are split at byte 3: first 3 bytes, then 11.
        md5.update(text, 0, 3);
        md5.update(text, 3, text.length - 3);
        assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5.hexDigest());
    }
}
