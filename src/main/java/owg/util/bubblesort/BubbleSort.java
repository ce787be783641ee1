/*
 * Sorts indices offset to offset+len-1 in place, swapping each element leftward while gt(j, j+1)
 * holds.
 */
package owg.util.bubblesort;

public class BubbleSort
{
	public static void sort( int offset, int len, GreaterThan gt, Swapper swp )
	{
		for( int i = offset+1; i<offset+len; i++ )
		{
			for( int j = i-1; j>= offset; j-- )
				if( gt.gt( j, j+1 ) )
					swp.swap( j, j+1 );
				else
					break;
		}
	}
}
