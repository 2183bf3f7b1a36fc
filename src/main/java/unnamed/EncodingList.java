package unnamed;

/**
 * The picture encodings the phone's camera offers for snapshots (MMAPI system property
 * "video.snapshot.encodings", e.g. "encoding=jpeg encoding=png"); empty without a camera.
 */
public class EncodingList {
    public static String[] getEncodings() {
        String list = System.getProperty("video.snapshot.encodings");
        java.util.Vector found = new java.util.Vector();
        if (list != null) {
            Tokenizer t = new Tokenizer(list, " ");
            while (t.hasMoreTokens())
                found.addElement(t.nextToken());
        }
        String[] encodings = new String[found.size()];
        found.copyInto(encodings);
        return encodings;
    }
}
