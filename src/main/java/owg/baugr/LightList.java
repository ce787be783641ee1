package owg.baugr;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.GLBuffers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.PriorityQueue;

/**A helper class for use with uniform buffers.
 * Add, remove, and read UBO-mappable light structs.
 * @param <T> The type of light, e.g., PointLight or SpotLight.*/
public class LightList<T extends Light> {
	
	/**
	 * 16 bytes is the std140 base alignment of a struct, and both light struct sizes are multiples
	 * of it.
	 */
	public static final int ALIGNMENT = 16;
	
	public final Baugr baugr;
	protected final ArrayList<LightEntry<T>> lights;
	protected final int offset;
	protected final int max;
	
	protected final ByteBuffer arrayBuffer;
	
	/**Creates a new list.
	 * @param baugr The parent renderer.
	 * @param offset The offset within the UBO to place the
	 * array of light structs.
	 * @param max The maximum number of lights to be shaded.
	 * @param structSize The byte size of a single light struct.*/
	public LightList(Baugr baugr, int offset, int max, int structSize) {
		this.baugr = baugr;
		this.offset = offset;
		this.max = max;
		lights = new ArrayList<>();
		
		// Holds at most max structs. For example, 8 point lights of 48 bytes each need 384 bytes.
		arrayBuffer = GLBuffers.newDirectByteBuffer(max * structSize);
	}
	
	/**@param light The light to add to list. If null, the added entry will hold a null light.*/
	public void add(T light) {
		// Duplicates are not checked, so the same light may appear more than once.
		lights.add(new LightEntry<>(light));
	}
	
	/**Removes the first occurrence of the light from the list,
	 * or does nothing if the light is not present.
	 * @param light The light to remove.
	 * @return true if a light was removed.*/
	public boolean remove(T light) {
		for(int i = 0; i < lights.size(); ++i) {
			// Compares by identity, not equals.
			if(lights.get(i).light == light) {
				lights.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**Call this method for iterating the light list with {@link #get(int)}.
	 * It forces the number returned to be under the specified max limit.
	 * @return the number of lights in this list, limited to the maximum allowable.*/
	public int num() {
		// For example, 10 lights with max 8 gives 8.
		return Math.min(lights.size(), max);
	}
	
	/**Does not limit the index to max.
	 * @param i The index of the entry in the list.
	 * @return the corresponding entry in the list.
	 * The caller can check the entry's priority, if needed,
	 * and the light itself.*/
	public LightEntry<T> get(int i) {
		return lights.get(i);
	}
	
	/**
	 * Queues every enabled light with its current priority, then writes the number of queued
	 * lights as an int at the buffer's position.
	 */
	protected void begin(PriorityQueue<LightEntry<?>> queue, ByteBuffer lightsBuffer) {
		arrayBuffer.clear();
		int enabled = 0;
		for(int i = 0; i < lights.size(); ++i) {
			LightEntry<T> e = lights.get(i);
			if(e.light != null && e.light.isEnabled()) {
				e.priority = e.light.getPriority();
				queue.add(e);
				++enabled;
			}
		}
		//write length
		lightsBuffer.putInt(enabled);
	}
	
	protected void end(GL3 gl) {
		// Flipping sets the limit to the number of bytes written and the position to 0, so exactly
		// the filled part is uploaded at offset. The target uniform buffer must be bound to
		// GL_UNIFORM_BUFFER.
		arrayBuffer.flip();
		gl.glBufferSubData(GL3.GL_UNIFORM_BUFFER, offset, arrayBuffer.limit(), arrayBuffer);
	}
}
