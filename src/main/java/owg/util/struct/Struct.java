/*
 * Copies an object's public instance fields to and from a ByteBuffer as a packed binary record,
 * and computes that record's byte length. read and write fetch the fields from ReflectionCache,
 * order them by their N value, skip static and transient fields, and handle byte, short, int,
 * float and byte[] in the buffer's own byte order. byte[] fields carry no length prefix: their
 * current array length decides how many bytes are written, read or counted. An object therefore
 * needs its arrays allocated at the right size before read.
 */
package owg.util.struct;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;

import owg.util.reflectioncache.ReflectionCache;

/**
 * Low-level "struct" handler that reads and writes to ByteBuffers by treating public
 * non-static, non-transient fields of an object as struct members using simple
 * serialization rules.
 */
public class Struct {
    /**
     * The order in which fields are read and written. Fields without this annotation
     * are sorted as if their order were -1.
     * Supported data types:
     *      byte
     *      short
     *      int
     *      float
     *      byte[]
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface N {
        /**
         * Sort key; fields with equal keys, including every unannotated one at -1, keep the order
         * getFields returned, because Arrays.sort on objects is stable.
         */
        int value();
    }

    public static void read(Object target, ByteBuffer buffer) {
        try {
            // This is the cache's own array, so the sort below reorders it in place for every
            // later caller of getPublicFields on this class.
            Field[] fields = ReflectionCache.get(target.getClass()).getPublicFields();

            // Sort based on annotations.
            Arrays.sort(fields, (a, b) -> {
                N na = a.getAnnotation(N.class);
                N nb = b.getAnnotation(N.class);

                return Integer.compare(
                    na == null ? -1 : na.value(),
                    nb == null ? -1 : nb.value()
                );
            });

            for (Field f: fields) {
                if (Modifier.isStatic(f.getModifiers()) ||
                    Modifier.isTransient(f.getModifiers())) {
                    continue;
                }

                Class<?> type = f.getType();

                if (type == byte.class) {
                    // Each get advances the buffer position by the type's size; if too few bytes
                    // remain, a BufferUnderflowException is thrown.
                    f.setByte(target, buffer.get());
                } else if (type == short.class) {
                    f.setShort(target, buffer.getShort());
                } else if (type == int.class) {
                    f.setInt(target, buffer.getInt());
                } else if (type == float.class) {
                    f.setFloat(target, buffer.getFloat());
                } else if (type == byte[].class) {
                    // The existing array is filled rather than replaced, so its length fixes how
                    // many bytes are consumed, and a null field throws here.
                    byte[] arr = (byte[])f.get(target);
                    buffer.get(arr);
                } else {
                    // Any other type, such as long, double or a boxed Integer, stops the read
                    // partway, with earlier fields already set and the buffer already advanced.
                    throw new RuntimeException(
                        "Unsupported struct field type "+type+" for "+
                            target.getClass()+"."+f.getName());
                }
            }
        } catch (IllegalAccessException err) {
            // Wraps the checked reflective access exception in an unchecked one so callers need
            // not declare it.
            throw new RuntimeException(err);
        }
    }

    public static void write(ByteBuffer buffer, Object source) {
        try {
            // Uses the same ordering as read, so a record from write is read back field for field
            // by read on an object of the same class.
            Field[] fields = ReflectionCache.get(source.getClass()).getPublicFields();

            // Sort based on annotations.
            Arrays.sort(fields, (a, b) -> {
                N na = a.getAnnotation(N.class);
                N nb = b.getAnnotation(N.class);

                return Integer.compare(
                    na == null ? -1 : na.value(),
                    nb == null ? -1 : nb.value()
                );
            });

            for (Field f: fields) {
                if (Modifier.isStatic(f.getModifiers()) ||
                    Modifier.isTransient(f.getModifiers())) {
                    continue;
                }

                Class<?> type = f.getType();

                if (type == byte.class) {
                    // Values go at the buffer's position in its byte order; if less room remains,
                    // a BufferOverflowException is thrown.
                    buffer.put(f.getByte(source));
                } else if (type == short.class) {
                    buffer.putShort(f.getShort(source));
                } else if (type == int.class) {
                    buffer.putInt(f.getInt(source));
                } else if (type == float.class) {
                    buffer.putFloat(f.getFloat(source));
                } else if (type == byte[].class) {
                    // Only the array's bytes are written, with no length, so the reader must know
                    // the size beforehand.
                    byte[] arr = (byte[])f.get(source);
                    buffer.put(arr);
                } else {
                    throw new RuntimeException(
                        "Unsupported struct field type "+type+" for "+
                            source.getClass()+"."+f.getName());
                }
            }
        } catch (IllegalAccessException err) {
            throw new RuntimeException(err);
        }
    }

    /**
     * Get the size of the struct.
     */
    public static int sizeOf(Object target) {
        try {
            int size = 0;

            // No sort is needed because the total does not depend on field order; for example, a
            // byte, an int and a 4-byte array give 1 + 4 + 4 = 9.
            for (Field f: ReflectionCache.get(target.getClass()).getPublicFields()) {
                if (Modifier.isStatic(f.getModifiers()) ||
                    Modifier.isTransient(f.getModifiers())) {
                    continue;
                }
    
                Class<?> type = f.getType();
    
                if (type == byte.class) {
                    size += Byte.BYTES;
                } else if (type == short.class) {
                    size += Short.BYTES;
                } else if (type == int.class) {
                    size += Integer.BYTES;
                } else if (type == float.class) {
                    size += Float.BYTES;
                } else if (type == byte[].class) {
                    byte[] arr = (byte[])f.get(target);
                    // Uses the array's current length, matching what write emits; a null array
                    // throws a NullPointerException.
                    size += arr.length;
                } else {
                    throw new RuntimeException(
                        "Unsupported struct field type "+type+" for "+target.getClass()+
                            "."+f.getName());
                }
            }

            // Matches the bytes write puts into the buffer, since it adds no padding between
            // fields.
            return size;
        } catch (IllegalAccessException err) {
            throw new RuntimeException(err);
        }
    }
}
