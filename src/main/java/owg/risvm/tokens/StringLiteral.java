/*
 * Holds a string literal token that may only be emitted as data bytes, never as an instruction
 * operand.
 */
package owg.risvm.tokens;

import static owg.risvm.tokens.DataType.BYTE;

import java.io.UnsupportedEncodingException;

import owg.risvm.Assembler;
import owg.risvm.ParseException;

public class StringLiteral implements Literal {
	
	public final String text;
	
	public StringLiteral(String text) {
		this.text = text;
	}

	@Override
	public void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException {
		throw new ParseException(assembler.fname,assembler.getLineNumber(),line,"String literal cannot appear as an operand");
	}

	@Override
	public int writeData(Assembler assembler, String line, DataType asType) throws ParseException {
		if (asType != BYTE) throw new ParseException(assembler.fname,assembler.getLineNumber(),line,"String literals can only be used as bytes");
		try {
			// ISO-8859-1 encodes each char as one byte, so the returned count equals
			// text.length(); for example, "Hi" writes 2 bytes and returns 2.
			byte[] bytes = text.getBytes("ISO_8859_1");
			assembler.bytecode.buffer.put(bytes);
			return bytes.length;
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception is rethrown unchecked, so writeData need declare only
			// ParseException.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		return text;
	}
}
