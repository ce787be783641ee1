/*
 * Pairs a decoded clip with the relative path it was loaded from, as a TaggedResource.
 */
package owg.blunt.audio;

import java.io.IOException;

import owg.blunt.TaggedResource;
import owg.competent.CAClip;

public class TaggedClip extends TaggedResource<CAClip> {

  public TaggedClip(CAClip content, String relativePath) throws IOException {
    super(content, relativePath);
  }
  
}
