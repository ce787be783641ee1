/*
 * Writes a short WAVE file into a subdirectory of a temporary directory, next to a non-audio file,
 * and checks what ClipLoader.read maps from that tree. It expects one clip, keyed by its relative
 * path without tags or extension, with its tag readable. An undecodable .wav added afterwards must
 * make the whole read fail with a ResourceException that names it.
 */
package owg.blunt.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import owg.blunt.ResourceException;

class ClipLoaderTest
{
	@TempDir
	File dir;

	@Test
	void loadsTaggedClipsOfADirectoryTree() throws Exception
	{
		File sub = new File(dir, "fx");
		sub.mkdir();
		// 200 zero bytes of 16-bit mono make 2 bytes a frame, so the declared length of 100 frames
		// covers all of them, which is the frame count checked below.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[200]), new AudioFormat(8000, 16, 1, true, false), 100),
				AudioFileFormat.Type.WAVE, new File(sub, "snd_hum.Loop.wav"));
		Files.write(new File(dir, "readme.txt").toPath(), new byte[] {1});

		// Only the .wav yields an entry. Its key joins the subdirectory and the file name with a
		// slash and drops both the tag and the extension.
		Map<String, TaggedClip> clips = new ClipLoader().read(dir);
		assertEquals(1, clips.size());
		TaggedClip clip = clips.get("fx/snd_hum");
		assertEquals(100, clip.content.getFrameCount());
		// The tag was written as "Loop" and is found under "loop".
		assertTrue(clip.getBoolean("loop", false));

		// A file that fails to decode aborts the read, naming the file.
		Files.write(new File(sub, "bad.wav").toPath(), new byte[] {1, 2, 3});
		ResourceException e = assertThrows(ResourceException.class, () -> new ClipLoader().read(dir));
		assertTrue(e.getMessage().contains("bad.wav"), e.getMessage());
	}
}
