package owg.risvm.op;

/**
 * An operation with no operands.
 */
public class SingleOp extends Op {
	/**
	 * Emits only the opcode byte. Any tokens after it are ignored.
	 */
	public SingleOp() {
		super();
	}
}
