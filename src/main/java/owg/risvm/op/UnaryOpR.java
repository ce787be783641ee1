package owg.risvm.op;

/**
 * A unary instruction operating on a register.
 */
public class UnaryOpR extends Op {
	/**
	 * The register is written as one ordinal byte after the opcode.
	 */
	public UnaryOpR() {
		super(new RegisterOperand());
	}
}
