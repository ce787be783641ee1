package owg.risvm.op;

/**
 * A ternary instruction operating on three registers.
 */
public class TernaryOpRRR extends Op {
	/**
	 * Each register is written as one ordinal byte, in operand order.
	 */
	public TernaryOpRRR() {
		super(new RegisterOperand(), new RegisterOperand(), new RegisterOperand());
	}
}
