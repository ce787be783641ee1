/*
 * Starts a 640x480 window titled "Test" through the base engine, passing TestState as the state
 * class. It publishes the engine, its input, a shader-emulated fixed-function GL, that GL's matrix
 * stack and an immediate-mode vertex sink as static fields that entity code reads directly.
 */
package owg.blunt.test;

import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.ImmModeSink;
import com.jogamp.opengl.util.PMVMatrix;
import com.jogamp.opengl.util.glsl.fixedfunc.ShaderSelectionMode;

import jogamp.opengl.util.glsl.fixedfunc.FixedFuncHook;
import jogamp.opengl.util.glsl.fixedfunc.FixedFuncImpl;

import owg.blunt.BluntEngine;
import owg.blunt.input.Input;

public class TestEngine extends BluntEngine {
	
	public static TestEngine TT;
	public static Input IN;
	public static FixedFuncImpl GL;
	public static PMVMatrix PMV;
	public static ImmModeSink IM;

	public TestEngine() {
		super(TestState.class, new Dimension(640, 480), "Test", 30);
		
		TT = this;
		IN = in;
	}

	@Override
	public void init(final GLAutoDrawable drawable) {
		super.init(drawable);
		
		PMV = new PMVMatrix();
		// GL, PMV and IM need the drawable's context, so they exist only between init and dispose,
		// which nulls all five statics.
		GL =
			new FixedFuncImpl(
				drawable.getGL().getGL2ES2(),
				new FixedFuncHook(
					drawable.getGL().getGL2ES2(),
					ShaderSelectionMode.AUTO,
					PMV
				)
			);
		// The sink starts at 256 vertices and declares 4 float components for position, 4 for
		// color, 3 for normal and 4 for texture coordinate, in createFixed's parameter order.
		IM =
			ImmModeSink.createFixed(
				256,
				4, GL2GL3.GL_FLOAT,
				4, GL2GL3.GL_FLOAT,
				3, GL2GL3.GL_FLOAT,
				4, GL2GL3.GL_FLOAT,
				GL2GL3.GL_STATIC_DRAW
			);
	}

	@Override
	public void dispose() {
		super.dispose();
		
		TT = null;
		IN = null;
		GL = null;
		PMV = null;
		IM = null;
	}

}
