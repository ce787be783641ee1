package owg.competent.machines;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import owg.competent.CAClip;
import owg.competent.CAErrorCode;
import owg.competent.CAException;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.SamplerState;

/** The engine's stand-in, loaded as CALoader loads it, driven through the machines classes on its
 * dummy device, which plays in real time. */
class CAMachinesTest
{
	CASink sink;

	@BeforeEach
	void openSink()
	{
		CALoader.initialize();
		sink = new CASink();
		sink.open();
	}

	@AfterEach
	void deleteSink()
	{
		sink.delete();
	}

	/** A mono 8 kHz clip of the given length. */
	static CAClip clip(double seconds)
	{
		FloatBuffer data = ByteBuffer.allocateDirect((int)(seconds * 8000) * 4).asFloatBuffer();
		for (int i = 0; i < data.capacity(); i++)
			data.put(i, (float)Math.sin(i * 0.3));
		return new CAClip(1, 8000, data);
	}

	static long waitFor(BooleanSupplier cond, long timeoutMs) throws InterruptedException
	{
		long t0 = System.nanoTime();
		while (!cond.getAsBoolean())
		{
			assertTrue(System.nanoTime() - t0 < timeoutMs * 1000000, "timed out");
			Thread.sleep(5);
		}
		return (System.nanoTime() - t0) / 1000000;
	}

	@Test
	void clipOfKnownLengthPlaysIsCountedAndStops() throws Exception
	{
		CASampler s = new CASampler(sink, clip(0.25));
		assertEquals(SamplerState.STOPPED, s.getState());
		s.play();
		assertEquals(SamplerState.PLAYING, s.getState());
		long ms = waitFor(() -> s.getState() == SamplerState.STOPPED, 3000);
		assertTrue(ms > 180 && ms < 1000, ms + " ms");
		assertEquals(1, s.getProcessedClips());
		// A played clip stays queued and plays again; only a reset clears the count.
		assertEquals(1, s.getClipQueueSize());
		s.play();
		waitFor(() -> s.getState() == SamplerState.STOPPED, 3000);
		assertEquals(2, s.getProcessedClips());
		s.resetProcessedClips();
		assertEquals(0, s.getProcessedClips());
	}

	@Test
	void pauseKeepsThePlaceAndPlayAtStartsThere() throws Exception
	{
		CASampler s = new CASampler(sink, clip(0.3));
		s.play();
		Thread.sleep(100);
		s.pause();
		assertEquals(SamplerState.PAUSED, s.getState());
		Thread.sleep(400);
		assertEquals(SamplerState.PAUSED, s.getState());
		s.resume();
		long ms = waitFor(() -> s.getState() == SamplerState.STOPPED, 3000);
		assertTrue(ms < 280, "resumed from the paused place: " + ms + " ms");
		s.playAt(0.2);
		ms = waitFor(() -> s.getState() == SamplerState.STOPPED, 3000);
		assertTrue(ms < 180, "played from 0.2 s: " + ms + " ms");
	}

	@Test
	void loopingRestartsFromTheLoopStart() throws Exception
	{
		CASampler s = new CASampler(sink, clip(0.2));
		s.setLooping(true);
		s.setLoopStart(0.15);
		assertEquals(0.15, CompetentAudio.CA.getLoopStart(s.getHandle()));
		s.play();
		Thread.sleep(700);
		assertEquals(SamplerState.PLAYING, s.getState());
		// The first pass takes 0.2 s, each later one 0.05 s: about 11 passes, where a loop from 0
		// would make 3.
		int passes = s.getProcessedClips();
		assertTrue(passes >= 7 && passes <= 14, passes + " passes");
		s.setLooping(false);
		waitFor(() -> s.getState() == SamplerState.STOPPED, 1000);
	}

	@Test
	void deletingAMixerDeletesItsSubtree()
	{
		CAMixer mixer = new CAMixer(sink);
		CAMixer inner = new CAMixer(mixer);
		CASampler a = new CASampler(mixer, clip(0.1)), b = new CASampler(inner, clip(0.1));
		CASampler other = new CASampler(sink, clip(0.1));
		long bHandle = b.getHandle();
		b.play();
		mixer.delete();
		assertTrue(mixer.isDeleted() && inner.isDeleted() && a.isDeleted() && b.isDeleted());
		// The native machines are gone too; the sink and its other children remain.
		CAException e = assertThrows(CAException.class, () -> CompetentAudio.CA.getState(bHandle));
		assertEquals(CAErrorCode.INDEX_OUT_OF_BOUNDS, e.getErrorCode());
		assertFalse(other.isDeleted());
		assertEquals(SamplerState.STOPPED, other.getState());
		assertEquals(2, sink.getSpeakerCount());
	}

	@Test
	void badCallsAnswerErrorCodes()
	{
		CASampler s = new CASampler(sink);
		// A sampler is no destination.
		CAException e = assertThrows(CAException.class, () -> CompetentAudio.CA.newMixer(s.getHandle()));
		assertEquals(CAErrorCode.INCONSISTENT_DATA, e.getErrorCode());
		// A channel vector shorter than the stereo sink's is refused before the native call.
		e = assertThrows(CAException.class, () -> s.setChannelMatrix(0, new float[][] {{1}}));
		assertEquals(CAErrorCode.ERROR_SPEAKER_LAYOUT, e.getErrorCode());
	}
}
