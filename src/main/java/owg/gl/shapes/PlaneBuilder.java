/*
 * Builds a flat grid spanning -1 to 1 in two dimensions, split into xSegments by ySegments cells,
 * as a vertex array object. build writes the grid vertices row by row, then one triangle strip of
 * indices per row, and draws all rows with a single multi-draw command. The VAO disposes both
 * buffers with itself.
 */
package owg.gl.shapes;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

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
import owg.util.autoname.AutoName;

public class PlaneBuilder
{

	public float hRepeat = 1f;
	public float vRepeat = 1f;
	public int xSegments = 1;
	public int ySegments = 1;
	public BufferUsage usage = BufferUsage.STATIC_DRAW;

	protected VertexComponent[] getComponents() {
		return new VertexComponent[]{
			new VertexComponent(VertexAttribute.POSITION,           2),
			new VertexComponent(VertexAttribute.NORMAL,             3),
			new VertexComponent(VertexAttribute.TANGENT,            3),
			new VertexComponent(VertexAttribute.TEXTURE_COORDINATE_0, 2) };
	}

	protected AttribArray[] attribArrays(final VertexBufferObject vbo, final VertexComponent[] components) {
		return VertexComponent.attribArrays(vbo, components);
	}

	protected void buildVert(final FloatBuffer vBuf,
							 final int xIndex, final int yIndex,
							 final float x, final float y)
	{
		// x and y arrive as 0..1 fractions and are mapped to -1..1 positions; only two position
		// floats are written, matching getComponents.
		vBuf.put(-1 + 2*x).put(-1 + 2*y);
		// Together with the next line, these six floats fill the three-float normal and the
		// three-float tangent, giving normal (0,0,1) and tangent (1,0,0).
		vBuf.put(0).put(0);
		vBuf.put(1).put(1).put(0).put(0);
		vBuf.put(x * hRepeat).put(y * vRepeat);
	}

	public VertexArrayObject build(final GL2GL3 gl) {
		final VertexComponent[] components = this.getComponents();
		final int elementCount = VertexComponent.elementCount(components);
		// Build plane vertex data
		final int vertCount = (1 + xSegments) * (1 + ySegments);
		final FloatBuffer planeVerts = GLBuffers.newDirectFloatBuffer(elementCount * vertCount);
		for(int y = 0; y <= ySegments; ++y) {
			for(int x = 0; x <= xSegments; ++x) {
				buildVert(planeVerts, x, y, (float)x / xSegments, (float)y / ySegments);
			}
		}
		planeVerts.flip();

		// Upload vertex data to GPU
		final VertexBufferObject planeVBuf =
				new VertexBufferObject(gl,
									   planeVerts.limit() * Float.BYTES,
									   planeVerts,
									   usage);


		// Build index data
		final int stride = 2 * (1 + xSegments);
		final ShortBuffer planeInds = GLBuffers.newDirectShortBuffer(stride * ySegments);
		final ArrayList<DrawCommand.Slice> slices = new ArrayList<>(ySegments);
		for(int y = 0; y < ySegments; ++y) {
			slices.add(new DrawCommand.Slice(y * stride, stride));
			for(int x = 0; x <= xSegments; ++x) {
				// Alternates between the next row's vertex and this row's vertex; with xSegments
				// 2, row 0 yields 3,0,4,1,5,2. Indices are cast to short, so vertCount must stay
				// within the unsigned short range.
				planeInds.put((short)((y + 1) *(xSegments+1) + x));
				planeInds.put((short)(y * (xSegments+1) + x));
			}
		}
		planeInds.flip();

		// Upload index data to GPU
		final IndexBufferObject planeIBuf =
				new IndexBufferObject(gl,
									  planeInds.limit() * Short.BYTES,
									  planeInds,
									  usage);

		// Create VAO for rendering plane
		final VertexArrayObject plane =
			new VertexArrayObject(gl,
								  DrawCommand.multiDrawElements(PrimitiveType.TRIANGLE_STRIP,
																planeIBuf,
																DataType.UNSIGNED_SHORT,
																slices),
								  this.attribArrays(planeVBuf, components));
		// Dispose VAO attachments when VAO is disposed
		plane.bindDisposal(planeVBuf);
		plane.bindDisposal(planeIBuf);
		return plane;
	}

	static {
		AutoName.addLibraryClass(PlaneBuilder.class);
	}
}
