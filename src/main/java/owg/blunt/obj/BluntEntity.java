/*
 * Marks disposable objects that carry a numeric ID. The IDs come from one static counter shared by
 * all entities.
 */
package owg.blunt.obj;

import owg.util.observables.Disposable;

public interface BluntEntity extends Disposable {
	public long getID();
	
	public static class IDCounter {
		private static long ID_COUNTER = 0;
		/**
		 * Hands out 0, 1, 2 and so on, one per call, with no reuse after disposal.
		 */
		public static long newID() {
			return ID_COUNTER++;
		}
	}
}
