/*
 * Plays a noise file on a loop and then fades it out. After one second of full playback, the gain
 * steps down through 0.66 and 0.33 to 0, about 30 ms apart. The final sleeps keep main alive so
 * the fade can be heard.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class FadeTest {

	public static void main(String[] args) throws IOException, UnsupportedAudioFileException{

		CALoader.initialize();
		
		CASink sink = new CASink();
		
		CAClip clip = CAClipLoader.read(new File("samples/noise.ogg"));

		CASampler sampler = new CASampler(sink, clip);
		
		sampler.setFrequency(0, 2);
		sampler.setFrequency(1, 1);
		
		sink.open();
		
		// Looping keeps the clip playing through the fade even if it is shorter than the run.
		sampler.setLooping(true);
		
		sampler.play();
		
		CAUtil.sleep(1000);
		sampler.setGain(0.05, 0.66f);
		CAUtil.sleep(30);
		sampler.setGain(0.05, 0.33f);
		CAUtil.sleep(30);
		sampler.setGain(0.05, 0);
		CAUtil.sleep(30);
		
		
		CAUtil.sleep(500);
		
		System.out.println("Done");
	}

}
