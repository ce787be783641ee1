/*
 * Batches glyph quads into CPU-side vertex and index buffers, then uploads them to one vertex
 * buffer and one index buffer that a vertex array draws as triangles. Each batch of text needs the
 * call order prepare(length), one putChar per glyph, then finish(); render then draws what was
 * uploaded. The capacity, both buffers, the changed flag and the index count are state shared by
 * all of these calls.
 */
package owg.gl.text;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.DrawCommand;
import owg.gl.IndexBufferObject;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.ShaderParameter;
import owg.util.observables.DisposableImpl;

/**
 * Implementation of the {@link Text} interface, which displays a sequence of textured quads from a texture atlas.
 * 
 * @see #prepare(int)
 * @see #putChar(CharSequence, int, float, float, float, float, float, float, float, float, float)
 * @see #finish()
 */
public class TextImpl extends DisposableImpl implements Text
{
    public final GL2GL3 gl;
    
    /**
     * Capacity in characters (quads). Each character needs 20 floats and 6 indices.
     */
    protected int capacity;
    
    public FloatBuffer verts;
    protected ShortBuffer inds;
    
    /**
     * Set when the CPU buffers were reallocated, so the next upload must resize GPU storage rather
     * than overwrite part of it.
     */
    protected boolean buffersChanged;
    
    protected final VertexBufferObject vbo;
    protected final IndexBufferObject ibo;
    
    protected VertexArrayObject mesh;
    
    /**
     * Number of indices to draw, six per character.
     */
    protected int iCount;
    
    public TextImpl(GL2GL3 gl, int initialCapacity, BufferUsage usage)
    {
        this.gl = gl;
        
        allocate(initialCapacity);
        
        // GPU storage is sized from the buffers allocate just made, so allocate must run first,
        // and the sizes already match, which is why buffersChanged can start false.
        vbo = new VertexBufferObject(gl, verts.capacity() * Float.BYTES, null, usage);
        bindDisposal(vbo);
        
        ibo = new IndexBufferObject(gl, inds.capacity() * Short.BYTES, null, usage);
        bindDisposal(ibo);
        
        buffersChanged = false;
        
        initMesh();
    }
    
    protected void initMesh()
    {
        // Each vertex is 5 floats (20 bytes): a 2D position at offset 0 and a 3-component texture
        // coordinate (tx, ty, tz) at offset 8.
        mesh = new VertexArrayObject(gl, new DrawCommand() {
            @Override
            public void invoke(GL2GL3 gl)
            {
                gl.glBindBuffer(GL2GL3.GL_ELEMENT_ARRAY_BUFFER, ibo.handle);
                gl.glDrawElements(PrimitiveType.TRIANGLES.value, iCount, DataType.UNSIGNED_SHORT.value, 0l);
            }
        }, new AttribArray(vbo, VertexAttribute.POSITION, 2, DataType.FLOAT, false, 5 * Float.BYTES, 0l),
        new AttribArray(vbo, VertexAttribute.TEXTURE_COORDINATE_0, 3, DataType.FLOAT, false, 5 * Float.BYTES, 2 * Float.BYTES));
        bindDisposal(mesh);
    }
    
    protected void allocate(int capacity)
    {
        this.capacity = capacity;
        // For capacity 25: 25 × 4 × 5 = 500 floats and 25 × 6 = 150 indices.
        verts = GLBuffers.newDirectFloatBuffer(capacity * 4 * 5);
        inds = GLBuffers.newDirectShortBuffer(capacity * 6);
    }
    
    @Override
    public void prepare(int length)
    {
        if(capacity < length)
        {
            // Growth at least doubles: capacity 10 and length 25 gives max(20, 25) = 25. The new
            // buffers start at position 0, so no clear is needed.
            allocate(Math.max(capacity * 2, length));
            buffersChanged = true;
        }
        else
        {
            verts.clear();
            inds.clear();
        }
    }
    
    @Override
    public void putChar(CharSequence text, int index, float tz, float x0, float y0, float tx0, float ty0, float x1, float y1, float tx1, float ty1)
    {
        // Index of this quad's first vertex, since each vertex takes 5 floats. Indices are 16-bit,
        // so a batch can address at most 65536 vertices (16384 characters).
        int k = verts.position() / 5;
        verts.put(x1).put(y0).put(tx1).put(ty0).put(tz);
        verts.put(x0).put(y0).put(tx0).put(ty0).put(tz);
        verts.put(x1).put(y1).put(tx1).put(ty1).put(tz);
        verts.put(x0).put(y1).put(tx0).put(ty1).put(tz);
        
        // Two triangles that share the edge k+1 to k+2 cover the quad's four corners.
        inds.put((short) (k + 1));
        inds.put((short) k);
        inds.put((short) (k + 2));
        inds.put((short) (k + 1));
        inds.put((short) (k + 2));
        inds.put((short) (k + 3));
    }
    
    @Override
    public void finish()
    {
        // The index position counts the indices written since prepare.
        iCount = inds.position();
        // With nothing written, nothing is uploaded and buffersChanged stays set for a later
        // upload; render then draws nothing.
        if(iCount == 0) return;
        // clear resets position to 0, so the GL calls read from the start of each buffer.
        inds.clear();
        
        int vCount = verts.position();
        verts.clear();
        
        if(buffersChanged)
        {
            gl.glBindBuffer(vbo.target, vbo.handle);
            // After a reallocation the whole new capacity is uploaded, so GPU storage grows to
            // match.
            gl.glBufferData(vbo.target, verts.capacity() * Float.BYTES, verts, BufferUsage.DYNAMIC_DRAW.value);
            gl.glBindBuffer(ibo.target, ibo.handle);
            gl.glBufferData(ibo.target, inds.capacity() * Short.BYTES, inds, BufferUsage.DYNAMIC_DRAW.value);
            buffersChanged = false;
        }
        else
        {
            gl.glBindBuffer(vbo.target, vbo.handle);
            // Otherwise only the written prefix is copied. For 3 characters that is 60 floats × 4
            // = 240 bytes and 18 indices × 2 = 36 bytes.
            gl.glBufferSubData(vbo.target, 0l, vCount * Float.BYTES, verts);
            gl.glBindBuffer(ibo.target, ibo.handle);
            gl.glBufferSubData(ibo.target, 0l, iCount * Short.BYTES, inds);
        }
    }
    
    @Override
    public void render(ShaderProgram shader, ShaderParameter... parameters)
    {
        if(iCount > 0) mesh.render(shader, parameters);
    }
    
    @Override
    public void setDrawCount(int count)
    {
        // Lets a caller draw only the first count characters of the uploaded batch; count 3 draws
        // 18 indices.
        iCount = count * 6;
    }
    
    @Override
    public int getDrawCount()
    {
        return iCount / 6;
    }
}
