/*
 * Computes arcsine, the exponential and the natural logarithm by reducing the argument and then
 * summing a fixed-length series, plus a helper that rounds halves up. asin is rewritten as atan,
 * and ln feeds a private atanh series. None of the functions keeps any state.
 */
package unnamed;

public final class MathUtil {
    public static double asin(double x) {
        if (x < -1.0 || x > 1.0) {
            return Double.NaN;
        }
        if (x == -1.0) {
            return -Math.PI / 2;
        }
        if (x == 1.0) {
            return Math.PI / 2;
        }
        // Uses asin(x) = atan(x / sqrt(1 - x²)), so 0.5 becomes atan(0.577...), about π/6. The
        // endpoints are handled above because this divisor would be zero there.
        return atan(x / Math.sqrt(1.0 - x * x));
    }

    private static double atan(double x) {
        boolean negative = false;
        boolean flipped = false;
        int shifts = 0;
        if (x < 0.0) {
            negative = true;
            x = -x;
        }
        if (x > 1.0) {
            flipped = true;
            x = 1.0 / x;
        }
        // Each pass turns x into tan(θ - π/6) until x is at most π/12 (about 0.2618). For x = 1 it
        // runs twice, giving 0.268 and then -0.268. The approximation sees about -π/12, and the
        // two added π/6 bring the result to about π/4.
        double threshold = Math.PI / 12;
        while (x > threshold) {
            shifts += 1;
            double t = x * Math.sqrt(3.0);
            x = (t - 1.0) * (1.0 / (x + Math.sqrt(3.0)));
        }

        double x2 = x * x;

        double result = (0.55913709 / (x2 + 1.4087812) + 0.60310579 - 0.05160454 * x2) * x;

        while (shifts > 0) {
            result += Math.PI / 6;
            shifts -= 1;
        }

        if (flipped) {
            result = Math.PI / 2 - result;
        }
        if (negative) {
            result = -result;
        }
        return result;
    }

    public static double exp(double x) {
        if (x == 0.0) {
            return 1.0;
        }
        double result = 1.0;
        boolean negative = false;
        if (x < 0.0) {
            negative = true;
            x = -x;
        }

        // Adds x^1/1! through x^48/48! to the leading 1. A negative input is summed as |x| and
        // then inverted, so the terms never alternate in sign.
        double term = x;
        for (long iteration = 2; iteration < 50; iteration++) {
            result += term;
            term = term * x / iteration;
        }
        if (negative) {
            return 1.0 / result;
        }
        return result;
    }

    private static double atanhSeries(double x) {
        if (!(x > 0.0)) {
            return Double.NaN;
        }
        double result = 0.0;
        int expOffset = 0;
        // Doubles x until it exceeds 1, then halves it once. This leaves x in (0.5, 1] with
        // original = x / 2^expOffset. For 0.25 it gives x = 1 and expOffset = 2.
        while (x > 0.0 && x <= 1.0) {
            x *= 2;
            expOffset += 1;
        }
        x = x / 2;
        expOffset -= 1;
        double z = (x - 1.0) / (x + 1.0);
        double zPower = z;
        double zzPower = z * z;

        for (long iteration = 1; iteration < 50; iteration += 2) {
            result = result + (zPower / iteration);
            zPower *= zzPower;
        }

        result = 2 * result;

        // Subtracts ln 2 once per doubling. For 0.25 the series gives 0 and the result is -2 ln 2.
        for (int i = 0; i < expOffset; ++i) {
            result -= (0.69314718055994529);
        }
        return result;
    }

    public static double ln(double x) {
        if (!(x > 0.0)) {
            return Double.NaN;
        }
        if (x == 1.0) {
            return 0.0;
        }
        // Uses ln(x) = -ln(1/x), so atanhSeries only receives values below 1.
        if (x > 1.0) {
            x = 1.0 / x;
            return -atanhSeries(x);
        }
        return atanhSeries(x);
    }

    public static int round(double x) {
        // Halves round toward positive infinity: -2.5 has floor -3 and a gap of 0.5, which gives
        // -2.
        int floor = (int)Math.floor(x);
        if (x - floor >= 0.5) {
            return floor + 1;
        } else {
            return floor;
        }
    }
}
