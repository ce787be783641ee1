/*
 * Assembles a text source, one line at a time, into a bytecode buffer and a line table. main
 * parses the options, feeds each file line to processLine, calls finish, then prints or writes the
 * requested outputs. processLine tokenizes each line and hands it to the code label, data or
 * opcode handler; data and instructions first record their start address in the line table. Label
 * references sit as placeholders in Bytecode.labelPlaceholders until finish patches them. finish
 * must run after the last line and before any output, because it also flips the buffer for
 * reading.
 */
package owg.risvm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.BufferOverflowException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Map;

import owg.risvm.tokens.CodeLabel;
import owg.risvm.tokens.Constant;
import owg.risvm.tokens.DataLabel;
import owg.risvm.tokens.DataType;
import owg.risvm.tokens.IntLiteral;
import owg.risvm.tokens.Label;
import owg.risvm.tokens.Opcode;
import owg.risvm.tokens.Punctuation;
import owg.risvm.tokens.StringLiteral;
import owg.risvm.tokens.Token;

public class Assembler
{
  // Data section alignment in bytes
  protected int align = 4;

  // Tokenizer
  public final String fname; public final Tokenizer tokenizer;
  // Instruction line addresses
  public final LineTable lineTable;
  // Output
  public final Bytecode bytecode;
  // State
  protected int lineNumber;

  public static void main(String[] args) throws IOException
  {
    // Defaults and arg parsing
    String inputFname = null;
    // Set on any bad option and by an empty argument list; either way only the usage text is
    // printed.
    boolean fail = false;

    boolean output = false;
    String outputFname = null;

    boolean table = false;
    String tableFname = null;

    ByteOrder byteOrder = ByteOrder.nativeOrder();

    int dataAlign = 4;

    boolean print = false;
    int printWidth = 32;

    if (args.length != 0)
    {
      inputFname = args[0];

      for (int i = 1; i < args.length; i++)
      {
        String arg = args[i];
        int start = 0;
        // Strips any number of leading dashes, so "-o", "--out" and a bare "o" all match the same
        // option.
        for (; start < arg.length() && arg.charAt(start) == '-'; start++) {}
        String subArg = arg.substring(start);

        if (subArg.equalsIgnoreCase("o") || subArg.equalsIgnoreCase("out"))
        {
          // The file name is optional and is taken only when the next argument does not start with
          // '-'.
          if (i < args.length-1 && !args[i+1].startsWith("-"))
            outputFname = args[++i];
          output = true;
        }
        else if (subArg.equalsIgnoreCase("t") || subArg.equalsIgnoreCase("table"))
        {
          if (i < args.length-1 && !args[i+1].startsWith("-"))
            tableFname = args[++i];
          table = true;
        }
        else if (subArg.equalsIgnoreCase("b") || subArg.equalsIgnoreCase("byteorder"))
        {
          // Unlike -o and -t, the byte order value is required, so a trailing -b fails.
          if (i >= args.length-1)
          {
            System.err.println(arg+" must be followed by byte order (BIG or LITTLE)");
            fail = true;
            break;
          }
          arg = args[++i];
          if (arg.equalsIgnoreCase("BIG"))
            byteOrder = ByteOrder.BIG_ENDIAN;
          else if (arg.equalsIgnoreCase("LITTLE"))
            byteOrder = ByteOrder.LITTLE_ENDIAN;
          else
          {
            System.err.println(arg+" is not a valid byte order (BIG or LITTLE)");
            fail = true;
            break;
          }
        }
        else if (subArg.equalsIgnoreCase("a") || subArg.equalsIgnoreCase("align"))
        {
          if (i >= args.length-1)
          {
            System.err.println(arg+" must be followed by data alignment number (1-8)");
            fail = true;
            break;
          }
          arg = args[++i];

          try
          {
            dataAlign = Integer.parseInt(arg);
            // An out-of-range value is rethrown as NumberFormatException so it shares the
            // parse-error message.
            if (dataAlign < 1 || dataAlign > 8)
              throw new NumberFormatException();
          }
          catch (NumberFormatException err)
          {
            System.err.println(arg+" is not a valid data alignment number (1-8)");
            fail = true;
            break;
          }
        }
        else if (subArg.equalsIgnoreCase("p") || subArg.equalsIgnoreCase("print"))
        {
          // The column count is optional; without it printWidth stays at 32.
          if (i < args.length-1 && !args[i+1].startsWith("-"))
          {
            arg = args[++i];
            try
            {
              printWidth = Integer.parseInt(arg);
              if (printWidth < 1) throw new NumberFormatException();
            }
            catch (NumberFormatException err)
            {
              System.err.println(arg+" is not a valid column count");
              fail = true;
              break;
            }
          }
          print = true;
        }
        else
        {
          System.err.println("Unknown argument: "+arg);
          fail = true;
          break;
        }
      }
    }
    else fail = true;

    // Help message
    if (inputFname == null || fail)
    {
      System.out.println("usage: Assembler input_file [-o [OUT]] [-t [OUT]] [-b ENDIANNESS] [-a DATA_ALIGN] [-p [COLS]]");
      System.out.println();
      System.out.println("positional arguments:");
      System.out.println("    input_file");
      System.out.println("        file to assemble");
      System.out.println();
      System.out.println("optional arguments:");
      System.out.println("    -o [OUT], --out [OUT]");
      System.out.println("        output file (default: input_file, extension changed to .bin)");
      System.out.println("    -t [OUT], --table [OUT]");
      System.out.println("        output line table file (default: input_file, extension .tbl)");
      System.out.println("    -b ENDIANNESS, --byteorder ENDIANNESS");
      System.out.println("        BIG or LITTLE, bytecode byte order (default: same as system)");
      System.out.println("    -a DATA_ALIGN, --align DATA_ALIGN");
      System.out.println("        data section alignment (default: 4)");
      System.out.println("    -p [COLS], --print [COLS]");
      System.out.println("        print bytecode to stdout (default 32 columns)");
      return;
    }

    if (!output && !table && !print)
      System.out.println("Notice: No outputs requested, running validation only.");

    File inputFile = new File(inputFname);
    // Only the base name is passed on, so error messages show the file name without its directory.
    Assembler assembler = new Assembler(inputFile.getName(), byteOrder);
    // Must be set before any line is processed, since handleData pads to it.
    assembler.align = dataAlign;

    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));

      String line;
      while ((line = br.readLine()) != null)
        assembler.processLine(line);

      // Any ParseException from a line or from finish leaves main before any output is written;
      // the reader is still closed.
      assembler.finish();
    }
    finally
    {
      if (br != null) br.close();
    }

    // Output bytecode to console if requested
    if (print) assembler.bytecode.printProgram(System.out, printWidth);

    // Output bytecode to file if requested
    if (output)
    {
      // Default name swaps the last extension for .bin, e.g. "prog.asm" gives "prog.bin" and
      // "prog" gives "prog.bin". An input already ending in .bin keeps its name and gains another,
      // giving "prog.bin.bin", so the input is not overwritten.
      if (outputFname == null)
      {
        int sep = inputFname.lastIndexOf('.');
        if (sep != -1 && !inputFname.substring(sep).equalsIgnoreCase(".bin"))
          outputFname = inputFname.substring(0, sep);
        else outputFname = inputFname;

        outputFname += ".bin";
      }

      assembler.bytecode.write(new File(outputFname));
    }

    // Output line table to file if requested
    if (table)
    {
      // Same naming rule as the bytecode file, with .tbl.
      if (tableFname == null)
      {
        int sep = inputFname.lastIndexOf('.');
        if (sep != -1 && !inputFname.substring(sep).equalsIgnoreCase(".tbl"))
          tableFname = inputFname.substring(0, sep);
        else tableFname = inputFname;

        tableFname += ".tbl";
      }

      assembler.lineTable.write(new File(tableFname));
    }
  }

  public Assembler(String fname, ByteOrder order)
  {
    this.fname = fname;
    tokenizer = new Tokenizer(fname);

    lineTable = new LineTable();

    bytecode = new Bytecode(order);

    lineNumber = 0;
  }

  public void processLine(String line) throws IOException
  {
    // Line numbers start at 1 and blank lines are counted too, so reported numbers match the
    // source file.
    lineNumber++;
    Token[] tokens = tokenizer.tokenize(line, lineNumber);

    // Lines that produce no tokens get no line table entry and write nothing.
    if (tokens.length == 0) return;

    try
    {
      if (tokens[0] instanceof CodeLabel)
        handleLabel(tokens, line);
      else
      {
        // Records the address before anything is written, so each entry points at the first byte
        // of its line. Positions above 32767 become negative shorts; LineTable recovers them with
        // & 0xFFFF. Code labels get no entry.
        lineTable.addLine(line, lineNumber, (short)bytecode.buffer.position());

        if (tokens[0] instanceof DataLabel)
          handleData(tokens, line);
        else if (tokens[0] instanceof Opcode)
          processInstruction(tokens, line);
        else
        {
          throw new ParseException(fname, lineNumber, line,
            "Expected data, label or opcode, got "+tokenStr(tokens[0]));
        }
      }
    }
    catch (BufferOverflowException e)
    {
      // Running past the fixed buffer capacity surfaces as an IOException that reports the
      // capacity.
      throw new IOException(fname+" exceeds memory limit ("+bytecode.buffer.capacity()+")");
    }
  }

  public static String tokenStr(Token[] tokens, int index)
  {
    // Returns "nothing" when a token is missing, so messages read e.g. "got nothing" for a line
    // that ends too early.
    if (index >= tokens.length) return "nothing";
    else return tokenStr(tokens[index]);
  }
  public static String tokenStr(Token token)
  { return token.getClass().getSimpleName()+" '"+token+"'"; }

  protected void handleData(Token[] tokens, String line) throws ParseException
  {
    // Code and data labels share one address map, so a name is rejected if either kind already
    // defined it.
    if (bytecode.labelAddresses.containsKey(tokens[0]))
    {
      throw new ParseException(
        fname, lineNumber, line, tokenStr(tokens[0])+" is already defined");
    }

    // Align data section data
    while (bytecode.buffer.position() % align != 0)
      bytecode.buffer.put((byte)Opcode.HALT.ordinal());

    // Add label reference
    bytecode.labelAddresses.put((Label)tokens[0], (short)bytecode.buffer.position());

    // Valid parsable tokens after label:
    //  <type> <constant>
    //  <type> <[> <integer> <]> <constant> ...
    //  <type> <[> <]> <constant> ...
    if (tokens.length < 2 || !(tokens[1] instanceof DataType))
    {
      throw new ParseException(fname, lineNumber, line,
        "Expected data type after "+tokenStr(tokens[0])+", got "+tokenStr(tokens, 1));
    }

    DataType type = (DataType)tokens[1];

    if (tokens.length < 3 ||
        !(tokens[2] instanceof Constant || tokens[2] == Punctuation.SQL))
    {
      throw new ParseException(fname, lineNumber, line,
        "Expected literal value or [size] after "+tokenStr(tokens[0])+", got "+tokenStr(tokens, 2));
    }

    int minSize;
    int valueOff;

    // "[ ]" leaves the size to the values, which start at index 4; "[ n ]" sets a minimum of n,
    // with values starting at index 5.
    if (tokens[2] == Punctuation.SQL)
    {
      if (tokens.length < 4)
      {
        throw new ParseException(fname, lineNumber, line,
          "Incomplete [size]");
      }

      // Handle auto-size arrays
      if (tokens[3] == Punctuation.SQR)
      {
        minSize = 0;
        valueOff = 4;
      }
      else {
        if (tokens.length < 5)
        {
          throw new ParseException(fname, lineNumber, line,
            "Incomplete [size]");
        }
        if (!(tokens[3] instanceof IntLiteral))
        {
          throw new ParseException(fname, lineNumber, line,
            "Expected integer [size], got "+tokenStr(tokens[3]));
        }
        minSize = ((IntLiteral)tokens[3]).number;

        if (tokens[4] != Punctuation.SQR)
        {
          throw new ParseException(fname, lineNumber, line,
            "Expected closing square bracket after "+tokenStr(tokens[3])+", got "+tokenStr(tokens[4]));
        }
        valueOff = 5;
      }
    }
    else
    {
      // A scalar takes exactly one constant and no string.
      valueOff = 2;
      minSize = 0;

      if (tokens.length > 3)
      {
        throw new ParseException(fname, lineNumber, line,
          tokenStr(tokens[0])+" is not an array, cannot have multiple values");
      }

      if (tokens[2] instanceof StringLiteral)
      {
        throw new ParseException(fname, lineNumber, line,
          tokenStr(tokens[0])+" is not an array, cannot contain a string");
      }
    }

    // Now write the values, if any (and if needed, terminator)
    boolean needsTerminator = false;
    // Sums what each writeData call returns, which is compared against minSize below.
    int size = 0;
    for (int i = valueOff; i < tokens.length; i++)
    {
      if (tokens[i] instanceof StringLiteral)
        needsTerminator = true;

      if (!(tokens[i] instanceof Constant))
      {
        throw new ParseException(fname, lineNumber, line,
          "Data values for type "+type+" must be literals or labels, got "+tokenStr(tokens[i]));
      }

      // writeData reports bad values with IllegalArgumentException; this wraps them with the file
      // and line.
      try { size += ((Constant)tokens[i]).writeData(this, line, type); }
      catch (IllegalArgumentException e)
      { throw new ParseException(fname, lineNumber, line, e.getMessage()); }
    }

    // Fill with zeros for defined size
    while (size < minSize || needsTerminator)
    {
      needsTerminator = false;
      size++;

      switch (type)
      {
        case BYTE:
          bytecode.buffer.put((byte)0);
          break;
        case WORD:
          bytecode.buffer.putShort((short)0);
          break;
        case DWORD:
          bytecode.buffer.putInt(0);
          break;
        default:
          // The switch covers only BYTE, WORD and DWORD.
          throw new RuntimeException("Invalid data type "+type);
      }
    }
  }

  /**
   * A code label must be written as the name followed by a colon, alone on its line. It takes the
   * current position with no alignment, so it names the next instruction.
   */
  protected void handleLabel(Token[] tokens, String line) throws ParseException
  {
    if (bytecode.labelAddresses.containsKey(tokens[0]))
    {
      throw new ParseException(
        fname, lineNumber, line, tokenStr(tokens[0])+" is already defined");
    }

    if (tokens.length < 2 || tokens[1] != Punctuation.COLON)
    {
      throw new ParseException(fname, lineNumber, line,
        "Expected colon after "+tokenStr(tokens[0])+", got "+tokenStr(tokens, 1));
    }
    else if (tokens.length > 2)
      throw new ParseException(fname, lineNumber, line, "Extra tokens after code label declaration");

    bytecode.labelAddresses.put((Label)tokens[0], (short)bytecode.buffer.position());
  }

  /**
   * Each opcode carries its own handler, which parses its operands and writes its encoding.
   */
  protected void processInstruction(Token[] tokens, String line) throws ParseException
  {
    ((Opcode)tokens[0]).impl.processInstruction(this, line, tokens);
  }

  public int getLineNumber()
  { return lineNumber; }

  /**
   * Looks up each referenced label. If it is missing, the error is reported against the source
   * line whose address range holds the first placeholder. Otherwise the label address is written
   * over every placeholder with absolute putShort calls, which leave the buffer position
   * unchanged.
   */
  public void finish() throws ParseException
  {
    for (Map.Entry<Label, ArrayList<Short>> e : bytecode.labelPlaceholders.entrySet())
    {
      Short address = bytecode.labelAddresses.get(e.getKey());
      if (address == null) // Didn't find label
      {
        LineTable.Line line = lineTable.getLine(e.getValue().get(0));
        throw new ParseException(fname, line.lineNumber, line.text,
          tokenStr(e.getKey())+" is never defined");
      }

      // Found label, now fill in the placeholders. Offsets are unsigned 16-bit.
      for (Short addr : e.getValue())
        bytecode.buffer.putShort(addr & 0xFFFF, address);
    }
    // Once cleared, a second pass would find no placeholders to patch.
    bytecode.labelPlaceholders.clear();

    // Sets the limit to the end of the program and the position to 0, which write, getProgram and
    // printProgram rely on.
    bytecode.buffer.flip();
  }
}
