package unnamed;

/**
 * Text encoding of posts and messages sent to other phones: characters outside printable ASCII
 * become numeric character references, so markup passes unchanged and any receiver's charset
 * shows the text.
 */
public class TextEncoder {
    public static String encode(String text) {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 126 || (c < 32 && c != '\n' && c != '\r' && c != '\t'))
                out.append("&#").append((int) c).append(';');
            else
                out.append(c);
        }
        return out.toString();
    }
}
