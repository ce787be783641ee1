/*
 * Operand slot that takes only a Constant token and has it write itself at the slot's fixed
 * DataType; any other token kind raises a ParseException naming the operand number and opcode.
 */
package owg.risvm.op;

import owg.risvm.Assembler;
import owg.risvm.ParseException;
import owg.risvm.tokens.Constant;
import owg.risvm.tokens.DataType;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Token;

/**
 * An operand that must be a constant, written as the given data type.
 */
public class ConstantOperand implements Operand {
	/**
	 * The width the constant is encoded at; for example, DWORD makes an IntLiteral emit four
	 * bytes.
	 */
	public final DataType type;
	
	public ConstantOperand(DataType type) {
		this.type = type;
	}
	
	@Override
	public void processOperand(Assembler assembler, String line, Opcode op, int operandNumber, Token token) throws ParseException {
		if (token instanceof Constant) {
			((Constant) token).writeOperand(assembler, line, type, op, operandNumber);
		} else {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Operand " + operandNumber + " of " + op + " must be a constant, got " + Assembler.tokenStr(token));
		}
	}
}
