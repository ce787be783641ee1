/*
 * Register tokens, each printing as its lowercase name, such as sp for SP.
 */
package owg.risvm.tokens;

public enum Register implements Token {
	R0,R1,R2,R3,R4,R5,
	T0,T1,T2,T3,T4,T5,T6,T7,T8,T9,
	IP,BP,SP,RA;
	
	public final String regName;
	
	private Register () {
		this.regName = name().toLowerCase();
	}
	
	@Override
	public String toString() {
		return regName;
	}
	
	
}
