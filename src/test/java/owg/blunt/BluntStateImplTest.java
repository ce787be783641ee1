package owg.blunt;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.jogamp.nativewindow.util.Dimension;

/** The fixed-step catch-up of BluntStateImpl: 10 steps a second under 30 frames a second. */
public class BluntStateImplTest {
	static final long TICK = 100_000_000L;

	public static class Steps extends BluntStateImpl<BluntEngine> {
		int ticks;
		public Steps(BluntEngine engine) {
			super(engine);
		}
		@Override
		public double getTargetSPS() {
			return 10;
		}
		@Override
		protected void runSimulationStages() {
			ticks++;
		}
		@Override
		protected void runFrameStages() {
		}
		/** Runs a frame that comes gap ticks after the last simulated tick; returns the ticks it ran. */
		int frameAfter(double gap) {
			ticks = 0;
			simTime = System.nanoTime() - (long) (gap * TICK);
			run();
			return ticks;
		}
	}

	@Test
	public void fixedStepCatchUp() {
		BluntEngine engine = new BluntEngine(Steps.class, new Dimension(64, 64), "steps", 30);
		Steps s = new Steps(engine);
		// The first frame runs one tick and puts the simulation a tick ahead.
		s.run();
		assertEquals(1, s.ticks);
		assertEquals(0, s.interp);

		// Below half a tick nothing runs; above it one tick runs, even if that puts it ahead.
		assertEquals(0, s.frameAfter(0.4));
		assertEquals(1, s.frameAfter(0.6));
		assertEquals(0, s.interp);
		// Whole ticks run while more than a tick is left; what remains is the interpolation.
		assertEquals(2, s.frameAfter(2.5));
		assertEquals(0.5, s.interp, 0.2);
		// After a stall the simulation is at most 5 ticks behind: 4 run, one is interpolated.
		assertEquals(4, s.frameAfter(100));
		assertEquals(1, s.interp);

		s.resetSimTime();
		assertEquals(1, s.frameAfter(100));
		s.dispose();
		// With no state the engine closes; once disposed, close() does nothing.
		assertThrows(CloseException.class, engine::close);
		engine.dispose();
		engine.close();
	}
}
