/*
 * Holds the assembled program in a direct ByteBuffer in the chosen byte order, together with the
 * label address map and the pending label placeholders that Assembler fills and resolves. The
 * write methods and getProgram read from position to limit and then rewind, so they can be called
 * again; printProgram reads by absolute index.
 */
package owg.risvm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import owg.risvm.tokens.Label;

public class Bytecode
{
  // Allocate max number of indexable bytes
  // (a tad smaller than 64kb)
  public final ByteBuffer buffer = ByteBuffer.allocateDirect(Short.MAX_VALUE*2+1);

  // Label reference resolution (label addresses are written as shorts,
  // to be filled during resolution)
  public final HashMap<Label, ArrayList<Short>> labelPlaceholders;
  public final HashMap<Label, Short> labelAddresses;

  public Bytecode(ByteOrder order)
  {
    buffer.order(order);

    labelPlaceholders = new HashMap<Label, ArrayList<Short>>();
    labelAddresses = new HashMap<Label, Short>();
  }

  public void write(File file) throws IOException
  {
    FileOutputStream os = null;
    try
    {
      os = new FileOutputStream(file);
      write(os);
    }
    finally
    {
      if (os != null) os.close();
    }
  }

  public void write(OutputStream os) throws IOException
  {
    byte[] buf = new byte[1024];
    // Copies in chunks of up to 1024 bytes from the current position to the limit.
    while (buffer.remaining() > 0)
    {
      int r = Math.min(buf.length, buffer.remaining());
      buffer.get(buf, 0, r);
      os.write(buf, 0, r);
    }
    buffer.rewind();
  }

  public byte[] getProgram()
  {
    // The array is sized to the limit, so the position is expected to be 0 here.
    byte[] program = new byte[buffer.limit()];
    buffer.get(program);
    buffer.rewind();
    return program;
  }

  public void printProgram(PrintStream stream, int width)
  {
    for (int i = 0; i < buffer.limit(); i++)
    {
      // Starts a new row every width bytes, e.g. with width 32 bytes 0 to 31 fill the first row.
      if (i > 0 && i % width == 0)
        stream.println();
      stream.print(String.format("%02X ", buffer.get(i)));
    }
    stream.println();
  }
}
