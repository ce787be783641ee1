package owg.util.boxedtypes;

import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Two-way lookup between the eight primitive classes and their wrappers. void is not mapped, so
 * both lookups throw NoSuchElementException for it. A null argument fails with
 * NullPointerException while the message is built.
 */
public class BoxedTypes {
	private static final HashMap<Class<?>, Class<?>> boxed = new HashMap<>();
	private static final HashMap<Class<?>, Class<?>> primitive = new HashMap<>();

	static {
		map(byte.class, Byte.class);
		map(short.class, Short.class);
		map(char.class, Character.class);
		map(int.class, Integer.class);
		map(long.class, Long.class);
		map(boolean.class, Boolean.class);
		map(float.class, Float.class);
		map(double.class, Double.class);
	}

	/**
	 * Fills both maps together so that each one is the exact inverse of the other.
	 */
	private static void map(Class<?> prim, Class<?> box) {
		boxed.put(prim, box);
		primitive.put(box, prim);
	}

	@SuppressWarnings("rawtypes")
	public static Class getBoxedType(Class primitiveType) {
		Class result = boxed.get(primitiveType);
		if (result == null)
			throw new NoSuchElementException(primitiveType.getName()
					+ " is not a primitive type");
		return result;
	}

	@SuppressWarnings("rawtypes")
	public static Class getPrimitiveType(Class boxedType) {
		Class result = primitive.get(boxedType);
		if (result == null)
			throw new NoSuchElementException(boxedType.getName()
					+ " is not a boxed type");
		return result;
	}

}
