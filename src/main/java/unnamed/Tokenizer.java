/*
 * Walks the string once with one cursor, pos. Both hasMoreTokens and nextToken skip delimiters
 * first, so they can be called in any order, and a run of delimiters never yields an empty token.
 */
package unnamed;

/**
 * Splits a string into tokens separated by any of the delimiter characters; empty tokens are
 * skipped.
 */
public class Tokenizer {
    private final String text;
    private final String delims;
    private int pos;

    public Tokenizer(String text, String delims) {
        this.text = text;
        this.delims = delims;
    }

    private void skipDelims() {
        while (pos < text.length() && delims.indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
    }

    public boolean hasMoreTokens() {
        skipDelims();
        return pos < text.length();
    }

    public String nextToken() {
        skipDelims();
        int start = pos;
        while (pos < text.length() && delims.indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        // Reached only when skipping left pos at the end: for "a,," with delims ",", the second
        // call skips both commas and throws.
        if (start == pos) {
            throw new RuntimeException("no more tokens");
        }
        return text.substring(start, pos);
    }
}
