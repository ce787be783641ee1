/*
 * Checks a sampler's processed-clip counter. Three one-second mono sine clips are queued and
 * played, and the count is polled until it reaches 3. Playing again takes the count on to 6, which
 * shows that play does not clear the counter. resetProcessedClips then brings it back to 0 before
 * a final run up to 3. The assert lines only take effect when the JVM runs with assertions
 * enabled; the polling loops run either way.
 */
import static owg.competent.CompetentAudio.CA;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;
import owg.competent.util.CAUtil;

/**
 * Quick test for get/reset-Processed-Clips on Sampler.
 */
public class ProcessedClipsTest {
    public static void main(String[] args) {
        CALoader.initialize();

        long stereo = CA.newSink(SoundModel.STEREO, 1024);
        CA.openSink(stereo, CompetentAudio.DEVICE_INDEX_AUTO, 44100);
        
        long symphony = CA.newSampler(stereo);
        // 4 bytes per float times 44100 samples gives one second of mono audio at the sink's 44100
        // rate.
        FloatBuffer floats = ByteBuffer.allocateDirect(4 * 44100).asFloatBuffer();
        for (int f = 0; f < 44100; ++f) {
            // Absolute put leaves the buffer position at 0, so each CAClip sees all 44100 samples.
            floats.put(f, (float) Math.sin(2764.52 * f / 44100.0));
        }

        CA.enqueueClip(symphony, false, false, new CAClip(1, 44100, floats));
        CA.enqueueClip(symphony, false, false, new CAClip(1, 44100, floats));
        CA.enqueueClip(symphony, false, false, new CAClip(1, 44100, floats));
        
        int pc = CA.getProcessedClips(symphony);
        assert pc == 0;
        
        CA.play(symphony);
        while (pc < 3) {
            int n = CA.getProcessedClips(symphony);
            if (n > pc) {
                System.out.println("Processed clips: " + n);
                pc = n;
            }
            CAUtil.sleep(100);
        }

        CAUtil.sleep(1000);
        pc = CA.getProcessedClips(symphony);
        assert pc == 3;
        
        // The three clips stay queued, so replaying counts on from 3 rather than restarting at 0.
        CA.play(symphony);
        pc = CA.getProcessedClips(symphony);
        assert pc == 3;

        while (pc < 6) {
            int n = CA.getProcessedClips(symphony);
            if (n > pc) {
                System.out.println("Processed clips: " + n);
                pc = n;
            }
            CAUtil.sleep(100);
        }

        pc = CA.getProcessedClips(symphony);
        assert pc == 6;
        
        CA.resetProcessedClips(symphony);
        pc = CA.getProcessedClips(symphony);
        assert pc == 0;
        
        CA.play(symphony);
        pc = CA.getProcessedClips(symphony);
        assert pc == 0;

        while (pc < 3) {
            int n = CA.getProcessedClips(symphony);
            if (n > pc) {
                System.out.println("Processed clips: " + n);
                pc = n;
            }
            CAUtil.sleep(100);
        }
        
        System.out.println("It is ok");
    }
}
