/*
 * Named constant that writes a 16-bit address, either the known one or a placeholder whose buffer
 * position is recorded so the address can be patched in later. Equality by concrete class and text
 * lets every mention of the same name share one entry in the bytecode's address and placeholder
 * maps.
 */
package owg.risvm.tokens;

import java.nio.ByteOrder;
import java.util.ArrayList;

import owg.risvm.Assembler;
import owg.risvm.Bytecode;
import owg.risvm.ParseException;

public abstract class Label implements Constant {
	public final String text;
	
	public Label(String text) {
		this.text = text;
	}
	
	@Override
	public int hashCode() {
		// Hashes only the text, which matches equals.
		return text.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Label other = (Label) obj;
		return text.equals(other.text);
	}
	
	@Override
	public String toString() {
		return text;
	}
	
	/**
	 * Directly writes a short address that points to a code or data location
	 * (depending on what character the label starts with) to the assembled
	 * binary output.
	 */
	@Override
	public void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException {
		// BYTE is rejected here with a message naming the operand, before writeData's more generic
		// check.
		if (asType == DataType.BYTE) {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Operand " + operandNumber + " of " + op + " is a byte, cannot hold a label");
		}
		writeData(assembler, line, asType);
	}
	
	@SuppressWarnings("boxing")
	@Override
	public int writeData(Assembler assembler, String line, DataType asType) throws ParseException {
		if (asType == DataType.BYTE) {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Data type on line \"" + line + "\" is bytes, cannot hold a label");
		}
		Bytecode bytecode = assembler.bytecode;
		// For DWORD the address fills the low half: a zero short goes first in big-endian order
		// and last in little-endian, so address 0x0102 reads back as 0x00000102 either way.
		if (asType == DataType.DWORD && bytecode.buffer.order() == ByteOrder.BIG_ENDIAN) {
			bytecode.buffer.putShort((short) 0);
		}
		Short address = bytecode.labelAddresses.get(this);
		if (address == null) {
			// Unknown yet: remember where to patch the address in later.
			ArrayList<Short> placeholders = bytecode.labelPlaceholders.get(this);
			if (placeholders == null) {
				placeholders = new ArrayList<>();
				bytecode.labelPlaceholders.put(this, placeholders);
			}
			// The position is taken before the address is written, so it marks exactly the two
			// address bytes, which hold -1 until they are patched.
			placeholders.add((short) bytecode.buffer.position());
			address = -1;
		}
		bytecode.buffer.putShort(address);
		if (asType == DataType.DWORD && bytecode.buffer.order() == ByteOrder.LITTLE_ENDIAN) {
			bytecode.buffer.putShort((short) 0);
		}
		return 1;
	}
}
