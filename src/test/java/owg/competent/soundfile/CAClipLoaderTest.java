/*
 * Checks CAClipLoader.read, which decodes a sound file into a CAClip whose sample data is a direct
 * buffer of 16-bit samples. WAVE files are generated with AudioSystem in a temporary directory and
 * compared byte for byte or sample by sample. Ogg Vorbis and MP3 tone files from the test
 * resources are checked by frame count and by a frequency estimated from sign changes. A file with
 * a non-audio extension gives null, and a corrupt file of each audio type throws IOException.
 */
package owg.competent.soundfile;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import owg.competent.CAClip;
import owg.competent.SampleFormat;

class CAClipLoaderTest
{
	@TempDir
	File dir;

	static File writeWav(File f, AudioFormat fmt, byte[] data) throws IOException
	{
		// The frame count is the byte length over the frame size; 17640 bytes of stereo 16-bit, at
		// 4 bytes a frame, give 4410 frames.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), fmt, data.length / fmt.getFrameSize()),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** Decodes a tone file of the test resources: 16-bit at 22050 Hz. */
	static CAClip readTone(String name, int channelCount) throws IOException, URISyntaxException
	{
		// The name is resolved next to this class; new File(URI) needs a file: URI, so the
		// resources must lie on disk.
		CAClip clip = CAClipLoader.read(new File(CAClipLoaderTest.class.getResource(name).toURI()));
		assertEquals(channelCount, clip.getChannelCount());
		assertEquals(22050, clip.getSampleRate());
		assertEquals(SampleFormat.S16, clip.getSampleFormat());
		return clip;
	}

	static byte[] bytes(CAClip clip)
	{
		// Copies the whole capacity through a duplicate, so the clip's own buffer position is left
		// where it was.
		ByteBuffer data = (ByteBuffer) clip.getSampleData();
		assertTrue(data.isDirect());
		byte[] r = new byte[data.capacity()];
		data.duplicate().get(r);
		return r;
	}

	/** Frequency of one channel of a 16-bit little endian clip, from its sign changes in [from, to). */
	static double frequency(CAClip clip, int channel, int from, int to)
	{
		// Absolute getShort does not move the position; sample i of channel c starts at byte
		// (i*n+c)*2.
		ByteBuffer data = ((ByteBuffer) clip.getSampleData()).duplicate().order(ByteOrder.LITTLE_ENDIAN);
		int n = clip.getChannelCount(), changes = 0;
		for (int i = from + 1; i < to; i++)
			if ((data.getShort(((i - 1) * n + channel) * 2) < 0) != (data.getShort((i * n + channel) * 2) < 0))
				changes++;
		// A period has two sign changes. At 440 Hz, 5000 frames at 22050 Hz span about 99.8
		// periods, so about 200 changes: 200/2*22050/5000 = 441.
		return changes / 2.0 * clip.getSampleRate() / (to - from);
	}

	@Test
	void wavDecodesToItsSamples() throws IOException
	{
		// 0.2 s of stereo 16-bit: 440 Hz left, 880 Hz right.
		ByteBuffer pcm = ByteBuffer.allocate(4410 * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < 4410; i++)
			for (int f = 440; f <= 880; f += 440)
				pcm.putShort((short) (12000 * Math.sin(2 * Math.PI * f * i / 22050)));
		File wav = writeWav(new File(dir, "tone.wav"), new AudioFormat(22050, 16, 2, true, false), pcm.array());

		CAClip clip = CAClipLoader.read(wav);
		assertEquals(2, clip.getChannelCount());
		assertEquals(22050, clip.getSampleRate());
		assertEquals(SampleFormat.S16, clip.getSampleFormat());
		assertEquals(4410, clip.getFrameCount());
		assertArrayEquals(pcm.array(), bytes(clip));
	}

	@Test
	void eightBitWavIsConvertedToS16() throws IOException
	{
		// Unsigned mono at 8 kHz is one byte a frame, so the four bytes are four frames.
		File wav = writeWav(new File(dir, "u8.WAV"), new AudioFormat(8000, 8, 1, false, false), new byte[] {(byte) 128, (byte) 255, 0, 64});
		CAClip clip = CAClipLoader.read(wav);
		assertEquals(SampleFormat.S16, clip.getSampleFormat());
		assertEquals(4, clip.getFrameCount());
		ByteBuffer data = ((ByteBuffer) clip.getSampleData()).order(ByteOrder.LITTLE_ENDIAN);
		// Unsigned 8-bit is centred on 128 and scaled to the full 16-bit range.
		assertEquals(0, data.getShort(0));
		// 255 lies 127 above the centre of 128, and 127 << 8 is 32512.
		assertTrue(data.getShort(2) >= 127 << 8);
		assertEquals(-32768, data.getShort(4));
		// 64 lies 64 below the centre, giving -16384, with a tolerance of one 8-bit step.
		assertEquals(-64 << 8, data.getShort(6), 256);
	}

	@Test
	void oggVorbisDecodesToItsLength() throws Exception
	{
		// 0.3 s at 22050 Hz, 440 Hz left and 880 Hz right (made with sox and oggenc).
		CAClip clip = readTone("tone.ogg", 2);
		// 0.3 s at 22050 Hz is 6615 frames.
		assertEquals(6615, clip.getFrameCount());
		// Frames 1000 to 6000 keep clear of the clip's start and end.
		assertEquals(440, frequency(clip, 0, 1000, 6000), 440 * 0.02);
		assertEquals(880, frequency(clip, 1, 1000, 6000), 880 * 0.02);
	}

	@Test
	void mp3Decodes() throws Exception
	{
		// 0.3 s of mono 440 Hz at 22050 Hz (made with sox and lame). MP3 adds whole frames of
		// 576 samples of encoder delay and padding.
		CAClip clip = readTone("tone.mp3", 1);
		// Between the exact length and four padding frames more, which is 8919.
		assertTrue(clip.getFrameCount() >= 6615 && clip.getFrameCount() <= 6615 + 4 * 576, "frames=" + clip.getFrameCount());
		assertEquals(440, frequency(clip, 0, 2500, 6500), 440 * 0.02);
	}

	@Test
	void unsupportedFileGivesNullAndBadAudioAnIOException() throws IOException
	{
		File txt = new File(dir, "tone.txt");
		Files.write(txt.toPath(), new byte[] {1, 2, 3, 4});
		assertNull(CAClipLoader.read(txt));
		// Unlike the .txt file, these names carry audio extensions, so read must throw rather than
		// return null.
		for (String name : new String[] {"bad.wav", "bad.ogg", "bad.mp3"})
		{
			File bad = new File(dir, name);
			Files.write(bad.toPath(), new byte[] {1, 2, 3, 4});
			assertThrows(IOException.class, () -> CAClipLoader.read(bad), name);
		}
	}
}
