/*
 * Does arithmetic on signed fixed-point numbers held in a long with 24 fraction bits, so 1.0 is
 * 2^24 = 16777216 and 3.5 is 58720256. Values enter through toFixed or parseFixed, are divided
 * with divideFixed or rounded with roundTo, and leave through the format methods, which work with
 * eight decimal digits.
 */
package unnamed;

// -------------------------------------------------------------------------
// FixedPointMath: una classe helper per effettuare operazioni matematiche
// con i numeri in Fixed Point Format
// -------------------------------------------------------------------------
public abstract class FixedPointMath {
	private static int SHIFT_BITS = 24;
	private static int DECIMAL_DIGITS = 8;
    private static long ONE = 16777216;
    /**
     * Selects the low 24 bits, the fractional part.
     */
    private static long FRACTION_MASK = ((long) 1 << SHIFT_BITS) - (long) 1;
    /**
     * 10^8, matching the eight decimal digits parsed and printed.
     */
    private static long scale = 100000000L;
    private static long seed = 52707178;
    private static long[] powersOf = new long[] { ONE, 45605201,
            123967790, 336979391, 916004956 };
    
	// -------------------------------------------------------------------------
	// Converte il numero intero fornito al formato Fixed Point
	// -------------------------------------------------------------------------
    public static final long toFixed(long n) {
        // Valid for magnitudes below 2^39; larger values do not fit after the shift.
        return n << SHIFT_BITS;
    }

	// -------------------------------------------------------------------------
	// Semplice parse di una stringa composta da cifre e dal carattere punto
	// -------------------------------------------------------------------------
    public static final long parseFixed(String n) {
        // 1. Inizio esplorando gli argomenti:
        boolean negative = (n.charAt(0) == '-');
        long retval;
        // For "-3.5": dot is 2, the fraction text pads to 50000000, the integer part is 3, and the
        // fraction becomes 8388608, giving -(3 × 2^24 + 8388608) = -58720256. Fraction digits
        // beyond eight are cut, not rounded.
        int dot = n.indexOf('.');
        // Without a dot, this "-1" plus the 1 added below gives a zero fraction.
        String decs = "-1";
        int size = n.length();
        if (dot >= 0) {
        	decs = n.substring(dot + 1, n.length());
        	while (decs.length() < DECIMAL_DIGITS) {
        		decs += "0";
        	}
        	if (decs.length() > DECIMAL_DIGITS) decs = decs.substring(0, DECIMAL_DIGITS);
        	size = dot;
        }
        long entire = 0;
        // Skips the integer parse when the part before the dot is empty or only the sign, as in
        // ".5" or "-.5".
        if ((negative ? 1 : 0) != size) {
        	entire = Long.parseLong(n.substring(negative ? 1 : 0, size));
        }
        long decimals = Long.parseLong(decs) + 1;
        retval = (entire << SHIFT_BITS) + ((decimals << SHIFT_BITS) / scale);
        if (negative) retval = -retval;
        return retval;
    }

	// -------------------------------------------------------------------------
	// Formatta il numero fornito
	// -------------------------------------------------------------------------
    public static final String formatFixed(long n) {
        // Works on the magnitude and prefixes the sign, so -3.5 prints as "-3.50000000".
        boolean negative = (n < 0);
        if (negative) n = -n;
        long entire = n >> SHIFT_BITS;
        long decimal = (n & FRACTION_MASK);
        // decimal is below 2^24, so decimal × 10^8 stays below 2^51 and fits. Shifting back gives
        // the fraction as an integer of up to eight digits, padded on the left: 8388608 gives
        // 50000000.
        String decs = Long.toString((decimal * scale) >> SHIFT_BITS);
        while (decs.length() < DECIMAL_DIGITS) {
        	decs = "0" + decs;
        }
        return (negative ? "-" : "")
                + Long.toString(entire) + "." + decs;
    }
    
	// -------------------------------------------------------------------------
	// Formatta il numero fornito solo come Long
	// -------------------------------------------------------------------------
    public static final String formatWhole(long n) {
        boolean negative = (n < 0);
        if (negative) n = -n;
        // Keeps only the integer part of the magnitude, so the fraction is dropped toward zero:
        // -3.5 prints "-3".
        long entire = n >> SHIFT_BITS;
        long decimal = (n & FRACTION_MASK);
        String decs = Long.toString((decimal * scale) >> SHIFT_BITS);
        while (decs.length() < DECIMAL_DIGITS) {
        	decs = "0" + decs;
        }
        return (negative ? "-" : "")
                + Long.toString(entire);
    }

	// -------------------------------------------------------------------------
	// Formatta e arrotonda il numero fornito
	// -------------------------------------------------------------------------
    public static final String formatRounded(long n, int decs) {
    	if (decs > DECIMAL_DIGITS) 
    		decs = DECIMAL_DIGITS;
    	
    	String s = formatFixed(roundTo(n, decs));
        
    	// Cuts the eight printed digits down to decs: decs 2 on 3.456 rounds to 3.461 and returns
    	// "3.46".
    	return s.substring(0, s.length() - DECIMAL_DIGITS + decs);
    }
    
	// -------------------------------------------------------------------------
	// Ritorna il massimo valore dei due forniti
	// -------------------------------------------------------------------------
    public static final long max(long a, long b) {
        return (a >= b) ? a : b;
    }
    
	// -------------------------------------------------------------------------
	// Arrotonda un numero in Fixed Point con un numero di cifre decimali dato
	// -------------------------------------------------------------------------
    // Funzione che trova 1/2
    public static final long roundTo(long n, int decs) {
    	// pow ends at 10^(decs+1), so halfbase is 5/10^(decs+1), half a unit of the last kept
    	// digit; decs 2 gives 0.005.
    	long pow = 10;
    	for (int i=0; i < decs; i++) {
    		pow = pow * 10;
    	}
        long halfbase = divideFixed(toFixed(5), toFixed(pow));
        // Moving negatives further from zero makes the later cut of the magnitude round half away
        // from zero in both signs.
        if (n < 0) halfbase = -halfbase;
        return n + halfbase;
    }
    
	// -------------------------------------------------------------------------
	// Divide un Fixed Point per uno stesso tipo
	// -------------------------------------------------------------------------
    public static final long divideFixed(long a, long b) {
    	boolean neg = false;
        int bits = SHIFT_BITS;
        // Dividing by one or by a whole number skips the general path, and a whole divisor keeps
        // a's scale. A zero divisor also takes the whole-number path and throws
        // ArithmeticException.
        if (b == ONE)
            return a;
        if ((b & FRACTION_MASK) == 0) {
            return a / (b >> bits);
        }
        if ((a < 0 && b > 0) || (a > 0 && b < 0)) neg = true;
        if (a < 0) a = -a;
        if (b < 0) b = -b;
        // Halves both operands, losing one bit of precision each time, until a shifted left by
        // bits cannot overflow; the final shift by SHIFT_BITS minus bits restores the 24-bit
        // scale.
        while (max(a, b) >= 1L << (63 - bits)) {
            a >>= 1;
            b >>= 1;
            --bits;
        }
        // Example: a = 300, b = 4 gives (300 << 24) / 4 = 75 << 24, the fixed-point quotient.
        long retval = ((a << bits) / b) << (SHIFT_BITS - bits);
        if (neg) retval = -retval;
        return retval;
    }
}
