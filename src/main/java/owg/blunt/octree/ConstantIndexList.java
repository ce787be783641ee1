/*
 * Stores elements in slots whose indices never shift, so an index returned by add stays valid
 * until that slot is removed. Removal nulls the slot and pushes its index onto deletedIndices, and
 * add pops the most recently freed index before growing past size. size is the high-water mark of
 * used slots, not the count of live elements, so scans run over 0..size-1 and meet nulls. Elements
 * are matched by identity (==), not equals.
 */
package owg.blunt.octree;

import java.util.Arrays;
import java.util.Collection;
import java.util.NoSuchElementException;

import owg.util.primitivelists.IntList;

public class ConstantIndexList<E> {
    public static final int DEFAULT_INITIAL_CAPACITY = 16;
    /**
     * Freed slot indices below size, used as a stack by add.
     */
    private IntList deletedIndices = new IntList(64);
    private int capacity;
    private Object[] allInstances;
    private int size;
    
    public ConstantIndexList() {
        this(DEFAULT_INITIAL_CAPACITY);
    }
    public ConstantIndexList(int initialCapacity) {
        this.capacity = initialCapacity;
        allInstances = new Object[capacity];
        size = 0;
    }
    public ConstantIndexList(Collection<? extends E> initialElements) {
        capacity = initialElements.size();
        allInstances = initialElements.toArray();
        for(int i=0; i<initialElements.size(); i++) assert allInstances[i] != null;
        size = initialElements.size();
    }
    
    public void set(int index, E e) {
        if(index < size) {
            if(allInstances[index] != null) throw new IllegalStateException(
                    "The list already has an element ("+allInstances[index]+") at index: "+index);
            // Filling a freed slot must drop it from deletedIndices, or add could later hand out
            // the same index again; the last entry is swapped in so the removal takes constant
            // time.
            for(int i=0; i<deletedIndices.length; i++) {
                if(deletedIndices.data[i] == index) {
                    deletedIndices.data[i] = deletedIndices.data[deletedIndices.length-1];
                    deletedIndices.length--;
                    break;
                }
            }
        }
        else {
            // Setting past size grows the array to twice the needed length, e.g. index 20 with
            // capacity 16 grows it to 42; slots skipped between the old size and index stay null
            // and are not queued for reuse.
            if(index >= capacity) ensureCapacity((index+1)*2);
            size = index+1;
        }
        allInstances[index] = e;
    }
    
    public int add(E e) {
        assert e != null;
        int index;
        if(deletedIndices.length == 0) {
            // The +1 lets a list built from an empty collection, with capacity 0, grow to 1;
            // capacity 16 grows to 33.
            if(size >= capacity) ensureCapacity(1 + size*2);
            assert size < capacity;
            index = size;
            size++;
        }
        else {
            index = deletedIndices.data[deletedIndices.length-1];
            deletedIndices.length--;
        }
        allInstances[index] = e;
        return index;
    }
    
    public int remove(E e) {
        for(int i=0; i<size; i++) {
            if(allInstances[i] == e) {
                removeIndex(i);
                return i;
            }
        }
        return -1;
    }
    
    public boolean containsIndex(int index) {
        // Unlike get, this checks bounds, so it can probe any index without an exception.
        if(index < 0 || index >= size || allInstances[index] == null) return false;
        return true;
    }
    
    public E get(int index) {
        Object obj = allInstances[index];
        if(obj == null) throw new NoSuchElementException("No element at index: "+index);
        @SuppressWarnings("unchecked")
        E element = (E) allInstances[index];
        return element;
    }
    
    public E removeIndex(int index) {
        Object obj = allInstances[index];
        if(obj == null) throw new NoSuchElementException("No element at index: "+index);
        @SuppressWarnings("unchecked")
        E element = (E) allInstances[index];
        deletedIndices.add(index);
        allInstances[index] = null;
        return element;
    }
    
    public boolean contains(E e) {
        for(int i=0; i<size; i++) {
            if(allInstances[i] == e) return true;
        }
        return false;
    }
    
    protected void ensureCapacity(int minimum) {
        if(capacity < minimum) {
            allInstances = Arrays.copyOf(allInstances, minimum);
            capacity = minimum;
        }
    }
    
    public int size() {
        return size;
    }
    
    public void clear() {
        Arrays.fill(allInstances, null);
        deletedIndices.length = 0;
        size = 0;
    }
    
    public String toString() {
        return Arrays.toString(allInstances);
    }
}
