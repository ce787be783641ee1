/*
 * Plays a WAV file through a mixer that feeds a high-pass filter and a hard limiter. It changes
 * the filter settings and the sampler's gain and frequency after 250 ms. At the end it prints any
 * error the filter reports.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;
import owg.competent.dsp.HardLimiter;
import owg.competent.dsp.HighPass;
import owg.competent.machines.CAMixer;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class FilterTest {

	public static void main(String[] args) throws IOException, UnsupportedAudioFileException{

		CompetentAudio.setDebugStream(System.out);
		
		CALoader.initialize();

		CASink sink = new CASink(SoundModel.MONO, 800);
		// Neither the limiter nor the mixer is stored in a field that is read later. They are
		// reached only through the sink they were built on.
		new HardLimiter(sink, 0.5f, 1);
		CAMixer mixer = new CAMixer(sink);
		HighPass highPass = new HighPass(mixer,1000,0.5f);


		CAClip clip = CAClipLoader.read(new File("samples/good4.wav"));


		// The sampler feeds the mixer, not the sink, so its output passes through what is attached
		// to the mixer.
		CASampler sampler = new CASampler(mixer, clip);

		sampler.setGain(0, 2);
		sampler.setFrequency(0, 0.25);

		// A rate of 36000 is asked for, and the next line prints the rate the sink reports, so the
		// two can be compared.
		sink.open(CompetentAudio.DEVICE_INDEX_AUTO, 36000);

		System.out.println(sink.getSampleRate());
		
		sampler.play();
		
		CAUtil.sleep(250);

		
		// This change comes after playback has started, so it shows the filter being retuned while
		// audio runs.
		highPass.setParams(2395.3f,0.75f);
		sampler.setFrequency(1, 1);
		sampler.setGain(0, 1);

		CAUtil.sleep(6000);
		highPass.printAndGetError(System.err);
		System.out.println("Done");
	}

}
