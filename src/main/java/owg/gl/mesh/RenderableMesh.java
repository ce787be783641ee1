/*
 * Turns MeshData into GPU objects ready to draw: one vertex buffer per present data channel, plus
 * one index buffer and vertex array per primitive set, with every vertex array sharing the same
 * attribute bindings. The skinned constructor also packs each vertex's bone influences into four
 * unsigned-byte bone indices and four normalized float weights. It finds these by matching vertex
 * group names against the armature's bones. Each GL object is passed to bindDisposal as soon as it
 * is created. render then draws the vertex arrays in order.
 */
package owg.gl.mesh;

import com.jogamp.opengl.GL2GL3;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import owg.gl.AttribArray;
import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.DrawCommand;
import owg.gl.IndexBufferObject;
import owg.gl.ResourceImpl;
import owg.gl.VertexArrayObject;
import owg.gl.VertexBufferObject;
import owg.gl.armature.RestArmature;
import owg.gl.armature.RestBone;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.VertexAttribute;
import owg.gl.shaderparam.ShaderParameter;
import owg.util.bubblesort.BubbleSort;
import owg.util.bubblesort.Swapper;
import owg.util.primitivelists.FloatList;

/**
 * Abstracts the details of translating sets of vertex data into vertex arrays and buffers,
 * low-level vertex attributes and draw calls.
 */
public class RenderableMesh extends ResourceImpl {

	/**
	 * The handle for the high-level OpenGL state.
	 */
	public final GL2GL3 gl;

	/**
	 * The content of this model.
	 */
	public final MeshData data;

	/**
	 * The armature associated with this model, if one exists.
	 */
	public final RestArmature armature;

	/**
	 * One vertex array per entry of primitiveTypes, index i pairing primitiveTypes[i] with
	 * indices[i]; all of them bind the same vertex buffers.
	 */
	public final VertexArrayObject[] vertexArrays;

	/**
	 * Creates a renderable mesh from the specified gl context and content.
	 *
	 * @param gl Context for creating low-level vertex buffer resource
	 * @param content Input data which will be rendered
	 */
	public RenderableMesh(GL2GL3 gl, MeshData content) {
		this.gl = gl;
		this.data = content;
		this.armature = null;

		// Five is the most attributes this constructor can add: position, the three normal-space
		// entries that share one buffer, color and two texture channels.
		var attribs = new ArrayList<AttribArray>(5);
		attrib(attribs, content.positions, content.positionComponents, VertexAttribute.POSITION);
		// Normal, tangent and bitangent are interleaved in one buffer of normalSpaceComponents
		// floats per vertex, read at byte offsets 0, 12 and 24; with 9 components the stride is 36
		// bytes.
		if (content.normalSpace != null) {
			var vbo = new VertexBufferObject(gl, content.normalSpace.limit()*Float.BYTES,
					content.normalSpace, BufferUsage.STATIC_DRAW);
			bindDisposal(vbo);
			attribs.add(new AttribArray(vbo, VertexAttribute.NORMAL, 3, DataType.FLOAT, false, content.normalSpaceComponents*Float.BYTES, 0));
			attribs.add(new AttribArray(vbo, VertexAttribute.TANGENT, 3, DataType.FLOAT, false, content.normalSpaceComponents*Float.BYTES, 3*Float.BYTES));
			attribs.add(new AttribArray(vbo, VertexAttribute.BITANGENT, 3, DataType.FLOAT, false, content.normalSpaceComponents*Float.BYTES, 6*Float.BYTES));
		}
		attrib(attribs, content.colors, content.colorComponents, VertexAttribute.COLOR);
		attrib(attribs, content.texture0, content.texture0Components, VertexAttribute.TEXTURE_COORDINATE_0);
		attrib(attribs, content.texture1, content.texture1Components, VertexAttribute.TEXTURE_COORDINATE_1);
		var attribsArray = attribs.toArray(new AttribArray[attribs.size()]);

		// Each primitive set gets its own index buffer and draw command, sized from
		// indices[i].limit(); for example, 300 indices take 1200 bytes and draw 300 elements as
		// UNSIGNED_INT.
		this.vertexArrays = new VertexArrayObject[content.primitiveTypes.length];
		for (int i = 0; i < vertexArrays.length; i++) {
			var indexBuffer = new IndexBufferObject(gl, content.indices[i].limit()*Integer.BYTES, content.indices[i], BufferUsage.STATIC_DRAW);
			bindDisposal(indexBuffer);
			DrawCommand drawCommand = DrawCommand.drawElements(indexBuffer,
					content.primitiveTypes[i], content.indices[i].limit(),
					DataType.UNSIGNED_INT, 0);
			this.vertexArrays[i] = new VertexArrayObject(gl, drawCommand, attribsArray);
			bindDisposal(vertexArrays[i]);
		}
	}

	public RenderableMesh(GL2GL3 gl, RestArmature armatureContent, MeshData modelContent) {
		this.gl = gl;
		this.data = modelContent;
		this.armature = armatureContent;

		// Each bone index is stored in a single unsigned byte, so the bone count is capped at 256,
		// the number of values one byte can hold.
		if (armatureContent.getBoneCount() > 256) {
			throw new IllegalArgumentException("Armature bone count "+armatureContent.getBoneCount()+" exceeds 256: "+armatureContent.name);
		}
		// Four slots per vertex: for 100 vertices, 400 bytes of bone indices and 400 floats (1600
		// bytes) of weights in native order.
		var boneGroupsBuffer = ByteBuffer.allocateDirect(modelContent.vertexCount*Byte.BYTES*4);
		var boneWeightsBuffer = ByteBuffer.allocateDirect(modelContent.vertexCount*Float.BYTES*4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < modelContent.vertexCount; i++) {
			int[] groups = modelContent.groupIndices[i];
			float[] weights = modelContent.groupWeights[i];
			// toByteArray returns the internal array without copying or trimming; that array
			// starts as four zero bytes, so fewer than four matches still yield four bytes, with
			// unused slots pointing at bone 0.
			var boneGroups = new ByteArrayOutputStream(4) {
				@Override
				public byte[] toByteArray() {return buf;}
			};
			var boneWeights = new FloatList(4);
			for (int j = 0; j < groups.length; j++) {
				// groups[j] indexes vertexGroupNames; a group with no bone of the same name is
				// dropped together with its weight.
				var groupName = modelContent.vertexGroupNames[groups[j]];
				var bone = armatureContent.getBone(groupName);
				if (bone != null) {
					boneGroups.write(bone.index);
					boneWeights.add(weights[j]);
				}
			}
			var boneGroupsArray = boneGroups.toByteArray();
			// Sorting only happens past four influences, so the four heaviest land in the first
			// four slots and the rest are cut off by the copies below.
			if (boneWeights.length > 4) {
				// Sort by descending bone weight
				BubbleSort.sort(0, boneWeights.length, (first, second) -> boneWeights.data[first] < boneWeights.data[second], (first, second) -> {
					// Swapping both arrays at the same positions keeps each bone index paired with
					// its weight.
					Swapper.swap(boneWeights.data, first, second);
					Swapper.swap(boneGroupsArray, first, second);
				});
			}
			boneGroupsBuffer.put(boneGroupsArray, 0, 4);
			// Weights are rescaled to sum to 1: five weights 0.4, 0.3, 0.1, 0.1, 0.1 keep the top
			// four, total 0.9, giving about 0.444, 0.333, 0.111, 0.111.
			float totalWeight = 0f;
			for (int j = 0; j < 4; j++) {
				totalWeight += boneWeights.data[j];
			}
			if (totalWeight != 0) {
				for (int j = 0; j < 4; j++) {
					boneWeightsBuffer.put(boneWeights.data[j] / totalWeight);
				}
			} else {
				System.err.println("Warning: No bones with nonzero weight for vertex "+i+" with model="+modelContent+", armature="+armatureContent);
				// With no usable weight, the vertex is bound entirely to whatever bone index sits
				// in slot 0.
				boneWeightsBuffer.put(new float[] {1f, 0f, 0f, 0f});
			}
		}
		// Both buffers are rewound to position 0 so the uploads read them from the start.
		boneGroupsBuffer.rewind();
		boneWeightsBuffer.rewind();

		// Seven is the most attributes here: the five of the plain constructor plus bone indices
		// and bone weights.
		var attribs = new ArrayList<AttribArray>(7);
		attrib(attribs, modelContent.positions, modelContent.positionComponents, VertexAttribute.POSITION);
		if (modelContent.normalSpace != null) {
			var vbo = new VertexBufferObject(gl, modelContent.normalSpace.limit()*Float.BYTES,
					modelContent.normalSpace, BufferUsage.STATIC_DRAW);
			bindDisposal(vbo);
			attribs.add(new AttribArray(vbo, VertexAttribute.NORMAL, 3, DataType.FLOAT, false, modelContent.normalSpaceComponents*Float.BYTES, 0));
			attribs.add(new AttribArray(vbo, VertexAttribute.TANGENT, 3, DataType.FLOAT, false, modelContent.normalSpaceComponents*Float.BYTES, 3*Float.BYTES));
			attribs.add(new AttribArray(vbo, VertexAttribute.BITANGENT, 3, DataType.FLOAT, false, modelContent.normalSpaceComponents*Float.BYTES, 6*Float.BYTES));
		}
		attrib(attribs, modelContent.colors, modelContent.colorComponents, VertexAttribute.COLOR);
		attrib(attribs, modelContent.texture0, modelContent.texture0Components, VertexAttribute.TEXTURE_COORDINATE_0);
		attrib(attribs, modelContent.texture1, modelContent.texture1Components, VertexAttribute.TEXTURE_COORDINATE_1);

		var boneGroupsVBO = new VertexBufferObject(gl, boneGroupsBuffer.limit(),
				boneGroupsBuffer, BufferUsage.STATIC_DRAW);
		bindDisposal(boneGroupsVBO);
		// apply uses the integer pointer variant so the shader receives the bytes as integer bone
		// indices, not as converted floats; the attribute is then enabled.
		attribs.add(new AttribArray(boneGroupsVBO,
				VertexAttribute.BONE_INDICES, 4, DataType.UNSIGNED_BYTE, false, 0, 0) {
			@Override
			public void apply(GL2GL3 gl) {
				gl.glVertexAttribIPointer(attributeIndex, elementCount, dataType, byteStride, byteOffset);
				gl.glEnableVertexAttribArray(attributeIndex);
			}
		});
		attrib(attribs, boneWeightsBuffer, 4, VertexAttribute.BONE_WEIGHTS);
		var attribsArray = attribs.toArray(new AttribArray[attribs.size()]);

		this.vertexArrays = new VertexArrayObject[modelContent.primitiveTypes.length];
		for (int i = 0; i < vertexArrays.length; i++) {
			var indexBuffer = new IndexBufferObject(gl, modelContent.indices[i].limit()*Integer.BYTES, modelContent.indices[i], BufferUsage.STATIC_DRAW);
			bindDisposal(indexBuffer);
			DrawCommand drawCommand = DrawCommand.drawElements(indexBuffer,
					modelContent.primitiveTypes[i], modelContent.indices[i].limit(),
					DataType.UNSIGNED_INT, 0);
			this.vertexArrays[i] = new VertexArrayObject(gl, drawCommand, attribsArray);
			bindDisposal(vertexArrays[i]);
		}
	}

	/**
	 * Returns the internal array itself, so changes to its entries affect render.
	 */
	public VertexArrayObject[] getVertexArrays() {return vertexArrays;}

	/**
	 * Adds a tightly packed float attribute (stride and offset 0) backed by a new static vertex
	 * buffer of limit × 4 bytes; a null buffer means the channel is absent and adds nothing.
	 */
	protected void attrib(ArrayList<AttribArray> attribs, FloatBuffer buffer, int components, VertexAttribute attrib) {
		if (buffer == null) return;
		var vbo = new VertexBufferObject(gl, buffer.limit()*Float.BYTES, buffer, BufferUsage.STATIC_DRAW);
		bindDisposal(vbo);
		attribs.add(new AttribArray(vbo, attrib, components, DataType.FLOAT, false, 0, 0));
	}

	/**
	 * Draws this model by applying the draw calls in sequence.
	 */
	public void render(ShaderProgram shader, ShaderParameter... params) {
		// Every vertex array is drawn with the same shader and parameters, in the order of
		// primitiveTypes.
		for (var vao : getVertexArrays()) {
			vao.render(shader, params);
		}
	}
}
