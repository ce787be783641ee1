/*
 * Runs a fixed list of formatting cases through DigitalFormat, printing OK to standard output or
 * ERR with the expected text to standard error; nothing is asserted, so a failure neither stops
 * the run nor changes the exit status.
 */
package owg.util.digitalformat;

public class DigitalFormatTest {

    public static void main(String[] args) {
        System.out.println("---- Basic ----");
        final DigitalFormat fmt = new DigitalFormat();
        // Integer literals select the long overload, so no fraction scaling happens and 69 prints
        // without a radix point.
        verify(fmt.format(69), "69");
        verify(fmt.format(6.9), "6.9");
        verify(fmt.format(6.9), "6.9");
        verify(fmt.format(6.9876543), "6.987654");
        verify(fmt.format(-69), "-69");
        verify(fmt.format(-6.9), "-6.9");
        verify(fmt.format(-6.9876543), "-6.987654");

        System.out.println("---- Rounding ----");
        fmt.rounding = DigitalFormat.FLOOR;
        verify(fmt.format(6.9876543), "6.987654");
        // FLOOR moves negatives away from zero: -6987654.3 floors to -6987655.
        verify(fmt.format(-6.9876543), "-6.987655");
        fmt.rounding = DigitalFormat.CEIL;
        verify(fmt.format(6.9876543), "6.987655");
        verify(fmt.format(-6.9876543), "-6.987654");

        System.out.println("---- Empty ----");
        final DigitalFormat fmt1 = new DigitalFormat("");
        verify(fmt1.format(32), "32");
        verify(fmt1.format(-32), "-32");
        verify(fmt1.format(0), "0");
        // The empty pattern has no fraction digits, so 0.4 and 0.6 round straight to 0 and 1.
        verify(fmt1.format(0.4), "0");
        verify(fmt1.format(0.6), "1");

        System.out.println("---- Optional int ----");
        final DigitalFormat fmt2 = new DigitalFormat(".#");
        verify(fmt2.format(32), "32");
        verify(fmt2.format(-32), "-32");
        verify(fmt2.format(0), "0");
        // With minIntDigits 0 the integer digit is omitted: 0.69 × 10 = 6.9 rounds to 7, giving
        // ".7".
        verify(fmt2.format(0.69), ".7");
        verify(fmt2.format(-0.61), "-.6");

        System.out.println("---- Optional frac ----");
        final DigitalFormat fmt3 = new DigitalFormat("0.###");
        verify(fmt3.format(32.0), "32");
        verify(fmt3.format(-32.0), "-32");
        verify(fmt3.format(0), "0");
        verify(fmt3.format(0.009), "0.009");
        verify(fmt3.format(10.009), "10.009");
        verify(fmt3.format(10.0009), "10.001");
        verify(fmt3.format(10.0001), "10");
        verify(fmt3.format(0.69), "0.69");
        verify(fmt3.format(-0.09), "-0.09");
        
        System.out.println("---- Plus prefix ----");
        final DigitalFormat fmt4 = new DigitalFormat("+00.0");
        // The long 32 gets its required fraction digit from fracPadding: "+32.0".
        verify(fmt4.format(32), "+32.0");
        verify(fmt4.format(-32), "-32.0");
        verify(fmt4.format(0), "+00.0");
        verify(fmt4.format(0.009), "+00.0");
        verify(fmt4.format(0.69), "+00.7");
        // -0.09 × 10 rounds to -1, so the negative prefix replaces '+' and the result is -00.1.
        verify(fmt4.format(-0.09), "-00.1");
        
        System.out.println("---- Binary ----");
        final DigitalFormat fmt5 = new DigitalFormat("0b0000.####");
        verify(fmt5.format(15), "0b1111");
        verify(fmt5.format(16), "0b10000");
        verify(fmt5.format(-32), "-0b100000");
        verify(fmt5.format(0), "0b0000");
        // 0.75 × 16 = 12 is "1100"; two trailing zeros are trimmed, leaving .11.
        verify(fmt5.format(0.75), "0b0000.11");
        verify(fmt5.format(0.03), "0b0000");
        verify(fmt5.format(0.04), "0b0000.0001");
        
        System.out.println("---- Hexadecimal ----");
        final DigitalFormat fmt6 = new DigitalFormat("0x0000");
        verify(fmt6.format(0xDEADBEEFL), "0xDEADBEEF");
        // Longer than four digits, the value prints in full; minIntDigits only pads.
        verify(fmt6.format(0x1337_6000DEADBEEFL), "0x13376000DEADBEEF");
        verify(fmt6.format(-0xBEEFL), "-0xBEEF");
    }

    public static void verify(String a, String b) {
        if (a.equals(b)) {
            System.out.println("OK: " + a);
        } else {
            System.err.println("ERR:" + a + ", expected: " + b);
        }
    }
}
