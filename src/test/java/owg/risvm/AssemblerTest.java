package owg.risvm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssemblerTest
{
	@TempDir
	Path dir;

	@Test
	void assemblesToBytecodeAndLineTable() throws Exception
	{
		Path src = dir.resolve("prog.asm");
		Files.writeString(src, "; adds two numbers\n$value dword 0x10\n.start:\n  lcons r0 0x10\n  add r2 r0 r0\n  jz r2 .start\n  halt\n");
		Assembler.main(new String[] {src.toString(), "-o", "-t", "-b", "LITTLE"});
		byte[] bin = Files.readAllBytes(dir.resolve("prog.bin"));
		// dword 0x10, then lcons r0 0x10 (opcode 3, register 0, dword), add r2 r0 r0 (opcode 0x1F),
		// jz r2 to address 4 (opcode 0x38, word), halt (1).
		assertArrayEquals(new byte[] {0x10,0,0,0, 3,0,0x10,0,0,0, 0x1F,2,0,0, 0x38,2,4,0, 1}, bin);
		List<String> table = Files.readAllLines(dir.resolve("prog.tbl"));
		assertTrue(table.contains("0x0004,4:  lcons r0 0x10"), table.toString());
	}

	@Test
	void syntaxErrorNamesTheLine() throws Exception
	{
		Path src = dir.resolve("bad.asm");
		Files.writeString(src, "  halt\n  lcons r0\n");
		ParseException e = assertThrows(ParseException.class, () -> Assembler.main(new String[] {src.toString(), "-o"}));
		assertTrue(e.getMessage().contains("line 2"), e.getMessage());
		assertFalse(new File(dir.toFile(), "bad.bin").exists());
	}

	@Test
	void labelReferenceBeyond32K() throws Exception
	{
		// 32768 one-byte halts, then jz r2 to the halt after it, at address 0x8004.
		Path src = dir.resolve("big.asm");
		Files.writeString(src, "  halt\n".repeat(32768) + "  jz r2 .end\n.end:\n  halt\n");
		Assembler.main(new String[] {src.toString(), "-o", "-b", "LITTLE"});
		byte[] bin = Files.readAllBytes(dir.resolve("big.bin"));
		assertArrayEquals(new byte[] {0x38,2,4,(byte)0x80, 1}, java.util.Arrays.copyOfRange(bin, 32768, bin.length));
	}
}
