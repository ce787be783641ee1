/*
 * Reads GL version numbers and the vendor, renderer and shading language strings once at
 * construction into public fields, and prints them as four lines.
 */
package owg.gl;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;

import java.io.PrintStream;

public class GPUInfo {

	public String gpuVendor;
	public String gpuName;
	public String glslVersion;
	public int majorVersion;
	public int minorVersion;
	
	public GPUInfo(GL gl) {
		// Starts as zeros, so a version query that writes nothing leaves 0 in that field.
		int[] iinfo = new int[2];
		gl.glGetIntegerv(GL2GL3.GL_MAJOR_VERSION, iinfo, 0);
		gl.glGetIntegerv(GL2GL3.GL_MINOR_VERSION, iinfo, 1);
		majorVersion = iinfo[0];
		minorVersion = iinfo[1];
		
		gpuVendor = gl.glGetString(GL2GL3.GL_VENDOR);
		gpuName = gl.glGetString(GL2GL3.GL_RENDERER);
		glslVersion = gl.glGetString(GL2GL3.GL_SHADING_LANGUAGE_VERSION);
	}
	
	public void print() {
		print(System.out);
	}
	
	public void print(PrintStream out) {
		out.println("GL Version "+majorVersion+"."+minorVersion);
		out.println("GPU Vendor: "+gpuVendor);
		out.println("GPU Name: "+gpuName);
		out.println("GLSL Version: "+glslVersion);
	}
	
}
