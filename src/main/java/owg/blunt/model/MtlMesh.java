/*
 * Pairs a renderable mesh with one material-data object per index array, each built through a
 * MtlDataFactory. Rendering hands the i-th vertex array to the i-th of those objects. Each index
 * array's material is named by its first primitive group and looked up in the mtllib. Unknown
 * names fall back to defaultMtl, and index arrays that share a name share one M.
 */
package owg.blunt.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import owg.blunt.ResourceException;
import owg.blunt.mtl.Mtl;
import owg.blunt.mtl.Mtllib;
import owg.gl.VertexArrayObject;
import owg.gl.mesh.MeshData;
import owg.gl.mesh.RenderableMesh;
import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.ShaderParameter;
import owg.gl.shaderparam.Transform3D;

public class MtlMesh<M extends MtlData> {
	public final Transform3D projection;
	public final RenderableMesh mesh;
	public final Mtllib mtllib;
	public final Mtl defaultMtl;
	public final ArrayList<M> mtls;
	public final HashMap<String, M> mtlMap;
	public final ShaderProgram shader;

	/**
	 * Resolves the mtllib named in the mesh's "mtllib" metadata, first under the mesh's directory
	 * and then bare. For mesh "ships/hull" with metadata "hull.mtl" it tries "ships/hull.mtl" and
	 * then "hull.mtl". It throws if the metadata is absent or neither key exists.
	 */
	public static Mtllib findMtllib(Map<String, ? extends Mtllib> mtllibs, MeshData meshData) throws ResourceException {
		String mtllibName = meshData.metadata.get("mtllib");
		if(mtllibName == null) throw new ResourceException("Mesh " + meshData.name + " does not declare a mtllib");
		Mtllib mtllib = null;
		int split = meshData.name.lastIndexOf('/');
		if(split >= 0) mtllib = mtllibs.get(meshData.name.substring(0, split + 1) + mtllibName);
		if(mtllib == null) mtllib = mtllibs.get(mtllibName);
		if(mtllib == null) throw new ResourceException("No such mtllib: " + mtllibName + " (meshData=" + meshData + ")");
		return mtllib;
	}

	public MtlMesh(RenderableMesh mesh, Transform3D projection, ShaderProgram shader, Mtl defaultMtl, Map<String, ? extends Mtllib> mtllibs, MtlDataFactory<M> mtlDataFactory) throws ResourceException {
		this(mesh, projection, shader, defaultMtl, findMtllib(mtllibs, mesh.data), mtlDataFactory);
	}

	public MtlMesh(RenderableMesh mesh, Transform3D projection, ShaderProgram shader, Mtl defaultMtl, Mtllib mtllib, MtlDataFactory<M> mtlDataFactory) throws ResourceException {
		this.mesh = mesh;
		this.projection = projection;
		this.defaultMtl = defaultMtl;
		this.mtllib = mtllib;
		this.mtlMap = new HashMap<>();
		// Holds one entry per index array, in order, so position i matches the i-th vertex array
		// at render time.
		this.mtls = new ArrayList<>(mesh.data.indices.length);
		for(int i = 0; i < mesh.data.indices.length; i++) {
			String mtlName = null;
			// With no mtllib or an empty group, the name stays null. HashMap accepts null as a
			// key, so all such arrays share one defaultMtl-based object.
			if(mtllib != null && mesh.data.primitiveGroups[i].length > 0) mtlName = mesh.data.primitiveGroupNames[mesh.data.primitiveGroups[i][0]];
			M mtl = mtlMap.get(mtlName);
			if(mtl == null) {
				Mtl mtlData = null;
				if(mtllib != null && mtlName != null) mtlData = mtllib.mtls.get(mtlName);
				if(mtlData == null) mtlData = defaultMtl;
				// The factory receives this mesh before shader is assigned below, so shader reads
				// as null inside createMtlData.
				mtl = mtlDataFactory.createMtlData(this, mtlData);
				mtlMap.put(mtlName, mtl);
			}
			this.mtls.add(mtl);
		}
		this.shader = shader;
	}

	public void render(ShaderParameter... interfaces) {
		render(false, interfaces);
	}

	public void render(boolean checked, ShaderParameter... interfaces) {
		VertexArrayObject[] vaos = this.mesh.getVertexArrays();
		for(int i = 0; i < vaos.length; i++) {
			// interfaces are passed unchanged to every material's render call.
			this.mtls.get(i).render(this, vaos[i], interfaces);
		}
	}

}
