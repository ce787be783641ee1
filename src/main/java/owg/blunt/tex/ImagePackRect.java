package owg.blunt.tex;

import java.awt.image.BufferedImage;

import owg.util.touchingperimeter.PackRect;

/** Rectangle to be packed into each sheet. */
public class ImagePackRect implements PackRect {
  /** Image name. */
  public final String name;
  /** Image data. */
  public final BufferedImage image;
  /** Flag to premultiply the alpha. */
  public boolean premultiply;
  /** Place a 0.5 pixel inset around each image. */
  public final boolean insets;
  /** Subimages located at x/y/z within this rectangle. */
  public final AtlasSubimage[] subimage;
  /** Index of this image. */
  public final int imageIndex;
  /** X offset of this image within the texture specified by x/y/z */
  public int x = 0;
  /** Y offset of this image within the texture specified by x/y/z */
  public int y = 0;
  /** X position of this image's interior within {@link #image}. */
  public final int fx;
  /** Y position of this image's interior within {@link #image}. */
  public final int fy;
  /** Image width in pixels. */
  public final int width;
  /** Image height in pixels. */
  public final int height;
  
  /**
   * The tex array reference is stored as given, becoming the subimage field.
   */
  public ImagePackRect(
      String name, BufferedImage image, boolean premultiply, boolean insets,
      AtlasSubimage[] tex, int imageIndex, int fx, int fy, int width, int height) {
    this.name = name;
    this.image = image;
    this.premultiply = premultiply;
    this.insets = insets;
    this.subimage = tex;
    this.imageIndex = imageIndex;
    this.fx = fx;
    this.fy = fy;
    this.width = width;
    this.height = height;
  }
  
  /**
   * These getters expose the current placement to the packer through PackRect.
   */
  @Override
  public int getX() {
    return x;
  }
  
  @Override
  public int getY() {
    return y;
  }
  
  @Override
  public int getWidth() {
    return width;
  }
  
  @Override
  public int getHeight() {
    return height;
  }
  
  /**
   * The bin index is ignored. Only the offset within the sheet is kept, and it is read back by
   * getX/getY.
   */
  @Override
  public void setLocation(int bin, int x, int y) {
    this.x = x;
    this.y = y;
  }
}
