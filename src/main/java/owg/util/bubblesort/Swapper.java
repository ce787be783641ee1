/*
 * Swap callback for BubbleSort that exchanges whatever data sits at two indices, plus static
 * helpers for primitive arrays, object arrays and a List, for use in lambdas such as (i, j) ->
 * Swapper.swap(arr, i, j).
 */
package owg.util.bubblesort;

import java.util.List;

public interface Swapper {

	static void swap(boolean[] a, int a0, int a1) {
		boolean tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(char[] a, int a0, int a1) {
		char tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(byte[] a, int a0, int a1) {
		byte tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(short[] a, int a0, int a1) {
		short tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(int[] a, int a0, int a1) {
		int tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(long[] a, int a0, int a1) {
		long tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(float[] a, int a0, int a1) {
		float tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static void swap(double[] a, int a0, int a1) {
		double tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	static <T> void swap(T[] a, int a0, int a1) {
		T tmp = a[a0];
		a[a0] = a[a1];
		a[a1] = tmp;
	}

	/**
	 * Uses get and set, so the List must support set; each call does two gets and two sets.
	 */
	static <T> void swap(List<T> l, int a0, int a1) {
		T tmp = l.get(a0);
		l.set(a0, l.get(a1));
		l.set(a1, tmp);
	}

	/**
	 * The single abstract method; it must move the same data that gt compares, or the sort order
	 * is lost.
	 */
	void swap(int a0, int a1);
}
