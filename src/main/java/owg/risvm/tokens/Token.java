/*
 * Empty marker type implemented by Opcode, Punctuation and Register.
 */
package owg.risvm.tokens;

public interface Token {
	
}
