package owg.blunt.tex;

import owg.blunt.image.TaggedImage;

/** Describes the sizes of the cells in a grid texture.
  * Provides functionality for parsing tags like 4x4 for a 4x4 grid of cells. */
public class GridParams {
  /** Width of the grid with the texture. */
  public int gridWidth = 1;
  /** Height of the grid with the texture. */
  public int gridHeight = 1;
  
  public GridParams(TaggedImage image) {
    for(String tag : image.tags) {
      parse(tag);
    }
    assert gridWidth > 0 : "Invalid grid width "+gridWidth+" for: "+image.name;
    assert gridHeight > 0 : "Invalid grid height "+gridHeight+" for: "+image.name;
  }
  
  protected void parse(String t) {
    // Only tags starting with a digit are read. "4x4" sets both sizes, "4" sets only the width,
    // later tags override earlier ones, and unparsable tags are ignored.
    if(t.length() > 0 && t.charAt(0) >= '0' && t.charAt(0) <= '9') {
      try {
        int x = t.indexOf('x');
        if(x == -1)
          gridWidth = Integer.parseInt(t);
        else {
          // The width is held in tmp until the height parses, so a malformed tag changes neither
          // size.
          int tmp = Integer.parseInt(t.substring(0, x));
          gridHeight = Integer.parseInt(t.substring(x + 1));
          gridWidth = tmp;
        }
      }
      catch(NumberFormatException e) {}
    }
  }
}
