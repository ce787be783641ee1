package owg.gl.shapes;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.nio.FloatBuffer;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.DrawCommand;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.shader.VertexAttribute;
import owg.gl.texture.TexSize;
import owg.util.autoname.AutoName;
import owg.util.pair.Pair;

/** Helper class for building VAOs for rectangles of various types */
public class Rectangles {
    /** Default texture coordinate attributes to bind, in order */
    protected static final VertexAttribute[] texCoordAttribs = {VertexAttribute.TEXTURE_COORDINATE_0,
                                                                VertexAttribute.TEXTURE_COORDINATE_1,
                                                                VertexAttribute.TEXTURE_COORDINATE_2,
                                                                VertexAttribute.TEXTURE_COORDINATE_3};
    
    static {
        AutoName.addLibraryClass(Rectangles.class);
    }
    
    /** Texture coordinates for a rectangle */
    public static class TexCoords {
        /** Left U texture coordinate */
        public final float x0;
        /** Top V texture coordinate */
        public final float y0;
        /** Right U texture coordinate */
        public final float x1;
        /** Bottom V texture coordinate */
        public final float y1;
        
        /** Initialize a TexCoords */
        public TexCoords(float x0, float y0, float x1, float y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }
    }
    
    /** Build a VAO for a rectangle, with a set of attributes for each of a number of 2D textures.
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param texImages the tuple of (offset, size) values for each texture
     * @return VAO for drawing the rectangle as a triangle strip
     * @throws IllegalArgumentException if more than 4 textures are provided
     */
    
    @SafeVarargs
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage, Rectangle bounds,
                                          Pair<Point, TexSize>... texImages) {
        // One TexCoords is built per image, in argument order. An empty argument list builds a
        // position-only VAO, and more than 4 images are rejected by the overload called below.
        TexCoords[] texCoords = new TexCoords[texImages.length];
        for (int i=0; i < texImages.length; i++) {
            Point texOffset = texImages[i].a;
            TexSize tex = texImages[i].b;
            // The offset is subtracted so the coordinates are relative to the image's position in
            // the same space as bounds. The float cast forces floating-point division. Example:
            // bounds.x 10, offset.x 0 and width 64 give tx0 = 0.15625; a bounds width of 32 then
            // gives tx1 = 0.65625. A zero texture size gives infinity or NaN rather than an
            // exception.
            float tx0 = (float)(bounds.x-texOffset.x)/tex.width;
            float ty0 = (float)(bounds.y-texOffset.y)/tex.height;
            float tx1 = tx0 + (float)(bounds.width)/tex.width;
            float ty1 = ty0 + (float)(bounds.height)/tex.height;
            texCoords[i] = new TexCoords(tx0, ty0, tx1, ty1);
        }
        return build(gl, usage, bounds, texCoords);
    }

    /** Build a VAO for a rectangle, with a set of attributes for each of a number of 2D textures.
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param texCoords the texture coordinate range for each texture to sample
     * @return VAO for drawing the rectangle as a triangle strip
     * @throws IllegalArgumentException if more than 4 texture coordinate sets are provided
     */
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage,
                                          Rectangle2D bounds, TexCoords... texCoords) {
        // The limit matches the four entries of texCoordAttribs, which the attribute loop below
        // indexes by i.
        if (texCoords.length > 4)
            throw new IllegalArgumentException("More than 4 texture coordinate sets not supported "+
                                               "(got "+texCoords.length+")");
        // Stride counts floats per vertex: 2 for position plus 2 per texture set, so 2 sets give 6
        // floats, or 24 bytes.
        int stride = 2+2*texCoords.length;
        float x0 = (float)bounds.getX();
        float y0 = (float)bounds.getY();
        float x1 = x0+(float)bounds.getWidth();
        float y1 = y0+(float)bounds.getHeight();
        FloatBuffer vData = GLBuffers.newDirectFloatBuffer(4*stride);
        // Vertices go in the order (x0,y0), (x1,y0), (x0,y1), (x1,y1). A triangle strip turns this
        // into two triangles sharing a diagonal, and swapping the last two would draw a crossed
        // shape. Each position is followed by its texture coordinates in argument order.
        vData.put(x0); vData.put(y0);
        for (int i=0; i < texCoords.length; i++)
            vData.put(texCoords[i].x0).put(texCoords[i].y0);
        vData.put(x1); vData.put(y0);
        for (int i=0; i < texCoords.length; i++)
            vData.put(texCoords[i].x1).put(texCoords[i].y0);
        vData.put(x0); vData.put(y1);
        for (int i=0; i < texCoords.length; i++)
            vData.put(texCoords[i].x0).put(texCoords[i].y1);
        vData.put(x1); vData.put(y1);
        for (int i=0; i < texCoords.length; i++)
            vData.put(texCoords[i].x1).put(texCoords[i].y1);
        // Four vertices of stride floats must fill the buffer exactly. A mismatch means the
        // written layout and the attribute offsets below disagree.
        assert(vData.position() == vData.capacity());
        // Flip sets the limit to the written length and the position to zero, so the VBO reads
        // from the start. limit()*4 converts floats to bytes.
        vData.flip();
        VertexBufferObject vbo = new VertexBufferObject(gl, vData.limit()*4, vData, usage);
        AttribArray[] attribs = new AttribArray[1+texCoords.length];
        // Stride and offset are given in bytes, hence *4. Position sits at offset 0. Texture set i
        // starts after the 2 position floats and the i earlier sets, so set 1 is at (2+2)*4 = 16
        // bytes.
        attribs[0] = new AttribArray(vbo, VertexAttribute.POSITION, 2, DataType.FLOAT, false,
                                     stride*4, 0); 
        for (int i=0; i < texCoords.length; i++)
            attribs[i+1] = new AttribArray(vbo, texCoordAttribs[i], 2, DataType.FLOAT, false,
                                           stride*4, (2+2*i)*4); 
        VertexArrayObject r = new VertexArrayObject(gl, DrawCommand.drawArrays(PrimitiveType.TRIANGLE_STRIP, 0, 4),
                                                    attribs);
        // The VBO is not returned, so its disposal is bound to the VAO.
        r.bindDisposal(vbo);
        return r;
    }
    
    /** Build a VAO for a rectangle with texture coordinates from two texture images.
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param tex0Offset image space offset of the texture coordinates in the first image
     * @param tex0 size of the first texture
     * @param tex1Offset image space offset of the texture coordinates in the second image
     * @param tex1 size of the second texture
     * @return VAO for drawing the rectangle as a triangle strip
     */
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage,
                                          Rectangle bounds,
                                          Point tex0Offset, TexSize tex0,
                                          Point tex1Offset, TexSize tex1) {
        // This is the same mapping as the varargs overload, applied to each texture separately.
        // Images of different sizes or offsets therefore get their own coordinate ranges.
        float t0x0 = (float)(bounds.x-tex0Offset.x)/tex0.width;
        float t0y0 = (float)(bounds.y-tex0Offset.y)/tex0.height;
        float t0x1 = t0x0 + (float)(bounds.width)/tex0.width;
        float t0y1 = t0y0 + (float)(bounds.height)/tex0.height;
        float t1x0 = (float)(bounds.x-tex1Offset.x)/tex1.width;
        float t1y0 = (float)(bounds.y-tex1Offset.y)/tex1.height;
        float t1x1 = t1x0 + (float)(bounds.width)/tex1.width;
        float t1y1 = t1y0 + (float)(bounds.height)/tex1.height;
        return build(gl, usage, bounds, t0x0, t0y0, t0x1, t0y1, t1x0, t1y0, t1x1, t1y1);
    }

    /** Build a VAO for a rectangle with texture coordinates from two texture images.
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param t0x0 first texture's left U texture coordinate
     * @param t0y0 first texture's top V texture coordinate
     * @param t0x1 first texture's right U texture coordinate
     * @param t0y1 first texture's bottom V texture coordinate
     * @param t1x0 second texture's left U texture coordinate
     * @param t1y0 second texture's top V texture coordinate
     * @param t1x1 second texture's right U texture coordinate
     * @param t1y1 second texture's bottom V texture coordinate
     * @return VAO for drawing the rectangle as a triangle strip
     */
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage,
                                          Rectangle2D bounds,
                                          float t0x0, float t0y0, float t0x1, float t0y1,
                                          float t1x0, float t1y0, float t1x1, float t1y1) {
        // The layout is a fixed 6 floats: position, then the first texture's pair, then the
        // second's. The attribute byte offsets 0, 8 and 16 below follow from it.
        int stride = 6;
        float x0 = (float)bounds.getX();
        float y0 = (float)bounds.getY();
        float x1 = x0+(float)bounds.getWidth();
        float y1 = y0+(float)bounds.getHeight();
        FloatBuffer vData = GLBuffers.newDirectFloatBuffer(4*stride);
        // This uses the same strip order as the general overload. Each corner pairs x0/x1 and
        // y0/y1 with the matching U and V edges of both textures.
        vData.put(x0); vData.put(y0);
        vData.put(t0x0); vData.put(t0y0);
        vData.put(t1x0); vData.put(t1y0);
        vData.put(x1); vData.put(y0);
        vData.put(t0x1); vData.put(t0y0);
        vData.put(t1x1); vData.put(t1y0);
        vData.put(x0); vData.put(y1);
        vData.put(t0x0); vData.put(t0y1);
        vData.put(t1x0); vData.put(t1y1);
        vData.put(x1); vData.put(y1);
        vData.put(t0x1); vData.put(t0y1);
        vData.put(t1x1); vData.put(t1y1);
        assert(vData.position() == vData.capacity());
        vData.flip();
        VertexBufferObject vbo = new VertexBufferObject(gl, vData.limit()*4, vData, usage);
        VertexArrayObject r = new VertexArrayObject(gl, DrawCommand.drawArrays(PrimitiveType.TRIANGLE_STRIP, 0, 4),
                                                    new AttribArray(vbo, VertexAttribute.POSITION,
                                                                    2, DataType.FLOAT, false,
                                                                    stride*4, 0),
                                                    new AttribArray(vbo,
                                                                    VertexAttribute.TEXTURE_COORDINATE_0,
                                                                    2, DataType.FLOAT, false,
                                                                    stride*4, 2*4),
                                                    new AttribArray(vbo,
                                                                    VertexAttribute.TEXTURE_COORDINATE_1,
                                                                    2, DataType.FLOAT, false,
                                                                    stride*4, 4*4));
        r.bindDisposal(vbo);
        return r;
    }

    /** Build a VAO for a rectangle with texture coordinates from one texture image.
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param tex0Offset image space offset of the texture coordinates in the texture image
     * @param tex0 size of the texture image
     * @return VAO for drawing the triangle strip
     */
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage,
                                          Rectangle bounds,
                                          Point tex0Offset, TexSize tex0) {
        float t0x0 = (float)(bounds.x-tex0Offset.x)/tex0.width;
        float t0y0 = (float)(bounds.y-tex0Offset.y)/tex0.height;
        float t0x1 = t0x0 + (float)(bounds.width)/tex0.width;
        float t0y1 = t0y0 + (float)(bounds.height)/tex0.height;
        return build(gl, usage, bounds, t0x0, t0y0, t0x1, t0y1);
    }

    /** Build a VAO for a rectangle with texture coordinates from one texture image
     * 
     * The texture coordinates for each position are assumed to be in the range [0, 1].
     * @param gl the GL context
     * @param usage the vertex buffer object's usage mode (most likely STATIC_DRAW)
     * @param bounds the rectangle's bounds
     * @param t0x0 first texture's left U texture coordinate
     * @param t0y0 first texture's top V texture coordinate
     * @param t0x1 first texture's right U texture coordinate
     * @param t0y1 first texture's bottom V texture coordinate
     * @return VAO for drawing the triangle strip
     */
    public static VertexArrayObject build(GL2GL3 gl, BufferUsage usage,
                                          Rectangle2D bounds,
                                          float t0x0, float t0y0, float t0x1, float t0y1) {
        // The layout is 4 floats per vertex: position, then one texture coordinate pair at byte
        // offset 8.
        int stride = 4;
        float x0 = (float)bounds.getX();
        float y0 = (float)bounds.getY();
        float x1 = x0+(float)bounds.getWidth();
        float y1 = y0+(float)bounds.getHeight();
        FloatBuffer vData = GLBuffers.newDirectFloatBuffer(4*stride);
        vData.put(x0); vData.put(y0);
        vData.put(t0x0); vData.put(t0y0);
        vData.put(x1); vData.put(y0);
        vData.put(t0x1); vData.put(t0y0);
        vData.put(x0); vData.put(y1);
        vData.put(t0x0); vData.put(t0y1);
        vData.put(x1); vData.put(y1);
        vData.put(t0x1); vData.put(t0y1);
        assert(vData.position() == vData.capacity());
        vData.flip();
        VertexBufferObject vbo = new VertexBufferObject(gl, vData.limit()*4, vData, usage);
        VertexArrayObject r = new VertexArrayObject(gl, DrawCommand.drawArrays(PrimitiveType.TRIANGLE_STRIP, 0, 4),
                                                    new AttribArray(vbo, VertexAttribute.POSITION,
                                                                    2, DataType.FLOAT, false,
                                                                    stride*4, 0),
                                                    new AttribArray(vbo,
                                                                    VertexAttribute.TEXTURE_COORDINATE_0,
                                                                    2, DataType.FLOAT, false,
                                                                    stride*4, 2*4));
        r.bindDisposal(vbo);
        return r;
    }
}
