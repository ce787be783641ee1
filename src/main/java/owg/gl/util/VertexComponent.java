/*
 * Describes one attribute of an interleaved vertex layout and turns an ordered sequence of them
 * into AttribArray bindings on a buffer. The stride is the sum of each component's elementCount
 * times its type size. Each component's byte offset is the sum of the sizes of the components
 * before it, so the order of the sequence is the order in memory. The array and List overloads
 * give the same results.
 */
package owg.gl.util;

import java.util.List;

import owg.gl.AttribArray;
import owg.gl.DataType;
import owg.gl.VertexBufferObject;
import owg.gl.shader.VertexAttribute;

public class VertexComponent {
	public final VertexAttribute attrib;
	public final int elementCount;
	public final DataType dataType;
	public final boolean normalized;
	
	public VertexComponent(VertexAttribute attrib, int elementCount) {
		// Defaults to FLOAT elements that are not normalized.
		this(attrib, elementCount, DataType.FLOAT, false);
	}

	public VertexComponent(
			VertexAttribute attrib, int elementCount,
			DataType dataType, boolean normalized) {
		this.attrib = attrib;
		this.elementCount = elementCount;
		this.dataType = dataType;
		this.normalized = normalized;
	}

	public static int elementCount(VertexComponent[] comps) {
		int total = 0;
		for (int i = 0; i < comps.length; i++)
			total += comps[i].elementCount;
		return total;
	}
	
	public static int elementCount(List<VertexComponent> comps) {
		int total = 0;
		for (int i = 0; i < comps.size(); i++)
			total += comps.get(i).elementCount;
		return total;
	}
	
	/**
	 * An empty input gives a stride of 0.
	 */
	public static int byteStride(VertexComponent[] comps) {
		int total = 0;
		for (int i = 0; i < comps.length; i++)
			total += comps[i].elementCount * comps[i].dataType.size;
		return total;
	}
	
	public static int byteStride(List<VertexComponent> comps) {
		int total = 0;
		for (int i = 0; i < comps.size(); i++)
			total += comps.get(i).elementCount * comps.get(i).dataType.size;
		return total;
	}
	
	public static AttribArray[] attribArrays(
			VertexBufferObject vbo, VertexComponent[] comps) {
		final AttribArray[] result = new AttribArray[comps.length];
		final int byteStride = byteStride(comps);
		// With a 4-byte type, position (3 elements) then texcoord (2 elements) gives stride 20 and
		// offsets 0 and 12.
		int byteOffset = 0;
		for (int i = 0; i < comps.length; i++) {
			final VertexComponent comp = comps[i];
			result[i] = new AttribArray(
					vbo, comp.attrib, comp.elementCount, comp.dataType,
					comp.normalized, byteStride, byteOffset);
			// The offset advances only after the current component is bound, so the first
			// component always starts at byte 0.
			byteOffset += comp.elementCount * comp.dataType.size;
		}
		return result;
	}
	
	public static AttribArray[] attribArrays(
			VertexBufferObject vbo, List<VertexComponent> comps) {
		final AttribArray[] result = new AttribArray[comps.size()];
		// The stride is computed once from the whole list and shared by every binding, since each
		// vertex holds all components back to back.
		final int byteStride = byteStride(comps);
		int byteOffset = 0;
		for (int i = 0; i < comps.size(); i++) {
			final VertexComponent comp = comps.get(i);
			result[i] = new AttribArray(
					vbo, comp.attrib, comp.elementCount, comp.dataType,
					comp.normalized, byteStride, byteOffset);
			byteOffset += comp.elementCount * comp.dataType.size;
		}
		return result;
	}
}
