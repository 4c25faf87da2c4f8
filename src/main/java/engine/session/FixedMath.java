/*
 * Implements signed fixed-point arithmetic on long values carrying FRACTION_BITS fractional bits,
 * so ONE is 2 to that power (24 by default). Every method reads the shared static scale.
 * setFractionBits rewrites that scale for all later calls without converting values already held;
 * rescale does that conversion. multiply and divide strip signs, shift large operands down and
 * scale back. The other methods build on them, with their polynomial constants shifted right by
 * SHIFT_BITS to follow the current scale.
 */
package engine.session;

public abstract class FixedMath {
    public static final long MAX_VALUE = 9223372036854775807L;
    public static final long MIN_VALUE = -9223372036854775807L;
    private static int FRACTION_BITS = 24;
    private static int DECIMAL_DIGITS = 8;
    private static long FRACTION_MASK = 16777215;
    private static long DECIMAL_SCALE = 0x5F5E100;
    private static long SHIFT_BITS = 0;
    public static long ONE = 16777216;
    private static long PI_RAW = 52707178;
    // e^0 .. e^4 in fixed point
    private static long[] SERIES_COEFFS = new long[]{ONE, 45605201, 123967790, 336979391, 916004956};
    public static long PI = PI_RAW;
    public static long E = SERIES_COEFFS[1];

    public static int getFractionBits() {
        return FRACTION_BITS;
    }

    /**
     * Values outside 0 to 24 change nothing and return the current DECIMAL_DIGITS. Otherwise
     * DECIMAL_DIGITS becomes the digit count of ONE and DECIMAL_SCALE 10 to that power: n=16 gives
     * ONE=65536, SHIFT_BITS=8, 5 digits and scale 100000.
     */
    public static int setFractionBits(int n) {
        if (n > 24 || n < 0) {
            return DECIMAL_DIGITS;
        }
        FRACTION_BITS = n;
        ONE = 1 << FRACTION_BITS;
        SHIFT_BITS = 24 - FRACTION_BITS;
        DECIMAL_SCALE = 1;
        DECIMAL_DIGITS = 0;
        FRACTION_MASK = ONE - 1;
        PI = PI_RAW >> (int) SHIFT_BITS;
        E = SERIES_COEFFS[1] >> (int) SHIFT_BITS;
        long temp = ONE;
        while (temp != 0) {
            temp /= 10;
            ++DECIMAL_DIGITS;
            DECIMAL_SCALE *= 10;
        }
        return DECIMAL_DIGITS;
    }

    public static long toInt(long n) {
        // Adds 0.5 away from zero, then shifts: 2.5 becomes 3.0 and then 3.
        return FixedMath.addScaledUnit(n, 0) >> FRACTION_BITS;
    }

    /**
     * Converts a value with iterations fractional bits to FRACTION_BITS; an |iterations| of 25 or
     * more returns n unchanged. Subtraction binds tighter than the shifts, so with d = iterations
     * - FRACTION_BITS the code adds sign times 2^(d/2) to n and shifts right by d. For d=4, 28
     * becomes (28+4)>>4 = 2.
     */
    public static long rescale(long n, int iterations) {
        long sign = n >= 0 ? 1 : -1;
        if (FixedMath.abs(iterations) < 25) {
            if (FRACTION_BITS < iterations) {
                n = sign * (1L << (iterations - FRACTION_BITS >> 1)) + n >> iterations - FRACTION_BITS;
            } else {
                n <<= FRACTION_BITS - iterations;
            }
        }
        return n;
    }

    public static long max(long a, long b) {
        if (a < b) {
            return b;
        }
        return a;
    }

    /**
     * When v is zero or negative it becomes the square root of a*a + b*b, and an a above v throws.
     * The ratio |a/v| goes through a Horner polynomial and is scaled by sqrt(ONE - ratio). That
     * product is subtracted from PI/2, and adjustAngle picks the quadrant from the signs of a and
     * b.
     */
    public static long power(long a, long b, long v) {
        long sign;
        if (v <= 0) {
            v = FixedMath.sqrtOfTwoInverse(FixedMath.add(FixedMath.multiply(a, a), FixedMath.multiply(b, b)));
        }
        if (a > v) {
            throw new ArithmeticException("Bad Input");
        }
        long ratio = FixedMath.abs(FixedMath.divide(a, v));
        sign = FixedMath.multiply(145103 >> (int) SHIFT_BITS, ratio) - (599880 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(sign, ratio) + (1420468 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(sign, ratio) - (3592413 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(sign, ratio) + (26353447 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(FixedMath.sqrtOfTwoInverse(ONE - ratio), sign);
        return FixedMath.adjustAngle(PI / 2 - sign, a, b);
    }

    /**
     * Character codes 45 and 46 are '-' and '.'. The fraction digits are padded or cut to
     * DECIMAL_DIGITS and one is added to them; without a '.', expStr stays -1 and the fraction is
     * 0. "2.5" gives 2<<24 plus 50000001*2^24/10^8, which is 41943040. An empty string throws from
     * charAt.
     */
    public static long parseFixed(String string) {
        int st = 0;
        if (string.charAt(0) == 45) {
            st = 1;
        }
        int sep = string.indexOf(46);
        String expStr = "-1";
        if (sep >= 0) {
            String fractStr = string.substring(sep + 1, string.length());
            while (fractStr.length() < DECIMAL_DIGITS) {
                fractStr = String.valueOf(fractStr) + "0";
            }
            if (fractStr.length() > DECIMAL_DIGITS) {
                fractStr = fractStr.substring(0, DECIMAL_DIGITS);
            }
            expStr = fractStr;
        } else {
            sep = string.length();
        }
        long int_value = st == sep ? 0 : Long.parseLong(string.substring(st, sep));
        long exp_value = 1 + Long.parseLong(expStr);
        long value = (int_value << FRACTION_BITS) + (exp_value << FRACTION_BITS) / DECIMAL_SCALE;
        if (st == 1) {
            value = -value;
        }
        return value;
    }

    public static int abs(int a) {
        if (a < 0) {
            return -a;
        }
        return a;
    }

    /**
     * n must fit in 39 bits, or the shift drops high bits without error.
     */
    public static long fromInt(long n) {
        return n << FRACTION_BITS;
    }

    /**
     * Rounds at the requested place, then cuts the trailing digits. For 3.14159 with 2 places,
     * 0.005 is added, the one-argument toDecimalString gives "3.14659000", and the first 4
     * characters give "3.14".
     */
    public static String toDecimalString(long n, int iterations) {
        String tmp;
        if (iterations > DECIMAL_DIGITS) {
            iterations = DECIMAL_DIGITS;
        }
        return (tmp = FixedMath.toDecimalString(FixedMath.addScaledUnit(n, iterations))).substring(0, tmp.length() - DECIMAL_DIGITS + iterations);
    }

    public static long min(long a, long b) {
        if (b < a) {
            return b;
        }
        return a;
    }

    /**
     * Same shape as power, but the ratio is |b/v| and goes through sin, while the a > v check
     * still uses a.
     */
    public static long root(long a, long b, long v) {
        long sign;
        if (v <= 0) {
            v = FixedMath.sqrtOfTwoInverse(FixedMath.add(FixedMath.multiply(a, a), FixedMath.multiply(b, b)));
        }
        if (a > v) {
            throw new ArithmeticException("Bad Input");
        }
        long ratio = FixedMath.abs(FixedMath.divide(b, v));
        sign = FixedMath.sin(ratio);
        return FixedMath.adjustAngle(PI / 2 - sign, a, b);
    }

    /**
     * unit is 10^(iterations+1), so the result is n plus 5/unit with n's sign, half of the last
     * kept decimal place: iterations 2 adds 0.005.
     */
    public static long addScaledUnit(long n, int iterations) {
        long unit = 10;
        for (int i = 0; i < iterations; ++i) {
            unit *= 10;
        }
        long signec_unit = FixedMath.divide(FixedMath.fromInt(5), FixedMath.fromInt(unit));
        if (n < 0) {
            signec_unit = -signec_unit;
        }
        return n + signec_unit;
    }

    /**
     * Whole-number operands take a shortcut that skips the overflow check. Otherwise both
     * magnitudes are halved until they fit below 2^(63-out_bits), losing low bits, and the four
     * integer and fraction partial products are summed. For example, 1.5*2.5 gives 2 + 0.25 + 0.5
     * + 1.0 = 3.75. A negative sum throws.
     */
    public static long multiply(long a, long b) {
        boolean sign_out;
        if ((a & FRACTION_MASK) == 0) {
            return (a >> FRACTION_BITS) * b;
        }
        if ((b & FRACTION_MASK) == 0) {
            return (b >> FRACTION_BITS) * a;
        }
        int out_bits = FRACTION_BITS;
        long mask = FRACTION_MASK;
        if ((a < 0 && b > 0 || a > 0 && b < 0)) {
            sign_out = true;
        } else {
            sign_out = false;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        while (FixedMath.max(a, b) >= 1L << 63 - out_bits) {
            a >>= 1;
            b >>= 1;
            --out_bits;
            mask >>= 1;
        }
        // integer*integer + fraction*fraction + integer*fraction + fraction*integer
        long temp = (a >> out_bits) * (b >> out_bits) << out_bits;
        temp += (a & mask) * (b & mask) >> out_bits;
        temp += (~mask & a) * (b & mask) >> out_bits;
        temp += (a & mask) * (~mask & b) >> out_bits;
        temp <<= FRACTION_BITS - out_bits;
        if (temp < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (sign_out) {
            temp = -temp;
        }
        return temp;
    }

    /**
     * Rewrites angle by the signs of v and a; if either is zero it comes back unchanged.
     */
    public static long adjustAngle(long angle, long v, long a) {
        if (v < 0 && a > 0) {
            angle = 2 * PI - angle;
        } else if (v < 0 && a < 0) {
            angle += PI;
        } else if (v > 0 && a < 0) {
            angle = PI - angle;
        }
        return angle;
    }

    /**
     * The fraction is scaled by DECIMAL_SCALE and truncated, not rounded, then left-padded to
     * DECIMAL_DIGITS: 1.5 prints as 1.50000000.
     */
    public static String toDecimalString(long n) {
        long int_val;
        String decimal;
        int i;
        boolean negative = false;
        if (n < 0) {
            n = -n;
            negative = true;
        }
        int_val = n >> FRACTION_BITS;
        decimal = Long.toString((n & FRACTION_MASK) * DECIMAL_SCALE >> FRACTION_BITS);
        for (i = decimal.length(); i < DECIMAL_DIGITS; ++i) {
            decimal = "0" + decimal;
        }
        String out = Long.toString(int_val, 10);
        out = String.valueOf(negative ? "-" : "") + out + "." + decimal;
        return out;
    }

    public static long abs(long a) {
        if (a < 0) {
            return -a;
        }
        return a;
    }

    /**
     * Runs Newton steps from (a + ONE)/2, prec times; negative input throws and zero returns 0.
     */
    public static long sqrt(long a, int prec) {
        if (a < 0) {
            throw new ArithmeticException("Bad Input");
        }
        if (a == 0) {
            return 0;
        }
        long sqrt2 = a + ONE >> 1;
        for (int i = 0; i < prec; ++i) {
            sqrt2 = sqrt2 + FixedMath.divide(a, sqrt2) >> 1;
        }
        if (sqrt2 < 0) {
            throw new ArithmeticException("Overflow");
        }
        return sqrt2;
    }

    /**
     * A divisor of ONE returns a unchanged. A whole-number divisor uses long division on its
     * integer part, so a zero divisor throws ArithmeticException there. Otherwise it works as
     * multiply does: 3.0/1.5 gives (3*2^48)/(1.5*2^24), which is 2.0.
     */
    public static long divide(long a, long b) {
        boolean sign_out;
        if (b == ONE) {
            return a;
        }
        if ((b & FRACTION_MASK) == 0) {
            return a / (b >> FRACTION_BITS);
        }
        int out_bits = FRACTION_BITS;
        long temp = 0;
        if ((a < 0 && b > 0 || a > 0 && b < 0)) {
            sign_out = true;
        } else {
            sign_out = false;
        }
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        while (FixedMath.max(a, b) >= 1L << 63 - out_bits) {
            a >>= 1;
            b >>= 1;
            --out_bits;
        }
        temp = (a << out_bits) / b << FRACTION_BITS - out_bits;
        if (sign_out) {
            temp = -temp;
        }
        return temp;
    }

    public static long sqrtOfTwoInverse(long a) {
        // Runs sqrt with 24 Newton steps.
        return FixedMath.sqrt(a, 24);
    }

    public static long add(long a, long b) {
        return a + b;
    }

    /**
     * Converts to degrees via 180/PI, wraps into 0 to 360 and folds into -90 to 90 (200 becomes
     * -20). It then divides by 90 and returns an odd polynomial in the result.
     */
    public static long cos(long a) {
        a = FixedMath.multiply(a, FixedMath.divide(FixedMath.fromInt(180), PI)) % FixedMath.fromInt(360);
        if (a < 0) {
            a += FixedMath.fromInt(360);
        }
        if (a >= FixedMath.fromInt(90) && a < FixedMath.fromInt(270)) {
            a = FixedMath.fromInt(180) - a;
        } else if (a >= FixedMath.fromInt(270) && a < FixedMath.fromInt(360)) {
            a = -(FixedMath.fromInt(360) - a);
        }
        a = a / 90;
        long square = FixedMath.multiply(a, a);
        long sign = FixedMath.multiply(-73190 >> (int) SHIFT_BITS, square) + (1333581 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(sign, square) - (10836755 >> (int) SHIFT_BITS);
        sign = FixedMath.multiply(sign, square) + (26353564 >> (int) SHIFT_BITS);
        return FixedMath.multiply(sign, a);
    }

    public static long subtract(long a, long b) {
        return a - b;
    }

    public static long sin(long v) {
        boolean sign;
        // Magnitudes above ONE throw; the polynomial runs on |v| and the sign is restored at the
        // end.
        if (FixedMath.abs(v) > ONE) {
            throw new ArithmeticException("Bad Input");
        }
        sign = v < 0 ? true : false;
        v = FixedMath.abs(v);
        long power = FixedMath.multiply(145103 >> (int) SHIFT_BITS, v) - (599880 >> (int) SHIFT_BITS);
        power = FixedMath.multiply(power, v) + (1420468 >> (int) SHIFT_BITS);
        power = FixedMath.multiply(power, v) - (3592413 >> (int) SHIFT_BITS);
        power = FixedMath.multiply(power, v) + (26353447 >> (int) SHIFT_BITS);
        v = PI / 2 - FixedMath.multiply(FixedMath.sqrtOfTwoInverse(ONE - v), power);
        if (sign) {
            v = -v;
        }
        return v;
    }

    /**
     * The integer part of |b| is repeated multiplication, and the fractional part goes through
     * factorial(log(a) * fraction). A negative a therefore throws in log, while a of 0 yields 0. A
     * negative b takes the reciprocal. pow(2.0, 3.0) gives temp 8.0 and factorial(0) = ONE, so
     * 8.0.
     */
    public static long pow(long a, long b) {
        boolean negative = b < 0;
        long out = 0;
        int n = (int) FixedMath.abs(b);
        long temp = ONE;
        int i = n >> FRACTION_BITS;
        while (i-- > 0) {
            temp = FixedMath.multiply(temp, a);
        }
        if (temp < 0) {
            throw new ArithmeticException("Overflow");
        }
        b = FixedMath.abs(b);
        if (a != 0) {
            out = FixedMath.multiply(temp, FixedMath.factorial(FixedMath.multiply(FixedMath.log(a), b & FRACTION_MASK)));
        }
        if (negative) {
            out = FixedMath.divide(ONE, out);
        }
        return out;
    }

    public static long acos(long a) {
        a = PI / 2 - a;
        return FixedMath.cos(a);
    }

    public static long atan2(long a, long b) {
        long temp = 0;
        // A b of zero throws even when a is nonzero; an a of zero returns PI for negative b and 0
        // otherwise.
        if (b == 0) {
            throw new ArithmeticException("Bad Input");
        }
        if (a == 0) {
            if (b < 0) {
                temp = PI;
            }
            return temp;
        }
        temp = FixedMath.abs(FixedMath.divide(a, b));
        temp = FixedMath.ln(temp);
        return FixedMath.adjustAngle(temp, a, b);
    }

    public static long asin(long a) {
        return PI / 2 - FixedMath.sin(a);
    }

    public static long tan(long a) {
        return FixedMath.divide(FixedMath.cos(a), FixedMath.acos(a));
    }

    public static long cot(long a) {
        return FixedMath.divide(FixedMath.acos(a), FixedMath.cos(a));
    }

    public static long ln(long a) {
        // Dividing by sqrt(ONE + a*a) brings the argument's magnitude under ONE before rounding,
        // as sin requires.
        a = FixedMath.sin(FixedMath.divide(a, FixedMath.sqrtOfTwoInverse(ONE + FixedMath.multiply(a, a))));
        return a;
    }

    /**
     * Builds e to the integer part of |n| from the table: e^4 once per group of four, then e^(n2
     * mod 4). That is multiplied by the series sum of f^i/i! for the fraction f, so n=5.0 takes
     * one e^4 and one e^1. Negative n returns the reciprocal.
     */
    public static long factorial(long n) {
        long out = 0;
        if (n == 0) {
            return ONE;
        }
        boolean negative = n < 0 ? true : false;
        n = FixedMath.abs(n);
        int n2 = (int) (n >> FRACTION_BITS);
        out = ONE;
        long i = 0;
        while (i < (long) (n2 / 4)) {
            out = FixedMath.multiply(out, SERIES_COEFFS[4] >> (int) SHIFT_BITS);
            ++i;
        }
        if (n2 % 4 > 0) {
            out = FixedMath.multiply(out, SERIES_COEFFS[n2 % 4] >> (int) SHIFT_BITS);
        }
        if ((n &= FRACTION_MASK) > 0) {
            long result = 0;
            long base = ONE;
            long divi = 1;
            for (i = 0; i < 16; ++i) {
                result += base / divi;
                base = FixedMath.multiply(base, n);
                divi *= i + 1;
                // Stops once a term would fall below one unit or base or divi turn nonpositive,
                // after at most 16 terms.
                if (divi > base || base <= 0 || divi <= 0) {
                    break;
                }
            }
            out = FixedMath.multiply(out, result);
        }
        if (negative) {
            out = FixedMath.divide(ONE, out);
        }
        return out;
    }

    /**
     * Nonpositive input throws. Each halving below 2.0 adds a fixed per-halving constant, and the
     * rest, in [1, 2), goes through an alternating series of (n-1)^i/i with up to 19 terms. Values
     * below ONE return -log(ONE/n).
     */
    public static long log(long n) {
        long temp;
        if (n <= 0) {
            throw new ArithmeticException("Bad Input");
        }
        int log2 = 0;
        while (n >= ONE << 1) {
            n >>= 1;
            ++log2;
        }
        temp = (long) log2 * ((11629080 >> (int) SHIFT_BITS));
        if (n >= ONE) {
            long mult = 0;
            long base = 0;
            n -= ONE;
            for (int i = 1; i < 20; ++i) {
                base = base == 0 ? n : FixedMath.multiply(base, n);
                if (base == 0) break;
                mult = i % 2 == 0 ? -1 : 1;
                temp += mult * base / (long) i;
            }
            return temp;
        }
        return -FixedMath.log(FixedMath.divide(ONE, n));
    }
}
