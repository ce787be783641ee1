package owg.gl;

import com.jogamp.common.util.IntObjectHashMap;

/**
 * Indicates the intended data usage for buffer objects
 */
public enum BufferUsage {
    /**
     * The buffer's data is set once and used at most a few times for GL rendering.
     */
    STREAM_DRAW(0x88E0),
    /**
     * The buffer's data is set once and used at most a few times for reading on the GL side.
     */
    STREAM_READ(0x88E1),
    /**
     * The buffer's data is set once and used at most a few times for reading on the GL side and as a source for GL rendering.
     */
	STREAM_COPY(0x88E2),
	/**
	 * The buffer's data is set once and used many times for GL rendering.
	 */
	STATIC_DRAW(0x88E4),
	/**
	 * The buffer's data is set once and used many times for reading on the GL side.
	 */
	STATIC_READ(0x88E5),
	/**
	 * The buffer's data is set once and used many times for reading on the GL side and as a source for GL rendering.
	 */
	STATIC_COPY(0x88E6),
	/**
	 * The buffer's data is repeatedly updated and repeatedly used for GL rendering.
	 */
	DYNAMIC_DRAW(0x88E8),
	/**
	 * The buffer's data is repeatedly updated and repeatedly used for reading on the GL side.
	 */
	DYNAMIC_READ(0x88E9),
	/**
	 * The buffer's data is repeatedly updated and repeatedly used for reading on the GL side and as a source for GL rendering.
	 */
	DYNAMIC_COPY(0x88EA);

	/**
	 * The GL enum passed straight to glBufferData.
	 */
	public final int value;

	/**
	 * Reverse lookup from GL value to constant, filled once when the class loads.
	 */
	protected static final IntObjectHashMap map = new IntObjectHashMap();
	static { for(var v: values()) map.put(v.value, v); }
	
	/**
	 * Converts a raw GL usage value; for example, 0x88E4 gives STATIC_DRAW. A value not listed
	 * here throws instead of returning null.
	 */
	public static BufferUsage of(int glUsage) throws IllegalArgumentException {
		BufferUsage r = (BufferUsage)map.get(glUsage);
		if(r == null) throw new IllegalArgumentException("Unrecognized usage enum: "+glUsage+" ("+Integer.toHexString(glUsage)+")");
		return r;
	}

	private BufferUsage(int v) {
		value = v;
	}

}
