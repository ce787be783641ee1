/*
 * Runs an MP3 file through a DSP loaded from a program file. It sends a sequence of parameter
 * messages, labelled A to E. Each phase sends a message, waits 50 ms, prints a letter, then lets
 * the sound run for a few seconds. Error state is printed around each phase.
 */
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.SoundModel;
import owg.competent.dsp.GenericDSP;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class GenericDSPTest {


	public static void main(String[] args) throws IOException, UnsupportedAudioFileException{

		CALoader.initialize();

		CASink sink = new CASink(SoundModel.STEREO, 800);
		sink.open();

		CAClip testClip = CAClipLoader.read(new File("samples/file_example_MP3_700KB.mp3"));

		CASampler sampler1 = new CASampler(sink);

		
		// The sink is already open here, so the DSP is attached to a running output.
		GenericDSP flanger = new GenericDSP(sink, new File("flanger.asm"), 256, 2, 5d, 3, 0d);
		
		
		
		sampler1.enqueueClip(testClip);
		sampler1.play();
		
		CAUtil.sleep(2500);
		
		flanger.printAndGetError(System.out);
		
		// The arguments come in index/value pairs; this call sets indices 3 and 4 in one message.
		flanger.sendMessage(3, 0.8d, 4, 0.66d);
		
		
		
		
		CAUtil.sleep(50);
		System.out.println('A');
		
		CAUtil.sleep(2500);
		
		flanger.printAndGetError(System.out);
		
		flanger.sendMessage(2, 0.5d);
	
		CAUtil.sleep(50);
		System.out.println('B');
		
		CAUtil.sleep(5000);
		
		flanger.printAndGetError(System.out);

		flanger.sendMessage(2, 2d, 4, 1d, 5, 0.25d);
		
		CAUtil.sleep(50);
		System.out.println('C');
		
		CAUtil.sleep(5000);
		
		// In this phase the message is sent before the error print, while the other phases print
		// first.
		flanger.sendMessage(2, 10d);
		
		flanger.printAndGetError(System.out);
		
		CAUtil.sleep(50);
		System.out.println('D');
		
		CAUtil.sleep(5000);
		
		// Sends all six indices, 0 through 5, in one message.
		flanger.sendMessage(0, 0d, 1, 40d, 2, 0.66d, 3, 0.25d, 4, 0.75d, 5, 1d);
		
		
		flanger.printAndGetError(System.out);
		
		CAUtil.sleep(50);
		System.out.println('E');
		
		
		CAUtil.sleep(7500);
		flanger.printAndGetError(System.out);
	
	}

}
