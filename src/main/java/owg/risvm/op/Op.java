package owg.risvm.op;

import owg.risvm.Assembler;
import owg.risvm.ParseException;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Token;

/**
 * An operation including an opcode and a set of Operand objects that handle the
 * tokens that follow the opcode.
 */
public abstract class Op {
	Operand[] operands;
	
	public Op(Operand... operands) {
		this.operands = operands;
	}
	
	/**
	 * Processes an instruction, a sequence containing an opcode and zero or
	 * more operands.
	 * The size of the tokens array must be at least the length of the operands
	 * array plus one.
	 * <p>
	 * The first token in the tokens array is the opcode, the rest handle the
	 * operands.
	 * 
	 * @param assembler
	 *        The assembler to use for context, output and error handling.
	 * @param line
	 *        The line of input to process.
	 * @param tokens
	 *        The array of tokens on the line.
	 * @throws ParseException
	 *         If parsing the line fails.
	 */
	public void processInstruction(Assembler assembler, String line, Token[] tokens) throws ParseException {
		// Callers must pass a line whose first token is an Opcode, or this cast throws.
		Opcode op = (Opcode) tokens[0];
		// Only too few tokens are rejected here. Tokens beyond the operands are ignored.
		if (tokens.length < 1 + operands.length) {
			throw new ParseException(assembler.fname, assembler.getLineNumber(), line, "Instruction " + op + " requires at least " + operands.length + " operands, got " + (tokens.length - 1));
		}
		// The opcode byte is the enum ordinal, so reordering Opcode changes the bytecode.
		assembler.bytecode.buffer.put((byte) op.ordinal());
		for (int i = 0; i < operands.length; ++i) {
			// Operand numbers in messages are one-based.
			operands[i].processOperand(assembler, line, op, i + 1, tokens[i + 1]);
		}
	}
}
