package owg.risvm.tokens;

import owg.risvm.Assembler;
import owg.risvm.ParseException;

/**
 * A constant token that can be used as an instruction operand or data literal.
 */
public interface Constant extends Token {
	/**
	 * Writes this constant to a bytecode output buffer within the scope of an
	 * operation with the specified data type.
	 * 
	 * @param assembler
	 *        The assembler used for generating the output.
	 * @param line
	 *        The line that the constant originates from, for debugging
	 *        purposes.
	 * @param asType
	 *        The data type that the constant must be written as.
	 * @throws ParseException
	 *         If the constant cannot be written in the specified DataType.
	 */
	void writeOperand(Assembler assembler, String line, DataType asType, Opcode op, int operandNumber) throws ParseException;
	
	/**
	 * Directly writes a sequence of data from this constant to the assembler
	 * bytecode output buffer.
	 * <p>
	 * Returns the number of data items that were written.
	 */
	int writeData(Assembler assembler, String line, DataType asType) throws ParseException;
}
