/*
 * Creates the material data that a MtlMesh keeps for one of its materials.
 */
package owg.blunt.model;

import owg.blunt.mtl.Mtl;

public interface MtlDataFactory<M extends MtlData> {

	public M createMtlData(MtlMesh<M> mesh, Mtl m);

}
