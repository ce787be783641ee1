/*
 * Entities with a bounding box that report whether they block movement.
 */
package bogus.haus;

import owg.blunt.obj.BluntEntity;

public interface Solid extends BluntEntity, BBox
{
	public abstract boolean isSolid();
}
