/*
 * Builds a textured cube spanning -1 to 1 on each axis as a vertex array object. build writes four
 * vertices per face into a direct float buffer and uploads it. It then writes two triangles per
 * face into a short index buffer, in the order given by faceOrder, and wraps both buffers in a VAO
 * that disposes them with itself. The public fields must be set before build to take effect.
 */
package owg.gl.shapes;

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
import owg.gl.shader.VertexAttribute;
import owg.gl.util.VertexComponent;
import owg.util.autoname.AutoName;

public class CubeBuilder
{

	public static final int NEG_X = 0;
	public static final int POS_X = 1;
	public static final int NEG_Y = 2;
	public static final int POS_Y = 3;
	public static final int NEG_Z = 4;
	public static final int POS_Z = 5;

	/**
	 * Order in which faces appear in the index buffer; vertex data is always written NEG_X through
	 * POS_Z, and each entry selects the four vertices starting at 4 times its value.
	 */
	public  int[] faceOrder = new int[]{NEG_X, POS_X, NEG_Y, POS_Y, NEG_Z, POS_Z};
	public  float hRepeat = 1f;
	public  float vRepeat = 1f;
	public  BufferUsage usage = BufferUsage.STATIC_DRAW;

	protected VertexComponent[] getComponents() {
		return new VertexComponent[]{
			new VertexComponent(VertexAttribute.POSITION,           3),
			new VertexComponent(VertexAttribute.NORMAL,             3),
			new VertexComponent(VertexAttribute.TANGENT,            3),
			new VertexComponent(VertexAttribute.TEXTURE_COORDINATE_0, 2) };
	}

	protected AttribArray[] attribArrays(final VertexBufferObject vbo, final VertexComponent[] components) {
		return VertexComponent.attribArrays(vbo, components);
	}

	protected void buildVert(final FloatBuffer vBuf,
							 final float x, final float y, final float z,
							 final float nx, final float ny, final float nz,
							 final float tx, final float ty, final float tz,
							 final float bx, final float by, final float bz,
							 final float u, final float v)
	{
		// Field order and counts must match getComponents: position, normal, tangent, then texture
		// coordinate.
		vBuf.put(x).put(y).put(z);
		vBuf.put(nx).put(ny).put(nz);
		vBuf.put(tx).put(ty).put(tz);
		// UVs run 0..1 per face and are scaled here, so hRepeat 2 makes u span 0..2 and a
		// repeating texture tiles twice across the face.
		vBuf.put(u * hRepeat).put(v * vRepeat);
	}

	protected void buildFace(final FloatBuffer vBuf,
							 final float nx, final float ny, final float nz,
							 final float tx, final float ty, final float tz,
							 final float bx, final float by, final float bz)
	{
		// Corners sit at the normal plus or minus tangent and bitangent; for the first face, with
		// normal (-1,0,0), tangent (0,1,0) and bitangent (0,0,-1), this corner is (-1,-1,1) with
		// UV (0,0).
		buildVert(vBuf,
				  nx - tx - bx,
				  ny - ty - by,
				  nz - tz - bz, nx, ny, nz, tx, ty, tz, bx, by, bz, 0, 0);
		buildVert(vBuf,
				  nx + tx - bx,
				  ny + ty - by,
				  nz + tz - bz, nx, ny, nz, tx, ty, tz, bx, by, bz, 1, 0);
		buildVert(vBuf,
				  nx - tx + bx,
				  ny - ty + by,
				  nz - tz + bz, nx, ny, nz, tx, ty, tz, bx, by, bz, 0, 1);
		buildVert(vBuf,
				  nx + tx + bx,
				  ny + ty + by,
				  nz + tz + bz, nx, ny, nz, tx, ty, tz, bx, by, bz, 1, 1);
	}

	public VertexArrayObject build(final GL2GL3 gl) {
		final VertexComponent[] components = this.getComponents();
		final int elementCount = VertexComponent.elementCount(components);
		// Build cube vertex data
		final FloatBuffer cubeVerts = GLBuffers.newDirectFloatBuffer(elementCount * 4 * 6);
		// Call order fixes each face's vertex block, so it must follow the constants NEG_X=0 to
		// POS_Z=5 that faceOrder values index by.
		buildFace(cubeVerts, -1, 0, 0, 0, 1, 0, 0, 0, -1);
		buildFace(cubeVerts, +1, 0, 0, 0,-1, 0, 0, 0, -1);
		buildFace(cubeVerts, 0,-1, 0,-1, 0, 0, 0, 0, -1);
		buildFace(cubeVerts, 0,+1, 0,+1, 0, 0, 0, 0, -1);
		buildFace(cubeVerts, 0, 0,-1,+1, 0, 0, 0,-1,  0);
		buildFace(cubeVerts, 0, 0,+1,+1, 0, 0, 0,+1,  0);
		// flip sets the limit to the number of floats written, which sizes the upload below.
		cubeVerts.flip();

		// Upload vertex data to GPU
		final VertexBufferObject cubeVBuf =
				new VertexBufferObject(gl,
									   cubeVerts.limit() * Float.BYTES,
									   cubeVerts,
									   usage);
		final ShortBuffer cubeInds = GLBuffers.newDirectShortBuffer(36);
		for(int j = 0; j < 6; ++j) {
			// For POS_Y (3), i is 12, giving triangles (12,13,14) and (14,13,15) over that face's
			// quad.
			final int i = 4 * faceOrder[j];
			cubeInds.put((short)(i + 0))
					.put((short)(i + 1))
					.put((short)(i + 2))
					.put((short)(i + 2))
					.put((short)(i + 1))
					.put((short)(i + 3));
		}
		cubeInds.flip();
		// Upload index data to GPU
		final IndexBufferObject cubeIBuf =
				new IndexBufferObject(gl,
									  cubeInds.limit() * Short.BYTES,
									  cubeInds,
									  usage);
		// Create VAO for rendering cube
		final VertexArrayObject cube =
				new VertexArrayObject(gl,
									  DrawCommand.drawElements(cubeIBuf,
															   PrimitiveType.TRIANGLES,
															   36,
															   DataType.UNSIGNED_SHORT,
															   0L),
									  this.attribArrays(cubeVBuf, components));
		// Dispose VAO attachments when VAO is disposed
		cube.bindDisposal(cubeVBuf);
		cube.bindDisposal(cubeIBuf);
		return cube;
	}

	static {
		AutoName.addLibraryClass(CubeBuilder.class);
	}
}
