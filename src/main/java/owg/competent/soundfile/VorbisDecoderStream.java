package owg.competent.soundfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/** Decodes the first logical stream of an Ogg Vorbis file with JOrbis.*/
class VorbisDecoderStream extends S16DecoderStream {
  protected static final int READ_SIZE= 4096;

  protected final InputStream in;
  protected final SyncState oy= new SyncState();
  protected final StreamState os= new StreamState();
  protected final Page og= new Page();
  protected final Packet op= new Packet();
  protected final Info vi= new Info();
  protected final Comment vc= new Comment();
  protected final DspState vd= new DspState();
  protected final Block vb= new Block(vd);
  protected final float[][][] pcm= new float[1][][];
  protected int[] pcmIndex;
  /** Whether the last page of the stream has been taken in.*/
  protected boolean eos= false;
  /** The granule position of the last page: the length of the stream in frames.*/
  protected long eosGranule;
  /** The number of frames decoded so far.*/
  protected long frames= 0;

  VorbisDecoderStream(File file) throws IOException {
    in= new BufferedInputStream(new FileInputStream(file));
    try {
      oy.init();
      vi.init();
      vc.init();
      // The three header packets: identification, comment and setup.
      int headers= 0;
      while (headers < 3) {
        int r= os.packetout(op);
        if (r == 1) {
          if (vi.synthesis_headerin(vc, op) < 0) throw new IOException(file+": not a Vorbis stream");
          headers++;
        } else if (r == -1 || !nextPage(headers == 0)) {
          throw new IOException(file+": corrupt or missing Vorbis headers");
        }
      }
      vd.synthesis_init(vi);
      vb.init(vd);
      pcmIndex= new int[vi.channels];
    } catch (IOException|RuntimeException err) {
      in.close();
      throw err;
    }
  }

  /** Take the next page of the stream into os.
   * @param first Whether this is the first page, which gives the stream's serial number.
   * @return False at the end of the file.*/
  protected boolean nextPage(boolean first) throws IOException {
    while (true) {
      int r= oy.pageout(og);
      if (r == 1) {
        if (first) os.init(og.serialno());
        // A page of another logical stream is refused here and skipped.
        if (os.pagein(og) == 0 && og.eos() != 0) {
          eos= true;
          eosGranule= og.granulepos();
        }
        return true;
      }
      if (r == 0) {
        int index= oy.buffer(READ_SIZE);
        int bytes= in.read(oy.data, index, READ_SIZE);
        if (bytes <= 0) return false;
        oy.wrote(bytes);
      }
    }
  }

  @Override
  protected boolean decodeBlock() throws IOException {
    while (true) {
      int n= vd.synthesis_pcmout(pcm, pcmIndex);
      int decoded= n;
      // The last packet holds more frames than the stream; its page's granule position says
      // where the stream ends.
      if (eos && frames+n > eosGranule) n= (int)Math.max(0, eosGranule-frames);
      if (n > 0) {
        int channels= vi.channels;
        if (samples.length < n*channels) samples= new short[n*channels];
        for (int c= 0; c < channels; c++) {
          float[] src= pcm[0][c];
          int at= pcmIndex[c];
          for (int i= 0; i < n; i++) {
            int v= (int)(src[at+i]*32767.0f);
            samples[i*channels+c]= (short)Math.max(-32768, Math.min(32767, v));
          }
        }
        vd.synthesis_read(decoded);
        frames+= n;
        sampleCount= n*channels;
        return true;
      }
      if (decoded > 0) return false;
      int r= os.packetout(op);
      if (r == 1) {
        if (vb.synthesis(op) == 0) vd.synthesis_blockin(vb);
      } else if (r == 0) {
        if (eos || !nextPage(false)) return false;
      }
      // r == -1 is a gap in the data: the packet is skipped.
    }
  }

  @Override
  public int getChannelCount() {
    return vi.channels;
  }

  @Override
  public double getSampleRate() {
    return vi.rate;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
