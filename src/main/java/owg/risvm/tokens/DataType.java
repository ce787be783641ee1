package owg.risvm.tokens;

/**
 * Operand and data width keyword; size is in bytes, and toString gives the lowercase name.
 */
public enum DataType implements Token {
	BYTE(1), WORD(2), DWORD(4);
	
	public final String	typeName;
	public final int		size;
	
	private DataType(int size) {
		this.typeName = name().toLowerCase();
		this.size = size;
	}
	
	@Override
	public String toString() {
		return typeName;
	}
}
