package owg.util.reflectioncache;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Utility for caching various reflection things.
 */
public class ReflectionCache {
    /**
     * Values are held weakly, because each keeps its key class strongly reachable through the type
     * field.
     */
    protected static WeakHashMap<Class<?>, WeakReference<ReflectionCache>> cache = new WeakHashMap<>();

    /**
     * Get the cache for the given class's reflection. The cache is stored in a weak hash
     * map so it will get cleared out automatically when the class cannot be referenced
     * anymore.
     */
    public static ReflectionCache get(Class<?> type) {
        WeakReference<ReflectionCache> ref = cache.get(type);
        ReflectionCache cached = ref == null ? null : ref.get();

        if (cached == null) {
            cached = new ReflectionCache(type);
            cache.put(type, new WeakReference<>(cached));
        }

        return cached;
    }

    public final Class<?> type;

    protected Method[] publicMethods;
    protected Field[] publicFields;

    protected final HashMap<String, Field> publicFieldMap = new HashMap<>();

    protected ReflectionCache(Class<?> type) {
        this.type = type;
    }

    /**
     * Get a cached list of this class's public methods.
     */
    public Method[] getPublicMethods() {
        // The same array is returned on every call, so a caller that reorders it changes what
        // later callers see. Struct sorts it in place.
        if (publicMethods == null) {
            // Includes public methods inherited from superclasses and interfaces.
            publicMethods = type.getMethods();
        }

        return publicMethods;
    }

    /**
     * Get a cached list of this class's public fields.
     */
    public Field[] getPublicFields() {
        if (publicFields == null) {
            publicFields = type.getFields();
        }

        return publicFields;
    }

    /**
     * Get the public field with the given name. Throw an IllegalArgumentException if
     * the field could not be found.
     */
    public Field getPublicField(String name) throws IllegalArgumentException {
        Field r = publicFieldMap.get(name);

        if (r == null) {
            try {
                // Also finds public fields declared in superclasses and interfaces.
                r = type.getField(name);
            } catch (NoSuchFieldException err) {
                throw new IllegalArgumentException("No such field: "+type+"."+name);
            }

            // Only found fields are stored, so a missing name repeats the lookup and throws each
            // time.
            publicFieldMap.put(name, r);
        }

        return r;
    }
}
