/*
 * Compares two indices; BubbleSort swaps them when gt returns true.
 */
package owg.util.bubblesort;

public interface GreaterThan {

	boolean gt(int a, int b);
}
