package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A binary instruction operating on a register and a constant.
 */
public class BinaryOpRC extends Op {
	/**
	 * type sets the written width of the constant, which comes second.
	 */
	public BinaryOpRC(DataType type) {
		super(new RegisterOperand(), new ConstantOperand(type));
	}
}
