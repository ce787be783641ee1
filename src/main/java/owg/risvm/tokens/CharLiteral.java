/*
 * Character constant that writes its char code at the requested width, with each write counted as
 * one data item.
 */
package owg.risvm.tokens;

import owg.risvm.Assembler;
import owg.risvm.ParseException;

public class CharLiteral implements Literal {
	public final char c;
	
	public CharLiteral(char c) {
		this.c = c;
	}
	
	@Override
	public void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException {
		// Operand and data writes encode the character the same way.
		writeData(assembler, line, asType);
	}
	
	@Override
	public int writeData(Assembler assembler, String line, DataType asType) throws ParseException {
		// BYTE keeps only the low 8 bits, so char 0x263A writes 0x3A; WORD keeps all 16 bits;
		// DWORD zero-extends the char to 32 bits.
		switch (asType) {
			case BYTE:
				assembler.bytecode.buffer.put((byte) c);
				return 1;
			case WORD:
				assembler.bytecode.buffer.putShort((short) c);
				return 1;
			case DWORD:
				assembler.bytecode.buffer.putInt(c);
				return 1;
			default:
				throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Data type cannot be null");
		}
	}
	
	@Override
	public String toString() {
		return String.valueOf(c);
	}
}
