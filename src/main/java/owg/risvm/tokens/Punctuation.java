/*
 * Maps each punctuation token to the single character it prints as.
 */
package owg.risvm.tokens;

public enum Punctuation implements Token {
	SQL('['),
	SQR(']'),
	COLON(':');
	
	public final char c;
	
	private Punctuation(char c) {
		this.c = c;
	}
	
	@Override
	public String toString() {
		return String.valueOf(c);
	}
}
