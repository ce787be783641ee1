package owg.util.arraymerge;

import java.lang.reflect.Array;

public class ArrayMerge {
	/**
	 * Constructs a new array of componentType holding the contents of all given arrays, in order
	 * 
	 * @param componentType the type of T
	 * @param elements the arrays whose elements make up the new array
	 * @return an array with all elements of the given arrays
	 */
	@SafeVarargs
	public static <T> T[] arrayMerge(final Class<T> componentType, final T[]... elements) {
		int sumLength = 0;
		for (int i=0;i<elements.length;i++) {
			// A null entry throws NullPointerException. An empty argument list gives a zero-length
			// array.
			sumLength += elements[i].length;
		}
		final Object[] r = (Object[]) Array.newInstance(componentType, sumLength);
		int offset=0;
		for (int i=0;i<elements.length;i++) {
			// For example, {a,b} and {c} give {a,b,c}, with offset going 0, then 2, then 3.
			System.arraycopy(elements[i], 0, r, offset, elements[i].length);
			offset+=elements[i].length;
		}
		// r was created with componentType, so its runtime class is T[].
		return (T[])r;
	}
}
