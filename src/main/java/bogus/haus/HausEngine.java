/*
 * Sets up the engine: audio in the constructor, and GL state, shapes, textures, fonts and the
 * environment map in init. The static HE is set in the constructor and cleared in dispose(). tex,
 * sampler and font throw ResourceException on an unknown name. They read maps that are filled in
 * init (textures, fonts) or in the constructor (samplers), so they work only after those have run,
 * and entity field initializers that call tex depend on this.
 */
package bogus.haus;

import com.jogamp.nativewindow.util.Dimension;
import com.jogamp.opengl.DebugGL3;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import owg.baugr.BaugrConf;
import owg.baugr.BaugrShaderManager;
import owg.baugr.EnvironmentMaps;
import owg.blunt.BluntEngine;
import owg.blunt.BluntState;
import owg.blunt.ResourceException;
import owg.blunt.audio.AudioSpace3D;
import owg.blunt.audio.ClipLoader;
import owg.blunt.audio.Sampler3D;
import owg.blunt.audio.TaggedClip;
import owg.blunt.font.BMFontLoader;
import owg.blunt.image.ImageLoader;
import owg.blunt.image.TaggedImage;
import owg.blunt.tex.ArrayTex;
import owg.competent.CALoader;
import owg.competent.dsp.Freeverb;
import owg.competent.machines.CAMixer;
import owg.competent.machines.CASink;
import owg.gl.VertexArrayObject;
import owg.gl.shapes.CubeBuilder;
import owg.gl.shapes.PlaneBuilder;
import owg.gl.text.BMFontData;
import owg.gl.texture.Tex;

public class HausEngine extends BluntEngine {
	public static HausEngine HE;
	public GL3 gl;
	public CASink sink;
	public CAMixer reverbMixer;
	public AudioSpace3D audioSpace;
	public BaugrConf conf;
	public BaugrShaderManager shaders;
	public TreeMap<String, TaggedImage> images;
	public LinkedHashMap<String, ArrayTex> textures;
	public TreeMap<String, TaggedClip> clips;
	public HashMap<String, Sampler3D> samplers;
	public TreeMap<String, BMFontData> fonts;
	public Tex world;
	public VertexArrayObject plane;
	public VertexArrayObject cube, cube3D;
	
	public HausEngine(Class<? extends BluntState> stateClass, Dimension initialSize, String initialTitle, int initialFPS, String[] args) {
		super(stateClass, initialSize, initialTitle, initialFPS, args);
		HE = this;
		CALoader.initialize();
		sink = new CASink();
		sink.setGain(0, 0.5f);
		reverbMixer = new CAMixer(sink);
		new Freeverb(reverbMixer, 0.7f, 0.225f, 0.5f, 0.5f, 1.0f, false);
		// Samplers must be built on this audio space, so it has to exist before the clip loop
		// below.
		audioSpace = new AudioSpace3D(sink, 30, 32);
		clips = new ClipLoader().read(new File(dir, "sounds"));
		samplers = new HashMap<>();
		for (TaggedClip clip : clips.values()) {
			// Clips tagged "reverb" are routed through reverbMixer, which feeds the Freeverb
			// stage; all others go straight to the sink. If two clips share a name, the later one
			// replaces the earlier sampler.
			samplers.put(clip.name, new Sampler3D(audioSpace, clip.tags.contains("reverb") ? reverbMixer: sink, clip.name, clip.content));
		}
		// The sink is opened only after every sampler has been created.
		sink.open();
	}
	
	public void init(GLAutoDrawable drawable) {
		// DebugGL3 checks for a GL error after each call and raises an exception, instead of
		// letting errors pass silently.
		gl = new DebugGL3(drawable.getGL().getGL3());
		conf = new BaugrConf(new File(dir, "shaders"));
		conf.leftHanded = true;
		conf.fogType = BaugrConf.FogType.INVERSE_PROPORTIONAL;
		// Clockwise winding is treated as front-facing, set alongside the left-handed
		// configuration above.
		gl.glFrontFace(GL.GL_CW);
		shaders = new BaugrShaderManager(gl, conf);
		plane = new PlaneBuilder().build(gl);
		// The double-brace subclass sets faceOrder in an instance initializer, so the new order is
		// in place before build() runs.
		cube = new CubeBuilder(){{faceOrder = new int[]{4,5,0,1,2,3};}}.build(gl);
		images = new ImageLoader().read(new File(dir, "tex"));
		textures = new HausTextureLoader(){{defaultPremultiply = true;}}.createTextures(drawable, images);
		fonts = new BMFontLoader().read(new File(dir, "fonts"));
		File worldFile = new File(dir, "misc/world.png");
		try {
			BufferedImage bi = ImageIO.read(worldFile);
			// ImageIO.read returns null when no reader accepts the file; throwing here makes that
			// case end in the same ResourceException as a read error.
			if (bi == null) throw new IOException();
			world = EnvironmentMaps.fromPanorama(gl, bi, 4, worldFile.getName());
		} catch (IOException err) {throw new ResourceException("Failed to load "+worldFile);}
		// The base class's init runs only after every resource above has loaded.
		super.init(drawable);
	}
	
	public void dispose() {
		super.dispose();
		// HE is cleared after the base class has finished disposing.
		HE = null;
	}
	
	public ArrayTex tex(String name) {
		ArrayTex result = textures.get(name);
		if (result == null) throw new ResourceException(name);
		return result;
	}
	
	public Sampler3D sampler(String name) {
		Sampler3D result = samplers.get(name);
		if (result == null) throw new ResourceException(name);
		return result;
	}
	
	public BMFontData font(String name) {
		BMFontData result = fonts.get(name);
		if (result == null) throw new ResourceException(name);
		return result;
	}
}
