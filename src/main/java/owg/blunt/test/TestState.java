/*
 * Holds the entry point and the only state of the test. main builds a TestEngine, which is given
 * this class to construct. The constructor publishes itself as TS, adds a simulation stage "step"
 * and a frame stage "render", and then creates one anonymous entity that moves a square with the
 * arrow keys.
 */
package owg.blunt.test;

import com.jogamp.newt.event.KeyEvent;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;

import owg.blunt.PipelineState;
import owg.blunt.obj.EntityPipelineStage;
import owg.util.math.Vec2D;

public class TestState extends PipelineState<TestEngine> {

	public static TestState TS;
	
	public static void main(String[] args) {
		new TestEngine().start();
	}
	
	public final EntityPipelineStage
		step, render;
	
	public float value = 0;
	
	public TestState(TestEngine engine) {
		super(engine);
		
		// TS and both stages must be assigned before the entity below, because the TSEntity
		// constructor registers itself through TestState.TS.step and TestState.TS.render.
		TS = this;
		pipeline.addSimulationStage(step = new EntityPipelineStage("step"));
		pipeline.addFrameStage(render = new EntityPipelineStage("render"));
		// Each step moves pos 8 units while an arrow is held. Each render clears to light gray,
		// sets a 640x480 y-up orthographic projection and draws a 64x64 green square around pos;
		// at the start, (320,240) gives corners 288..352 by 208..272.
		new TSEntity() {

			Vec2D
				pos = new Vec2D(320, 240);
			
			@Override
			public void step() {
				if(TestEngine.IN.keyDown(KeyEvent.VK_LEFT))
					pos = pos.add(-8, 0);
				if(TestEngine.IN.keyDown(KeyEvent.VK_RIGHT))
					pos = pos.add(8, 0);
			}

			@Override
			public void render() {
				TestEngine.GL.glClearColor(0.75f, 0.75f, 0.75f, 1f);
				TestEngine.GL.glClear(GL2.GL_COLOR_BUFFER_BIT);
				
				TestEngine.GL.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
				TestEngine.GL.glLoadIdentity();
				TestEngine.GL.glOrthof(0, 640, 0, 480, -1, 1);
				
				TestEngine.GL.glColor4f(0, 1, 0, 1);
				TestEngine.IM.glBegin(GL.GL_TRIANGLE_STRIP);
				TestEngine.IM.glVertex2f(pos.xf() - 32, pos.yf() - 32);
				TestEngine.IM.glVertex2f(pos.xf() + 32, pos.yf() - 32);
				TestEngine.IM.glVertex2f(pos.xf() - 32, pos.yf() + 32);
				TestEngine.IM.glVertex2f(pos.xf() + 32, pos.yf() + 32);
				TestEngine.IM.glEnd(TestEngine.GL);
			}
		};
	}
	
	@Override
	public void dispose() {
		super.dispose();
		
		TS = null;
	}

}
