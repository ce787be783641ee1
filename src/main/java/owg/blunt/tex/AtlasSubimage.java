package owg.blunt.tex;

import owg.gl.texture.Tex;

/** A subimage located within an atlas texture. */
public class AtlasSubimage {
  /** The texture containing this image. */
  public final Tex texture;
  /** X position in the texture. */
  public int x;
  /** Y position in the texture. */
  public int y;
  /** Z position (index in the texture array) of this texture. */
  public int z;
  /** Image width in pixels. */
  public int width;
  /** Image height in pixels. */
  public int height;
  /** Left edge of this image in texture coordinates. */
  public float x0;
  /** Bottom edge of this image in texture coordinates. */
  public float y0;
  /** Right edge of this image in texture coordinates. */
  public float x1;
  /** Top edge of this image in texture coordinates. */
  public float y1;
  
  public AtlasSubimage(
      String name, Tex texture,
      int x, int y, int z, int width, int height, boolean insets) {
    this.texture = texture;
    this.x = x;
    this.y = y;
    this.z = z;
    this.width = width;
    this.height = height;
    
    // With insets each edge moves half a texel inward, so sampling stays on texel centres and
    // never reaches a neighbouring image. For example, x=0 and width=16 on a 256-wide texture give
    // x0=0.5/256 and x1=15.5/256.
    if(insets) {
      x0 = (x + 0.5f) / texture.width;
      y0 = (y + 0.5f) / texture.height;
      x1 = (x + width - 0.5f) / texture.width;
      y1 = (y + height - 0.5f) / texture.height;
    }
    else {
      // Without insets the edges sit on texel boundaries. The float cast stops integer division
      // from truncating to zero.
      x0 = x / (float)texture.width;
      y0 = y / (float)texture.height;
      x1 = (x + width) / (float)texture.width;
      y1 = (y + height) / (float)texture.height;
    }
  }
}
