/*
 * Builds one second of sine wave in memory, wraps it as a one-channel clip at 44100, and plays it
 * through a sampler. A one-second sleep keeps the program running while it plays.
 */
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.util.CAUtil;

public class HighLevelTest {


	public static void main(String[] args){

		CALoader.initialize();
		
		CASink sink = new CASink();
		
		sink.open();
		
		// 176400 bytes hold 44100 four-byte floats, one for each sample the loop writes.
		FloatBuffer sampleData = (ByteBuffer.allocateDirect(176400)).asFloatBuffer();

		for(int i=0; i<44100; i++){
			// The absolute put leaves the buffer position at 0, so the clip sees the whole buffer.
			sampleData.put(i, (float)Math.sin(2764.52*i/44100.0));
		}
		
		CAClip testClip = new CAClip(1, 44100.0, sampleData);
		
		CASampler sampler1 = new CASampler(sink);

		sampler1.enqueueClip(testClip);
		sampler1.play();
		
		CAUtil.sleep(1000);
		
	}
	
}
