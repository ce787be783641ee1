package owg.blunt.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.SamplerState;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.util.math.Vec3D;

/** Music and the 3D audio space on the engine's stand-in, loaded as CALoader loads it. */
class AudioSpaceTest
{
	@TempDir
	File dir;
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

	@Test
	void musicStreamsAFileThroughASampler() throws Exception
	{
		// 0.25 s of 8 kHz mono: two chunks a pass; the file is streamed again and again.
		File wav = new File(dir, "tune.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[4000]), new AudioFormat(8000, 16, 1, true, false), 2000),
				AudioFileFormat.Type.WAVE, wav);
		Music music = new Music(sink, wav);
		music.play();
		long t0 = System.currentTimeMillis();
		while (!music.isPreloaded())
		{
			assertTrue(System.currentTimeMillis() - t0 < 3000, "never preloaded");
			Thread.sleep(5);
		}
		assertEquals(SamplerState.PLAYING, music.sampler.getState());
		Thread.sleep(200);
		long p0 = music.getPlaybackPosition();
		Thread.sleep(500);
		// About 4000 frames in 0.5 s, counted in whole chunks of 1024.
		long played = music.getPlaybackPosition() - p0;
		assertTrue(played >= 2048 && played <= 6144, played + " frames");
		music.dispose();
		assertTrue(music.sampler.isDeleted());
		assertFalse(music.isPlaying());

		// A queue that ends before twenty chunks are queued: what it gave still plays.
		int[] streams = {0};
		Music once = new Music(sink, () -> streams[0]++ == 0 ? CAClipLoader.AUDIO_FILE_HANDLERS[0].open(wav) : null);
		once.play();
		t0 = System.currentTimeMillis();
		while (!once.isPreloaded() || once.sampler.getProcessedClips() < 2)
		{
			assertTrue(System.currentTimeMillis() - t0 < 3000, "short music never played");
			Thread.sleep(5);
		}
		once.dispose();
	}

	@Test
	void sampler3DIsPannedAttenuatedAndDroppedWhenDone() throws Exception
	{
		FloatBuffer data = ByteBuffer.allocateDirect(8000 * 4 / 5).asFloatBuffer();
		AudioSpace3D space = new AudioSpace3D(sink, 44100, 1);
		Sampler3D s = new Sampler3D(space, sink, "beep", new CAClip(1, 8000, data));
		// Twice the reference distance, straight to the listener's right, coming closer.
		s.play(new Vec3D(32, 0, 0), 1f, new Vec3D(-0.001, 0, 0), 1.0);
		assertArrayEquals(new float[] {0.0625f, 0.25f}, s.getChannelMatrix()[0]);
		assertTrue(s.getFrequency() > 1.1, "Doppler: " + s.getFrequency());
		assertEquals(SamplerState.PLAYING, s.getState());
		// The listener walks past it: the sound comes from the left.
		space.updateCamera(new Vec3D(64, 0, 0), Vec3D.X, Vec3D.ZERO);
		assertArrayEquals(new float[] {0.25f, 0.0625f}, s.getChannelMatrix()[0]);
		assertTrue(space.activeSamplers.containsKey(s));
		Thread.sleep(450);
		space.updateCamera();
		assertEquals(SamplerState.STOPPED, s.getState());
		assertFalse(space.activeSamplers.containsKey(s));
	}
}
