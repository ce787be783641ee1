/*
 * Loads every file in the samples directory as a clip and builds 100 interpolating samplers per
 * clip on one stereo sink. It then starts all of them one after another, at low gain and with a
 * slightly random pitch, to load the mixer. After a fixed wait, System.exit ends the JVM.
 */
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.sampled.UnsupportedAudioFileException;

import owg.competent.CAClip;
import owg.competent.CALoader;
import owg.competent.CompetentAudio;
import owg.competent.SoundModel;
import owg.competent.machines.CASampler;
import owg.competent.machines.CASink;
import owg.competent.soundfile.CAClipLoader;
import owg.competent.util.CAUtil;

public class StressTest {

    public static void main(String[] args) throws IOException, UnsupportedAudioFileException {
        CompetentAudio.setDebugStream(System.out);
        CALoader.initialize();
        CASink sink = new CASink(SoundModel.STEREO, 2000);
        sink.open();
        
        System.out.println("Reading clips...");
        ArrayList<CAClip> clips = new ArrayList<CAClip>();
        for (File f : new File("samples").listFiles()) {
            System.out.println(f);
            CAClip c = CAClipLoader.read(f);
            clips.add(c);
        }
        System.out.println("Done");
        
        // Clips are assigned round-robin: with 3 clips there are 300 samplers, and sampler 4 gets
        // clip 4 % 3 = 1.
        CASampler[] samplers = new CASampler[100 * clips.size()];
        for (int i = 0; i < samplers.length; ++i) {
            CAClip c = clips.get(i % clips.size());
            samplers[i] = new CASampler(sink, c);
            samplers[i].setInterpolation(true);
        }
        
        samplers[0].setGain(0, .25f);
        samplers[0].play();

        CAUtil.sleep(1000);
        
        System.out.println("Stress test " + samplers.length + " voices go");
        for (CASampler s : samplers) {
            // The frequency factor falls between 0.95 and 1.05. Voices start 5 ms apart, so 300
            // voices take at least 1.5 s to launch.
            s.setFrequency(0, .95 + Math.random() * .1);
            s.setGain(0, .05f);
            s.playAndDelete();
            CAUtil.sleep(5);
        }

        CAUtil.sleep(4000);
        System.out.println("Done");
        System.exit(0);
    }
}
