/*
 * Pairs a message id with the raw image bytes received for it.
 */
package unnamed;

public class ImageData {
    public long messageId;
    public byte[] payload;

    public long getMessageId() {
        return messageId;
    }
}
