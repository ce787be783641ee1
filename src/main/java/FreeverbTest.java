/*
 * Plays a WAV file through a reverb on the sink, then prints the reverb's error state after four
 * seconds.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.dsp.Freeverb;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class FreeverbTest {



	public static void main(String[] args) throws IOException, UnsupportedAudioFileException{

		CALoader.initialize();

		CASink sink = new CASink();

		CAClip clip = CAClipLoader.read(new File("samples/good4.wav"));

		CASampler sampler = new CASampler(sink, clip);

		Freeverb reverb = new Freeverb(sink);

		// This setting is replaced before play() by the 0.25 value below, so only the later one is
		// ever heard.
		sampler.setFrequency(0, 1f);

		sink.open();

		// The reverb is set up after sink.open(), so these calls act on a sink that is already
		// running.
		reverb.setWet(0.5f);
		reverb.setRoomSize(1.0f);
		reverb.setDamp(0f);

		sampler.setFrequency(0, 0.25f);
		sampler.setGain(0, 1f);
		sampler.play();

		CAUtil.sleep(4000);
		reverb.printAndGetError(System.err);
		
		
		System.out.println("Done");


	}

}
