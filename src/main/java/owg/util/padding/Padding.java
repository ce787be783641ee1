/*
 * Fits strings to a fixed width. The pad methods only lengthen a string, filling its front or back
 * with padChar. The adj methods also cut a string that is too long, keeping its end for preadj and
 * its start for postadj.
 */
package owg.util.padding;

import java.util.Arrays;

public class Padding {
	public static String prepad(final String csq, final char padChar, final int length) {
		if (csq.length() >= length) return csq.toString();
		// Padding goes in front, so "42" padded to length 5 with '0' gives padCount 3 and "00042".
		final int padCount = length - csq.length(); 
		final char[] newStr = new char[length];
		Arrays.fill(newStr, 0, padCount, padChar);
		csq.getChars(0, csq.length(), newStr, padCount);
		return new String(newStr);
	}

	public static String preadj(final String csq, final char padChar, final int length) {
		if (csq.length() > length) return csq.subSequence(csq.length() - length, csq.length()).toString();
		return prepad(csq, padChar, length);
	}

	public static String postpad(final String csq, final char padChar, final int length) {
		if (csq.length() >= length) return csq.toString();
		final char[] newStr = new char[length];
		csq.getChars(0, csq.length(), newStr, 0);
		Arrays.fill(newStr, csq.length(), length, padChar);
		return new String(newStr);
	}

	public static String postadj(final String csq, final char padChar, final int length) {
		if (csq.length() > length) return csq.subSequence(0, length).toString();
		return postpad(csq, padChar, length);
	}

}
