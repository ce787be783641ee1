/*
 * Float constant that can only be written as a 4-byte IEEE 754 dword; both write paths reject BYTE
 * and WORD with a ParseException before anything reaches the buffer.
 */
package owg.risvm.tokens;

import owg.risvm.Assembler;
import owg.risvm.ParseException;

public class FloatLiteral implements Literal {
	public final float number;
	
	public FloatLiteral(float number) {
		this.number = number;
	}
	
	@Override
	public void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException {
		// Unlike the data-path check, this message names the operand number and opcode.
		if (asType != DataType.DWORD) {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Float literals can only be used as dwords, operand " + operandNumber + " of " + op + " expects " + asType);
		}
		assembler.bytecode.buffer.putFloat(number);
	}
	
	@Override
	public int writeData(Assembler assembler, String line, DataType asType) throws ParseException {
		if (asType != DataType.DWORD) {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Float literals can only be used as dwords, data type is " + asType);
		}
		assembler.bytecode.buffer.putFloat(number);
		// One float counts as one data item.
		return 1;
	}
	
	@Override
	public String toString() {
		return String.valueOf(number);
	}
}
