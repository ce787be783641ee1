/*
 * Plays an MP3 clip through a sampler starting at 1.2, and after a second turns on looping with
 * loop start 1.2 and plays again. It then prints the loop start read back from the native side
 * through the sampler's handle.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class PlayAtAndLoopStartTest {

	public static void main(String[] args) throws IOException, UnsupportedAudioFileException {
		CALoader.initialize();

		CASink sink = new CASink();
		CAClip c = CAClipLoader.read(new File("samples/AirHorn-Reggae.mp3"));
		CASampler s1 = new CASampler(sink, c);

		// The sink is opened after the sampler is attached and before playAt.
		sink.open();

		s1.playAt(1.2);
		CAUtil.sleep(1000);
		s1.setLooping(true);
		s1.setLoopStart(1.2);
		s1.play();

		CAUtil.sleep(4000);

		System.out.println("Done, 1.2=" + CompetentAudio.CA.getLoopStart(s1.getHandle()));
	}

}
