package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A unary instruction operating on a constant.
 */
public class UnaryOpC extends Op {
	/**
	 * type sets the written width of the single constant.
	 */
	public UnaryOpC(DataType type) {
		super(new ConstantOperand(type));
	}
}
