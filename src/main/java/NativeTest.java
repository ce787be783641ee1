/*
 * Drives the native audio API directly: it loads the natives from the build output, initializes,
 * creates a sink and opens it at 44100, creates a sampler on it, enqueues a looping 100-sample
 * sine clip and plays it for a second, then uninitializes. Every native call returns a status
 * checked by CAException.throwIfError.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.LongBuffer;

import owg.competent.CAException;
import owg.competent.CALoader;
import owg.competent.CANatives;
import owg.competent.SampleFormat;
import owg.competent.util.CAUtil;

public class NativeTest {

	public static void main(String[] args) throws FileNotFoundException, UnsatisfiedLinkError {
		CALoader loader = new CALoader(new File("../target/classes/owg/competent"));
		loader.load();

		CAException.throwIfError(CANatives.initialize(true, null));

		// Sink
		{
			// Handles come back through an 8-byte direct LongBuffer out-parameter, read with
			// get().
			LongBuffer sinkBuf = ByteBuffer.allocateDirect(8).asLongBuffer();
			CAException.throwIfError(CANatives.newSink(sinkBuf, 2, 1024));
			long sink = sinkBuf.get();
			CAException.throwIfError(CANatives.openSink(sink, CANatives.DEVICE_INDEX_AUTO, 44100));

			// Sampler
			{
				LongBuffer testSamplerBuf = ByteBuffer.allocateDirect(8).asLongBuffer();
				CAException.throwIfError(CANatives.newSampler(testSamplerBuf, sink));
				long testSampler = testSamplerBuf.get();
				FloatBuffer sampleData = ByteBuffer.allocateDirect(100 * 4).asFloatBuffer();
				for (int i = 0; i < sampleData.capacity(); i++) {
					// The step of 2764.52/44100 rad per sample is about 440 Hz (2764.52 / 2π ≈
					// 440), so 100 samples hold about one cycle and loop almost seamlessly.
					sampleData.put(i, (float) Math.sin(2764.52 * i / 44100.0));
				}

				CAException.throwIfError(CANatives.setLooping(testSampler, true));
				CAException.throwIfError(CANatives.enqueueClip(testSampler, false, false, 1, 44100, //
						SampleFormat.FLOAT32.ordinal(), false, sampleData.capacity(), sampleData));
				CAException.throwIfError(CANatives.play(testSampler));
				
				// Playback goes on during this sleep; uninitialize follows once it returns.
				CAUtil.sleep(1000);
			}
		}

		CAException.throwIfError(CANatives.uninitialize());
		System.out.println("Done");
	}

}
