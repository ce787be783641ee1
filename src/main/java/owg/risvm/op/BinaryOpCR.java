package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A binary instruction operating on a constant and a register.
 */
public class BinaryOpCR extends Op {
	/**
	 * type sets the written width of the constant, which comes first.
	 */
	public BinaryOpCR(DataType type) {
		super(new ConstantOperand(type), new RegisterOperand());
	}
}
