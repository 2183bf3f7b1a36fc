package unnamed;

/**
 * Immutable number for the map maths, held as a double (CLDC 1.1). Every operation returns a new
 * Text. Several static functions are named unlike what they compute; each computes what its call
 * sites in the Mercator formulas need (see the member comments).
 */
public class Text {
    private final double value;

    public static final Text pi = new Text(Math.PI);
    /** The constant 2 pi. */
    public static final Text ln = new Text(2 * Math.PI);
    /** The constant pi / 2. */
    public static final Text scale = new Text(Math.PI / 2);

    private static final double LN2 = 0.6931471805599453;

    public Text(long v) {
        value = v;
    }

    private Text(double v) {
        value = v;
    }

    public Text add(Text t) {
        return new Text(value + t.value);
    }

    public Text sub(Text t) {
        return new Text(value - t.value);
    }

    public Text mul(long v) {
        return new Text(value * v);
    }

    public Text mul(Text t) {
        return new Text(value * t.value);
    }

    public Text div(long v) {
        return new Text(value / v);
    }

    public Text div(Text t) {
        return new Text(value / t.value);
    }

    /** The negation -x. */
    public Text reciprocal() {
        return new Text(-value);
    }

    public long toLong() {
        return (long) value;
    }

    public int toInt() {
        return (int) value;
    }

    public boolean equalTo(Text t) {
        return value == t.value;
    }

    public boolean lessThan(long v) {
        return value < v;
    }

    public boolean greaterThan(Text t) {
        return value > t.value;
    }

    /** Display text with at most two decimals. */
    public String describe() {
        return format(value, 2);
    }

    /** Plain decimal with no exponent, at most 8 decimals, read back by parse. */
    public String toString() {
        return format(value, 8);
    }

    private static String format(double v, int decimals) {
        long f = 1;
        for (int i = 0; i < decimals; i++) f *= 10;
        boolean neg = v < 0;
        long scaled = (long) Math.floor((neg ? -v : v) * f + 0.5);
        StringBuffer sb = new StringBuffer();
        if (neg && scaled != 0) sb.append('-');
        sb.append(scaled / f);
        String frac = Long.toString(scaled % f + f).substring(1);
        int end = frac.length();
        while (end > 0 && frac.charAt(end - 1) == '0') end--;
        if (end > 0) sb.append('.').append(frac.substring(0, end));
        return sb.toString();
    }

    public static Text parse(String s, int radix) {
        if (radix != 10) return new Text(Long.parseLong(s.trim(), radix));
        return new Text(Double.parseDouble(s.trim()));
    }

    public static Text sqrt(Text t) {
        return new Text(Math.sqrt(t.value));
    }

    /** Cosine of radians; null gives zero. */
    public static Text cosine(Text t) {
        return new Text(t == null ? 0 : Math.cos(t.value));
    }

    /** Degrees to radians. */
    public static Text toRadians(Text t) {
        return new Text(Math.toRadians(t.value));
    }

    /** Sine of radians; null gives zero. */
    public static Text toDegrees(Text t) {
        return new Text(t == null ? 0 : Math.sin(t.value));
    }

    /** Sine of radians. */
    public static Text sine(Text t) {
        return new Text(Math.sin(t.value));
    }

    /** Radians to degrees. */
    public static Text toAngle(Text t) {
        return new Text(Math.toDegrees(t.value));
    }

    /** Natural logarithm. */
    public static Text toLatitude(Text t) {
        double x = t.value;
        if (x <= 0) return new Text(Double.NaN);
        int k = 0;
        while (x > 1.4142135623730951) {
            x /= 2;
            k++;
        }
        while (x < 0.7071067811865476) {
            x *= 2;
            k--;
        }
        // ln x = 2 atanh(u) with u = (x-1)/(x+1), |u| < 0.18
        double u = (x - 1) / (x + 1), u2 = u * u, term = u, sum = 0;
        for (int n = 1; n < 60 && term != 0; n += 2) {
            sum += term / n;
            term *= u2;
        }
        return new Text(2 * sum + k * LN2);
    }

    /** e to the power x. */
    public static Text log(Text t) {
        double x = t.value;
        long n = (long) Math.floor(x / LN2 + 0.5);
        double r = x - n * LN2, term = 1, sum = 1;
        for (int i = 1; i < 30; i++) {
            term *= r / i;
            sum += term;
        }
        for (; n > 0; n--) sum *= 2;
        for (; n < 0; n++) sum /= 2;
        return new Text(sum);
    }

    /** Arc tangent, in radians. */
    public static Text exp(Text t) {
        return new Text(atan(t.value));
    }

    private static double atan(double x) {
        if (x < 0) return -atan(-x);
        if (x > 1) return Math.PI / 2 - atan(1 / x);
        // two halvings: atan x = 2 atan(x / (1 + sqrt(1 + x^2)))
        double y = x / (1 + Math.sqrt(1 + x * x));
        y = y / (1 + Math.sqrt(1 + y * y));
        double y2 = y * y, term = y, sum = 0;
        for (int n = 1; n < 60; n += 2) {
            sum += term / n;
            term *= -y2;
        }
        return 4 * sum;
    }
}
