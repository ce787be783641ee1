package owg.blunt.tex;

import owg.gl.shader.ShaderUniform;
import owg.gl.shaderparam.Transform3D;
import owg.gl.texture.Tex;

/** Interface that describes something from which subimages can be rendered. */
public interface TexImage {
  /** Returns the width of this image in pixels. */
  int getWidth();
  /** Returns the height of this image in pixels. */
  int getHeight();
  /** Returns the depth of this image (number of subimages). */
  int getDepth();
  
  /** Returns the texture containing this image. */
  Tex tex(int subimageIndex);
  /** Loads this image into the given transform parameter. */
  default Transform3D getTransform(ShaderUniform uniform, int subimageIndex) {
    // Each call allocates a new Transform3D. Callers filling one repeatedly can reuse it through
    // loadTransform. The image is expected to have subimageIndex entries up to getDepth()-1.
    Transform3D r = new Transform3D(uniform);
    loadTransform(r, subimageIndex);
    return r;
  }
  /** Loads this image into the given transform parameter. */
  void loadTransform(Transform3D r, int subimageIndex);
  
  /** Returns the x coordinate of the left side of this image on its texture. */
  float getX0(int subimageIndex);
  /** Returns the y coordinate of the bottom of this image on its texture. */
  float getY0(int subimageIndex);
  /** Returns the x coordinate of the right side of this image on its texture. */
  float getX1(int subimageIndex);
  /** Returns the y coordinate of the top of this image on its texture. */
  float getY1(int subimageIndex);
  /** Returns the z coordinate of this image on its texture (its index in the texture array, if it's a texture array). */
  float getZ(int subimageIndex);
  /** Returns the name of this image. */
  String getName();
}
