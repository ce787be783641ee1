/*
 * Reads and writes the binary BMFont layout: a four-byte header constant followed by typed blocks.
 * Each block is a type byte and an int size, for info (1), common (2), page names (3), glyphs (4)
 * and optional kerning pairs (5). read fills one BMFontData per stream and rejects repeated or
 * unknown blocks; write emits the same blocks in that order. The nested classes are flat structs
 * whose @Struct.N fields Struct reads and writes, and their sizes are what the block size checks
 * compare against. The byte[] overloads use little-endian order, while the ByteBuffer overloads
 * use whatever order the caller's buffer has.
 */
package owg.gl.text;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import owg.util.emptyarray.Empty;
import owg.util.struct.Struct;

public class BMFontData {
    public Info info;
    public Common common;
    public String[] pages;
    public Char[] chars;
    public KerningPair[] kerningPairs;

    public static BMFontData read(byte[] data) throws IOException {
        return read(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
    }

    public static BMFontData read(ByteBuffer data) throws IOException {
        // The header must equal the constant write puts first; anything else fails before any
        // block is read.
        int header = data.getInt();
        if (header != 0x03464D42)
            throw new IOException("Expected BMF3, got: " + Integer.toHexString(header));

        BMFontData r = new BMFontData();
        while (true) {
            // Reading stops only when a block boundary has nothing after it. Blocks that never
            // appear stay null, e.g. kerningPairs for a font without kerning.
            if (!data.hasRemaining())
                return r;
            byte blockType = data.get();
            int blockSize = data.getInt();
            switch (blockType) {
                case 1:
                    if (r.info != null)
                        throw new IOException("Duplicate info block");

                    r.info = new Info();
                    // fontName is presized to the block size minus what Struct.sizeOf reports for
                    // Info while fontName is still empty, and only then is Struct.read called.
                    r.info.fontName = new byte[blockSize - Struct.sizeOf(r.info)];
                    Struct.read(r.info, data);

                    // The name's last byte must be the 0 terminator, which stays inside fontName.
                    if (r.info.fontName[r.info.fontName.length - 1] != 0)
                        throw new IOException("Missing null terminator for font name");

                    break;
                case 2:
                    if (r.common != null)
                        throw new IOException("Duplicate common block");

                    r.common = new Common();
                    // The common block must match the struct size exactly; the pages block depends
                    // on its page count.
                    if (blockSize != Struct.sizeOf(r.common))
                        throw new IOException("Bad common block size " + blockSize + ", expected " + Struct.sizeOf(r.common));

                    Struct.read(r.common, data);
                    break;
                case 3: {
                    // This block reads r.common.pages, so the common block must come first; a
                    // pages block before it fails with a NullPointerException.
                    if (r.pages != null)
                        throw new IOException("Duplicate pages block");
                    else if ((blockSize % r.common.pages) != 0)
                        throw new IOException("Pages block size " + blockSize + " is not a multiple of the page count " + r.common.pages);
                    r.pages = new String[r.common.pages];
                    // All names share one length: the block is split evenly, and each slot's last
                    // byte, the terminator, is dropped. Example: 2 pages in a 22-byte block give
                    // 11-byte slots and 10-byte names.
                    byte[] nameBuf = new byte[blockSize / r.common.pages];
                    for (int i = 0; i < r.common.pages; i++) {
                        data.get(nameBuf);
                        r.pages[i] = new String(nameBuf, 0, nameBuf.length - 1, "UTF-8");
                    }
                    break;
                }
                case 4:
                    if (r.chars != null)
                        throw new IOException("Duplicate chars block");
                    else if ((blockSize % Char.SIZE) != 0)
                        throw new IOException("Chars block size " + blockSize + " is not a multiple of the char struct size " + Char.SIZE);
                    // Char.SIZE 20 is the sum of its fields: an int id, seven shorts and two
                    // bytes.
                    r.chars = new Char[blockSize / Char.SIZE];
                    for (int i = 0; i < r.chars.length; i++) {
                        r.chars[i] = new Char();
                        Struct.read(r.chars[i], data);
                    }
                    break;
                case 5:
                    if (r.kerningPairs != null)
                        throw new IOException("Duplicate kerning pairs block");
                    else if ((blockSize % KerningPair.SIZE) != 0)
                        throw new IOException("Kerning pairs block size " + blockSize + " is not a multiple of the kerning pair struct size " + KerningPair.SIZE);
                    // KerningPair.SIZE 10 is two int ids plus a short amount.
                    r.kerningPairs = new KerningPair[blockSize / KerningPair.SIZE];
                    for (int i = 0; i < r.kerningPairs.length; i++) {
                        r.kerningPairs[i] = new KerningPair();
                        Struct.read(r.kerningPairs[i], data);
                    }
                    break;
                default:
                    throw new IOException("Unknown block type: " + blockType);
            }
        }
    }

    /**
     * Mirrors write: 4 header bytes, then 5 bytes (type plus size) per block plus its contents.
     * Pages are costed from the first name's encoded length plus a terminator, times the page
     * count, since write demands equal lengths. Example: 3 pages with 9-byte names add 5 + 3 * 10
     * = 35.
     */
    public static int sizeOf(BMFontData bm) {
        int size = 4;
        size += 5 + Struct.sizeOf(bm.info);
        size += 5 + Struct.sizeOf(bm.common);
        size += 5 + bm.pages.length * (bm.pages[0].getBytes(StandardCharsets.UTF_8).length + 1);
        size += 5 + bm.chars.length * Char.SIZE;
        if (bm.kerningPairs != null)
            size += 5 + bm.kerningPairs.length * KerningPair.SIZE;
        return size;
    }

    public static int write(byte[] data, BMFontData bm) {
        ByteBuffer r = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        write(r, bm);
        // The array is wrapped at position 0, so the final position is the number of bytes
        // written.
        return r.position();
    }

    public static void write(ByteBuffer data, BMFontData bm) {
        data.putInt(0x03464D42);

        data.put((byte) 1);
        // Each block's size precedes its contents and is taken from Struct.sizeOf of the same
        // struct that is then written.
        data.putInt(Struct.sizeOf(bm.info));
        Struct.write(data, bm.info);

        data.put((byte) 2);
        data.putInt(Struct.sizeOf(bm.common));
        Struct.write(data, bm.common);

        data.put((byte) 3);

        // This check runs after earlier blocks and the pages type byte are already in the buffer,
        // so a failure leaves a partial stream.
        if (bm.common.pages != bm.pages.length)
            throw new IllegalArgumentException("Incorrect page count: " + bm.pages.length + " / " + bm.common.pages);

        byte[] pageName0 = bm.pages[0].getBytes(StandardCharsets.UTF_8);
        // The size assumes every name encodes to the first name's byte length plus one terminator;
        // the loop below enforces that equal length.
        data.putInt((pageName0.length + 1) * bm.pages.length);
        data.put(pageName0);
        data.put((byte) 0);
        for (int i = 1; i < bm.pages.length; i++) {
            byte[] pageName = bm.pages[i].getBytes(StandardCharsets.UTF_8);
            if (pageName.length != pageName0.length)
                throw new IllegalArgumentException("Name for page " + i + " has wrong length: " + pageName.length + " / " + pageName0.length);
            data.put(pageName);
            data.put((byte) 0);
        }

        data.put((byte) 4);
        data.putInt(bm.chars.length * Char.SIZE);
        for (int i = 0; i < bm.chars.length; i++)
            Struct.write(data, bm.chars[i]);

        // The kerning block is left out entirely when kerningPairs is null, matching read, which
        // leaves the field null when the block is absent.
        if (bm.kerningPairs != null) {
            data.put((byte) 5);
            data.putInt(bm.kerningPairs.length * KerningPair.SIZE);
            for (int i = 0; i < bm.kerningPairs.length; i++)
                Struct.write(data, bm.kerningPairs[i]);
        }
    }

    /**
     * Font settings block. fontName keeps its trailing 0 byte and starts empty so that read can
     * size it from the block size.
     */
    public static class Info {
        @Struct.N(0)
        public short fontSize;
        @Struct.N(1)
        public byte bitField;
        @Struct.N(2)
        public byte charSet;
        @Struct.N(3)
        public short stretchH;
        @Struct.N(4)
        public byte aa;
        @Struct.N(5)
        public byte paddingUp;
        @Struct.N(6)
        public byte paddingRight;
        @Struct.N(7)
        public byte paddingDown;
        @Struct.N(8)
        public byte paddingLeft;
        @Struct.N(9)
        public byte spacingHoriz;
        @Struct.N(10)
        public byte spacingVert;
        @Struct.N(11)
        public byte outline;
        @Struct.N(12)
        public byte[] fontName = Empty.BYTE_ARRAY;
    }

    /**
     * scaleW and scaleH are the page texture size BMFontBuilder divides glyph pixel positions by;
     * pages is the count the pages block is split by.
     */
    public static class Common {
        @Struct.N(0)
        public short lineHeight;
        @Struct.N(1)
        public short base;

        @Struct.N(2)
        public short scaleW;
        @Struct.N(3)
        public short scaleH;

        @Struct.N(4)
        public short pages;

        @Struct.N(5)
        public byte bitField;

        @Struct.N(6)
        public byte alphaChnl;
        @Struct.N(7)
        public byte redChnl;
        @Struct.N(8)
        public byte greenChnl;
        @Struct.N(9)
        public byte blueChnl;
    }

    /**
     * One glyph: x, y, width and height locate it on texture page page. xoffset and yoffset shift
     * the drawn quad from the pen, and xadvance moves the pen to the next glyph. The N indices run
     * in declaration order, and the field sizes sum to SIZE.
     */
    public static class Char {
        public static final int SIZE = 20;

        @Struct.N(0)
        public int id;

        @Struct.N(1)
        public short x; //Position in the texture
        @Struct.N(2)
        public short y;
        @Struct.N(3)
        public short width;
        @Struct.N(4)
        public short height;

        @Struct.N(5)
        public short xoffset;
        @Struct.N(6)
        public short yoffset;

        @Struct.N(7)
        public short xadvance;

        @Struct.N(8)
        public byte page;

        @Struct.N(9)
        public byte chnl;
    }

    /**
     * amount is added to the pen between glyph first and glyph second when they appear in that
     * order.
     */
    public static class KerningPair {
        public static final int SIZE = 10;

        @Struct.N(0)
        public int first; //ID
        @Struct.N(1)
        public int second; //ID
        @Struct.N(2)
        public short amount;
    }
}
