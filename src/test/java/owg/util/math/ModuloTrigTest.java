package owg.util.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ModuloTrigTest
{
	@Test
	void moduloIsFlooredAndWraps()
	{
		assertEquals(350, Modulo.mod(-10.0, 360), 1e-9);
		assertEquals(0.75f, Modulo.mod(-0.25f, 1f), 1e-6f);
		// A tiny negative float would round up to the modulus itself.
		float r = Modulo.mod(-1e-9f, 1f);
		assertTrue(r >= 0 && r < 1, "got " + r);
		// Three-argument form: the difference -340 wraps to 20.
		assertEquals(20, Modulo.mod(-340.0, -180, 180), 1e-9);
		assertEquals(20f, Modulo.mod(380f, -180f, 180f), 1e-4f);
	}

	@Test
	void trigWorksInDegreesWithYDown()
	{
		assertEquals(1, Trig.sin(90), 1e-12);
		assertEquals(-1, Trig.cos(-180), 1e-12);
		assertEquals(60, Trig.acos(0.5), 1e-9);
		assertEquals(1, Trig.tan(45), 1e-12);
		// A target below (larger y) lies at 270 degrees, not -90.
		assertEquals(270, Trig.dir(0, 0, 0, 200), 1e-9);
		assertEquals(90, Trig.dir(0, 0, 0, -5), 1e-9);
		assertEquals(5, Trig.dist(1, 1, 4, 5), 1e-12);
		assertEquals(5, Trig.dist(3, 4), 1e-12);
	}
}
