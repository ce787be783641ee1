package owg.gl.shapes;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.DrawCommand;
import owg.gl.IndexBufferObject;
import owg.gl.PrimitiveType;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.shader.VertexAttribute;
import owg.gl.util.VertexComponent;
import owg.util.arraymerge.ArrayMerge;
import owg.util.autoname.AutoName;

/** Helper class for building UV spheres.
 * 
 * Spheres (or sphere sections) are indexed.
 * 
 * Components per vertex are position, tangent, and texture coordinates; the normal attribute
 * shares the position data.
 */
public class UVSphereBuilder {
    /** Resolution on U (horizontal/longitudial) axis. By default, 16. */
    public int u = 16;
    /** Resolution on V (vertical/latitudinal) axis. By default, 8. */
    public int v = 8;
    /** Minimum vertical angle to draw (-pi/2 or +pi/2 to draw full sphere). By default, -pi/2. */
    public double minAngle = -Math.PI/2;
    /** Maximum vertical angle to draw (-pi/2 or +pi/2 to draw full sphere). By default, pi/2. */
    public double maxAngle = Math.PI/2;
    /** Horizontal texture scale. By default, 1. */
    public float hRepeat = 1f;
    /** Vertical texture scale. By default, 1. */
    public float vRepeat = 1f;
    /** Buffer object usage type. By default, STATIC_DRAW. */
    public BufferUsage usage = BufferUsage.STATIC_DRAW;

    static {
        AutoName.addLibraryClass(UVSphereBuilder.class);
    }

    /** Get components for built vertices */
    protected VertexComponent[] getComponents() {
        // The order and sizes must match what buildVertex writes: indices 0-2 position, 3-5
        // tangent, 6-7 texture coordinate. A subclass changing one must change the other.
        return new VertexComponent[]{new VertexComponent(VertexAttribute.POSITION, 3),
                                     new VertexComponent(VertexAttribute.TANGENT, 3),
                                     new VertexComponent(VertexAttribute.TEXTURE_COORDINATE_0, 2)};
    }
    
    /** Build vertex data
     * @param vertex vertex data buffer
     * @param x vertex X position
     * @param y vertex Y position
     * @param z vertex Z position
     * @param tx tangent X direction
     * @param ty tangent Y direction
     * @param tz tangent Z direction
     * @param bx bitangent X direction
     * @param by bitangent Y direction
     * @param bz bitangent Z direction
     * @param tu texture coordinate U
     * @param tv texture coordinate V
     */
    protected void buildVertex(float[] vertex, float x, float y, float z,
                               float tx, float ty, float tz,
                               float bx, float by, float bz,
                               float tu, float tv) {
        vertex[0] = x; vertex[1] = y; vertex[2] = z;
        vertex[3] = tx; vertex[4] = ty; vertex[5] = tz;
        vertex[6] = hRepeat*tu; vertex[7] = vRepeat*tv;
    }
    
    /** Get attribute arrays for our vertices */
    protected AttribArray[] attribArrays(VertexBufferObject vbo, VertexComponent[] components) {
        AttribArray[] aa = VertexComponent.attribArrays(vbo, components);
        // Positions lie on the unit sphere, so they double as normals. This reuses the first
        // component's stride and offset, which requires POSITION to stay first in getComponents.
        return ArrayMerge.arrayMerge(AttribArray.class, aa,
                                     new AttribArray[]{new AttribArray(vbo, VertexAttribute.NORMAL,
                                                     3, DataType.FLOAT, false,
                                                     aa[0].byteStride, aa[0].byteOffset)});
    }

    /** Build sphere as an indexed triangle list */
    public VertexArrayObject build(GL2GL3 gl) {
        VertexComponent[] components = getComponents();
        
        // build vertex buffer data
        int vertexCount = (v+1)*(u+1);
        int componentCount = VertexComponent.elementCount(components);
        FloatBuffer vData = GLBuffers.newDirectFloatBuffer(vertexCount*componentCount);
        float[] vertex = new float[componentCount];
        for (int j=0; j <= v; j++) {
            double vAngle = minAngle+(double)j*(maxAngle-minAngle)/v;
            float w = (float)Math.cos(vAngle);
            float z = (float)Math.sin(vAngle);
            for (int i=0; i <= u; i++) {
                double hAngle = (double)i*Math.PI*2/u;
                float c = (float)Math.cos(hAngle);
                float s = (float)Math.sin(hAngle);
                // The tangent is the unit derivative of position along the horizontal angle. The
                // bitangent is the vertical derivative negated, so it points toward increasing V,
                // since V = 1 - j/v falls as the angle rises.
                buildVertex(vertex, c*w, -s*w, z, -s, -c, 0, c*z, -s*z, -w, (float)i/u, 1-(float)j/v);
                vData.put(vertex);
            }
        }
        assert(!vData.hasRemaining());
        // The buffer is exactly full, so rewinding is enough: the limit already equals the
        // capacity.
        vData.rewind();
        VertexBufferObject vbo = new VertexBufferObject(gl, vertexCount*componentCount*4,
                                                        vData, usage);
        
        // build index triangles
        IntBuffer iData = ByteBuffer.allocateDirect(u*v*6*4).order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int j=0; j < v; j++) {
            for (int i=0; i < u; i++) {
                int i00 = j*(u+1)+i;
                int i10 = j*(u+1)+(i+1);
                int i01 = (j+1)*(u+1)+i;
                int i11 = (j+1)*(u+1)+(i+1);
                // On a full bottom pole, row 0 collapses to one point, so i00 and i10 coincide and
                // only this triangle has area.
                if (minAngle <= -Math.PI/2 && j == 0) {
                    iData.put(i00);
                    iData.put(i01);
                    iData.put(i11);
                } else {
                    iData.put(i00);
                    iData.put(i01);
                    iData.put(i10);
                    // On a full top pole, row v collapses and i01 and i11 coincide, so the second
                    // triangle is skipped on the last row.
                    if (maxAngle < Math.PI/2 || j < v-1) {
                        iData.put(i10);
                        iData.put(i01);
                        iData.put(i11);
                    }
                }
            }
        }
        iData.flip();
        IndexBufferObject ibo = new IndexBufferObject(gl, iData.limit()*4, iData, usage);
        
        // return mesh
        VertexArrayObject vao = new VertexArrayObject(gl, DrawCommand.drawElements(ibo, PrimitiveType.TRIANGLES, iData.limit(), 
                                                                       DataType.UNSIGNED_INT, 0),
                                                      attribArrays(vbo, components));
        vao.bindDisposal(vbo);
        vao.bindDisposal(ibo);
        return vao;
    }
}
