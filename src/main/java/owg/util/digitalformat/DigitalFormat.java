/*
 * Formats numbers in binary, decimal or hexadecimal with sign and base prefixes, integer padding
 * and a fraction of required and optional digits, configured by public fields or by a pattern such
 * as "+0x00.0##". Doubles are scaled by the base raised to the fraction digit count and rounded to
 * a long; every path ends in format(StringBuilder, long, int), which reads that many trailing
 * digits as the fraction.
 */
package owg.util.digitalformat;

import static java.lang.Math.ceil;
import static java.lang.Math.floor;
import static java.lang.Math.max;

import java.util.Locale;

public class DigitalFormat {
    
    /**
     * When isSigned is true the formatter writes the sign itself and hands stringify the absolute
     * value.
     */
    public static class Radix {
        public final int base;
        public Radix(int base) { this.base = base; }
        public boolean isSigned() { return true; }
        public String stringify(long i) { return Long.toString(i, base); }
    }
    
    public static final Radix BINARY = new Radix(2);
    public static final Radix DECIMAL = new Radix(10);
    public static final Radix HEX = new Radix(16) {
        // The fixed locale keeps the uppercase mapping independent of the default locale.
        @Override public String stringify(long i) { return Long.toString(i, 16).toUpperCase(Locale.ENGLISH); }
    };
    
    public static interface Rounding { public long round(double d); }
    
    public static final Rounding ROUND = new Rounding() { public long round(double d) { return Math.round(d); } };
    public static final Rounding FLOOR = new Rounding() { public long round(double d) { return (long)floor(d); } };
    public static final Rounding CEIL = new Rounding() { public long round(double d) { return (long)ceil(d); } };
    
    public Radix radix;
    public Rounding rounding;
    public String prefix;
    public String negativePrefix;
    public String nonnegativePrefix;
    /**
     * Fills leading integer positions, except the one just before the radix point when the value
     * has no integer digits, which is always '0'.
     */
    public char intPadding = '0';
    public int minIntDigits;
    public String radixPoint;
    public char fracPadding = '0';
    public int minFracDigits;
    public int optionalFracDigits;
    
    public DigitalFormat() {
        this.radix = DECIMAL;
        this.rounding = ROUND;
        this.prefix = "";
        this.negativePrefix = "-";
        this.nonnegativePrefix = "";
        this.minIntDigits = 1;
        this.radixPoint = ".";
        this.minFracDigits = 0;
        this.optionalFracDigits = 6;
    }
    
    /**
     * Grammar: optional '+' to sign non-negative values, optional 0b/0B/0x/0X prefix, then '#' (no
     * effect) and '0' (one required integer digit each) up to '.' or ',', then '#' optional and
     * '0' required fraction digits; anything else throws.
     */
    public DigitalFormat(String format) throws IllegalArgumentException {
        if (format == null) {
            throw new IllegalArgumentException("Format cannot be null");
        }
        int p = 0;
        this.negativePrefix = "-";
        this.nonnegativePrefix = "";
        if (format.length() > p && format.charAt(p) == '+') {
            this.nonnegativePrefix = "+";
            p += 1;
        }
        this.radix = DECIMAL;
        this.prefix = "";
        // The base prefix counts only when a character follows it, so "0x" alone is read as '0'
        // then an invalid 'x'.
        if (format.length() > p + 2 && format.charAt(p) == '0') {
            if (format.charAt(p+1) == 'b') {
                this.radix = BINARY;
                this.prefix = "0b";
                p += 2;
            } else if (format.charAt(p+1) == 'B') {
                this.radix = BINARY;
                this.prefix = "0B";
                p += 2;
            } else if (format.charAt(p+1) == 'x') {
                this.radix = HEX;
                this.prefix = "0x";
                p += 2;
            } else if (format.charAt(p+1) == 'X') {
                this.radix = HEX;
                this.prefix = "0X";
                p += 2;
            }
        }
        this.rounding = ROUND;
        this.minIntDigits = 0;
        // Stays null without '.' or ','; no fraction digits can then be declared, so format never
        // appends it.
        this.radixPoint = null;
        ch: while (p < format.length()) {
            final char ch = format.charAt(p);
            switch (ch) {
                case '#':
                    p += 1;
                    break;
                case '0':
                    minIntDigits += 1;
                    p += 1;
                    break;
                case '.':
                    this.radixPoint = ".";
                    p += 1;
                    break ch;
                case ',':
                    this.radixPoint = ",";
                    p += 1;
                    break ch;
                default:
                    throw new IllegalArgumentException("Unrecognized symbol '" + ch + "' at index " + p + " in integer part of format string: " + format);
            }
        }
        this.minFracDigits = 0;
        this.optionalFracDigits = 0;
        for (; p < format.length(); p++) {
            final char ch = format.charAt(p);
            switch (ch) {
                case '#':
                    optionalFracDigits += 1;
                    break;
                case '0':
                    minFracDigits += 1;
                    break;
                default:
                    throw new IllegalArgumentException("Unrecognized symbol '" + ch + "' at index " + p + " in fractional part of format string: " + format);
            }
        }
    }
    
    public String format(double d) {
        StringBuilder r = new StringBuilder();
        format(r, d);
        return r.toString();
    }
    
    public void format(StringBuilder out, double d) {
        final int maxFracDigits = this.minFracDigits + this.optionalFracDigits;
        // Default settings: 6.9876543 × 10^6 = 6987654.3 rounds to 6987654, whose last six digits
        // form the fraction: 6.987654. The built-in roundings saturate at the long range.
        format(out, rounding.round(d * Math.pow(this.radix.base, maxFracDigits)), maxFracDigits);
    }
    
    public String format(long d) {
        StringBuilder r = new StringBuilder();
        format(r, d);
        return r.toString();
    }
    
    public void format(StringBuilder out, long d) {
        format(out, d, 0);
    }
    
    public void format(StringBuilder out, long l, int fractionalPart) {
        if (l < 0 && this.radix.isSigned()) {
            out.append(negativePrefix);
        } else {
            out.append(nonnegativePrefix);
        }
        out.append(prefix);
        // A zero with no required digits prints as a lone "0" after the prefixes.
        if (l == 0 && minIntDigits == 0 && minFracDigits == 0) {
            out.append('0');
            return;
        }
        if (this.radix.isSigned()) {
            l = Math.abs(l);
        }
        final String n = this.radix.stringify(l);
        // If n is shorter than the fraction count, the value is below one and leading fraction
        // zeros are missing from n.
        final int integerPart = max(0, n.length() - fractionalPart);
        for (int intPrepad = this.minIntDigits - integerPart; intPrepad > 0; intPrepad--) {
            if (intPrepad == 1 && integerPart == 0) {
                out.append('0');
            } else {
                out.append(this.intPadding);
            }
        }
        if (integerPart > 0) {
            out.append(n.subSequence(0, integerPart));
        }
        // Pattern "0.###" with 0.009 scales to 9: n is "9", fractionalPart 3, two leading zeros
        // missing, result 0.009.
        int missingLeadingFracZeroes = max(0, fractionalPart - n.length());
        fractionalPart -= missingLeadingFracZeroes; // remaining actual fracPart
        // Trims trailing '0' fraction digits, at most optionalFracDigits of them; once no real
        // digits remain, leftover iterations drop missing leading zeros instead, so 10.0001 with
        // "0.###" becomes "10".
        for (int i = 0; i < optionalFracDigits; i++) {
            if (fractionalPart <= 0) {
                if (missingLeadingFracZeroes <= 0) break;
                missingLeadingFracZeroes -= 1;
                continue;
            }
            final char lastFracDigitChar = n.charAt(integerPart + fractionalPart - 1);
            if (lastFracDigitChar == '0') {
                fractionalPart -= 1;
            }
        }
        if (this.minFracDigits > 0 || fractionalPart > 0) {
            out.append(this.radixPoint);
            for (int fracPrepad = missingLeadingFracZeroes; fracPrepad > 0; fracPrepad--) {
                out.append('0');
            }
            if (fractionalPart > 0) {
                out.append(n.subSequence(integerPart, integerPart + fractionalPart));
            }
            // leading zeroes already written count toward the minimum
            for (int fracPostpad = this.minFracDigits - fractionalPart - missingLeadingFracZeroes; fracPostpad > 0; fracPostpad--) {
                out.append(this.fracPadding);
            }
        }
    }
}
