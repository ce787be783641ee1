package owg.competent.soundfile;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import owg.competent.CAClip;
import owg.util.fileextensions.FileExtensions;

/** Decodes whole audio files (WAV, Ogg Vorbis, MP3) into clips.*/
public class CAClipLoader {
  protected CAClipLoader() {}

  /** Opens the files of one format, chosen by file extension.*/
  public static abstract class AudioFileHandler {
    /** The file extension, without the dot.*/
    public final String extension;

    protected AudioFileHandler(String extension) {
      this.extension= extension;
    }

    public boolean supports(File file) {
      return FileExtensions.hasFileExtension(file.getName(), extension);
    }

    public abstract AudioDecoderStream open(File file) throws IOException;
  }

  /** The handlers of the supported formats.*/
  public static final AudioFileHandler[] AUDIO_FILE_HANDLERS= {
    new AudioFileHandler("wav") {
      public AudioDecoderStream open(File file) throws IOException {
        return new JavaSoundDecoderStream(file);
      }
    },
    new AudioFileHandler("ogg") {
      public AudioDecoderStream open(File file) throws IOException {
        return new VorbisDecoderStream(file);
      }
    },
    new AudioFileHandler("mp3") {
      public AudioDecoderStream open(File file) throws IOException {
        return new MP3DecoderStream(file);
      }
    }
  };

  /** Decode a whole audio file.
   * @return The clip, in a direct buffer, or null if the file's format is not supported.
   * @throws IOException If the file can not be read or decoded*/
  public static CAClip read(File file) throws IOException {
    for (AudioFileHandler h : AUDIO_FILE_HANDLERS) {
      if (h.supports(file)) {
        try (AudioDecoderStream in= h.open(file)) {
          byte[] pcm= in.readAllBytes();
          int frameSize= in.getChannelCount()*in.getSampleFormat().sizeInBytes;
          int frameCount= pcm.length/frameSize;
          ByteOrder order= in.isLittleEndian() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
          ByteBuffer data= ByteBuffer.allocateDirect(frameCount*frameSize).order(order);
          data.put(pcm, 0, frameCount*frameSize);
          data.rewind();
          return new CAClip(in.getChannelCount(), in.getSampleRate(), in.getSampleFormat(), order, frameCount, data);
        }
      }
    }
    return null;
  }
}
