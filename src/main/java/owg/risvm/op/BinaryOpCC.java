package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A binary instruction operating on two constants.
 */
public class BinaryOpCC extends Op {
	/**
	 * type0 and type1 set the written width of the first and second constant.
	 */
	public BinaryOpCC(DataType type0, DataType type1) {
		super(new ConstantOperand(type0), new ConstantOperand(type1));
	}
}
