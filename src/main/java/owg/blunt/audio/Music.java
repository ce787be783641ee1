/*
 * Streams audio into one sampler on a background thread. play starts the thread, which takes
 * decoder streams from a StreamQueue in turn, cuts each one into clips of up to 1024 whole frames
 * and enqueues them, keeping the sampler's queue under 20. preloaded and playbackPosition are
 * written by that thread and read by others, and the dispose task stops and joins the thread
 * before it deletes the sampler.
 */
package owg.blunt.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

import owg.competent.CAClip;
import owg.competent.machines.CADestination;
import owg.competent.machines.CASampler;
import owg.competent.soundfile.AudioDecoderStream;
import owg.competent.soundfile.CAClipLoader;
import owg.util.exceptionless.Close;
import owg.util.exceptionless.Join;
import owg.util.observables.DisposableImpl;

public class Music extends DisposableImpl {
  protected static final int BUF_SIZE_FRAMES = 1024;
  protected static final int MAX_CLIP_QUEUE_SIZE = 20;
  
  public final CADestination output;
  public final CASampler sampler;
  public volatile StreamQueue queue;
  
  protected Thread thread;
  // volatile because dispose can be called from a different thread to perform a stop
  protected volatile boolean running = false;
  /**
   * Both are written only by the streaming thread and read through the getters on other threads;
   * the position counts frames of clips the sampler reports as processed.
   */
  protected volatile boolean preloaded = false;
  protected volatile long playbackPosition = 0;
  
  public Music(CADestination output, File file){
    // Each call to next scans the handlers again, takes the first that supports the file and opens
    // a fresh stream, so this queue yields the same file again after each stream ends.
    this(output, () -> {
      CAClipLoader.AudioFileHandler handler = null;
      for( CAClipLoader.AudioFileHandler h : CAClipLoader.AUDIO_FILE_HANDLERS ){
        if( h.supports(file) ){
          handler = h;
          break;
        }
      }
      if( handler == null ) throw new IOException("No suitable audio file handler for music: "+file);
      return handler.open(file);
    });
  }
  
  public Music(CADestination output, StreamQueue queue){
    this.output = output;
    this.queue = queue;
    
    this.sampler = new CASampler(output);
    
    thread = new Thread(){
      public void run(){
        int processedClips = 0;
        // Frame counts of the enqueued clips, oldest first, popped as the sampler reports them
        // processed.
        LinkedList<Integer> clipLengths = new LinkedList<>();
        while( running ){
          AudioDecoderStream stream = null;
          try {
            stream = queue.next();
            // A null stream ends the queue: playback is started so music shorter than the queue
            // limit still plays, and the thread exits.
            if( stream == null ){
              sampler.ensurePlaying();
              preloaded = true;
              return;
            }
            
            int frameSize = stream.getChannelCount() * stream.getSampleFormat().sizeInBytes;
            byte[] bufferData = new byte[BUF_SIZE_FRAMES * frameSize];
            // buffer's position counts the leftover bytes of a partial frame at the front of
            // bufferData; directBuffer takes the stream's byte order and is passed to each clip.
            ByteBuffer buffer = ByteBuffer.wrap(bufferData);
            ByteBuffer directBuffer = ByteBuffer.allocateDirect(BUF_SIZE_FRAMES * frameSize);
            if( stream.isLittleEndian() ){
              directBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }else{
              directBuffer.order(ByteOrder.BIG_ENDIAN);
            }
            
            while( running ){
              // Reads after any carried-over bytes, up to the end of the array; -1 moves on to the
              // next stream.
              int r = stream.read(bufferData, buffer.position(), bufferData.length-buffer.position());
              if( r == -1 ){
                break;
              }
              
              int availableBytes = buffer.position() + r;
              int frameCount = availableBytes / frameSize;
              // send bytes along to sink
              if( frameCount > 0 ){
                directBuffer.put(bufferData, 0, frameCount*frameSize);
                directBuffer.rewind();
                CAClip clip = new CAClip(stream.getChannelCount(), stream.getSampleRate(), stream.getSampleFormat(), directBuffer.order(), frameCount, directBuffer);
                clipLengths.add(frameCount);
                sampler.enqueueClip(true, true, clip);
                
                // Treats the processed count as a running total: each clip processed since the
                // last check adds its frame count to playbackPosition.
                int pc = sampler.getProcessedClips();
                for( ; pc > processedClips; processedClips++ ){
                  playbackPosition += clipLengths.pop();
                }
                // Blocks while 20 clips are queued. Playback starts once the queue first fills, or
                // when the stream queue ends, and that moment is what marks the music as preloaded.
                while( sampler.getClipQueueSize() >= MAX_CLIP_QUEUE_SIZE ){
                  sampler.ensurePlaying();
                  preloaded = true;
                  try {
                    Thread.sleep(33);
                  } catch (InterruptedException e){
                    // Interruption ends the thread; the finally block still closes the stream.
                    return;
                  }
                }
              }
              // Carries the bytes past the last whole frame over to the next read: with frameSize
              // 4 and 4094 bytes available, 1023 frames are sent and compact moves the last 2
              // bytes to the front, leaving position 2.
              buffer.position(frameCount*frameSize);
              buffer.limit(availableBytes);
              buffer.compact();
            }
          } catch (IOException e) {
            System.err.println("Music streaming failed for stream: "+stream);
            e.printStackTrace();
            break;
          } finally {
            Close.close(stream);
          }
        }
      }
    };
    
    addDisposeTask(() -> {
      // Clearing running ends both loops, and the join comes before delete so the thread is no
      // longer enqueueing when the sampler goes.
      if( running ){
        running = false;
        Join.join(thread);
      }
      thread = null;
      
      sampler.delete();
    });
  }
  
  public void play(){
    // The thread starts at most once: running stays set after the stream queue ends, and a
    // disposed Music never starts.
    if( !running && !isDisposed() ){
      running = true;
      thread.start();
    }
  }
  
  public boolean isPreloaded(){
    return preloaded;
  }
  
  public boolean isPlaying(){
    // Only dispose clears this flag; the streaming thread ending on its own leaves it true.
    return running;
  }
  
  public long getPlaybackPosition(){
    return playbackPosition;
  }
  
  
  public static interface StreamQueue {
    AudioDecoderStream next() throws IOException;
  }
}
