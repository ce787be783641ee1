package owg.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;

import java.nio.charset.StandardCharsets;

import owg.gl.shader.ShaderProgram;
import owg.gl.shaderparam.BindingPoints;
import owg.gl.shaderparam.ShaderParameter;

public class VertexArrayObject extends ResourceImpl{

	/**
	 * If set, part of render() will compare the defined vertex attributes against the program and trigger
	 * if there are any differences.
	 * 
	 * <p>Set from property "owg.gl.shadercoverage"
	 */
	public static boolean TEST_COVERAGE = System.getProperty("owg.gl.shadercoverage")!=null;
	
	/**
	 * OpenGL context
	 */
	public final GL2GL3 gl;
	
	/**
	 * The VAO's handle
	 */
	public final int vao;

	/**
	 * The vertex attributes
	 */
	public final AttribArray[] vertexAttributes;
	
	/**
	 * The draw command to be invoked in render()
	 */
	public DrawCommand drawCommand;
	
	/**
	 * Creates a new VAO
	 * @param gl OpenGL context
	 * @param drawCommand The draw command
	 * @param vertexAttributes The vertex attributes
	 */
	public VertexArrayObject(GL2GL3 gl, DrawCommand drawCommand, AttribArray... vertexAttributes) {
		this.gl=gl;
		this.drawCommand=drawCommand;
		this.vertexAttributes=vertexAttributes;
		int[] handle=new int[1];
		gl.glGenVertexArrays(1, handle, 0);
		this.vao=handle[0];
		addDisposeTask( () -> gl.glDeleteVertexArrays(1, handle, 0));
		gl.glBindVertexArray(vao);
		// -1 is never a buffer handle, so the first attribute always binds its buffer. Later
		// attributes rebind only when their buffer differs from the previous one, so listing
		// attributes grouped by buffer saves calls.
		int bound=-1;
		for(AttribArray attrib:vertexAttributes) {
			if(bound!=attrib.vertexBufferObject) {
				gl.glBindBuffer(GL.GL_ARRAY_BUFFER, attrib.vertexBufferObject);
				bound=attrib.vertexBufferObject;
			}
			attrib.apply(gl);
		}
		// The VAO is unbound so that later buffer and attribute calls cannot change the state
		// recorded here.
		gl.glBindVertexArray(0);
	}

	/**
	 * Binding point cache, used during render(), created here to avoid frequent recreation
	 */
	protected BindingPoints bindingPoints=new BindingPoints();
	
	/**
	 * Renders the vertex attributes
	 * @param shaderProgram The shader program to render with
	 * @param parameters The parameters for the program
	 */
	public void render(ShaderProgram shaderProgram, ShaderParameter... parameters) {
		// The program is made current before parameters are applied, because GL applies uniform
		// updates to the program in use.
		gl.glUseProgram(shaderProgram.program);
		if(TEST_COVERAGE) {
			coverage(shaderProgram.program,parameters);
		}
		gl.glBindVertexArray(vao);
		// Binding points are cleared on every render so that assignments from a previous call do
		// not carry over.
		bindingPoints.clear();
		for(ShaderParameter param:parameters) {
			param.apply(gl, shaderProgram, bindingPoints);
		}
		drawCommand.invoke(gl);
	}

	/**
	 * Used if {@link #TEST_COVERAGE} is set to test whether the defined vertex attributes match up with
	 * the uniforms, uniform blocks and vertex attributes defined in the shader program.
	 * @param program The GL program handle
	 * @param parameters The armed parameters
	 */
	protected void coverage(int program, ShaderParameter[] parameters){
		// count[0] holds the number of active items and stays the loop bound; the name queries
		// write only count[1] (name length), count[2] and count[3], so reusing one array does not
		// disturb the loop.
		int[] count=new int[4];
		// The name buffer holds 256 bytes including the terminator, so any longer name comes back
		// cut off and will not match a parameter.
		byte[] buf=new byte[256];
		
		// Check uniforms
		gl.glGetProgramiv(program, GL2GL3.GL_ACTIVE_UNIFORMS, count, 0);
		main: for(int i=0;i<count[0];i++) {
			gl.glGetActiveUniform(program, i, buf.length, count, 1, count, 2, count, 3, buf, 0);
			String name=new String(buf, 0,count[1], StandardCharsets.US_ASCII);
			for(ShaderParameter p: parameters) {
				if(p.covers(ShaderParameter.Type.UNIFORM, name)) {
					continue main;
				}
			}
			// The gap is only printed, never thrown, so rendering goes on.
			new AssertionError("Uniform \""+name+"\" is not covered").printStackTrace();
		}
		
		// Check uniform blocks
		gl.glGetProgramiv(program, GL2GL3.GL_ACTIVE_UNIFORM_BLOCKS, count, 0);
		main: for (int i = 0; i < count[0]; i++) {
			gl.glGetActiveUniformBlockName(program, i, buf.length, count, 1, buf, 0);
			String name=new String(buf, 0,count[1], StandardCharsets.US_ASCII);
			for(ShaderParameter p: parameters) {
				if(p.covers(ShaderParameter.Type.UNIFORM_BLOCK, name)) {
					continue main;
				}
			}
			new AssertionError("Uniform block \""+name+"\" is not covered").printStackTrace();
		}
		
		// Check vertex attributes
		gl.glGetProgramiv(program, GL2GL3.GL_ACTIVE_ATTRIBUTES, count, 0);
		main: for(int i=0;i<count[0];i++) {
			gl.glGetActiveAttrib(program, i, buf.length, count, 1, count, 2, count, 3, buf, 0);
			String name=new String(buf, 0,count[1], StandardCharsets.US_ASCII);
			// A vertex attribute counts as covered if a VAO attribute uses its location or if a
			// parameter claims its name.
			int location=gl.glGetAttribLocation(program, name);
			for(AttribArray p: vertexAttributes) {
				if(p.attributeIndex==location) {
					continue main;
				}
			}
			for(ShaderParameter p: parameters) {
				if(p.covers(ShaderParameter.Type.VERTEX_ATTRIBUTE, name)) {
					continue main;
				}
			}
			new AssertionError("Vertex Attribute \""+name+"\" is not covered").printStackTrace();
		}
	}
	
}
