package owg.util.arraycopy;

import java.lang.reflect.Array;

/**
 * A wrapper around <code>System.arraycopy()</code> that does explicit typechecking and will not allow implicit upcasts.
 */
public class ArrayCopy {
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(boolean[] src, int srcPos, boolean[] dst, int dstPos, int num) {
		// The cast to Object selects the private overload. Without it, this call would resolve to
		// this same method and recurse forever. The same holds for every public overload.
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(short[] src, int srcPos, short[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(int[] src, int srcPos, int[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(long[] src, int srcPos, long[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(float[] src, int srcPos, float[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(double[] src, int srcPos, double[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of primitives to copy
	 */
	public static void copy(char[] src, int srcPos, char[] dst, int dstPos, int num) {
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays of objects. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source array
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination array
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of elements to copy
	 */
	public static <T,U extends T> void copy(U[] src, int srcPos, T[] dst, int dstPos, int num) {
		// Here too the cast is required, or the generic overload would call itself.
		copy((Object)src, srcPos, (Object)dst, dstPos, num);
	}
	
	/**
	 * Copies data between arrays. This function does strict type checking with assertions, disallowing implicit upcasts from subclass to superclass.
	 * 
	 * @param src the source (must be an array)
	 * @param srcPos the position in src to start copying from
	 * @param dst the destination (must be an array)
	 * @param dstPos the position in dst to start copying to
	 * @param num the amount of elements to copy
	 */
	private static void copy(Object src, int srcPos, Object dst, int dstPos, int num) {
		// These checks run only with -ea. Without it, System.arraycopy still does its own checks
		// and throws NullPointerException, ArrayStoreException or IndexOutOfBoundsException
		// instead of AssertionError. With -ea, a null src or dst throws NullPointerException here.
		assert src.getClass().isArray() : "src ("+src+") is not an array";
		assert dst.getClass().isArray() : "dst ("+dst+") is not an array";
		// Primitive component types must be identical, e.g. int[] to long[] fails. For object
		// arrays, dst's component type must equal or extend src's. So String[] to String[] passes,
		// while String[] to Object[] fails even though the generic signature accepts it.
		assert src.getClass().getComponentType().isPrimitive() ? src.getClass().getComponentType() == dst.getClass().getComponentType() : src.getClass().getComponentType().isAssignableFrom(dst.getClass().getComponentType()) : "Cannot copy from an array of "+src.getClass().getComponentType()+" to  an array of "+dst.getClass().getComponentType()+"";
		assert srcPos>=0 : "srcPos below zero: "+srcPos;
		assert srcPos+num<=Array.getLength(src) : "srcPos+num out of bounds: "+srcPos+"+"+num+"/"+Array.getLength(src);
		assert dstPos>=0 : "dstPos below zero: "+dstPos;
		assert dstPos+num<=Array.getLength(dst) : "dstPos+num out of bounds: "+dstPos+"+"+num+"/"+Array.getLength(dst);
		// A zero num passes every check and copies nothing.
		assert num>=0 : "num must not be negative: "+num;
		// If src and dst are the same array and the ranges overlap, arraycopy behaves as if it
		// copied through a temporary buffer.
		System.arraycopy(src, srcPos, dst, dstPos, num);
	}
}
