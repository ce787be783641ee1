/*
 * Integer constant written at the requested width by narrowing casts, with each write counted as
 * one data item.
 */
package owg.risvm.tokens;

import owg.risvm.Assembler;
import owg.risvm.ParseException;

public class IntLiteral implements Literal {
	public final int number;
	
	public IntLiteral(int number) {
		this.number = number;
	}
	
	@Override
	public void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException {
		writeData(assembler, line, asType);
	}
	
	@Override
	public int writeData(Assembler assembler, String line, DataType asType) throws ParseException {
		switch (asType) {
			case BYTE:
				// Narrowing keeps the low bits: 0x1234 as BYTE writes 0x34, and 0xDEADBEEF as WORD
				// writes 0xBEEF.
				assembler.bytecode.buffer.put((byte) number);
				return 1;
			case WORD:
				assembler.bytecode.buffer.putShort((short) number);
				return 1;
			case DWORD:
				assembler.bytecode.buffer.putInt(number);
				return 1;
			default:
				throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Data type cannot be null");
		}
	}
	
	@Override
	public String toString() {
		// Shows both hex and decimal forms, so -1 prints as 0xffffffff/-1.
		return "0x" + Integer.toHexString(number) + "/" + number;
	}
}
