/*
 * Collection that also keeps per-type sub-sets, so instances of a class or interface can be
 * counted or fetched without scanning every element. instances holds every element; typeLists maps
 * each queried type to its sub-set, created on the first getInstances call; allTypeLists maps each
 * concrete element class to the sub-sets it must join, found once by walking its superclasses and
 * interfaces. add and rem change instances first and then those sub-sets, while createTypeList
 * back-fills a new sub-set from instances and registers it with every matching class entry.
 */
package owg.util.catalog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import owg.util.iorderset.EmptyIOrderSet;
import owg.util.iorderset.IOrderHashSet;
import owg.util.iorderset.IOrderSet;

public class Catalog<T> implements Collection<T> {

	/**
	 * Shared empty marker stored in allTypeLists for classes that no type list wants, checked with
	 * instanceof so later adds skip the walk.
	 */
	@SuppressWarnings("rawtypes")
	protected static final IOrderSet TYPE_SET_DONT_CARE = EmptyIOrderSet.EMPTY_SET;
	protected final IOrderHashSet<T> instances = new IOrderHashSet<T>();
	protected HashMap<Class<?>, Set<IOrderSet<T>>> allTypeLists = new HashMap<>();
	protected HashMap<Class<?>, IOrderSet<T>> typeLists = new HashMap<>();

	public Catalog() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean add(T e) {
		if (!instances.add(e))
			return false;
		Set<IOrderSet<T>> lists = allTypeLists.get(e.getClass());
		// The class was walked before and joined no type list, so nothing more is needed.
		if (lists instanceof EmptyIOrderSet)
			return true;
		if (lists == null) {
			// new class
			lists = new IOrderHashSet<>();
			Class<?> c;
			// Breadth-first walk over the class, its superclasses and interfaces; an interface
			// reached twice adds nothing new, since both l and lists are sets.
			Queue<Class<?>> sup = new LinkedList<>();
			sup.offer(e.getClass());
			while ((c = sup.poll()) != null) {
				IOrderSet<T> l = typeLists.get(c);
				if (l != null) {
					l.add(e);
					lists.add(l);
				}
				if (c.getSuperclass() != null)
					sup.offer(c.getSuperclass());
				for (Class<?> s : c.getInterfaces())
					sup.offer(s);
			}
			// Storing the shared marker instead of an empty set lets createTypeList recognise it
			// and swap in a real set.
			if (lists.isEmpty())
				lists = TYPE_SET_DONT_CARE;
			allTypeLists.put(e.getClass(), lists);
		} else {
			for (IOrderSet<T> l : lists)
				l.add(e);
		}
		return true;
	}

	@Override
	public boolean remove(Object d) {
		return rem(d);
	}

	protected boolean rem(Object d) {
		if (!instances.remove(d))
			return false;
		Set<IOrderSet<T>> lists = allTypeLists.get(d.getClass());
		if (lists instanceof EmptyIOrderSet)
			return true;
		for (Set<?> l : lists)
			l.remove(d);
		return true;
	}

	@Override
	public Iterator<T> iterator() {
		return instances.iterator();
	}

	public Iterator<T> descendingIterator() {
		return instances.descendingIterator();
	}

	public boolean contains(Class<?> type) {
		return !getInstances(type).isEmpty();
	}

	public int getCount(Class<?> type) {
		return getInstances(type).size();
	}

	public <U> U first(Class<U> type) {
		return getInstances(type).first();
	}

	public <U> U last(Class<U> type) {
		return getInstances(type).last();
	}

	@SuppressWarnings("unchecked")
	public <U> IOrderSet<U> getInstances(Class<U> type) {
		// A created list stays in typeLists and is kept current by add and rem, so later calls are
		// a single map lookup.
		IOrderSet<T> result = typeLists.get(type);
		if (result == null) {
			result = createTypeList(type);
		}
		return (IOrderSet<U>) result;
	}

	private IOrderSet<T> createTypeList(Class<?> type) {
		IOrderHashSet<T> result = new IOrderHashSet<>();
		typeLists.put(type, result);
		for (Map.Entry<Class<?>, Set<IOrderSet<T>>> e : allTypeLists.entrySet()) {
			// Joins every known class that is the type or a subtype, so later adds of that class
			// also reach the new list; getInstances(Runnable.class) joins the entry of each class
			// implementing Runnable.
			if (type.isAssignableFrom(e.getKey())) {
				if (e.getValue() instanceof EmptyIOrderSet)
					// initialize
					e.setValue(new IOrderHashSet<>());
				e.getValue().add(result);
			}
		}
		// Back-fills in the order instances iterates, matching the order later adds keep.
		for (T e : instances) {
			if (type.isInstance(e))
				result.add(e);
		}
		return result;
	}

	@Override
	public int size() {
		return instances.size();
	}

	@Override
	public boolean isEmpty() {
		return instances.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return instances.contains(o);
	}

	@Override
	public Object[] toArray() {
		return instances.toArray();
	}

	@Override
	public <U> U[] toArray(U[] a) {
		return instances.toArray(a);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object o : c)
			if (!instances.contains(o))
				return false;
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean any = false;
		for (T d : c)
			any |= add(d);
		return any;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean any = false;
		for (Object o : c)
			any |= remove(o);
		return any;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		// Copies the elements, drops those in c and removes the rest through remove, so the type
		// lists are updated too.
		IOrderHashSet<T> rems = new IOrderHashSet<>(instances);
		rems.removeAll(c);
		return removeAll(rems);
	}

	@Override
	public void clear() {
		// Type lists are dropped too, so a set returned earlier by getInstances is no longer
		// updated.
		instances.clear();
		allTypeLists.clear();
		typeLists.clear();
	}

}
