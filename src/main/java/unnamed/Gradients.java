package unnamed;

/**
 * Colour gradient helper.
 */
public final class Gradients {
    private Gradients() {
    }

    /**
     * Returns exactly n colours going from fromRGB (first) to toRGB (last).
     */
    public static int[] interpolate(int fromRGB, int toRGB, int n) {
        int[] colors = new int[n < 0 ? 0 : n];
        for (int i = 0; i < colors.length; i++) {
            int div = colors.length > 1 ? colors.length - 1 : 1;
            int c = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (fromRGB >> shift) & 0xff;
                int b = (toRGB >> shift) & 0xff;
                c |= ((a + (b - a) * i / div) & 0xff) << shift;
            }
            colors[i] = c;
        }
        return colors;
    }
}
