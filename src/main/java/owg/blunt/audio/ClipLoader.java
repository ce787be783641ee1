/*
 * Reads each file handed in by the FileLoader base as a clip and stores it under its name, tagged
 * with its relative path; null reads are skipped.
 */
package owg.blunt.audio;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import owg.blunt.FileLoader;
import owg.competent.CAClip;
import owg.competent.soundfile.CAClipLoader;

public class ClipLoader extends FileLoader<TaggedClip> {
  
  @Override
  protected void load(Map<String, TaggedClip> result, File file, String relativePath) throws IOException {
    CAClip clip = CAClipLoader.read(file);
    if( clip != null ){
      TaggedClip r = new TaggedClip(clip, relativePath);
      put(result, r.name, r);
    }
  }
  
}
