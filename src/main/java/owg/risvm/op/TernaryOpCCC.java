package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A ternary instruction operating on three constants.
 */
public class TernaryOpCCC extends Op {
	/**
	 * Each type sets the written width of the matching constant, in order.
	 */
	public TernaryOpCCC(DataType type0, DataType type1, DataType type2) {
		super(new ConstantOperand(type0), new ConstantOperand(type1), new ConstantOperand(type2));
	}
}
