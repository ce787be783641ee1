package owg.baugr;

import com.jogamp.opengl.GL3;

import java.util.HashMap;

import owg.gl.shader.ShaderFile;
import owg.gl.shader.ShaderManager;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderType;
import owg.util.observables.DisposableImpl;

/**
 * Builds the shader programs of a Baugr renderer from specs such as "a.vert:b.frag", with file
 * names relative to {@link BaugrConf#shaderDir}. Each spec is compiled once and then served from a
 * cache; everything built is disposed with this manager.
 */
public class BaugrShaderManager extends DisposableImpl {
	
	/**The shadow map stages appended to a material's vertex file when opq is given no shadow map
	 * spec. The geometry stage draws each triangle into every shadow map layer.*/
	public static final String DEFAULT_SHADOW_MAP_STAGES = "sm/shadowMap.geom";
	
	public final GL3 gl;
	public final BaugrConf conf;
	protected final HashMap<String, ShaderProgram> programs = new HashMap<>();
	protected final HashMap<String, ShaderProgram> transPrograms = new HashMap<>();
	protected final HashMap<String, OpaqueShader> opaqueShaders = new HashMap<>();
	
	public BaugrShaderManager(GL3 gl, BaugrConf conf) {
		this.gl = gl;
		this.conf = conf;
	}
	
	/**@return The program of the spec's files alone.*/
	public ShaderProgram get(String spec) {
		ShaderProgram p = programs.get(spec);
		if(p == null) {
			p = new ShaderProgram(gl, files(spec, 0));
			bindDisposal(p);
			programs.put(spec, p);
		}
		return p;
	}
	
	/**@return The program for the {@link RenderPass#TRANSPARENT} pass: the spec's files linked with
	 * baugr/lightingEquations.frag, whose functions the fragment stage may declare and call.*/
	public ShaderProgram trans(String spec) {
		ShaderProgram p = transPrograms.get(spec);
		if(p == null) {
			ShaderFile[] files = files(spec, 1);
			files[files.length - 1] = new ShaderFile(conf.shaderDir, "baugr/lightingEquations.frag", ShaderType.FRAGMENT, conf.getLightingEquationsHeader());
			p = new ShaderProgram(gl, files);
			bindDisposal(p);
			transPrograms.put(spec, p);
		}
		return p;
	}
	
	/**@return The opaque shader of the material spec, whose shadow map program is the spec's
	 * first (vertex) file followed by {@link #DEFAULT_SHADOW_MAP_STAGES}.*/
	public OpaqueShader opq(String materialSpec) {
		int colon = materialSpec.indexOf(':');
		return opq(materialSpec, (colon < 0 ? materialSpec : materialSpec.substring(0, colon)) + ":" + DEFAULT_SHADOW_MAP_STAGES);
	}
	
	/**@return The opaque shader drawing with the material spec in the
	 * {@link RenderPass#MATERIAL} pass and with the shadow map spec in the
	 * {@link RenderPass#SHADOW_MAP} pass.*/
	public OpaqueShader opq(String materialSpec, String shadowMapSpec) {
		String key = materialSpec + "|" + shadowMapSpec;
		OpaqueShader s = opaqueShaders.get(key);
		if(s == null) {
			ShadowMapShader sm = new ShadowMapShader(gl, conf, shadowMapSpec);
			bindDisposal(sm);
			s = new OpaqueShader(get(materialSpec), sm);
			opaqueShaders.put(key, s);
		}
		return s;
	}
	
	/**@return The spec's files in order, followed by extra empty slots.*/
	protected ShaderFile[] files(String spec, int extra) {
		ShaderFile[] files = new ShaderFile[ShaderManager.count(spec) + extra];
		int start = 0;
		for(int i = 0; start <= spec.length(); ++i) {
			int end = spec.indexOf(':', start);
			if(end < 0)
				end = spec.length();
			ShaderType type = ShaderManager.typeBefore(spec, end);
			if(end == start || type == null)
				throw new IllegalArgumentException("Missing shader or unknown shader type in: " + spec);
			files[i] = new ShaderFile(conf.shaderDir, spec.substring(start, end), type);
			start = end + 1;
		}
		return files;
	}
}
