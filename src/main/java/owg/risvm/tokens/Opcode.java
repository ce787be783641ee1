/*
 * Lists the virtual machine's instruction mnemonics as tokens, pairing each with its own Op object
 * built from an operand-shape class and the DataType widths given for its constant operands. The
 * constructor computes the lowercase form of each constant's name once, and toString returns it,
 * so printing an Opcode gives its assembly spelling. Constants follow declaration order, which
 * fixes their ordinal values.
 */
package owg.risvm.tokens;

import static owg.risvm.tokens.DataType.BYTE;
import static owg.risvm.tokens.DataType.DWORD;
import static owg.risvm.tokens.DataType.WORD;

import owg.risvm.op.BinaryOpCC;
import owg.risvm.op.BinaryOpCR;
import owg.risvm.op.BinaryOpRC;
import owg.risvm.op.BinaryOpRR;
import owg.risvm.op.Op;
import owg.risvm.op.SingleOp;
import owg.risvm.op.TernaryOpCCC;
import owg.risvm.op.TernaryOpRRC;
import owg.risvm.op.TernaryOpRRR;
import owg.risvm.op.UnaryOpC;
import owg.risvm.op.UnaryOpR;

public enum Opcode implements Token {
	NOP(new SingleOp()),
	HALT(new SingleOp()),
	INT(new UnaryOpC(BYTE)),
	
	/**
	 * Only the load-constant group varies the constant's width: DWORD, WORD and BYTE for LCONS,
	 * LCONSW and LCONSB.
	 */
	LCONS(new BinaryOpRC(DWORD)),
	LCONSW(new BinaryOpRC(WORD)),
	LCONSB(new BinaryOpRC(BYTE)),
	MOV(new BinaryOpRR()),
	PUSH(new UnaryOpR()),
	POP(new UnaryOpR()),
	POP2(new BinaryOpRR()),
	DUP(new SingleOp()),
	
	CALL(new UnaryOpC(WORD)),
	RET(new SingleOp()),
	
	/**
	 * STOR, STORW and STORB each take a WORD constant, while each _P variant takes two registers
	 * instead.
	 */
	STOR(new BinaryOpCR(WORD)),
	STOR_P(new BinaryOpRR()),
	STORW(new BinaryOpCR(WORD)),
	STORW_P(new BinaryOpRR()),
	STORB(new BinaryOpCR(WORD)),
	STORB_P(new BinaryOpRR()),
	
	LOAD(new BinaryOpRC(WORD)),
	LOAD_P(new BinaryOpRR()),
	LOADW(new BinaryOpRC(WORD)),
	LOADW_P(new BinaryOpRR()),
	LOADB(new BinaryOpRC(WORD)),
	LOADB_P(new BinaryOpRR()),
	
	MEMCPY(new TernaryOpCCC(WORD,WORD,WORD)),
	MEMCPY_P(new TernaryOpRRR()),
	
	INC(new UnaryOpR()),
	FINC(new UnaryOpR()),
	DEC(new UnaryOpR()),
	FDEC(new UnaryOpR()),
	ADD(new TernaryOpRRR()),
	FADD(new TernaryOpRRR()),
	SUB(new TernaryOpRRR()),
	FSUB(new TernaryOpRRR()),
	MUL(new TernaryOpRRR()),
	IMUL(new TernaryOpRRR()),
	FMUL(new TernaryOpRRR()),
	DIV(new TernaryOpRRR()),
	IDIV(new TernaryOpRRR()),
	FDIV(new TernaryOpRRR()),
	SHL(new TernaryOpRRR()),
	SHR(new TernaryOpRRR()),
	ISHR(new TernaryOpRRR()),
	MOD(new TernaryOpRRR()),
	IMOD(new TernaryOpRRR()),
	AND(new TernaryOpRRR()),
	OR(new TernaryOpRRR()),
	XOR(new TernaryOpRRR()),
	NOT(new BinaryOpRR()),
	U2I(new UnaryOpR()),
	I2U(new UnaryOpR()),
	I2F(new BinaryOpRR()),
	F2I(new BinaryOpRR()),
	
	JMP(new UnaryOpC(WORD)),
	JR(new UnaryOpR()),
	JZ(new BinaryOpRC(WORD)),
	JNZ(new BinaryOpRC(WORD)),
	JE(new TernaryOpRRC(WORD)),
	JNE(new TernaryOpRRC(WORD)),
	JA(new TernaryOpRRC(WORD)),
	JG(new TernaryOpRRC(WORD)),
	JAE(new TernaryOpRRC(WORD)),
	JGE(new TernaryOpRRC(WORD)),
	JB(new TernaryOpRRC(WORD)),
	JL(new TernaryOpRRC(WORD)),
	JBE(new TernaryOpRRC(WORD)),
	JLE(new TernaryOpRRC(WORD)),
	
	PRINT(new BinaryOpRC(BYTE)),
	PRINTI(new BinaryOpRC(BYTE)),
	PRINTF(new BinaryOpRC(BYTE)),
	PRINTC(new UnaryOpR()),
	PRINTS(new UnaryOpC(WORD)),
	PRINTLN(new SingleOp()),
	READ(new UnaryOpR()),
	READI(new UnaryOpR()),
	READF(new UnaryOpR()),
	READC(new UnaryOpR()),
	READS(new BinaryOpCC(WORD,WORD)),
	
	ICOM(new TernaryOpRRR()),
	UCOM(new TernaryOpRRR()),
	FCOM(new TernaryOpRRR());
	
	/**
	 * Lowercased mnemonic, e.g. LCONSW becomes lconsw.
	 */
	public final String opcodeName;
	/**
	 * Each constant gets a fresh Op instance, never shared with another constant.
	 */
	public final Op impl;
	
	private Opcode(Op impl) {
		// name() can be called here because the Enum superclass constructor sets the name before
		// this constructor body runs.
		this.opcodeName = this.name().toLowerCase();
		this.impl = impl;
	}
	
	@Override
	public String toString() {
		return opcodeName;
	}
}
