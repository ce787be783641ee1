package owg.util.enumutil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnumUtil {
	/**
	 * Returns whether the given type is a subclass of Enum.
	 * */
	public static boolean isEnum(Class<?> type) {
		// Also true for Enum itself and for the class bodies of constants.
		return Enum.class.isAssignableFrom(type);
	}
	
	/**
	 * Returns the exact enum class represented by the given type.
	 * 
	 * If the given type is not an enum type or super type of any enum type, an
	 * IllegalArgumentException is thrown.
	 * */
	public static Class<? extends Enum> getEnumClass(Class<?> enumType) {
		// Walks up superclasses because a constant with a body is a subclass for which isEnum() is
		// false. Enum itself and interfaces reach null and throw.
		Class<?> type = enumType;
		do {
			if(type.isEnum()) return type.asSubclass(Enum.class);
			type = type.getSuperclass();
		} while(type != null);
		throw new IllegalArgumentException("The type " + enumType + " is not an enum type.");
	}
	
	/**
	 * Returns all the enum constants from the given class (or superclass, if
	 * necessary).
	 * 
	 * If the given type is not an enum type or super type of any enum type, an
	 * IllegalArgumentException is thrown.
	 * */
	public static Enum<?>[] getEnumConstants(Class<?> enumType) {
		Class<? extends Enum> type = getEnumClass(enumType);
		return type.getEnumConstants();
	}
	
	/**
	 * Returns the number of enum constants of the given class (or superclass,
	 * if necessary).
	 * 
	 * If the given type is not an enum type or super type of any enum type, an
	 * IllegalArgumentException is thrown.
	 * */
	public static int getEnumCount(Class<?> enumType) {
		return getEnumConstantsImmutable(enumType).size();
	}
	
	/**
	 * Returns an unmodifiable List of all the enum constants from the given
	 * class (or superclass, if necessary).
	 * 
	 * If the given type is not an enum type or super type of any enum type, an
	 * IllegalArgumentException is thrown.
	 * */
	public static List<Enum<?>> getEnumConstantsImmutable(Class<?> enumType) {
		// Caches the list under both the requested type and its enum class, so constant body
		// classes share one list.
		List<Enum<?>> list = enumConstantsCache.get(enumType);
		if(list != null) return list;
		Class<? extends Enum> directType = getEnumClass(enumType);
		if(directType != enumType) {
			list = enumConstantsCache.get(directType);
			if(list != null) {
				enumConstantsCache.put(enumType, list);
				return list;
			}
		}
		list = Collections.unmodifiableList(
			Arrays.asList(getEnumConstants(directType)));
		enumConstantsCache.put(enumType, list);
		if(directType != enumType) {
			enumConstantsCache.put(directType, list);
		}
		return list;
	}
	
	/**
	 * A plain map with no locking around the reads and writes above.
	 */
	protected static Map<Class<?>, List<Enum<?>>> enumConstantsCache =
		new HashMap<Class<?>, List<Enum<?>>>();
}
