package owg.risvm.op;

import owg.risvm.tokens.DataType;

/**
 * A ternary instruction operating on two registers and a constant.
 */
public class TernaryOpRRC extends Op {
	/**
	 * type sets the width of the third operand, the constant.
	 */
	public TernaryOpRRC(DataType type) {
		super(new RegisterOperand(), new RegisterOperand(), new ConstantOperand(type));
	}
}
