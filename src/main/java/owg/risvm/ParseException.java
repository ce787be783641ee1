/*
 * Checked IOException whose message gives the file name, line number and description, followed by
 * the source line on its own line.
 */
package owg.risvm;

import java.io.IOException;

@SuppressWarnings("serial")
public class ParseException extends IOException
{
  public ParseException(String fname, int lineNumber, String line, String desc)
  {
    super("In file "+fname+" at line "+lineNumber+": "+desc+":\n"+line);
  }
}
