/*
 * Maps each recorded source line to the address where its output starts, and serializes each entry
 * as "0xADDR,lineNumber:text". read parses that same format back through addLine. getLine goes the
 * other way, finding the line that owns a given address, for example for error reports.
 */
package owg.risvm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Table that contains pairs of line number and
 * corresponding bytecode program counters in
 * monotonically increasing order.
 */
public class LineTable
{
  public class Line
  {
    public final String text;
    public final int lineNumber;
    /**
     * Stored unsigned, in the range 0 to 65535.
     */
    public final int address;

    public Line(String text, int lineNumber, int address)
    {
      this.text = text;
      this.lineNumber = lineNumber;
      this.address = address;
    }

    @Override
    public String toString()
    {
      return "0x"+String.format("%04X", address)+","+lineNumber+":"+text;
    }
  }

  protected final ArrayList<Line> lines = new ArrayList<Line>();

  public void write(File file) throws IOException
  {
    PrintWriter pw = null;
    try
    {
      pw = new PrintWriter(file);
      write(pw);
      // PrintWriter swallows IOExceptions, so errors are only seen through checkError.
      if (pw.checkError())
        throw new IOException("Error occurred while writing file "+file);
    }
    finally
    {
      if (pw != null) pw.close();
    }
  }

  public void write(PrintStream os)
  {
    for (Line l : lines)
      os.println(l);
  }

  public void write(PrintWriter os)
  {
    for (Line l : lines)
      os.println(l);
  }

  /**
   * Replaces the current contents; lineNo counts only non-empty lines and is used in error
   * messages.
   */
  public void read(BufferedReader rd) throws IOException
  {
    lines.clear();

    int lineNo = 0;
    int comma, colon, address;
    String line;
    while ((line = rd.readLine()) != null)
    {
      if (line.isEmpty()) continue;
      lineNo++;

      comma = line.indexOf(',');
      if (comma == -1)
        throw new IOException("Missing comma at line "+lineNo+":\n"+line);
      try
      {
        String addrStr = line.substring(0, comma);
        // Addresses are written in hexadecimal with a 0x prefix
        if (addrStr.startsWith("0x") || addrStr.startsWith("0X"))
          address = Integer.parseInt(addrStr.substring(2), 16);
        else address = Integer.parseInt(addrStr);
      }
      catch (NumberFormatException e)
      { throw new IOException("Failed to parse address at line "+lineNo+":\n"+line); }

      // Takes the first colon, which must come after the comma; any later colons stay part of the
      // line text.
      colon = line.indexOf(':');
      if (colon <= comma)
        throw new IOException("No colon after comma at line "+lineNo+":\n"+line);
      int lineNumber;
      try { lineNumber = Integer.parseInt(line.substring(comma+1, colon)); }
      catch (NumberFormatException e)
      { throw new IOException("Failed to parse line number at line "+lineNo+":\n"+line); }

      addLine(line.substring(colon+1), lineNumber, (short)address);
    }
  }

  public void addLine(String line, int lineNumber, short address)
  {
    Line l = new Line(line, lineNumber, address & 0xFFFF);
    lines.add(l);
  }

  /**
   * Returns the last entry whose address is at most addr, i.e. the line whose bytes contain it.
   * E.g. with entries at 0x00, 0x04 and 0x0C, address 0x06 returns the 0x04 entry. The loop runs
   * at most lines.size() times.
   */
  public Line getLine(short addr)
  {
    final int address = addr & 0xFFFF;

    int start = 0;
    int end = lines.size();
    Line l;

    // Cheap binary search
    for (int i = 0; i < lines.size(); i++)
    {
      int mid = (start + end) / 2;
      l = lines.get(mid);
      if (l.address > address)
        end = mid;
      else
      {
        if (mid < lines.size() - 1 && lines.get(mid + 1).address <= address)
          start = mid;
        else return l;
      }
    }

    // Reached for an empty table, or when no entry qualifies; the whole table is dumped with the
    // message.
    StringBuilder err = new StringBuilder("Bad line address table or search:");
    err.append("\naddr="+addr);
    for (Line line : lines)
      err.append("\n"+line);
    throw new RuntimeException(err.toString());
  }
}
