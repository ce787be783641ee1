/*
 * Charges elapsed wall-clock time to keys and reports the largest totals. Each accumulate call
 * adds the time since the previous call, or since construction, to the given key in microseconds.
 * Calls must therefore come right after each measured piece of work. Print lists the keys by
 * descending total, formatted with the chosen StringFunction.
 */
package owg.util.profiler;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Profiler<T> {
	public static interface StringFunction<U>{
		public String toString(U val);
	}

	/**
	 * Class keys print their full name. Anything else, null included, goes through String.valueOf.
	 */
	public static StringFunction<Object> defaultToString = new StringFunction<Object>(){
		@Override
		public String toString(final Object val) {
			if (val instanceof Class<?>) return ((Class<?>)val).getName();
			return String.valueOf(val);
		}};

	public static StringFunction<Class<?>> classToString = new StringFunction<Class<?>>(){
		@Override
		public String toString(final Class<?> val) {
			return val == null ? "null": val.getSimpleName();
		}};
		
	final HashMap<T, Integer> profile;
	final long firstTime;
	long lastTime;
	final String description;

	private StringFunction<? super T> toString;

	public Profiler(final String description){
		this(description, defaultToString);
	}

	public Profiler(final String description, final StringFunction<? super T> toString){
		this.description = description;
		this.toString = toString;
		profile = new HashMap<T, Integer>();
		firstTime = System.nanoTime();
		lastTime = firstTime;
	}

	/**
	 * Records the elapsed time since the profiler was last called
	 */
	public void accumulate(final T type){
		final long time = System.nanoTime();
		Integer def = profile.get(type);
		if (def == null) def = 0;
		// Totals are whole microseconds held as int. Each nanosecond gap is divided before it is
		// added, so a 2,500,999 ns gap adds 2500 us.
		profile.put(type, (int)(def + (time - lastTime) / 1000));
		lastTime = time;
	}

	public void print(){
		print(20);
	}
	
	public void print(final int limit){
		// Total run time is measured from construction in milliseconds, separately from the
		// per-key totals.
		System.out.println(description + " completed in " + (System.nanoTime() - firstTime) / 1000000 + " ms");
		if (profile != null) {
			@SuppressWarnings("unchecked")
			final Map.Entry<T, Integer>[] array = profile.entrySet().toArray((Map.Entry<T, Integer>[])Array.newInstance(Map.Entry.class, profile.size()));
			Collections.sort(Arrays.asList(array), new Comparator<Map.Entry<T, Integer>>(){
				@Override
				public int compare(final Map.Entry<T, Integer> o1, final Map.Entry<T, Integer> o2) {
					// Largest total comes first, so print(limit) shows the limit biggest keys.
					return o2.getValue() - o1.getValue();
				}});
			for (int i = 0; i < Math.min(limit, array.length); i++){
				System.out.println(toString.toString((array[i].getKey())) + ": " + array[i].getValue() + " us");
			}
		}
	}

}
