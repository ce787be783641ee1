package owg.risvm.op;

/**
 * A binary instruction operating on two registers.
 */
public class BinaryOpRR extends Op {
	/**
	 * Each register is written as one ordinal byte after the opcode.
	 */
	public BinaryOpRR() {
		super(new RegisterOperand(), new RegisterOperand());
	}
}
