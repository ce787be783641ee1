package owg.risvm.op;

import owg.risvm.Assembler;
import owg.risvm.ParseException;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Token;

/**
 * An object that processes an operand in the context of an instruction being
 * assembled.
 * This is used by instruction variants to decide what kind of operands they
 * take.
 */
public interface Operand {
	/**
	 * Processes an operand for an opcode.
	 * 
	 * @param assembler
	 *        The assembler to use for context, output and error handling.
	 * @param line
	 *        The line of input to process.
	 * @param op
	 *        The opcode that's being processed.
	 * @param num
	 *        The number of the operand, used for error messages.
	 * @param token
	 *        The token that's being processed, according to the op and num.
	 */
	void processOperand(Assembler assembler, String line, Opcode op, int num, Token token) throws ParseException;
}
