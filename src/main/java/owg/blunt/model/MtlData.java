package owg.blunt.model;

import owg.gl.VertexArrayObject;
import owg.gl.shaderparam.ShaderParameter;

/**
 * The resources and state needed to render a MtlMesh associated with a particular MtlDataFactory<M>.
 */
public interface MtlData {

	/**
	 * Renders the part of mesh held in vao. interfaces are extra shader parameters passed through.
	 */
	public void render(MtlMesh<?> mesh, VertexArrayObject vao, ShaderParameter... interfaces);

}
