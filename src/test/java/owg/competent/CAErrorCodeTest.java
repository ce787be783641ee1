package owg.competent;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CAErrorCodeTest
{
	@Test
	void negativeNativeResultThrowsItsCode()
	{
		assertEquals(7, CAException.throwIfError(7));
		assertEquals(0, CAException.throwIfError(0));
		CAException e = assertThrows(CAException.class, () -> CAException.throwIfError(-13));
		assertEquals(CAErrorCode.ERROR_STREAMING, e.getErrorCode());
		// A code the table lacks is inconsistent data, not a crash or a null code.
		e = assertThrows(CAException.class, () -> CAException.throwIfError(-99));
		assertEquals(CAErrorCode.INCONSISTENT_DATA, e.getErrorCode());
	}

	@Test
	void codesMapBothWaysInTheSharedTable()
	{
		// The table shared with the native library: NO_ERROR 0, then -1, -2, ... in declaration order.
		for (CAErrorCode err : CAErrorCode.values())
		{
			assertEquals(-err.ordinal(), err.code, err.name());
			assertSame(err, CAErrorCode.getError(err.code));
			assertSame(err, CAErrorCode.getErrorOrNull(err.code));
		}
		assertEquals(-18, CAErrorCode.ERROR_SPEAKER_LAYOUT.code);
		// DSP register values that are not CA codes.
		assertNull(CAErrorCode.getErrorOrNull(1));
		assertNull(CAErrorCode.getErrorOrNull(-19));
	}
}
