package unnamed;

/**
 * Immutable number for the map maths, held as a double (CLDC 1.1). Every operation returns a new
 * Real.
 */
public class Real {
    private final double value;

    public static final Real pi = new Real(Math.PI);
    /** The constant 2 pi. */
    public static final Real twoPi = new Real(2 * Math.PI);
    /** The constant pi / 2. */
    public static final Real halfPi = new Real(Math.PI / 2);

    private static final double LN2 = 0.6931471805599453;

    public Real(long v) {
        value = v;
    }

    private Real(double v) {
        value = v;
    }

    public Real add(Real t) {
        return new Real(value + t.value);
    }

    public Real sub(Real t) {
        return new Real(value - t.value);
    }

    public Real mul(long v) {
        return new Real(value * v);
    }

    public Real mul(Real t) {
        return new Real(value * t.value);
    }

    public Real div(long v) {
        return new Real(value / v);
    }

    public Real div(Real t) {
        return new Real(value / t.value);
    }

    /** The negation -x. */
    public Real negate() {
        return new Real(-value);
    }

    public long toLong() {
        return (long) value;
    }

    public int toInt() {
        return (int) value;
    }

    public boolean equalTo(Real t) {
        return value == t.value;
    }

    public boolean lessThan(long v) {
        return value < v;
    }

    public boolean greaterThan(Real t) {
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

    public static Real parse(String s, int radix) {
        if (radix != 10) return new Real(Long.parseLong(s.trim(), radix));
        return new Real(Double.parseDouble(s.trim()));
    }

    public static Real sqrt(Real t) {
        return new Real(Math.sqrt(t.value));
    }

    /** Cosine of radians; null gives zero. */
    public static Real cosine(Real t) {
        return new Real(t == null ? 0 : Math.cos(t.value));
    }

    /** Degrees to radians. */
    public static Real toRadians(Real t) {
        return new Real(Math.toRadians(t.value));
    }

    /** Sine of radians; null gives zero. */
    public static Real sine(Real t) {
        return new Real(t == null ? 0 : Math.sin(t.value));
    }

    /** Radians to degrees. */
    public static Real toDegrees(Real t) {
        return new Real(Math.toDegrees(t.value));
    }

    /** Natural logarithm. */
    public static Real log(Real t) {
        double x = t.value;
        if (x <= 0) return new Real(Double.NaN);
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
        return new Real(2 * sum + k * LN2);
    }

    /** e to the power x. */
    public static Real exp(Real t) {
        double x = t.value;
        long n = (long) Math.floor(x / LN2 + 0.5);
        double r = x - n * LN2, term = 1, sum = 1;
        for (int i = 1; i < 30; i++) {
            term *= r / i;
            sum += term;
        }
        for (; n > 0; n--) sum *= 2;
        for (; n < 0; n++) sum /= 2;
        return new Real(sum);
    }

    /** Arc tangent, in radians. */
    public static Real atan(Real t) {
        return new Real(atan(t.value));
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
