package owg.baugr;

import com.jogamp.opengl.GL2GL3;

import owg.gl.shader.ShaderFile;
import owg.gl.shader.ShaderManager;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderType;
import owg.util.observables.DisposableImpl;

/**Provides access to the shadow map shader program.*/
public class ShadowMapShader extends DisposableImpl {
	
	//one program per level of the shadow map array, possibly shared
	protected final ShaderProgram[] programs;
	
	/**Loads the shader program used to render
	 * into the shadow map.*/
	public ShadowMapShader(GL2GL3 gl, BaugrConf conf,
			String shaderFiles) {
		//this constructor infers the number of shader files from the
		//string
		this(gl, conf, ShaderManager.count(shaderFiles), shaderFiles);
	}
	
	/**Loads the shader program used to render
	 * into the shadow map.
	 * @param gl An OpenGL interface.
	 * @param conf A configuration.
	 * @param shaderFileCount The number of shader files that will be loaded separated
	 * by colons in the shaderFiles String described below.
	 * @param shaderFiles A String made up of each file, possibly including geometry,
	 * followed by its type as one of {vs, gs, fs}, in order and separated by colons.
	 * E.g.: <code>test.vs:test.gs:test.fs</code> would load the shader source files
	 * test.vs with a vertex shader type, test.gs with a geometry shader type, and
	 * test.fs with a fragment shader type.*/
	public ShadowMapShader(GL2GL3 gl, BaugrConf conf,
			int shaderFileCount, String shaderFiles) {
		
		// One slot per shadow map layer. get indexes it by shadowMapCount - 1, so that count must
		// lie in 1..depth.
		programs = new ShaderProgram[conf.shadowMapSize.depth];
		//build each program
		//limit the number of distinct programs that get compiled
		int uniqueCount = Math.min(conf.shadowMapSize.depth, conf.maxShadowMapShaderCompilations);
		// The depth and maxShadowMapShaderCompilations must both be at least 1, or the limit
		// computation divides by zero.
		ShaderFile[][] sources = new ShaderFile[uniqueCount][shaderFileCount];
		
		int start = 0;
		for(int i = 0; i < shaderFileCount; ++i) {
			int end = start;
			// Scans to the next colon or to the end of the string. An empty segment means too few
			// files or a doubled colon.
			while(end < shaderFiles.length() && shaderFiles.charAt(end) != ':') {
				++end;
			}
			if(end == start) {
				throw new IllegalArgumentException("Missing shader (expected " +
						shaderFileCount + ") in string: " + shaderFiles);
			}
			String fname = shaderFiles.substring(start, end);
			
			ShaderType type = ShaderManager.typeBefore(shaderFiles, end);
			if(type == null) {
				throw new IllegalArgumentException("Unknown shader type for file: " + fname);
			} else if(type == ShaderType.GEOMETRY) {
				for(int j = 0; j < uniqueCount; ++j) {
					// Program j covers shadow map counts up to limit and emits 3 vertices per
					// layer. For example, depth 6 with 4 programs gives limits 1, 3, 4, 6.
					int limit = (j + 1) * conf.shadowMapSize.depth / uniqueCount;
					int vertexCount = 3 * limit;
					//pass the depth and vertex count as defines
					sources[j][i] = new ShaderFile(conf.shaderDir, fname, type,
						"#define SHADOW_MAP_DEPTH " + conf.shadowMapSize.depth + "\n" +
						"#define VERTEX_COUNT " + vertexCount);
				}
			} else {
				// The other stages are the same in every program, so one ShaderFile is shared.
				ShaderFile source = new ShaderFile(conf.shaderDir, fname, type, "#define SHADOW_MAP");
				for(int j = 0; j < uniqueCount; ++j) {
					sources[j][i] = source; //reuse it
				}
			}
			// Past the last file, any further expected file hits the empty-segment check.
			start = end + 1; //skip the colon
		}
		int k = 0;
		for(int j = 0; j < uniqueCount; ++j) {
			int limit = (j + 1) * conf.shadowMapSize.depth / uniqueCount;
			ShaderProgram program = new ShaderProgram(gl, sources[j]);
			bindDisposal(program);
			//store it in the next several programs
			while(k < limit) {
				programs[k] = program;
				++k;
			}
		}
	}
	
	/**Figures out the correct shadow map shader program to use from
	 * the renderer's shadow map count.*/
	public ShaderProgram get(Baugr renderer) {
		return programs[renderer.shadowMapCount - 1];
	}
}
