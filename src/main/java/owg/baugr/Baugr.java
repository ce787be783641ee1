/*
 * Renders a frame with deferred shading, shadow maps, fog, environment lighting and bloom, and
 * leaves the scene drawing to a subclass through renderObjects. A frame calls setSurfaceSize,
 * which creates the G-buffer, and setView and setProjection, then renderOpaque, renderShading and
 * renderWindow in that order. renderOpaque fills the uniform buffers with light, shadow and
 * environment data and draws the shadow-map and material passes, and renderShading reads those
 * buffers. currentPass records which pass renderObjects is serving, and covers/apply use it to
 * choose which bindings object shaders receive. Lights are taken from one shared priority queue,
 * so higher-priority lights claim shadow-map layers first.
 */
package owg.baugr;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;

import static com.jogamp.opengl.GL3.*;
import static com.jogamp.opengl.util.GLBuffers.newDirectByteBuffer;
import static com.jogamp.opengl.util.GLBuffers.newDirectFloatBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Random;

import static java.lang.Math.max;
import static java.lang.Math.min;

import owg.gl.BufferUsage;
import owg.gl.DataType;
import owg.gl.UniformBufferObject;
import owg.gl.VertexArrayObject;
import owg.gl.fbo.Attachment;
import owg.gl.fbo.AttachmentPoint;
import owg.gl.fbo.FramebufferObject;
import owg.gl.fbo.FramebufferUsage;
import owg.gl.fbo.LayeredAttachment;
import owg.gl.modelbuilder.AttribBuilder;
import owg.gl.modelbuilder.AttribBuilder2F;
import owg.gl.modelbuilder.ModelBuilder2F;
import owg.gl.shader.ShaderFile;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderType;
import owg.gl.shader.ShaderUniform;
import owg.gl.shaderparam.BindingPoints;
import owg.gl.shaderparam.ShaderParameter;
import owg.gl.shaderparam.TextureBinding;
import owg.gl.shaderparam.Transform3D;
import owg.gl.shaderparam.Transform3DStack;
import owg.gl.shaderparam.UniformBufferBinding;
import owg.gl.shaderparam.UniformParam;
import owg.gl.texture.DataFormat;
import owg.gl.texture.MagFilter;
import owg.gl.texture.MinFilter;
import owg.gl.texture.SizedFormat;
import owg.gl.texture.Tex;
import owg.gl.texture.TexSampler;
import owg.gl.texture.TexSize;
import owg.gl.texture.TexSwizzle;
import owg.util.color.ARGB;
import owg.util.color.RGBA;
import owg.util.math.Matrix4x4F;
import owg.util.math.Trig;
import owg.util.math.Vec;
import owg.util.math.Vec3D;
import owg.util.observables.DisposableImpl;

import static owg.gl.PrimitiveType.TRIANGLE_STRIP;
import static owg.gl.shader.ShaderSampler.COLOR;
import static owg.gl.shader.ShaderSampler.NOISE;
import static owg.gl.shader.ShaderSampler.SRC;
import static owg.gl.shader.VertexAttribute.TEXTURE_COORDINATE_0;
import static owg.gl.shader.VertexAttribute.TEXTURE_COORDINATE_1;
import static owg.gl.texture.SizedFormat.DEPTH_COMPONENT16;
import static owg.gl.texture.TexOffset.ZERO;
import static owg.gl.texture.TexSampler.NEAREST_CLAMP;
import static owg.gl.texture.TexSampler.NEAREST_REPEAT;
import static owg.gl.texture.TexTarget.TEXTURE_1D;
import static owg.gl.texture.TexTarget.TEXTURE_2D;
import static owg.gl.texture.TexTarget.TEXTURE_2D_ARRAY;
import static owg.gl.texture.TexTarget.TEXTURE_3D;
import static owg.gl.texture.Wrap.CLAMP_TO_BORDER;
import static owg.gl.texture.Wrap.CLAMP_TO_EDGE;
import static owg.util.math.Trig.acos;
import static owg.util.math.Vec.multiply;
import static owg.util.math.Vec.normalize;

/**
 * Subclasses supply renderObjects, which is called once per pass with currentPass set. The
 * instance is also passed to object shaders as a ShaderParameter, so the matrices and
 * pass-specific bindings reach them without being listed at each draw.
 */
public abstract class Baugr extends DisposableImpl implements ShaderParameter {
    /**
     * Maps each axis from -1..1 to 0..1 by x*0.5+0.5, with the 0.5 translation held in the last
     * four entries. It is applied to the fog box matrix and to every shadow matrix copied into
     * lightMatrixBuffer.
     */
    protected static final Matrix4x4F NDC_TO_TEX = new Matrix4x4F(new float[]{
        0.5f, 0f, 0f, 0f,
        0f, 0.5f, 0f, 0f,
        0f, 0f, 0.5f, 0f,
        0.5f, 0.5f, 0.5f, 1f});
    
    public final GL3 gl;
    public final BaugrConf conf;
    
    /**
     * Holds the 16-byte lights header that each LightList fills in begin. In lightsUBO it sits
     * straight after the full matrix area, and only its first 12 bytes are uploaded.
     */
    protected final ByteBuffer lightsHeaderBuffer;
    /**
     * One 4x4 matrix per shadow-map layer, conf.shadowMapSize.depth in all, stored at the start of
     * lightsUBO. Each matrix carries the extra NDC_TO_TEX and viewInv factors that the
     * shadowMapBufferF copy lacks.
     */
    protected final FloatBuffer lightMatrixBuffer;
    protected final UniformBufferObject lightsUBO;
    protected final UniformBufferBinding lightsBinding;
    
    public final LightList<DirectionalLight> directionalLights;
    public final LightList<PointLight> pointLights;
    public final LightList<SpotLight> spotLights;
    
    public final Transform3D view, viewInv;
    public final Transform3D projectionInv;
    /**
     * The depth arguments 2 and 15 bound how far each stack can be pushed. renderOpaque pushes
     * projection once during the light/shadow pass and pops it again before the material pass.
     */
    public final Transform3DStack projection = new Transform3DStack(ShaderUniform.PROJECTION, 2), modelview = new Transform3DStack(ShaderUniform.MODELVIEW, 15);
    
    /**
     * Stays null until setSurfaceSize runs. renderOpaque, renderShading, renderWindow and
     * perspectiveBinding all dereference it, so setSurfaceSize must come first.
     */
    protected GBuffer gBuffer = null;
    protected VertexArrayObject plane;
    protected ShaderProgram shader;
    protected ShaderProgram blur, bloom;
    protected ShaderProgram blit;
    
    protected Tex shadowMap;
    protected FramebufferObject shadowFBO;
    protected TextureBinding shadowMapTexBinding = new TextureBinding("shadowMapTex");
    /**
     * Set only while renderObjects is running and reset to null afterwards. covers and apply read
     * it to decide which extra bindings to expose.
     */
    protected RenderPass currentPass = null;
    /**
     * The fourth component stays 1 so that view.postMultiply over four components applies the view
     * translation to point and spot positions. renderOpaque also reuses this array to project the
     * cascade distances.
     */
    protected final float[] lightPos = new float[]{0f, 0f, 0f, 1f};
    /**
     * The fourth component is never written, so it stays 0 and view.postMultiply over four
     * components rotates directions without translating them.
     */
    protected final float[] lightDir = new float[4];
    protected final Matrix4x4F lightView = new Matrix4x4F();
    protected final Matrix4x4F lightMatrix = new Matrix4x4F();
    /**
     * Two floats per shadow layer, the constant bias and then the slope-scaled bias, uploaded as
     * the RG32F texture biasTex with one texel per layer.
     */
    protected final FloatBuffer biasBuffer;
    protected final Tex biasTex;
    protected final Tex noiseTexH, noiseTexV;
    protected final TextureBinding biasBinding;
    
    /**
     * Heap buffer with cascadeCount+1 slots. Slot 0 is never written and keeps its zero default,
     * which is window depth 0, the near plane. Slots 1..cascadeCount hold each cascade's far
     * plane, and only those are uploaded to the 1D texture.
     */
    protected final FloatBuffer cascadePlanesBuffer;
    protected final Tex cascadePlanes;
    protected final TextureBinding cascadePlanesBinding = new TextureBinding("cascadePlanes");
    
    protected final float[] ambience = RGBA.rgba(0.3f, 0.3f, 0.3f, 1f);
    protected float emissionMultiplier = 8f;
    protected final float[] bgColor = RGBA.rgba(0.25f, 0.25f, 0.25f, 1f);
    /**
     * dthfovy is 2*tan(fovy/2), the frustum height at unit distance. zMid is the far plane of the
     * first shadow cascade.
     */
    protected float fovy, dthfovy, zNear, zMid, zFar;
    /**
     * Starts true, so the first renderOpaque always builds the projection and cascade planes.
     */
    protected boolean projectionOutdated = true;
    /**
     * Sends zNear, zFar, and the frustum width and height at unit distance to the deferred shader.
     * For a 1920x1080 surface the width is dthfovy*1.778.
     */
    protected UniformParam perspectiveBinding = new UniformParam("perspective") {
        @Override
        protected void apply(GL2GL3 gl, int loc) {
            gl.glUniform4f(loc, zNear, zFar, dthfovy*gBuffer.width/gBuffer.height, dthfovy);
        }
    };
    
    protected final FloatBuffer environmentBuffer;
    protected final UniformBufferObject environmentUBO;
    protected final UniformBufferBinding environmentBinding;
    
    /**
     * The comparator puts o2 before o1, so poll returns the highest-priority entry first. Shadow
     * layers are handed out in that order.
     */
    protected final PriorityQueue<LightEntry<?>> priorityQueue = new PriorityQueue<>(new Comparator<LightEntry<?>>() {
        @Override
        public int compare(LightEntry<?> o1, LightEntry<?> o2) {
            return Double.compare(o2.priority, o1.priority);
        }
    });
    /**
     * Counts the shadow-map layers used this frame. It is the next free layer index and the number
     * of matrices and bias pairs written.
     */
    protected int shadowMapCount;
    
    /**
     * A 16-byte header whose int at byte 0 is the layer count, followed by one 4x4 float matrix
     * per layer. The float view shares this memory, so floats start at index 4.
     */
    public final ByteBuffer shadowMapBufferB;
    public final FloatBuffer shadowMapBufferF;
    protected final UniformBufferObject shadowMapUBO;
    protected final UniformBufferBinding shadowMapBinding;
    
    protected final Tex white3D;
    protected float[] envi0Color = RGBA.white();
    protected final TextureBinding envi0Binding = new TextureBinding("envi0Tex");
    protected float[] envi1Color = RGBA.white();
    protected final TextureBinding envi1Binding = new TextureBinding("envi1Tex");
    protected float enviFactor = 0f;
    protected final TextureBinding fogBinding = new TextureBinding("fogTex");
    protected final float[] fogColor = RGBA.rgba(0.5f, 0.5f, 0.5f, 0.125f);
    /**
     * Holds NDC_TO_TEX combined with the inverse fog box. renderOpaque pushes it, adds viewInv,
     * copies the result into the environment buffer, then pops it back.
     */
    protected final Transform3DStack fogMatrix = new Transform3DStack("fogMatrix", Matrix4x4F.newIdentityMatrix4x4F(), 2);
    
    protected final UniformParam.F1v primaryBloomKernel = new UniformParam.F1v("blurKernel"), secondaryBloomKernel = new UniformParam.F1v("blurKernel");
    protected final UniformParam.F1e primaryBloomStep = new UniformParam.F1e("blurStep"), secondaryBloomStep = new UniformParam.F1e("blurStep");
    public boolean bloomEnabled = true;
    
    /**
     * Three column offsets per cube face, six faces, 18 entries. Each offset is 0, 4 or 8 and
     * picks a column of viewInv.m to use as an axis of that face's view matrix.
     */
    protected static final int[] CUBECAM_OFFS;
    /**
     * Signs that go with CUBECAM_OFFS entry for entry. The first pair in each face is negated
     * again when it is written into row 2.
     */
    protected static final float[] CUBECAM_SCALES = new float[] {
        1f, 1f, 1f,
        -1f, 1f, -1f,
        1f, 1f, -1f,
        -1f, -1f, 1f,
        1f, -1f, 1f,
        -1f, -1f, -1f
    };
    
    static {
        // Entries left unset keep the default 0, meaning the first column. So face 0 uses offsets
        // 0, 8, 4: its row 0 comes from column 2, row 1 from column 1, and row 2 from column 0
        // negated.
        int[] cubecamOffs = new int[18];
        cubecamOffs[1] = 8;
        cubecamOffs[2] = 4;
        cubecamOffs[4] = 8;
        cubecamOffs[5] = 4;
        cubecamOffs[6] = 4;
        cubecamOffs[7] = 8;
        cubecamOffs[9] = 4;
        cubecamOffs[10] = 8;
        cubecamOffs[12] = 8;
        cubecamOffs[14] = 4;
        cubecamOffs[15] = 8;
        cubecamOffs[17] = 4;
        CUBECAM_OFFS = cubecamOffs;
    }

    /**
     * Builds every GL resource once and registers each with bindDisposal. Buffer sizes come from
     * conf: cascade count, shadow layer count (shadowMapSize.depth), light limits and bloom kernel
     * lengths. The G-buffer is not built here.
     */
    public Baugr(GL3 gl, BaugrConf conf) {
        this.gl = gl;
        this.conf = conf;
        {/* Post Processing */
            // texCoord0 follows x and y, while texCoord1 has u and v swapped. The corner at (1,-1)
            // gets (1,0) and (0,1).
            final AttribBuilder2F texCoord0 = new AttribBuilder2F(TEXTURE_COORDINATE_0);
            final AttribBuilder2F texCoord1 = new AttribBuilder2F(TEXTURE_COORDINATE_1);
            @SuppressWarnings("unchecked")
            final ModelBuilder2F rectBuilder = new ModelBuilder2F(TRIANGLE_STRIP, new AttribBuilder[]{texCoord0, texCoord1});
            texCoord0.set(0d, 0d);
            texCoord1.set(0d, 0d);
            // Four vertices in strip order cover the whole clip-space square from -1 to 1. This is
            // the full-screen quad that every post-processing and shading pass draws.
            rectBuilder.vertex(-1d, -1d);
            texCoord0.set(1d, 0d);
            texCoord1.set(0d, 1d);
            rectBuilder.vertex(1d, -1d);
            texCoord0.set(0d, 1d);
            texCoord1.set(1d, 0d);
            rectBuilder.vertex(-1d, 1d);
            texCoord0.set(1d, 1d);
            texCoord1.set(1d, 1d);
            rectBuilder.vertex(1d, 1d);
            plane = rectBuilder.build(gl, BufferUsage.STATIC_DRAW);
            bindDisposal(plane);
        }
        {/* Baugr Textures & Uniforms */
            // A single 3D texel with red 255 under a LUMINANCE swizzle. It is the default for both
            // environment bindings and the fog binding until setEnvi or setFogBox replaces it.
            final ByteBuffer whiteBuf = newDirectByteBuffer(1);
            whiteBuf.put(0, (byte)255);
            white3D = new Tex(gl, TEXTURE_3D, SizedFormat.R8, false, new TexSize(1, 1, 1), NEAREST_REPEAT, TexSwizzle.LUMINANCE);
            white3D.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, whiteBuf);
            bindDisposal(white3D);
        }
        
        view = new Transform3D("view", Matrix4x4F.newIdentityMatrix4x4F());
        viewInv = new Transform3D("viewInv", Matrix4x4F.newIdentityMatrix4x4F());
        projectionInv = new Transform3D("projectionInv", Matrix4x4F.newIdentityMatrix4x4F());
        
        cascadePlanesBuffer = FloatBuffer.allocate(conf.cascadeCount + 1);
        cascadePlanes = new Tex(gl, TEXTURE_1D, SizedFormat.R32F, false, new TexSize(conf.cascadeCount), NEAREST_CLAMP, TexSwizzle.DEFAULT);
        bindDisposal(cascadePlanes);
        cascadePlanesBinding.target = cascadePlanes.target;
        cascadePlanesBinding.texture = cascadePlanes.texture;
        
        envi0Binding.target = GL_TEXTURE_3D;
        envi0Binding.texture = white3D.texture;
        envi1Binding.target = GL_TEXTURE_3D;
        envi1Binding.texture = white3D.texture;
        fogBinding.target = GL_TEXTURE_3D;
        fogBinding.texture = white3D.texture;
        // 48 floats. renderOpaque writes them as ambience rgb + emission, envi0 rgb + factor,
        // envi1 rgba, fog rgb + density, then the fog matrix and viewInv, 16 floats each.
        environmentBuffer = newDirectFloatBuffer(12 + 16+16 + 4);
        environmentUBO = new UniformBufferObject(gl, environmentBuffer.capacity()*4, null, BufferUsage.DYNAMIC_DRAW);
        bindDisposal(environmentUBO);
        environmentBinding = new UniformBufferBinding("Environment", environmentUBO);
        
        // Sized at 16 header bytes plus 64 bytes per layer. With a depth of 8 layers that is 528
        // bytes. The native byte order lets the float view be used directly for the upload.
        shadowMapBufferB = newDirectByteBuffer(16 + conf.shadowMapSize.depth*4*4*4).order(ByteOrder.nativeOrder());
        shadowMapBufferF = shadowMapBufferB.asFloatBuffer();
        shadowMapUBO = new UniformBufferObject(gl, shadowMapBufferB.capacity(), null, BufferUsage.DYNAMIC_DRAW);
        bindDisposal(shadowMapUBO);
        shadowMapBinding = new UniformBufferBinding("ShadowMaps", shadowMapUBO);
        biasBuffer = newDirectFloatBuffer(conf.shadowMapSize.depth*2);
        biasTex = new Tex(gl, TEXTURE_1D, SizedFormat.RG32F, false, new TexSize(conf.shadowMapSize.depth), NEAREST_CLAMP, TexSwizzle.DEFAULT);
        bindDisposal(biasTex);
        biasBinding = ShaderSampler.binding("biasTex", biasTex);
        {/* Blur Noise */
            // The fixed seed makes the noise pattern the same every run. The second texture
            // continues the same sequence, so its values differ from the first.
            final Random random = new Random(666);
            final byte[] noiseBytes = new byte[64*64];
            random.nextBytes(noiseBytes);
            // Setting the top four bits forces each byte into 240..255, so the normalized noise
            // lies between about 0.94 and 1.0.
            for (int i = 0; i < noiseBytes.length; ++ i)
                noiseBytes[i] |= 0xF0;
            noiseTexH = new Tex(gl, TEXTURE_2D, SizedFormat.R8, false, new TexSize(64, 64), NEAREST_REPEAT, TexSwizzle.INTENSITY);
            noiseTexH.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, ByteBuffer.wrap(noiseBytes));
            bindDisposal(noiseTexH);
            
            random.nextBytes(noiseBytes);
            for (int i = 0; i < noiseBytes.length; ++ i)
                noiseBytes[i] |= 0xF0;
            noiseTexV = new Tex(gl, TEXTURE_2D, SizedFormat.R8, false, new TexSize(64, 64), NEAREST_REPEAT, TexSwizzle.INTENSITY);
            noiseTexV.setImage(DataFormat.RED, DataType.UNSIGNED_BYTE, ByteBuffer.wrap(noiseBytes));
            bindDisposal(noiseTexV);
        }
        lightMatrixBuffer = newDirectFloatBuffer(conf.shadowMapSize.depth*4*4);
        lightsHeaderBuffer = newDirectByteBuffer(16);
        // lightsUBO layout: the light matrix area, then the 16-byte header, then the directional,
        // point and spot arrays. Each LightList receives the running offset where its own array
        // starts.
        int lightsUBOSize = lightMatrixBuffer.capacity()*4 + lightsHeaderBuffer.capacity();
        directionalLights = new LightList<>(this, lightsUBOSize, conf.maxDirectionalLights, 32);
        lightsUBOSize += directionalLights.arrayBuffer.capacity();
        pointLights = new LightList<>(this, lightsUBOSize, conf.maxPointLights, PointLight.STRUCT_SIZE);
        lightsUBOSize += pointLights.arrayBuffer.capacity();
        spotLights = new LightList<>(this, lightsUBOSize, conf.maxSpotLights, SpotLight.STRUCT_SIZE);
        lightsUBOSize += spotLights.arrayBuffer.capacity();
        lightsUBO = new UniformBufferObject(gl, lightsUBOSize, null, BufferUsage.DYNAMIC_DRAW);
        bindDisposal(lightsUBO);
        lightsBinding = new UniformBufferBinding("Lights", lightsUBO);
        
        // A depth texture array with one layer per shadow map. Its compare mode makes samplers
        // return a comparison result instead of raw depth.
        shadowMap = new Tex(gl, TEXTURE_2D_ARRAY, DEPTH_COMPONENT16, false, conf.shadowMapSize, new TexSampler(MinFilter.LINEAR, MagFilter.LINEAR, CLAMP_TO_EDGE, CLAMP_TO_EDGE, CLAMP_TO_BORDER), TexSwizzle.DEFAULT);
        bindDisposal(shadowMap);
        // The border depth is 1, the far value. Under GL_LEQUAL a lookup that lands on the border
        // passes for any reference depth up to 1, so those points count as lit.
        shadowMap.setBorderColor(new float[]{1f, 1f, 1f, 1f});
        shadowMap.setCompareMode(GL_COMPARE_REF_TO_TEXTURE);
        shadowMap.setCompareFunc(GL_LEQUAL);
        // A layered depth attachment, so the shadow pass can write into any layer of shadowMap
        // through a single framebuffer.
        shadowFBO = new FramebufferObject(gl, new Attachment[]{new LayeredAttachment(AttachmentPoint.DEPTH, shadowMap)});
        bindDisposal(shadowFBO);

        shadowMapTexBinding.target = shadowMap.target;
        shadowMapTexBinding.texture = shadowMap.texture;
        primaryBloomKernel.vec = conf.primaryBloomKernel;
        primaryBloomKernel.count = conf.primaryBloomKernel.length;
        secondaryBloomKernel.vec = conf.secondaryBloomKernel;
        secondaryBloomKernel.count = conf.secondaryBloomKernel.length;
        // The deferred lighting program is linked from four sources, with headers from conf for
        // the vertex stage and the lighting equations.
        shader = new ShaderProgram(gl, new ShaderFile(conf.shaderDir, "baugr/postProcessing.vert", ShaderType.VERTEX, conf.getVertexHeader()),
                new ShaderFile(conf.shaderDir, "baugr/positionReconstruction.glsl", ShaderType.FRAGMENT),
                new ShaderFile(conf.shaderDir, "baugr/lightingEquations.frag", ShaderType.FRAGMENT, conf.getLightingEquationsHeader()),
                new ShaderFile(conf.shaderDir, "baugr/deferredShader.frag", ShaderType.FRAGMENT));
        bindDisposal(shader);
        {
            // Each blur pass compiles its kernel length in as BLUR_KERNEL_SIZE. This must match
            // the count given to primaryBloomKernel and secondaryBloomKernel above.
            blur = new ShaderProgram(gl, new ShaderFile(conf.shaderDir, "baugr/postProcessing.vert", ShaderType.VERTEX),
                    new ShaderFile(conf.shaderDir, "baugr/bloom0.frag", ShaderType.FRAGMENT, "#define BLUR_KERNEL_SIZE " + conf.primaryBloomKernel.length));
            bindDisposal(blur);
        }{
            bloom = new ShaderProgram(gl, new ShaderFile(conf.shaderDir, "baugr/postProcessing.vert", ShaderType.VERTEX),
                    new ShaderFile(conf.shaderDir, "baugr/bloom1.frag", ShaderType.FRAGMENT, "#define BLUR_KERNEL_SIZE " + conf.secondaryBloomKernel.length));
            bindDisposal(bloom);
        }
        blit = new ShaderProgram(gl, new ShaderFile(conf.shaderDir, "baugr/postProcessing.vert", ShaderType.VERTEX),
                new ShaderFile(conf.shaderDir, "baugr/blit.frag", ShaderType.FRAGMENT));
        bindDisposal(blit);
    }
    /**
     * Rebuilds the G-buffer only when the size changes, including the first call. It rescales the
     * primary bloom step by height over width and marks the projection outdated so the aspect
     * ratio is recomputed.
     */
    public void setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        if (gBuffer == null || gBuffer.width != surfaceWidth || gBuffer.height != surfaceHeight) {
            if (gBuffer != null)
                gBuffer.dispose();
            gBuffer = new GBuffer(gl, surfaceWidth, surfaceHeight, conf.blurSizeDivision);
            bindDisposal(gBuffer);
            primaryBloomStep.x = conf.primaryBloomStep*surfaceHeight/surfaceWidth;
            secondaryBloomStep.x = conf.secondaryBloomStep;
            projectionOutdated = true;
        }
    }
    /**
     * Returns 0 until setSurfaceSize has been called.
     */
    public int getSurfaceWidth() {
        return gBuffer == null ? 0 : gBuffer.width;
    }
    public int getSurfaceHeight() {
        return gBuffer == null ? 0 : gBuffer.height;
    }
    
    /**
     * Replaces the view matrix entirely. The inverse is computed later, in renderOpaque.
     */
    public void setView(Vec3D from, Vec3D to, Vec3D up) {
        view.identity();
        view.lookAt(from, to, up, conf.leftHanded);
    }
    /**
     * An exact comparison on all four values. The projection and cascade planes are only marked
     * for rebuilding when at least one of them changes.
     */
    public void setProjection(float fovy, float zNear, float zMid, float zFar) {
        if (this.fovy != fovy || this.zNear != zNear || this.zMid != zMid || this.zFar != zFar) {
            this.zNear = zNear;
            this.zMid = zMid;
            this.zFar = zFar;
            this.fovy = fovy;
            this.dthfovy = 2f*(float)Trig.tan(fovy/2f);
            projectionOutdated = true;
        }
    }
    
    /**
     * Unlike the three-float overloads, this converts the int through toRGBAf into ambience
     * starting at index 0. Only the first three components are uploaded.
     */
    public void setAmbience(int rgb) {
        ARGB.toRGBAf(ambience, 0, rgb);
    }
    public void setAmbience(float[] rgb, int offset) {
        Vec.set(ambience, 0, rgb, offset, 3);
    }
    public void setAmbience(float r, float g, float b) {
        ambience[0] = r;
        ambience[1] = g;
        ambience[2] = b;
    }
    
    public void setClearColor(int rgb) {
        ARGB.toRGBAf(bgColor, 0, rgb);
    }
    public void setClearColor(float[] rgb, int offset) {
        Vec.set(bgColor, 0, rgb, offset, 3);
    }
    public void setClearColor(float r, float g, float b) {
        bgColor[0] = r;
        bgColor[1] = g;
        bgColor[2] = b;
    }
    
    /**
     * Both textures must be 3D. Otherwise it throws before any field changes, so a failed call
     * leaves the previous environment in place.
     */
    public void setEnvi(int envi0Color, Tex envi0Tex, int envi1Color, Tex envi1Tex, float enviFactor) {
        if (envi0Tex.target == GL_TEXTURE_3D && envi1Tex.target == GL_TEXTURE_3D) {
            ARGB.toRGBAf(this.envi0Color, 0, envi0Color);
            envi0Binding.texture = envi0Tex.texture;
            ARGB.toRGBAf(this.envi1Color, 0, envi1Color);
            envi1Binding.texture = envi1Tex.texture;
            this.enviFactor = enviFactor;
        } else throw new IllegalArgumentException("Environment textures must be 3D Textures");
    }
    
    /**
     * Only indices 0..2 are written, so the density stored in fogColor[3] by setFogDensity
     * survives a color change.
     */
    public void setFogColor(int rgb) {
        fogColor[0] = ARGB.rf(rgb);
        fogColor[1] = ARGB.gf(rgb);
        fogColor[2] = ARGB.bf(rgb);
    }
    public void setFogColor(float[] rgb, int offset) {
        Vec.set(fogColor, 0, rgb, offset, 3);
    }
    public void setFogColor(float r, float g, float b) {
        fogColor[0] = r;
        fogColor[1] = g;
        fogColor[2] = b;
    }
    public void setFogDensity(float density) {
        fogColor[3] = density;
    }
    /**
     * Stores NDC_TO_TEX combined with the inverse of fogBox, so the box's -1..1 space maps to the
     * density texture's 0..1 range. A non-3D texture throws before anything is stored.
     */
    public void setFogBox(Tex fogDensity, Matrix4x4F fogBox) {
        if (fogDensity.target != GL_TEXTURE_3D)
            throw new IllegalArgumentException("Fog texture must be a 3D Texture");
        fogBinding.texture = fogDensity.texture;
        fogMatrix.set(fogBox);
        fogMatrix.invert();
        fogMatrix.multRev(NDC_TO_TEX.m);
    }
    
    /**
     * Updates the per-frame uniform buffers, draws the shadow pass when any layer was assigned,
     * then draws the material pass into the G-buffer. Call it after setSurfaceSize, setView and
     * setProjection.
     */
    public void renderOpaque() {
        gl.glDisable(GL_BLEND);
        gl.glEnable(GL_CULL_FACE);
        gl.glCullFace(GL_BACK);
        gl.glEnable(GL_DEPTH_TEST);
        gl.glDepthFunc(GL_LEQUAL);
        
        // The shadow-map viewport and the GL_NONE draw buffer are set before the shadow pass,
        // which writes depth only. Both are switched back before the material pass.
        gl.glViewport(0, 0, shadowMap.width, shadowMap.height);
        gl.glDrawBuffer(GL_NONE);
        
        {/* View/Projection Datas */
            viewInv.set(view);
            viewInv.invert();
            if (projectionOutdated) {
                projection.identity();
                projection.perspective(fovy, (float)gBuffer.width/(float)gBuffer.height, zNear, zFar);
                // x and y are cleared because point and spot lights reuse lightPos later in each
                // frame.
                lightPos[0] = 0f;
                lightPos[1] = 0f;
                // Writing starts at slot 1 so that slot 0 keeps its zero, the near plane, which
                // the cascade-corner loop reads as the first plane.
                cascadePlanesBuffer.position(1);
                for (int i = 0; i < conf.cascadeCount; ++ i) {
                    // Cascade far planes run from zMid to zFar along a squared curve, negated
                    // because view space looks down -z. With zMid=10, zFar=100 and three cascades
                    // they sit at 10, 32.5 and 100. Each is stored as window depth, 0..1.
                    lightPos[2] = -(float)(zMid + (zFar-zMid)*Math.pow(conf.cascadeCount > 1 ? (double)i/(conf.cascadeCount-1) : 1d, 2d));
                    projection.postMultiply(lightPos, 0, 3);
                    cascadePlanesBuffer.put(lightPos[2]*0.5f + 0.5f);
                }
                cascadePlanesBuffer.position(1);
                cascadePlanes.setImage(DataFormat.RED, DataType.FLOAT, cascadePlanesBuffer);
                projectionInv.set(projection);
                projectionInv.invert();
                projectionOutdated = false;
            }
        }
        {/* Lights & Shadows */
            // The projection is pushed and set to identity, and modelview set to identity, for the
            // shadow pass. Shadow shaders take their matrices from the ShadowMaps buffer. The pop
            // comes after the shadow pass.
            projection.push();
            projection.identity();
            modelview.identity();
            
            // viewInv is added only for this copy, so the stored fog matrix is ready for
            // view-space positions. pop restores the world-space version for the next frame.
            fogMatrix.push();
            fogMatrix.mult(viewInv.m);
            // clear resets the position, and flip before the upload limits it to the 48 floats
            // written here.
            environmentBuffer.clear();
            environmentBuffer.put(ambience, 0, 3);
            environmentBuffer.put(emissionMultiplier);
            environmentBuffer.put(envi0Color, 0, 3);
            environmentBuffer.put(enviFactor);
            environmentBuffer.put(envi1Color);
            environmentBuffer.put(fogColor);
            environmentBuffer.put(fogMatrix.m);
            environmentBuffer.put(viewInv.m);
            fogMatrix.pop();
            
            // Each list's begin adds its lights to the shared queue and writes into the header
            // buffer. Polling then mixes all three kinds by priority.
            priorityQueue.clear();
            directionalLights.begin(priorityQueue, lightsHeaderBuffer);
            pointLights.begin(priorityQueue, lightsHeaderBuffer);
            spotLights.begin(priorityQueue, lightsHeaderBuffer);
            shadowMapCount = 0;
            // Layers are granted only while enough remain. A light that doesn't fit gets -1 and no
            // matrices, but a later light needing fewer layers can still get some. With 8 layers,
            // a point light taking 6 leaves 2, so a following spot light still gets one.
            int availableShadowMaps = shadowMap.depth;
            shadowMapBufferF.position(4);
            for (LightEntry<?> entry; (entry = priorityQueue.poll()) != null;) {
                if (entry.light instanceof DirectionalLight) {
                    int shadowmap;
                    // A directional light needs one layer per cascade. Its index is the first of
                    // cascadeCount consecutive layers.
                    if (availableShadowMaps >= conf.cascadeCount) {
                        shadowmap = shadowMapCount;
                        shadowMapCount += conf.cascadeCount;
                        availableShadowMaps -= conf.cascadeCount;
                    } else shadowmap = -1;
                    final DirectionalLight light = (DirectionalLight)entry.light;
                    // Directional data is stored pointing toward the light in view space: it is
                    // negated, rotated with w = 0, then normalized. It is written with the shadow
                    // index and the intensity-scaled color into a 32-byte record.
                    Vec.set(lightDir, 0, light.lightDirection, 0, 3);
                    multiply(lightDir, 0, 3, -1d);
                    view.postMultiply(lightDir, 0, 4);
                    normalize(lightDir, 0, 0d, 0d, 1d);
                    directionalLights.arrayBuffer.putFloat(lightDir[0]);
                    directionalLights.arrayBuffer.putFloat(lightDir[1]);
                    directionalLights.arrayBuffer.putFloat(lightDir[2]);
                    directionalLights.arrayBuffer.putInt(shadowmap);
                    directionalLights.arrayBuffer.putFloat(ARGB.rf(light.color)*light.intensity);
                    directionalLights.arrayBuffer.putFloat(ARGB.gf(light.color)*light.intensity);
                    directionalLights.arrayBuffer.putFloat(ARGB.bf(light.color)*light.intensity);
                    directionalLights.arrayBuffer.putFloat(1f);
                    
                    if (shadowmap != -1) {
                        lightView.identity();
                        // The light view looks along the light direction from the origin and uses
                        // column 2 of viewInv as its up vector.
                        lightView.lookAt(Vec3D.ZERO, new Vec3D(light.lightDirection, 0), new Vec3D(viewInv.m, 8), conf.leftHanded);
                        // Four corners per cascade plane and cascadeCount+1 planes. Window depth d
                        // from cascadePlanesBuffer becomes NDC z = 2d-1, and each corner is taken
                        // back through the inverse projection and view into light-view space.
                        final float[] frustumCorners = new float[4*(1+conf.cascadeCount)*3];
                        for (int i = 0, z = 0; z <= conf.cascadeCount; ++ z)
                            for (int y = -1; y <= 1; y += 2)
                                for (int x = -1; x <= 1; x += 2, i += 3) {
                                    Vec.set(frustumCorners, i, x, y, -1d+2d*cascadePlanesBuffer.get(z));
                                    projectionInv.postMultiply(frustumCorners, i, 3);
                                    viewInv.postMultiply(frustumCorners, i, 3);
                                    lightView.postMultiply(frustumCorners, i, 3);
                                }
                        // Cascade i uses the 8 corners of planes i and i+1, starting at float
                        // index i*12. Neighbouring cascades share a plane, so their boxes meet.
                        for (int i = 0; i < conf.cascadeCount; ++ i) {
                            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, z0 = Float.MAX_VALUE;
                            float x1 =-Float.MAX_VALUE, y1 =-Float.MAX_VALUE, z1 =-Float.MAX_VALUE;
                            for (int j = i*4*3, k = 0; k < 8; ++ k, j += 3) {
                                x0 = min(x0, frustumCorners[j+0]);
                                y0 = min(y0, frustumCorners[j+1]);
                                z0 = min(z0, frustumCorners[j+2]);
                                x1 = max(x1, frustumCorners[j+0]);
                                y1 = max(y1, frustumCorners[j+1]);
                                z1 = max(z1, frustumCorners[j+2]);
                            }
                            // The light's tolerances widen the box along light-view z, so casters
                            // just outside the slice still land in the map.
                            z0 -= light.negativeZTolerance;
                            z1 += light.positiveZTolerance;
                            // near and far are passed as the negated z bounds, -z1 and -z0. The
                            // ortho box spans the slice's x and y extent exactly.
                            lightMatrix.ortho(x0, x1, y0, y1, -z1, -z0);
                            lightMatrix.mult(lightView.m);
                            // The ShadowMaps buffer gets the matrix that the shadow pass renders
                            // with. lightMatrixBuffer gets the same matrix with NDC_TO_TEX and
                            // viewInv folded in, for lookups during shading.
                            shadowMapBufferF.put(lightMatrix.m);
                            // Each cascade layer records the light's bias pair, in the same order
                            // as its matrix.
                            final float biasScale = 1f;
                            biasBuffer.put(light.constantBias * biasScale);
                            biasBuffer.put(light.slopeScaledBias * biasScale);
                            lightMatrix.multRev(NDC_TO_TEX.m);
                            lightMatrix.mult(viewInv.m);
                            lightMatrixBuffer.put(lightMatrix.m);
                        }
                    }
                } else if (entry.light instanceof PointLight) {
                    int shadowmap;
                    // A point light needs six layers, one per cube face, or it gets none.
                    if (availableShadowMaps >= 6) {
                        shadowmap = shadowMapCount;
                        shadowMapCount += 6;
                        availableShadowMaps -= 6;
                    } else shadowmap = -1;
                    final PointLight light = (PointLight)entry.light;
                    Vec.set(lightPos, 0, light.lightPosition, 0, 3);
                    view.postMultiply(lightPos, 0, 4);
                    pointLights.arrayBuffer.putFloat(lightPos[0]);
                    pointLights.arrayBuffer.putFloat(lightPos[1]);
                    pointLights.arrayBuffer.putFloat(lightPos[2]);
                    pointLights.arrayBuffer.putInt(shadowmap);
                    pointLights.arrayBuffer.putFloat(ARGB.rf(light.color)*light.intensity);
                    pointLights.arrayBuffer.putFloat(ARGB.gf(light.color)*light.intensity);
                    pointLights.arrayBuffer.putFloat(ARGB.bf(light.color)*light.intensity);
                    pointLights.arrayBuffer.putFloat(1f);
                    pointLights.arrayBuffer.putFloat(light.zFar);
                    pointLights.arrayBuffer.putFloat(light.attenuationFactor);
                    // Skips 8 bytes so each point-light record takes 64 bytes in all: 12 values
                    // written plus the padding.
                    pointLights.arrayBuffer.position(pointLights.arrayBuffer.position() + 8);
                    if (shadowmap != -1) {
                        // Each face's rotation rows are columns of viewInv chosen by CUBECAM_OFFS
                        // and signed by CUBECAM_SCALES, so the cube follows the camera's axes, not
                        // the world axes. The translation is minus the rotated world-space light
                        // position.
                        for (int i = 0, j = 0; i < 6; ++ i, j += 3) {
                            final float[] m = lightView.m;
                            m[0] = viewInv.m[CUBECAM_OFFS[j+1]]*CUBECAM_SCALES[j+1];
                            m[4] = viewInv.m[CUBECAM_OFFS[j+1]+1]*CUBECAM_SCALES[j+1];
                            m[8] = viewInv.m[CUBECAM_OFFS[j+1]+2]*CUBECAM_SCALES[j+1];
                            m[1] = viewInv.m[CUBECAM_OFFS[j+2]]*CUBECAM_SCALES[j+2];
                            m[5] = viewInv.m[CUBECAM_OFFS[j+2]+1]*CUBECAM_SCALES[j+2];
                            m[9] = viewInv.m[CUBECAM_OFFS[j+2]+2]*CUBECAM_SCALES[j+2];
                            m[2] = viewInv.m[CUBECAM_OFFS[j]]*-CUBECAM_SCALES[j];
                            m[6] = viewInv.m[CUBECAM_OFFS[j]+1]*-CUBECAM_SCALES[j];
                            m[10] = viewInv.m[CUBECAM_OFFS[j]+2]*-CUBECAM_SCALES[j];
                            m[3] = 0f;
                            m[7] = 0f;
                            m[11] = 0f;
                            final float[] lp = light.lightPosition;
                            m[12] = -lp[0]*m[0] + -lp[1]*m[4] + -lp[2]*m[8];
                            m[13] = -lp[0]*m[1] + -lp[1]*m[5] + -lp[2]*m[9];
                            m[14] = -lp[0]*m[2] + -lp[1]*m[6] + -lp[2]*m[10];
                            m[15] = 1f;
                            // A 91-degree field of view with aspect 1 makes each face slightly
                            // wider than a quarter turn, so neighbouring faces overlap a little.
                            lightMatrix.perspective(91f, 1f, light.zNear, light.zFar);
                            lightMatrix.mult(lightView.m);
                            shadowMapBufferF.put(lightMatrix.m);
                            biasBuffer.put(light.constantBias);
                            biasBuffer.put(light.slopeScaledBias);
                            lightMatrix.multRev(NDC_TO_TEX.m);
                            lightMatrix.mult(viewInv.m);
                            lightMatrixBuffer.put(lightMatrix.m);
                        }
                    }
                } else {
                    int shadowmap;
                    // A spot light needs a single layer.
                    if (availableShadowMaps >= 1) {
                        shadowmap = shadowMapCount;
                        shadowMapCount += 1;
                        availableShadowMaps -= 1;
                    } else shadowmap = -1;
                    final SpotLight light = (SpotLight)entry.light;
                    Vec.set(lightPos, 0, light.lightPosition, 0, 3);
                    view.postMultiply(lightPos, 0, 4);
                    // The spot direction is normalized before the view rotation, unlike the
                    // directional case, which normalizes after.
                    Vec.set(lightDir, 0, light.lightDirection, 0, 3);
                    multiply(lightDir, 0, 3, -1d);
                    normalize(lightDir, 0, 0d, 0d, 1d);
                    view.postMultiply(lightDir, 0, 4);
                    // A 64-byte record: position, shadow index, color, then direction with a zero
                    // pad, then range, attenuation, cosAngle and border width.
                    spotLights.arrayBuffer.putFloat(lightPos[0]);
                    spotLights.arrayBuffer.putFloat(lightPos[1]);
                    spotLights.arrayBuffer.putFloat(lightPos[2]);
                    spotLights.arrayBuffer.putInt(shadowmap);
                    spotLights.arrayBuffer.putFloat(ARGB.rf(light.color)*light.intensity);
                    spotLights.arrayBuffer.putFloat(ARGB.gf(light.color)*light.intensity);
                    spotLights.arrayBuffer.putFloat(ARGB.bf(light.color)*light.intensity);
                    spotLights.arrayBuffer.putFloat(1f);
                    spotLights.arrayBuffer.putFloat(lightDir[0]);
                    spotLights.arrayBuffer.putFloat(lightDir[1]);
                    spotLights.arrayBuffer.putFloat(lightDir[2]);
                    spotLights.arrayBuffer.putFloat(0f);
                    spotLights.arrayBuffer.putFloat(light.zFar);
                    spotLights.arrayBuffer.putFloat(light.attenuationFactor);
                    spotLights.arrayBuffer.putFloat(light.cosAngle);
                    spotLights.arrayBuffer.putFloat(light.borderWidth);
                    if (shadowmap != -1) {
                        final Vec3D lp = new Vec3D(light.lightPosition, 0);
                        lightView.identity();
                        // The spot view looks from the world-space position along lightDirection,
                        // with column 1 of viewInv as its up vector.
                        lightView.lookAt(lp, lp.add(light.lightDirection[0], light.lightDirection[1], light.lightDirection[2]), new Vec3D(viewInv.m, 4), conf.leftHanded);
                        // The frustum's field of view is twice the angle whose cosine is cosAngle,
                        // so the cone fits the square map exactly.
                        lightMatrix.perspective(2f*(float)acos(light.cosAngle), 1f, light.zNear, light.zFar);
                        lightMatrix.mult(lightView.m);
                        shadowMapBufferF.put(lightMatrix.m);
                        biasBuffer.put(light.constantBias);
                        biasBuffer.put(light.slopeScaledBias);
                        lightMatrix.multRev(NDC_TO_TEX.m);
                        lightMatrix.mult(viewInv.m);
                        lightMatrixBuffer.put(lightMatrix.m);
                    }
                }
            }
            
            // Written with an absolute put, so the float view's position keeps the end of the
            // matrices. The upload covers the header plus shadowMapCount matrices: 16 + 64*count
            // bytes.
            shadowMapBufferB.putInt(0, shadowMapCount);
            gl.glBindBuffer(shadowMapUBO.target, shadowMapUBO.handle);
            gl.glBufferSubData(shadowMapUBO.target, 0, shadowMapBufferF.position()*4, shadowMapBufferB);
            biasBuffer.rewind();
            // Only shadowMapCount texels are updated. Entries for layers left unused this frame
            // keep older data.
            biasTex.setImage(0, ZERO, new TexSize(shadowMapCount), DataFormat.RG, DataType.FLOAT, biasBuffer, false);
            
            environmentBuffer.flip();
            gl.glBindBuffer(environmentUBO.target, environmentUBO.handle);
            gl.glBufferSubData(environmentUBO.target, 0, environmentBuffer.limit()*4, environmentBuffer);
            
            gl.glBindBuffer(lightsUBO.target, lightsUBO.handle);
            lightMatrixBuffer.rewind();
            // Only the matrices for assigned layers are sent. The header goes at the fixed offset
            // just past the full matrix area, whatever the count.
            gl.glBufferSubData(lightsUBO.target, 0, shadowMapCount*4*4*4, lightMatrixBuffer);
            lightsHeaderBuffer.rewind();
            gl.glBufferSubData(lightsUBO.target, lightMatrixBuffer.capacity()*4, 12, lightsHeaderBuffer);
            
            // Each list then uploads its own record array into lightsUBO.
            directionalLights.end(gl);
            pointLights.end(gl);
            spotLights.end(gl);
        }
        // With no layers assigned, the shadow pass and renderObjects are skipped entirely for this
        // frame.
        if (shadowMapCount > 0) {/* Shadow Map */
            shadowFBO.bind(FramebufferUsage.DRAW);
            gl.glClearDepth(1d);
            gl.glClear(GL_DEPTH_BUFFER_BIT);
            currentPass = RenderPass.SHADOW_MAP;
            renderObjects();
            shadowFBO.unbind(FramebufferUsage.DRAW);
        }
        
        gl.glDrawBuffer(GL_BACK);
        gl.glEnable(GL_CULL_FACE);
        gl.glCullFace(GL_BACK);
        // Restores the camera projection, and modelview becomes the view matrix for the material
        // pass.
        projection.pop();
        modelview.set(view);

        gBuffer.fbo.bind(FramebufferUsage.DRAW);
        gl.glViewport(0, 0, gBuffer.width, gBuffer.height);
        // The G-buffer is cleared to transparent black and depth 1 before materials are drawn.
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClearDepth(1d);
        gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        currentPass = RenderPass.MATERIAL;
        renderObjects();
        currentPass = null;
        gBuffer.fbo.unbind(FramebufferUsage.DRAW);
    }
    protected void renderBackground() {
        gl.glClearColor(bgColor[0], bgColor[1], bgColor[2], 1f);
        gl.glClear(GL_COLOR_BUFFER_BIT);
    }
    /**
     * Uses the G-buffer filled by renderOpaque and the uniform buffers uploaded there, so
     * renderOpaque must run first in the frame.
     */
    public void renderShading() {
        gBuffer.shaderFBO.bind(FramebufferUsage.DRAW);
        gl.glViewport(0, 0, gBuffer.width, gBuffer.height);
        // The background is cleared first, and the full-screen lighting pass is alpha-blended over
        // it.
        renderBackground();
        gl.glEnable(GL_BLEND);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL_CULL_FACE);
        gl.glDisable(GL_DEPTH_TEST);
        // The deferred shader gets every lighting input at once: G-buffer textures, frustum shape,
        // shadow array, environment and fog textures, cascade planes and the two uniform blocks.
        plane.render(shader, gBuffer, perspectiveBinding, shadowMapTexBinding, envi0Binding, envi1Binding, cascadePlanesBinding, fogBinding, environmentBinding, lightsBinding);
        gBuffer.shaderFBO.unbind(FramebufferUsage.DRAW);
        
        // Effects, then transparent objects, are drawn with premultiplied-alpha blending (GL_ONE,
        // GL_ONE_MINUS_SRC_ALPHA), with culling and depth testing on.
        gBuffer.transFBO.bind(FramebufferUsage.DRAW);
        gl.glEnable(GL_BLEND);
        gl.glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL_CULL_FACE);
        gl.glCullFace(GL_BACK);
        gl.glEnable(GL_DEPTH_TEST);
        gl.glDepthFunc(GL_LEQUAL);
        currentPass = RenderPass.EFFECTS;
        renderObjects();
        currentPass = RenderPass.TRANSPARENT;
        renderObjects();
        currentPass = null;
        gBuffer.transFBO.unbind(FramebufferUsage.DRAW);
    }
    public RenderPass getCurrentPass() {
        return currentPass;
    }
    public abstract void renderObjects();
    /**
     * With bloom, imageTex is first blurred into bloomTex at its own size. That result and
     * imageTex are then combined into the window rectangle using the second kernel. Without bloom,
     * imageTex is copied straight to the rectangle.
     */
    public void renderWindow(int x0, int y0, int width, int height) {
        gl.glDisable(GL_BLEND);
        gl.glDisable(GL_CULL_FACE);
        gl.glDisable(GL_DEPTH_TEST);
        if (bloomEnabled) {
            gl.glDisable(GL_BLEND);
            gBuffer.bloomFBO.bind(FramebufferUsage.DRAW);
            gl.glViewport(0, 0, gBuffer.bloomTex.width, gBuffer.bloomTex.height);
            plane.render(blur, primaryBloomKernel, primaryBloomStep, SRC.binding(gBuffer.imageTex), NOISE.binding(noiseTexH));
            gBuffer.bloomFBO.unbind(FramebufferUsage.DRAW);
            
            gl.glViewport(x0, y0, width, height);
            // The viewport is the caller's window rectangle, and the output goes to whatever
            // framebuffer is bound when this is called.
            plane.render(bloom, secondaryBloomKernel, secondaryBloomStep, SRC.binding(gBuffer.bloomTex), COLOR.binding(gBuffer.imageTex), NOISE.binding(noiseTexV));
        } else {
            gl.glViewport(x0, y0, width, height);
            plane.render(blit, COLOR.binding(gBuffer.imageTex));
        }
    }
    @Override
    public boolean covers(Type type, String name) {
        if (projection.covers(type, name) || modelview.covers(type, name))
            return true;
        if (currentPass == RenderPass.SHADOW_MAP) {
            if (biasBinding.covers(type, name) || shadowMapBinding.covers(type, name))
                return true;
        } else if (currentPass == RenderPass.TRANSPARENT) {
            if (shadowMapTexBinding.covers(type, name) || envi0Binding.covers(type, name) || envi1Binding.covers(type, name) || fogBinding.covers(type, name)
                    || cascadePlanesBinding.covers(type, name) || environmentBinding.covers(type, name) || lightsBinding.covers(type, name))
                return true;
        } else return false;
        return false;
    }
    @Override
    public void apply(GL2GL3 gl, ShaderProgram shaderProgram, BindingPoints bindingPoints) {
        projection.apply(gl, shaderProgram, bindingPoints);
        modelview.apply(gl, shaderProgram, bindingPoints);
        if (currentPass == RenderPass.SHADOW_MAP) {
            biasBinding.apply(gl, shaderProgram, bindingPoints);
            shadowMapBinding.apply(gl, shaderProgram, bindingPoints);
        } else if (currentPass == RenderPass.TRANSPARENT) {
            shadowMapTexBinding.apply(gl, shaderProgram, bindingPoints);
            envi0Binding.apply(gl, shaderProgram, bindingPoints);
            envi1Binding.apply(gl, shaderProgram, bindingPoints);
            fogBinding.apply(gl, shaderProgram, bindingPoints);
            cascadePlanesBinding.apply(gl, shaderProgram, bindingPoints);
            environmentBinding.apply(gl, shaderProgram, bindingPoints);
            lightsBinding.apply(gl, shaderProgram, bindingPoints);
        }
    }
}
