package owg.util.filteredlistmodel;

import java.util.LinkedList;
import java.util.Queue;

import javax.swing.AbstractListModel;

/** Wraps an array and filters it through accept(T) for the JList */
public class FilteredListModel<T> extends AbstractListModel<T> {
	/** The raw list of objects this holds */
	public final T[] objects;
	
	/** All of the indices from objects that are outputted */
	protected int[] indices;
	
	/** Wraps objects in a list filtered by obj -> filter.accepts(obj) */
	public FilteredListModel(T[] objects, Filter<T> initialFilter) {
		super();
		this.objects = objects;
		// objects must be non-null; its length is read here.
		setFilter(initialFilter);
	}
	
	/** Changes the filter to this, and tells the list's listeners. A null filter accepts everything */
	public void setFilter(Filter<T> filter) {
		final int oldSize = indices == null ? 0 : indices.length;
		if(filter == null) {
			// Identity mapping: with 4 objects, indices becomes [0, 1, 2, 3].
			indices = new int[objects.length];
			for(int i=0; i<indices.length; i++)
				indices[i] = i;
			fireContentsChanged(this, 0, Math.max(oldSize, indices.length) - 1);
			return;
		}
		
		// Accepted indices are collected in ascending order, so the list keeps the order of
		// objects.
		final Queue<Integer> acceptQ = new LinkedList<Integer>();
		for(int i=0; i<objects.length; i++)
			if(filter.accept(objects[i]))
				acceptQ.offer(i);
		
		indices = new int[acceptQ.size()];
		for(int i=0; i<indices.length; i++)
			indices[i] = acceptQ.poll();
		fireContentsChanged(this, 0, Math.max(oldSize, indices.length) - 1);
	}

	@Override
	public T getElementAt(int index) {
		// index is a position in the filtered list; with indices [1, 3], index 1 returns
		// objects[3].
		return objects[indices[index]];
	}

	@Override
	public int getSize() {
		return indices.length;
	}
	
	/** Returns the original index from objects, given the index of an object filtered by accept()
	 * For example, if objects is:
	 * [ "kurku", "kurko", "sadhsakj", "qwehjad" ]
	 * and the filter only allows the first 2, then this method's return value for index of either is 0 and 1 respectively
	 * Basically returns "indices[listIndex]" but is a method for readability */
	public Integer getOriginalIndexFor(int listIndex) {
		return indices[listIndex];
	}
	
	
	/** Whether the filter accepts a given element */
	public interface Filter<T> {
		public boolean accept(T element);
	}
}
