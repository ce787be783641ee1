/*
 * Uses the native handles directly: it creates a sink and a sampler as long ids, opens the sink,
 * and queues three generated sine clips to play in order. The clips last 1 s, 0.5 s and 0.5 s, so
 * the 3 s sleep covers their 2 s total.
 */
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;
import owg.competent.util.CAUtil;

public class LowLevelTest {

	
	public static void main(String[] args){

		CALoader.initialize();
		
		long sink = CompetentAudio.CA.newSink(SoundModel.STEREO, 1024);
		CompetentAudio.CA.openSink(sink, CompetentAudio.DEVICE_INDEX_AUTO, 44100);
		long testSampler = CompetentAudio.CA.newSampler(sink);
		
		FloatBuffer sampleData1 = (ByteBuffer.allocateDirect(176400)).asFloatBuffer();

		for(int i=0; i<44100; i++){
			sampleData1.put(i, (float)Math.sin(2764.52*i/44100.0));
		}

		// 88200 bytes give 22050 floats, half a second at 44100.
		FloatBuffer sampleData2 = (ByteBuffer.allocateDirect(88200)).asFloatBuffer();

		for(int i=0; i<22050; i++){
			// The step per sample is twice the first clip's, giving a sine at twice its frequency;
			// the third clip uses half.
			sampleData2.put(i, (float)Math.sin(5529.04*i/44100.0));
		}

		FloatBuffer sampleData3 = (ByteBuffer.allocateDirect(88200)).asFloatBuffer();

		for(int i=0; i<22050; i++){
			sampleData3.put(i, (float)Math.sin(1382.26*i/44100.0));
		}
		
		// The clips play in the order they are queued.
		CompetentAudio.CA.enqueueClip(testSampler, false, false, new CAClip(1, 44100.0, sampleData1));
		CompetentAudio.CA.enqueueClip(testSampler, false, false, new CAClip(1, 44100.0, sampleData2));
		CompetentAudio.CA.enqueueClip(testSampler, false, false, new CAClip(1, 44100.0, sampleData3));

		CompetentAudio.CA.play(testSampler);
		
		CAUtil.sleep(3000);
		
	}
	
}
