package owg.blunt.util;

import owg.util.math.IntDiv;

/** Provides functionality to scale viewports to a screen-size target, centering the viewport in the available space. */
public class Letterbox {
  /** Sets the viewport to show the entire dataWidth x dataHeight region, scaled up in a centered viewport. */
  public static void getFullSizeViewport(
      int[] viewport, int off, int surfaceWidth, int surfaceHeight, int dataWidth, int dataHeight) {
    // If the data is relatively wider than the surface, the full width is used with bars above and
    // below. Otherwise the full height is used with bars at the sides. The test uses integer
    // division, and a zero surfaceHeight throws ArithmeticException.
    if(dataWidth > surfaceWidth * dataHeight / surfaceHeight) {
      viewport[off] = 0;
      viewport[off + 2] = surfaceWidth;
      // The height is derived from the width to keep the data aspect. For example, a 1000x1000
      // surface with 200x100 data gives width 1000, height 500 and y offset 250.
      viewport[off + 3] = viewport[off + 2] * dataHeight / dataWidth;
      viewport[off + 1] = (surfaceHeight - viewport[off + 3]) / 2;
    }
    else {
      viewport[off + 1] = 0;
      viewport[off + 3] = surfaceHeight;
      // For example, a 1920x1080 surface with 320x180 data lands here (320 is not greater than
      // 320) and fills 1920x1080 at offset 0.
      viewport[off + 2] = viewport[off + 3] * dataWidth / dataHeight;
      viewport[off] = (surfaceWidth - viewport[off + 2]) / 2;
    }
  }
  
  /** Sets the viewport to show the entire dataWidth x dataHeight region, scaled up in a centered viewport. */
  public static void getFullSizeViewport(
      float[] viewport, int off, int surfaceWidth, int surfaceHeight, int dataWidth, int dataHeight) {
    if(dataWidth > surfaceWidth * dataHeight / surfaceHeight) {
      viewport[off] = 0;
      viewport[off + 2] = surfaceWidth;
      viewport[off + 3] = viewport[off + 2] * dataHeight / dataWidth;
      // The float version divides by 2f, so an odd leftover keeps its half pixel instead of
      // truncating.
      viewport[off + 1] = (surfaceHeight - viewport[off + 3]) / 2f;
    }
    else {
      viewport[off + 1] = 0;
      viewport[off + 3] = surfaceHeight;
      viewport[off + 2] = viewport[off + 3] * dataWidth / dataHeight;
      viewport[off] = (surfaceWidth - viewport[off + 2]) / 2f;
    }
  }
  
  /** Sets the viewport to show the entire dataWidth x dataHeight region, scaled up by the maximum integer amount that
    * fits on the screen, in a centered viewport. */
  public static void getIntegerScalingViewport(
      int[] viewport, int off, int surfaceWidth, int surfaceHeight, int dataWidth, int dataHeight) {
    // Upscaling uses the largest whole multiple that fits. For example, a 1000x1000 surface with
    // 320x180 data gives 960x540 at offset 20,230. A smaller surface shrinks by the smallest whole
    // divisor: 640 data on 300 pixels gives ceilDiv 3, so 640/3=213.
    if(dataWidth > surfaceWidth * dataHeight / surfaceHeight) {
      // Width is the limiting factor
      if(surfaceWidth >= dataWidth)
        viewport[off + 2] = surfaceWidth / dataWidth * dataWidth; // width
      else
        viewport[off + 2] = dataWidth / IntDiv.ceilDiv(dataWidth, surfaceWidth); // width * 1/shrinkRatio
      viewport[off + 3] = viewport[off + 2] * dataHeight / dataWidth; // height
    }
    else {
      // Height is the limiting factor
      if(surfaceHeight >= dataHeight)
        viewport[off + 3] = surfaceHeight / dataHeight * dataHeight; // height
      else
        viewport[off + 3] = dataHeight / IntDiv.ceilDiv(dataHeight, surfaceHeight); // height * 1/shrinkRatio
      viewport[off + 2] = viewport[off + 3] * dataWidth / dataHeight; // width
    }
    // Both branches keep the viewport within the surface, so these offsets are never negative. An
    // odd leftover is truncated here.
    viewport[off] = (surfaceWidth - viewport[off + 2]) / 2;
    viewport[off + 1] = (surfaceHeight - viewport[off + 3]) / 2;
  }
  
  /** Sets the viewport to show the entire dataWidth x dataHeight region, scaled up by the maximum integer amount that
    * fits on the screen, in a centered viewport. */
  public static void getIntegerScalingViewport(
      float[] viewport, int off, int surfaceWidth, int surfaceHeight, int dataWidth, int dataHeight) {
    if(dataWidth > surfaceWidth * dataHeight / surfaceHeight) {
      // Width is the limiting factor
      if(surfaceWidth >= dataWidth)
        viewport[off + 2] = surfaceWidth / dataWidth * dataWidth; // width
      else
        viewport[off + 2] = dataWidth / IntDiv.ceilDiv(dataWidth, surfaceWidth); // width * 1/shrinkRatio
      viewport[off + 3] = viewport[off + 2] * dataHeight / dataWidth; // height
    }
    else {
      // Height is the limiting factor
      if(surfaceHeight >= dataHeight)
        viewport[off + 3] = surfaceHeight / dataHeight * dataHeight; // height
      else
        viewport[off + 3] = dataHeight / IntDiv.ceilDiv(dataHeight, surfaceHeight); // height * 1/shrinkRatio
      viewport[off + 2] = viewport[off + 3] * dataWidth / dataHeight; // width
    }
    // The size is still computed with integers; only the centering offsets can be fractional.
    viewport[off] = (surfaceWidth - viewport[off + 2]) / 2f;
    viewport[off + 1] = (surfaceHeight - viewport[off + 3]) / 2f;
  }
}
