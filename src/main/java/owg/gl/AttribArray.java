package owg.gl;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.VertexAttribute;

/**
 * Represents a vertex property array referenced by a VAO.
 */
public class AttribArray {

  /**
   * The handle is stored for reference only; apply() never binds it, so the caller must bind it to
   * GL_ARRAY_BUFFER first.
   */
  public final int vertexBufferObject;
  public final int attributeIndex;
  public final int elementCount;
  public final int dataType;
  public final boolean normalized;
  public final int byteStride;
  /**
   * Byte offset of the first element inside the buffer. A stride of 0 means the values are tightly
   * packed.
   */
  public final long byteOffset;

  /**
   * Represents a vertex property array referenced by a VAO.
   * @param vbo The vertex buffer object containing the data.
   * @param attrib The vertex attribute whose ordinal is used as the attribute index.
   * @param elementCount The number of elements between 0 and 4 for each attribute in the vbo.
   * @param dataType The type of each element in the vbo.
   */
  public AttribArray(VertexBufferObject vbo, VertexAttribute attrib, int elementCount, DataType dataType, boolean normalized, int byteStride, long byteOffset) {
    // The attribute index is the enum ordinal, so reordering VertexAttribute constants changes
    // which shader location this array feeds.
    this(vbo.handle, attrib.ordinal(), elementCount, dataType.value, normalized, byteStride, byteOffset);
  }

  /**
   * Represents a vertex property array referenced by a VAO.
   * @param vbo The vertex buffer object containing the data.
   * @param attributeIndex The index of the vertex attribute.
   * @param elementCount The number of elements between 0 and 4 for each attribute in the vbo.
   * @param dataType The type of each element in the vbo.
   */
  public AttribArray(VertexBufferObject vbo, int attributeIndex, int elementCount, DataType dataType, boolean normalized, int byteStride, long byteOffset) {
    this(vbo.handle, attributeIndex, elementCount, dataType.value, normalized, byteStride, byteOffset);
  }
  
  /**
   * Represents a vertex property array referenced by a VAO.
   * @param vertexBufferObject The handle of the vertex buffer object containing the data.
   * @param attributeIndex The index of the vertex attribute.
   * @param elementCount The number of elements between 0 and 4 for each attribute in the vbo.
   * @param dataType The GL type of each element in the vbo.
   */
  public AttribArray(int vertexBufferObject, int attributeIndex, int elementCount, int dataType, boolean normalized, int byteStride, long byteOffset) {
    this.vertexBufferObject = vertexBufferObject;
    this.attributeIndex = attributeIndex;
    // This is only checked when assertions are enabled; otherwise any count is stored and passed
    // straight to glVertexAttribPointer.
    assert(elementCount >= 0 && elementCount <= 4): "Invalid elementCount: "+elementCount;
    this.elementCount = elementCount;
    this.dataType = dataType;
    this.normalized = normalized;
    this.byteStride = byteStride;
    this.byteOffset = byteOffset;
  }

  /**
   * Applies this vertex array to the current VAO
   */
  public void apply(GL2GL3 gl) {
    // Both calls act on the currently bound VAO, and the pointer records whatever buffer is bound
    // to GL_ARRAY_BUFFER at this moment.
    gl.glVertexAttribPointer(attributeIndex, elementCount, dataType, normalized, byteStride, byteOffset);
    gl.glEnableVertexAttribArray(attributeIndex);
  }
}
