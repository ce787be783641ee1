package owg.blunt.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds one instance per exact class. It runs the Runnable ones in the order their construction
 * finished, not in iteration order.
 */
public class SingletonPipelineStage implements PipelineStage, Iterable<Object> {
	public final String name;
	protected final HashMap<Class<?>, Object> instances = new HashMap<>();
	protected ArrayList<Runnable> runnables = new ArrayList<>();

	public SingletonPipelineStage(String name) {
		this.name = name;
	}

	/**
	 * Locates the singleton instance of the specified class, creating it through its no-argument constructor if necessary, and returns it.
	 * Instances that are Runnable are run by this stage in the order in which their construction completed.
	 */
	public <T> T get(Class<T> type) {
		Object existing = instances.get(type);
		if(existing != null) return type.cast(existing);
		try {
			// Requires an accessible no-argument constructor. The instance is recorded only after
			// construction, so any type the constructor gets is run before it.
			T created = type.newInstance();
			instances.put(type, created);
			if(created instanceof Runnable) runnables.add((Runnable)created);
			return created;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void run() {
		for(Runnable r : runnables) r.run();
	}

	@Override
	public String toString() {
		return name;
	}

	public int size() {
		return instances.size();
	}

	/**
	 * Iteration and toArray follow HashMap order, not run order.
	 */
	public Object[] toArray(Object[] a) {
		return instances.values().toArray(a);
	}

	@Override
	public Iterator<Object> iterator() {
		Iterator<Object> it = instances.values().iterator();
		return new Iterator<Object>() {
			Object cur = null;
			@Override
			public Object next() {
				return cur = it.next();
			}
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}
			@Override
			public void remove() {
				// Also drops the instance from runnables so it is no longer run.
				it.remove();
				runnables.remove(cur);
			}
		};
	}
}
