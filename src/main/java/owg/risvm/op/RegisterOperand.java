/*
 * Operand slot that takes only a Register token and emits it as one byte; any other token raises a
 * ParseException.
 */
package owg.risvm.op;

import owg.risvm.Assembler;
import owg.risvm.ParseException;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Register;
import owg.risvm.tokens.Token;

public class RegisterOperand implements Operand {
	@Override
	public void processOperand(Assembler assembler, String line, Opcode op, int operandNumber, Token token) throws ParseException {
		if (token instanceof Register) {
			// The enum ordinal is the encoding, so the order of Register constants fixes each
			// register's byte.
			assembler.bytecode.buffer.put((byte) ((Register) token).ordinal());
		} else {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Operand " + operandNumber + " of " + op + " must be a register, got " + Assembler.tokenStr(token));
		}
	}
}
