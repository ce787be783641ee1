/*
 * Reads a text mesh file line by line into a MeshData: optional METADATA, VERTEX_GROUPS and
 * PRIMITIVE_GROUPS blocks, a required VERTICES block whose bracketed header sets the column
 * layout, and a required PRIMITIVE_LISTS block of index lists. A LineState strips comments and
 * holds the current line, while the main loop in load dispatches on each non-empty line's leading
 * keyword, and each block reads its own follow-up lines. Vertex attributes go into direct
 * native-order float buffers, with normal, tangent and bitangent completed into a 9-float frame
 * per vertex. Index lists pass through an IntListConversion, which turns QUADS into triangle
 * pairs. Block order is enforced by checking which counts are still -1.
 */
package owg.gl.mesh;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import owg.gl.PrimitiveType;
import owg.util.emptyarray.Empty;
import owg.util.math.Vec3D;

/**
 * All state lives in local variables of load, so each call is independent and the class holds no
 * shared data.
 */
public class OvoLoader {

    /**
     * Translates the indices read from a primitive list into what is stored. getCount sizes the
     * target buffer from the count in the file, and put is then called once per index read, in
     * file order.
     */
    protected static interface IntListConversion {
        /**
         * Returns how many ints the target IntBuffer must hold for declaredCount indices from the
         * file.
         */
        int getCount(int declaredCount);
        /**
         * Receives one index; an implementation may buffer it and write later, so calls must come
         * in file order.
         */
        void put(IntBuffer target, int index);
    }

    /**
     * Passes indices through one by one, for primitive modes stored exactly as written.
     */
    protected static class StraightConversion implements IntListConversion {
        /**
         * The stored count equals the declared count.
         */
        @Override
        public int getCount(int declaredCount) {
            return declaredCount;
        }
        /**
         * Writes each index straight away.
         */
        @Override
        public void put(IntBuffer target, int index) {
            target.put(index);
        }
    }

    /**
     * Turns each run of four quad corners a,b,c,d into the two triangles (a,b,c) and (a,c,d). It
     * keeps state between calls, so load creates a fresh instance for each primitive list.
     */
    protected static class QuadConversion implements IntListConversion {
        /**
         * Whole quads only: 8 declared indices give (8/4)*6 = 12 slots, and 10 give 12 as well,
         * because the two trailing indices never complete a quad and are never written.
         */
        @Override
        public int getCount(int declaredCount) {
            return (declaredCount / 4) * 6;
        }
        /**
         * Staging array; slots 0 to 3 collect the corners and all six are written as the two
         * triangles.
         */
        protected int[] buf = new int[6];
        /**
         * Number of corners collected for the current quad, from 0 to 3 between calls.
         */
        int ptr = 0;
        /**
         * On the fourth corner the slots are rearranged before the write. For corners 10,11,12,13
         * the array first holds 10,11,12,13; buf[5] takes 13 before buf[3] is overwritten with 10,
         * then buf[4] becomes 12, giving 10,11,12,10,12,13. The order of these assignments
         * matters: overwriting buf[3] first would lose the fourth corner.
         */
        @Override
        public void put(IntBuffer target, int index) {
            buf[ptr++] = index;
            if (ptr == 4) {
                ptr = 0;
                buf[5] = buf[3];
                buf[3] = buf[0];
                buf[4] = buf[2];
                target.put(buf);
            }
        }
    }

    /**
     * Holds the line most recently read, both raw and stripped, so that load's catch block can
     * name it in the error message.
     */
    protected static class LineState {
        /**
         * origLine is the raw text from the reader; line is the same text after comment stripping
         * and trimming, and is what every parser in load reads. Both are null until the first
         * read.
         */
        String origLine = null, line = null;
        /**
         * Counts the lines read successfully.
         */
        int lineNo = 0;
        /**
         * Used where a block still needs more lines, so end of input inside a block becomes an
         * IOException instead of a null line.
         */
        protected void readOrDie(BufferedReader reader) throws IOException {
            if (!readLine(reader))
                throw new IOException("Unexpected end of file");
        }
        /**
         * Returns false at end of input and leaves line unchanged in that case.
         */
        protected boolean readLine(BufferedReader reader) throws IOException {
            origLine = reader.readLine();
            if (origLine == null)
                return false;
            // Text from '#' onward is dropped; with no '#' the whole line is kept.
            int end = origLine.indexOf('#');
            if (end == -1)
                end = origLine.length();
            // Text up to and including the first ';' is also dropped, so "12; v 1 2 # note"
            // becomes "v 1 2". With no ';', indexOf gives -1 and start becomes 0.
            int start = origLine.indexOf(';') + 1;
            // A ';' that appears only after the '#' lies inside the comment, so it is ignored and
            // the line is kept from its start.
            if (start > end)
                start = 0;
            // Trimming lets the keyword checks in load use startsWith and lets blank or
            // comment-only lines become empty.
            line = origLine.substring(start,end).trim();
            lineNo++;
            return true;
        }
    }

    /* Parses an OVO mesh file. Any error is rethrown as an IOException
     * that names the line being processed when it occurred.
     */
    public static MeshData load(File file, String name) throws IOException {
        // Declared outside the try so that the catch can still read the current line. If the
        // failure happens before any line is read, the message shows null.
        LineState lineState = new LineState();
        try(BufferedReader br = new BufferedReader(new FileReader(file))) {

            // metadata
            HashMap<String, String> metadata = new HashMap<>();

            // vertex data
            String[] vertexGroupNames = null, primitiveGroupNames = null;
            // -1 marks that VERTICES has not been seen yet; METADATA, VERTEX_GROUPS and
            // PRIMITIVE_LISTS test this to enforce block order.
            int vertexCount = -1;
            FloatBuffer positions = null, normalSpace = null, colors = null,
                    texture0 = null, texture1 = null;
            // Scratch array reused for every vertex: normal in slots 0 to 2, tangent in 3 to 5,
            // bitangent in 6 to 8, copied into normalSpace as one block.
            float[] normalMat = new float[9];
            // Per vertex, parallel arrays of group indices and weights of equal length; a vertex
            // without memberships gets the shared empty arrays.
            int[][] groupIndices = null;
            float[][] groupWeights = null;

            // primitive data
            int primitiveListCount = -1;
            // For each primitive list, the indices of the primitive groups it belongs to.
            int[][] primitiveGroups = null;
            PrimitiveType[] primitiveTypes = null;
            // One buffer per primitive list, each rewound after filling so it reads from the
            // start.
            IntBuffer[] indices = null;

            // process
            while(lineState.readLine(br)) {
                // Blank and comment-only lines are skipped only here, between blocks. Inside a
                // block they are read as lines of that block.
                if (lineState.line.isEmpty())
                    continue;
                // Header form "METADATA n", followed by n lines of "key: value".
                if (lineState.line.startsWith("METADATA")) {
                    // Rejects METADATA once VERTICES or PRIMITIVE_LISTS has appeared;
                    // VERTEX_GROUPS or PRIMITIVE_GROUPS before it is still allowed.
                    if (vertexCount != -1 || primitiveListCount != -1)
                        throw new IOException("METADATA must be first");
                    // A missing or non-numeric count makes parseInt throw, and the outer catch
                    // reports it with the header line.
                    int metadataLen = Integer.parseInt(
                            lineState.line.substring("METADATA".length())
                                          .trim());
                    for (int i = 0; i < metadataLen; i++) {
                        lineState.readOrDie(br);
                        String key, value;
                        // Only the first ':' splits, so a value may itself contain colons.
                        int sep = lineState.line.indexOf(':');
                        // A line with no ':' is stored under its whole text as both key and value.
                        if (sep == -1) {
                            key = lineState.line;
                            value = lineState.line;
                        } else {
                            key = lineState.line.substring(0,sep).trim();
                            value = lineState.line.substring(sep + 1).trim();
                            // A version other than "1" only produces a warning on stderr; parsing
                            // goes on.
                            if (key.equals("ovo_version") &&
                                !value.equals("1")) System.err.println(
                                    "Warning: Possibly unsupported ovo_version "
                                    + "\"" + value + "\" in: " + file);
                        }
                        // A repeated key replaces the earlier value.
                        metadata.put(key, value);
                    }
                } else if (lineState.line.startsWith("VERTEX_GROUPS")) {
                    // Must come before VERTICES, because vertex lines refer to groups by index and
                    // are checked against this array's length.
                    if (vertexCount != -1)
                        throw new IOException("VERTEX_GROUPS must be "
                                + "before VERTICES");
                    // Each of the following lines supplies one group name; the position in this
                    // array is the index that vertex lines use.
                    vertexGroupNames = new String[Integer.parseInt(
                        lineState.line.substring("VERTEX_GROUPS".length())
                                      .trim())];
                    for (int i = 0; i < vertexGroupNames.length; i++) {
                        lineState.readLine(br);
                        vertexGroupNames[i] = lineState.line;
                    }
                } else if (lineState.line.startsWith("PRIMITIVE_GROUPS")) {
                    // Must come before PRIMITIVE_LISTS, whose group indices are checked against
                    // this array.
                    if (primitiveListCount != -1)
                        throw new IOException("PRIMITIVE_GROUPS must be "
                                + "before PRIMITIVE_LISTS");
                    // Each following line supplies one primitive group name, indexed by position.
                    primitiveGroupNames = new String[Integer.parseInt(
                        lineState.line.substring("PRIMITIVE_GROUPS".length())
                                      .trim())];
                    for (int i = 0; i < primitiveGroupNames.length; i++) {
                        lineState.readOrDie(br);
                        primitiveGroupNames[i] = lineState.line;
                    }
                } else if (lineState.line.startsWith("VERTICES")) {
                    // special format is [] followed by count at end
                    int attrStart = lineState.line.indexOf('['),
                        attrEnd = lineState.line.indexOf(']', attrStart);
                    // Header form "VERTICES [v:3 n:3 t:2] 24": the attribute layout in brackets,
                    // then the vertex count after the ']'.
                    if (attrStart == -1 || attrEnd == -1) throw new IOException(
                        "Missing or incomplete vertex attribute layout specification");
                    // Each token has the form name:componentCount, and columns are laid out in the
                    // order the tokens appear.
                    String[] attributes = split(lineState.line.substring(
                            attrStart + 1,attrEnd));

                    // Each offset is the column of the attribute's first component within a vertex
                    // line, and a count of 0 means the attribute is absent. For [v:3 n:3 t:2],
                    // position is at 0, normal at 3, texcoord0 at 5, and the stride is 8.
                    int posOffset = 0, posCount = 0,
                        normalOffset = 0, normalCount = 0,
                        tangentOffset = 0, tangentCount = 0,
                        bitangentOffset = 0, bitangentCount = 0,
                        colorOffset = 0, colorCount = 0,
                        tex0Offset = 0, tex0Count = 0,
                        tex1Offset = 0, tex1Count = 0,
                        vertexStride = 0;
                    for (int i = 0; i < attributes.length; i++) {
                        int delimiter = attributes[i].indexOf(':');
                        // A ':' at index 0 means an empty name, and one at the end means an empty
                        // count; both are rejected. A non-numeric count makes parseInt throw.
                        if (delimiter <= 0 || delimiter == attributes[i].length()-1)
                            throw new IOException("Bad vertex attribute "
                                    + "\"" + attributes[i] + "\"");
                        String attributeName =
                                attributes[i].substring(0,delimiter);
                        int componentCount = Integer.parseInt(
                                attributes[i].substring(delimiter+1));
                        // When a name is given twice, the later token sets the offset and count,
                        // but both still add to the stride.
                        if (attributeName.equals("v")) {
                            posOffset = vertexStride;
                            posCount = componentCount;
                            if (posCount < 1 || posCount > 4)
                                throw new IOException("Unsupported vertex "
                                        + "position component count: "
                                        + posCount);
                        } else if (attributeName.equals("n")) {
                            normalOffset = vertexStride;
                            normalCount = componentCount;
                            if (normalCount != 3)
                                throw new IOException("Unsupported vertex "
                                        + "normal component count: "
                                        + normalCount);
                        } else if (attributeName.equals("a")) {
                            tangentOffset = vertexStride;
                            tangentCount = componentCount;
                            if (tangentCount != 3)
                                throw new IOException("Unsupported vertex "
                                        + "tangent component count: "
                                        + tangentCount);
                        } else if (attributeName.equals("b")) {
                            bitangentOffset = vertexStride;
                            bitangentCount = componentCount;
                            if (bitangentCount != 3)
                                throw new IOException("Unsupported vertex "
                                        + "bitangent component count: "
                                        + bitangentCount);
                        } else if (attributeName.equals("c")
                                || attributeName.equals("c0")) {
                            colorOffset = vertexStride;
                            colorCount = componentCount;
                            if (colorCount < 3 || colorCount > 4)
                                throw new IOException("Unsupported vertex "
                                        + "color component count: "
                                        + colorCount);
                        } else if (attributeName.equals("t")
                                || attributeName.equals("t0")) {
                            tex0Offset = vertexStride;
                            tex0Count = componentCount;
                            if (tex0Count < 1 || tex0Count > 4)
                                throw new IOException("Unsupported vertex "
                                        + "texcoord0 component count: "
                                        + tex0Count);
                        } else if (attributeName.equals("t1")) {
                            // A second texture coordinate set is only allowed once t or t0 has
                            // appeared earlier in the layout.
                            if (tex0Count == 0)
                                throw new IOException("t1c cannot be before "
                                        + "t0c: " + tex1Count);
                            tex1Offset = vertexStride;
                            tex1Count = componentCount;
                            if (tex1Count < 1 || tex1Count > 4)
                                throw new IOException("Unsupported vertex "
                                        + "texcoord1 component count: "
                                        + tex1Count);
                        } else
                            System.err.println("Warning: ignoring "
                                    + "unrecoginzed vertex attribute "
                                    + attributeName);
                        vertexStride += componentCount;
                    }
                    // The position attribute is the only one required.
                    if (posCount == 0)
                        throw new IOException("Missing vertex position "
                                + "component count");
                    // Without a normal, the frame needs both tangent and bitangent, so that the
                    // normal can be derived as their cross product.
                    if (normalCount == 0 && (tangentCount == 0) != (bitangentCount == 0))
                        throw new IOException("Cannot specify only tangent "
                                + "or only bitangent: a:" + tangentCount
                                + ", b:" + bitangentCount);

                    // Tangent alone implies bitangent too, by the check above, so this is true
                    // exactly when a full frame can be built.
                    boolean hasNormal = normalCount > 0 || tangentCount > 0;

                    // vertex count and init buffers
                    vertexCount = Integer.parseInt(
                            lineState.line.substring(attrEnd+1).trim());
                    // Sizes are floats times 4 bytes, using the platform byte order. A negative
                    // vertex count makes allocateDirect throw, which the outer catch wraps.
                    positions = ByteBuffer.allocateDirect(vertexCount*posCount*4)
                                          .order(ByteOrder.nativeOrder())
                                          .asFloatBuffer();
                    // The frame always takes 9 floats per vertex, whichever of normal, tangent and
                    // bitangent the file supplies.
                    if (hasNormal) normalSpace =
                                ByteBuffer.allocateDirect(vertexCount*9*4)
                                          .order(ByteOrder.nativeOrder())
                                          .asFloatBuffer();
                    if (colorCount > 0) colors =
                                ByteBuffer.allocateDirect(vertexCount*colorCount*4)
                                          .order(ByteOrder.nativeOrder())
                                          .asFloatBuffer();
                    if (tex0Count > 0) texture0 =
                                ByteBuffer.allocateDirect(vertexCount*tex0Count*4)
                                          .order(ByteOrder.nativeOrder())
                                          .asFloatBuffer();
                    if (tex1Count > 0) texture1 =
                                ByteBuffer.allocateDirect(vertexCount*tex1Count*4)
                                          .order(ByteOrder.nativeOrder())
                                          .asFloatBuffer();

                    // read the data
                    groupIndices = new int[vertexCount][];
                    groupWeights = new float[vertexCount][];
                    // Each vertex takes exactly one following line, in the form "components
                    // [group:weight ...]".
                    for (int i = 0; i < vertexCount; i++) {
                        lineState.readOrDie(br);
                        // check for vertex group metadata
                        int groupStart = lineState.line.indexOf('[');
                        // Without a '[', the whole line holds components and the vertex has no
                        // memberships.
                        if (groupStart == -1) {
                            groupIndices[i] = Empty.INT_ARRAY;
                            groupWeights[i] = Empty.FLOAT_ARRAY;
                            groupStart = lineState.line.length();
                        } else {
                            int groupEnd = lineState.line.indexOf(']',
                                    groupStart);
                            if (groupEnd == -1)
                                throw new IOException("Incomplete vertex "
                                        + "group membership list");
                            String[]groups = split(lineState.line.substring(
                                    groupStart + 1,groupEnd));
                            // Empty brackets mean no memberships and are allowed even when no
                            // VERTEX_GROUPS block exists.
                            if (groups.length == 0) {
                                groupIndices[i] = Empty.INT_ARRAY;
                                groupWeights[i] = Empty.FLOAT_ARRAY;
                            } else {
                                if (vertexGroupNames == null)
                                    throw new IOException("Cannot have vertex "
                                            + "group memberships without "
                                            + "vertex groups");
                                groupIndices[i] = new int[groups.length];
                                groupWeights[i] = new float[groups.length];
                                // Each entry is "groupIndex:weight". For "[0:0.75 2:0.25]",
                                // indices become {0,2} and weights {0.75,0.25}. Weights are stored
                                // as written, with no normalization.
                                for (int j = 0; j < groups.length; j++) {
                                    int delimiter =
                                            groups[j].indexOf(':');
                                    if (delimiter <= 0 ||delimiter == groups[j].length()-1)
                                        throw new IOException("Bad vertex "
                                                + "group membership "
                                                + "\"" + groups[j] + "\"");
                                    int groupIndex = Integer.parseInt(
                                            groups[j].substring(0,delimiter));
                                    if (groupIndex < 0 ||
                                            groupIndex >= vertexGroupNames.length)
                                        throw new IOException("Vertex group index "
                                                + groupIndex + " out of "
                                                + "bounds [0," + vertexGroupNames.length
                                                + ">");
                                    groupIndices[i][j] = groupIndex;
                                    groupWeights[i][j] = Float.parseFloat(
                                            groups[j].substring(delimiter+1));
                                }
                            }
                        }

                        // read vertex data
                        String[] verts = split(lineState.line.substring(
                                0,groupStart));
                        // The component count must match the stride exactly, so a vertex cannot
                        // leave out trailing attributes.
                        if (verts.length != vertexStride)
                            throw new IOException("Incorrect number of vertex "
                                    + "components " + verts.length + " (should "
                                    + "be " + vertexStride + ")");
                        // Each vertex adds exactly posCount floats, so after vertexCount lines the
                        // buffer is exactly full.
                        for (int j = 0; j < posCount; j++)
                            positions.put(Float.parseFloat(
                                verts[posOffset+j]));
                        if (hasNormal) {
                            Vec3D normal = null, tangent = null, bitangent = null;
                            if (normalCount > 0) normal = new Vec3D(
                                    Double.parseDouble(verts[normalOffset+0]),
                                    Double.parseDouble(verts[normalOffset+1]),
                                    Double.parseDouble(verts[normalOffset+2]));
                            if (tangentCount > 0) tangent = new Vec3D(
                                    Double.parseDouble(verts[tangentOffset+0]),
                                    Double.parseDouble(verts[tangentOffset+1]),
                                    Double.parseDouble(verts[tangentOffset+2]));
                            if (bitangentCount > 0) bitangent = new Vec3D(
                                    Double.parseDouble(verts[bitangentOffset+0]),
                                    Double.parseDouble(verts[bitangentOffset+1]),
                                    Double.parseDouble(verts[bitangentOffset+2]));
                            // Fills in whichever vectors were not given, using the file's vectors
                            // as they are. Only a normal: tangent from normal.orthonormal(), then
                            // bitangent = normal × tangent. Normal and bitangent: tangent =
                            // bitangent × normal. Normal and tangent: bitangent = normal ×
                            // tangent. No normal: both other vectors are present, and normal =
                            // tangent × bitangent.
                            if (normal == null)
                                normal = tangent.cross(bitangent);
                            else if (tangent == null)
                                if (bitangent == null) {
                                    tangent = normal.orthonormal();
                                    bitangent = normal.cross(tangent);
                                } else
                                    tangent = bitangent.cross(normal);
                            else if (bitangent == null)
                                bitangent = normal.cross(tangent);
                            // Copies the frame into the scratch array as normal, tangent,
                            // bitangent, then appends those 9 floats.
                            normal.toArray(normalMat,0);
                            tangent.toArray(normalMat,3);
                            bitangent.toArray(normalMat,6);
                            normalSpace.put(normalMat);
                        }
                        for (int j = 0; j < colorCount; j++)
                            colors.put(Float.parseFloat(
                                verts[colorOffset+j]));
                        for (int j = 0; j < tex0Count; j++)
                            texture0.put(Float.parseFloat(
                                verts[tex0Offset+j]));
                        for (int j = 0; j < tex1Count; j++)
                            texture1.put(Float.parseFloat(
                                verts[tex1Offset+j]));
                    }
                } else if (lineState.line.startsWith("PRIMITIVE_LISTS")) {
                    // Requires VERTICES first. It also makes a later METADATA or PRIMITIVE_GROUPS
                    // fail, since primitiveListCount is set here.
                    if (vertexCount == -1)
                        throw new IOException("PRIMITIVE_LISTS must be "
                            + "after VERTICES");
                    primitiveListCount = Integer.parseInt(
                            lineState.line.substring("PRIMITIVE_LISTS".length())
                                          .trim());
                    primitiveGroups = new int[primitiveListCount][];
                    primitiveTypes = new PrimitiveType[primitiveListCount];
                    indices = new IntBuffer[primitiveListCount];
                    // Each list starts with a header line "MODE [g0 g1] count", followed by index
                    // lines.
                    for (int i = 0; i < primitiveListCount; i++) {
                        lineState.readOrDie(br);
                        int match = 0;
                        // The mode name is the leading run of capital letters and underscores;
                        // match ends at the first other character.
                        for (; match < lineState.line.length(); match++) {
                            char c = lineState.line.charAt(match);
                            if (c != '_' && (c < 'A' || c > 'Z'))
                                break;
                        }
                        IntListConversion conv;
                        // QUADS has no primitive type of its own: it is stored as TRIANGLES, with
                        // the quad-to-triangle conversion.
                        if (lineState.line.substring(0,match).equals("QUADS")) {
                            primitiveTypes[i] = PrimitiveType.TRIANGLES;
                            conv = new QuadConversion();
                        } else {
                            try {
                                // Any other mode name must match a PrimitiveType constant exactly;
                                // valueOf throws IllegalArgumentException otherwise, which becomes
                                // an IOException naming the mode.
                                primitiveTypes[i] = PrimitiveType.valueOf(lineState.line.substring(0,match));
                                conv = new StraightConversion();
                            } catch (IllegalArgumentException ex) {
                                throw new IOException("Unrecognized primitive "
                                        + "mode \"" + lineState.line.substring(0,match)
                                        + "\" at: " + lineState.line);
                            }
                        }
                        int gStart = lineState.line.indexOf('[');
                        int gEnd;
                        if (gStart != -1) {
                            gEnd = lineState.line.indexOf(']', gStart);
                            if (gEnd == -1)
                                throw new IOException("Incomplete primitive "
                                        + "group membership list");
                            String[] groups = split(lineState.line.substring(
                                    gStart + 1,gEnd));
                            // Entries are plain group indices, with no weights. Empty brackets are
                            // allowed even without a PRIMITIVE_GROUPS block.
                            if (groups.length > 0 && primitiveGroupNames == null)
                                throw new IOException("Cannot have primitive "
                                        + "group memberships without primitive "
                                        + "groups");
                            primitiveGroups[i] = new int[groups.length];
                            for (int j = 0; j < groups.length; j++) {
                                int groupIndex = Integer.parseInt(groups[j]);
                                if (groupIndex < 0 ||
                                        groupIndex >= primitiveGroupNames.length)
                                    throw new IOException("Primitive group index "
                                            + groupIndex + " out of b"
                                            + "ounds [0," + primitiveGroupNames.length
                                            + ">");
                                primitiveGroups[i][j] = groupIndex;
                            }
                        } else {
                            // Without brackets, the count is read from the text after the one
                            // character that follows the mode name, so "TRIANGLES 36" gives 36.
                            primitiveGroups[i] = Empty.INT_ARRAY;
                            gEnd = match;
                        }
                        int numInds = Integer.parseInt(
                                lineState.line.substring(gEnd+1).trim());
                        // Buffer capacity comes from the converted count, e.g. 12 ints for a QUADS
                        // list declaring 8 indices.
                        int convInds = conv.getCount(numInds);
                        indices[i] = ByteBuffer.allocateDirect(convInds*4)
                                               .order(ByteOrder.nativeOrder())
                                               .asIntBuffer();
                        // Indices may span any number of lines, and a line with no tokens adds
                        // none. j counts indices read from the file, not ints stored.
                        for (int j = 0; j < numInds;) {
                            lineState.readOrDie(br);
                            String[] inds = split(lineState.line);
                            // The whole line is checked before any of its indices are stored, so a
                            // line that would pass the declared count fails as a unit.
                            if (j + inds.length > numInds)
                                throw new IOException("Too many indices "
                                        + "(" + (j + inds.length) + ", "
                                        + "expected " + numInds + ")");
                            for (int k = 0; k < inds.length; k++) {
                                int vindex = Integer.parseInt(inds[k]);
                                conv.put(indices[i], vindex);
                                j++;
                            }
                        }
                        // Rewinding puts the position back at 0 so consumers read the list from
                        // the start.
                        indices[i].rewind();
                    }
                } else
                    throw new IOException("Unrecognized data");
            }

            // check data
            if (vertexCount == -1)
                throw new IOException("Missing VERTICES block");
            // A file must contain both VERTICES and PRIMITIVE_LISTS. A missing VERTEX_GROUPS block
            // becomes an empty name array, while a missing PRIMITIVE_GROUPS block leaves
            // primitiveGroupNames null.
            if (primitiveListCount == -1)
                throw new IOException("Missing PRIMITIVE_LISTS block");
            if (vertexGroupNames == null)
                vertexGroupNames = Empty.STRING_ARRAY;
            // Positions are always present. The optional buffers are null when their attribute was
            // not in the layout, and only existing ones are rewound.
            positions.rewind();
            if (normalSpace != null)
                normalSpace.rewind();
            if (colors != null)
                colors.rewind();
            if (texture0 != null)
                texture0.rewind();
            if (texture1 != null)
                texture1.rewind();

            return new MeshData(
                    name, metadata,
                    vertexCount, vertexGroupNames,
                    groupIndices, groupWeights,
                    positions, normalSpace, colors, texture0, texture1,
                    primitiveGroupNames, primitiveTypes, primitiveGroups,
                    indices);
        } catch (Exception err) {
            // Every failure, including the IOExceptions thrown above and parse errors, is wrapped
            // with the stripped text of the current line, and the original is kept as the cause.
            throw new IOException("Error at \"" + lineState.line + "\"", err);
        }
    }

    /**
     * Tokens are separated by runs of spaces or tabs. Leading and trailing separators yield no
     * tokens, and an empty or blank string yields an empty array.
     */
    protected static String[] split(String str) {
        // For example, " 1\t2  3 " trims to "1\t2  3" and splits into {"1","2","3"}.
        str = str.trim();
        if (str.isEmpty())
            return Empty.STRING_ARRAY;
        return str.split("[ \\t]+");
    }
}
