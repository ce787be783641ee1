package owg.gl.texture;

import static com.jogamp.opengl.GL2.*;

import com.jogamp.opengl.GL2GL3;

import java.awt.image.BufferedImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.WeakHashMap;

import owg.gl.DataType;
import owg.gl.ResourceImpl;
import owg.util.math.IntDiv;

/**
 * A class containing a GL handle for a texture object, together with basic
 * metadata.
 */
public class Tex extends ResourceImpl {

    /**
     * Cached per context object. Weak keys let an entry go once its context object is no longer
     * referenced anywhere else.
     */
    protected static WeakHashMap<GL2GL3, Float> maxTextureMaxAnisotropy = new WeakHashMap<>();

    /**
     * Returns the maximum supported max anisotropy for the given context, or 1 if
     * anisotropic filtering is not available. The result is cached per context.
     */
    public static float getMaxTextureMaxAnisotropy(GL2GL3 gl) {
        Float r = maxTextureMaxAnisotropy.get(gl);
        if (r != null) {
            return r;
        }
        // Without the extension the cached maximum is 1. setSampler then always clamps to 1, so
        // the anisotropy parameter is never sent to such a context.
        if (gl.getContext().isExtensionAvailable("GL_EXT_texture_filter_anisotropic")) {
            float[] gf = new float[1];
            gl.glGetFloatv(GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, gf, 0);
            r = gf[0];
        } else {
            r = 1f;
        }
        // A result of 1 is cached as well, so the extension check runs once per context.
        maxTextureMaxAnisotropy.put(gl, r);
        return r;
    }

    /**
     * Calls the appropriate glTexImage call for the given texture target. So for
     * example if target is {@link TexTarget#TEXTURE_1D}, it will internally call
     * glTexImage1D.
     *
     * @param cubemapOffsets Only used for cube map targets: of the form
     *                       {POSITIVE_X, NEGATIVE_X, POSITIVE_Y, NEGATIVE_Y,
     *                       POSITIVE_Z, NEGATIVE_Z} and contains the start positions
     *                       of each face in the buffer.
     * @throws IllegalArgumentException if target is a multi-sample texture, a
     *                                  buffer texture or otherwise unsupported.
     */
    public static void texImage(GL2GL3 gl, TexTarget target, int level, InternalFormat internalFormat, TexSize size, DataFormat format, DataType type, Buffer buf, int[] cubemapOffsets) {
        // 1D array layers are passed as the height, and 2D array layers as the depth. This is why
        // those targets share a call with a target of one more dimension.
        switch (target) {
            case TEXTURE_1D:
                gl.glTexImage1D(target.value, level, internalFormat.value(), size.width, 0, format.value, type.value, buf);
                break;
            case TEXTURE_2D:
            case TEXTURE_RECTANGLE:
            case TEXTURE_1D_ARRAY:
                gl.glTexImage2D(target.value, level, internalFormat.value(), size.width, size.height, 0, format.value, type.value, buf);
                break;
            case TEXTURE_3D:
            case TEXTURE_2D_ARRAY:
                gl.glTexImage3D(target.value, level, internalFormat.value(), size.width, size.height, size.depth, 0, format.value, type.value, buf);
                break;
            case TEXTURE_CUBE_MAP:
                // The six face targets are consecutive constants starting at POSITIVE_X, so t++
                // walks +X, -X, +Y, -Y, +Z, -Z. This must match the order of cubemapOffsets. A
                // null buf gives every face storage with no data.
                for (int i = 0, t = GL_TEXTURE_CUBE_MAP_POSITIVE_X; i < 6; i++, t++) {
                    if (buf != null && cubemapOffsets != null) {
                        // The position is counted in buffer elements, not bytes. For a ShortBuffer
                        // an offset of 3 starts 6 bytes in. With null cubemapOffsets the position
                        // is never moved, so every face reads from the same current position.
                        buf.position(cubemapOffsets[i]);
                    }
                    gl.glTexImage2D(t, level, internalFormat.value(), size.width, size.height, 0, format.value, type.value, buf);
                }
                break;
            case TEXTURE_CUBE_MAP_ARRAY:
                // size.depth counts whole cubes, and GL counts layer-faces. For example, depth 2
                // allocates 12 layers.
                gl.glTexImage3D(target.value, level, internalFormat.value(), size.width, size.height, size.depth * 6, 0, format.value, type.value, buf);
                break;
            case TEXTURE_2D_MULTISAMPLE:
            case TEXTURE_2D_MULTISAMPLE_ARRAY:
                // These targets take no pixel data, so no glTexImage form applies.
                throw new IllegalArgumentException("Cannot initialize multisample texture using this method");
            case TEXTURE_BUFFER:
                throw new IllegalArgumentException("Cannot initialize buffer texture using this method");
            default:
                throw new IllegalArgumentException("Unable to allocate texture for texture target: " + target);
        }
    }

    /**
     * Calls the appropriate glTexSubImage call for the given texture target. So
     * for example if target is {@link TexTarget#TEXTURE_1D}, it will internally
     * call glTexSubImage1D.
     *
     * @param cubemapOffsets Only used for cube map targets: of the form
     *                       {POSITIVE_X, NEGATIVE_X, POSITIVE_Y, NEGATIVE_Y,
     *                       POSITIVE_Z, NEGATIVE_Z} and contains the start positions
     *                       of each face in the buffer.
     * @throws IllegalArgumentException if target is a multi-sample texture, a
     *                                  buffer texture or otherwise unsupported.
     */
    public static void texSubImage(GL2GL3 gl, TexTarget target, int level, TexOffset offset, TexSize size, DataFormat format, DataType type, Buffer buf, int[] cubemapOffsets) {
        switch (target) {
            case TEXTURE_1D:
                gl.glTexSubImage1D(target.value, level, offset.x, size.width, format.value, type.value, buf);
                break;
            case TEXTURE_2D:
            case TEXTURE_RECTANGLE:
            case TEXTURE_1D_ARRAY:
                gl.glTexSubImage2D(target.value, level, offset.x, offset.y, size.width, size.height, format.value, type.value, buf);
                break;
            case TEXTURE_3D:
            case TEXTURE_2D_ARRAY:
                gl.glTexSubImage3D(target.value, level, offset.x, offset.y, offset.z, size.width, size.height, size.depth, format.value, type.value, buf);
                break;
            case TEXTURE_CUBE_MAP:
                for (int i = 0, t = GL_TEXTURE_CUBE_MAP_POSITIVE_X; i < 6; i++, t++) {
                    if (buf != null && cubemapOffsets != null) {
                        buf.position(cubemapOffsets[i]);
                    }
                    gl.glTexSubImage2D(t, level, offset.x, offset.y, size.width, size.height, format.value, type.value, buf);
                }
                break;
            case TEXTURE_CUBE_MAP_ARRAY:
                // size.depth is scaled to layer-faces, but offset.z is passed unscaled, so the
                // offset is counted in layer-faces.
                gl.glTexSubImage3D(target.value, level, offset.x, offset.y, offset.z, size.width, size.height, size.depth * 6, format.value, type.value, buf);
                break;
            case TEXTURE_2D_MULTISAMPLE:
            case TEXTURE_2D_MULTISAMPLE_ARRAY:
                throw new IllegalArgumentException("Cannot update multisample texture using this method");
            case TEXTURE_BUFFER:
                throw new IllegalArgumentException("Cannot update buffer texture using this method");
            default:
                throw new IllegalArgumentException("Unable to update texture for texture target: " + target);
        }
    }

    /**
     * Generates a texture object and allocates storage for the given number of
     * levels, halving (rounded up) the size for each level. Returns the handle.
     */
    protected static int allocTexture(GL2GL3 gl, TexTarget target, InternalFormat internalFormat, int levels, TexSize size) {
        // Leaves the target unbound (0) on the active texture unit. Level 0 uses the full size,
        // and null data allocates storage only.
        int[] r = new int[1];
        gl.glGenTextures(1, r, 0);
        gl.glBindTexture(target.value, r[0]);
        texImage(gl, target, 0, internalFormat, size, internalFormat.baseFormat(), internalFormat.closestType(), null, null);
        for (int level = 1; level < levels; level++) {
            // Each dimension except an array layer count is halved, rounding up. For example, 5x3x1
            // becomes 3x2x1, then 2x1x1, then 1x1x1. With levels of 1 or less, only level 0 is allocated.
            size = new TexSize(IntDiv.ceilDiv(size.width, 2),
                    target == TexTarget.TEXTURE_1D_ARRAY ? size.height : IntDiv.ceilDiv(size.height, 2),
                    target == TexTarget.TEXTURE_2D_ARRAY || target == TexTarget.TEXTURE_CUBE_MAP_ARRAY ? size.depth : IntDiv.ceilDiv(size.depth, 2));
            texImage(gl, target, level, internalFormat, size, internalFormat.baseFormat(), internalFormat.closestType(), null, null);
        }
        gl.glBindTexture(target.value, 0);
        return r[0];
    }


    /**
     * Every later call uses this context, including the dispose task.
     */
    public final GL2GL3 gl;

    /**
     * glTexture target
     */
    public final int target;

    /**
     * Texture handle
     */
    public final int texture;

    /**
     * Internal format, for example GL_RGB32F.
     */
    public final int internalFormat;

    /**
     * Number of mipmap levels
     */
    public final int levels;

    /**
     * Size of level 0.
     */
    public final TexSize size;

    /**
     * Width. Convenience, filled by width field from {@link #size}.
     */
    public final int width;

    /**
     * Height. Convenience, filled by height field from {@link #size}.
     */
    public final int height;

    /**
     * Depth. Convenience, filled by depth field from {@link #size}.
     */
    public final int depth;

    protected TexSampler sampler;

    /**
     * Starts at GL's default of 1. A sampler that resolves to 1 therefore never sends the
     * anisotropy parameter.
     */
    protected float currentMaxAnisotropy = 1;

    protected TexSwizzle swizzle;

    /**
     * Local copies below reflect only values set through this object, not state already on a
     * wrapped handle. They start at GL's defaults: a zero border, GL_NONE (0) compare mode and
     * GL_LEQUAL.
     */
    protected float[] borderColor = new float[4];

    protected int compareMode = GL_NONE;

    protected int compareFunc = GL_LEQUAL;

    /**
     * Allocates a texture, with all mipmap levels down to size 1 if mipmaps is
     * true, otherwise with a single level.
     */
    public Tex(GL2GL3 gl, TexTarget target, InternalFormat internalFormat, boolean mipmaps, TexSize size, TexSampler sampler, TexSwizzle swizzle) {
        // With mipmaps a 256x128 texture gets 9 levels.
        this(gl, target, internalFormat, mipmaps ? size.getMaxLevels() : 1, size, sampler, swizzle);
    }

    /**
     * Allocates a texture. The texture object has its own set of states, including
     * a sampler and swizzle state.
     *
     * @param levels number of levels including level 0
     */
    public Tex(GL2GL3 gl, TexTarget target, InternalFormat internalFormat, int levels, TexSize size, TexSampler sampler, TexSwizzle swizzle) {
        // The handle is generated and all levels are allocated while the arguments are evaluated,
        // before the wrapping constructor runs.
        this(gl, target.value, allocTexture(gl, target, internalFormat, levels, size), internalFormat.value(), levels, size, sampler, swizzle);
    }

    /**
     * Wraps an existing texture handle, using the specified meta parameters. The
     * handle is deleted when this object is disposed.
     */
    public Tex(GL2GL3 gl, int target, int texture, int internalFormat, int levels, TexSize size, TexSampler sampler, TexSwizzle swizzle) {
        // These fields must be set before setSampler and setSwizzle, which bind using gl, target
        // and texture. Field initializers such as currentMaxAnisotropy have already run at this
        // point.
        this.gl = gl;
        this.target = target;
        this.texture = texture;
        this.internalFormat = internalFormat;
        this.levels = levels;
        this.size = size;
        this.width = size.width;
        this.height = size.height;
        this.depth = size.depth;
        setSampler(sampler);
        setSwizzle(swizzle);
        // Deletes the handle on dispose even when it was wrapped rather than allocated here.
        addDisposeTask(() -> gl.glDeleteTextures(1, new int[]{texture}, 0));
    }

    public TexTarget getTarget() {
        // The raw target must map to a TexTarget, because setImage dispatches through it.
        return TexTarget.of(target);
    }

    public InternalFormat getInternalFormat() {
        return InternalFormat.of(internalFormat);
    }

    /**
     * The sampler state currently applied to the texture object.
     */
    public TexSampler getSampler() {
        return sampler;
    }

    /**
     * Applies the given sampler state to this texture.
     * The max anisotropy is clamped to the range supported by the context.
     */
    public void setSampler(TexSampler sampler) {
        this.sampler = sampler;
        // Binds and then unbinds to 0, so whatever was bound to this target on the active unit is
        // replaced.
        gl.glBindTexture(target, texture);
        gl.glTexParameteri(target, GL_TEXTURE_MIN_FILTER, sampler.minFilter);
        gl.glTexParameteri(target, GL_TEXTURE_MAG_FILTER, sampler.magFilter);
        gl.glTexParameteri(target, GL_TEXTURE_WRAP_S, sampler.wrapS);
        gl.glTexParameteri(target, GL_TEXTURE_WRAP_T, sampler.wrapT);
        gl.glTexParameteri(target, GL_TEXTURE_WRAP_R, sampler.wrapR);
        // The value is clamped to between 1 and the context maximum. For example, a request of 16
        // with a maximum of 8 gives 8, and the presets' 0 gives 1.
        float ani = Math.max(1, Math.min(sampler.maxAnisotropy, getMaxTextureMaxAnisotropy(gl)));
        // Sent only on change. Because of this, a context without the extension never receives the
        // parameter.
        if (currentMaxAnisotropy != ani) {
            gl.glTexParameterf(target, GL_TEXTURE_MAX_ANISOTROPY_EXT, ani);
            currentMaxAnisotropy = ani;
        }
        gl.glBindTexture(target, 0);
    }

    public TexSwizzle getSwizzle() {
        return swizzle;
    }

    public void setSwizzle(TexSwizzle swizzle) {
        this.swizzle = swizzle;
        gl.glBindTexture(target, texture);
        // GL_TEXTURE_SWIZZLE_RGBA reads four values from the mask.
        gl.glTexParameteriv(target, GL_TEXTURE_SWIZZLE_RGBA, swizzle.swizzleMask, 0);
        gl.glBindTexture(target, 0);
    }

    /**
     * Uploads the whole image to level 0 of the texture. Mipmaps are regenerated
     * if the texture has more than one level.
     */
    public void setImage(BufferedImage image) {
        // Mipmaps are regenerated only when the texture has more than one level.
        setImage(0, TexOffset.ZERO, image, 0, 0, image.getWidth(), image.getHeight(), levels > 1);
    }

    /**
     * Uploads the given region of the image to the texture. If generateMipmaps
     * is true, it will regenerate the mip maps based on the image.
     *
     * @throws RuntimeException if the image data type is neither unsigned byte
     *                          nor unsigned short.
     */
    public void setImage(int level, TexOffset offset, BufferedImage image, int imgX, int imgY, int imgW, int imgH, boolean generateMipmaps) {
        DataFormat format = DataFormat.get(image);
        DataType type = DataType.get(image);
        Buffer buf;
        if (type == DataType.UNSIGNED_BYTE) {
            // One element per component. For example, a 10x4 RGBA region needs 160 bytes.
            byte[] pixels = new byte[imgW * imgH * format.componentCount];
            image.getRaster().getDataElements(imgX, imgY, imgW, imgH, pixels);
            buf = ByteBuffer.wrap(pixels);
        } else if (type == DataType.UNSIGNED_SHORT) {
            short[] pixels = new short[imgW * imgH * format.componentCount];
            image.getRaster().getDataElements(imgX, imgY, imgW, imgH, pixels);
            buf = ShortBuffer.wrap(pixels);
        } else {
            throw new RuntimeException("Unsupported type: " + type);
        }
        // Depth is 1, so this suits 2D-style targets.
        setImage(level, offset, new TexSize(imgW, imgH), format, type, buf, generateMipmaps);
    }

    public void setImage(DataFormat format, DataType type, Buffer buf) {
        // The buffer must cover the whole level-0 size.
        setImage(0, TexOffset.ZERO, size, format, type, buf, levels > 1);
    }

    /**
     * Updates the texture with the given pixel data, using a row alignment of 1.
     * If generateMipmaps is true, it will regenerate the mip maps based on the
     * image.
     */
    public void setImage(int level, TexOffset offset, TexSize size, DataFormat format, DataType type, Buffer buf, boolean generateMipmaps) {
        // Rows are tightly packed. For example, a 5-pixel RGB row is 15 bytes, where GL's default
        // alignment of 4 would expect 16.
        setImage(level, offset, size, format, type, buf, generateMipmaps, 1, null);
    }

    /**
     * Update the texture with a new image. Allows for specifying a row alignment
     * and the positions of the cube map faces in the buffer.
     *
     * @param level            target texture level
     * @param offset           position in texture
     * @param size             size of the data to update
     * @param format           pixel component format
     * @param type             pixel component data type
     * @param buf              containing pixel bytes of the texture
     * @param generateMipmaps  regenerate the mip maps based on the image
     * @param rowAlignment     glPixelStorei UNPACK_ALIGNMENT
     * @param cubemapOffsets   start positions of the cube map faces in the
     *                         buffer, or null
     * @throws IllegalArgumentException if the target cannot be updated with
     *                                  glTexSubImage, such as
     *                                  {@link TexTarget#TEXTURE_BUFFER}.
     */
    public void setImage(int level, TexOffset offset, TexSize size, DataFormat format, DataType type, Buffer buf, boolean generateMipmaps, int rowAlignment, int[] cubemapOffsets) {
        // Only checked when assertions are enabled.
        assert buf != null;
        gl.glBindTexture(target, texture);
        // On GL2 the legacy flag must be on before the upload so that the upload itself rebuilds
        // the levels.
        if (generateMipmaps && gl.isGL2()) {
            gl.glTexParameteri(target, GL_GENERATE_MIPMAP, GL_TRUE);
        }
        // This is context state and stays at rowAlignment after the method returns.
        gl.glPixelStorei(GL_UNPACK_ALIGNMENT, rowAlignment);
        texSubImage(gl, getTarget(), level, offset, size, format, type, buf, cubemapOffsets);
        if (generateMipmaps) {
            if (gl.isGL2()) {
                // The flag is switched off again so later uploads without generateMipmaps do not
                // rebuild levels. Non-GL2 contexts regenerate explicitly after the upload instead.
                gl.glTexParameteri(target, GL_GENERATE_MIPMAP, GL_FALSE);
            } else {
                gl.glGenerateMipmap(target);
            }
        }
        gl.glBindTexture(target, 0);
    }

    /**
     * Copies level {@code 0} of the texture object, with base format and type, into buffer.
     * You are responsible for allocating a buffer of the right size.
     *
     * @param buffer to receive the copied texture data
     */
    public void getImage(Buffer buffer) {
        InternalFormat iFormat = getInternalFormat();
        // The buffer must hold level 0 in the internal format's base format and closest type:
        // width x height x depth x component count x type size.
        getImage(0, iFormat.baseFormat().value, iFormat.closestType().value, buffer);
    }

    /**
     * Copies a single level from the texture object into buffer.
     * You are responsible for allocating a buffer of the right size.
     *
     * @param level    from which buffer will receive the copied texture data
     * @param format   of the pixel data
     * @param dataType of the pixel data
     * @param buffer   to receive the copied texture data
     */
    public void getImage(int level, int format, int dataType, Buffer buffer) {
        gl.glBindTexture(target, texture);
        // Reads the whole level; there is no region form.
        gl.glGetTexImage(target, level, format, dataType, buffer);
        gl.glBindTexture(target, 0);
    }

    /**
     * Sets the border color of the texture. The border color is used for texture
     * fetches outside of [0,1], if the wrap mode is set to
     * {@link Wrap#CLAMP_TO_BORDER}.
     *
     * @param borderRGBA the border color to set
     */
    public void setBorderColor(float[] borderRGBA) {
        gl.glBindTexture(target, texture);
        // borderRGBA needs at least four elements. Only the first four are kept locally.
        gl.glTexParameterfv(target, GL_TEXTURE_BORDER_COLOR, borderRGBA, 0);
        gl.glBindTexture(target, 0);
        System.arraycopy(borderRGBA, 0, this.borderColor, 0, 4);
    }

    /**
     * Returns the border color of the texture.
     *
     * @param outputRGBA if non-null, the border color will be copied into this
     *                   array and it will be returned; otherwise a new array will
     *                   be allocated and returned.
     */
    public float[] getBorderColor(float[] outputRGBA) {
        if (outputRGBA == null) {
            // A copy is returned so callers cannot change the stored color.
            outputRGBA = this.borderColor.clone();
        } else {
            System.arraycopy(this.borderColor, 0, outputRGBA, 0, 4);
        }
        return outputRGBA;
    }

    /**
     * Sets the texture compare mode
     *
     * @see GL#GL_TEXTURE_COMPARE_MODE
     */
    public void setCompareMode(int compareMode) {
        gl.glBindTexture(target, texture);
        gl.glTexParameteri(target, GL_TEXTURE_COMPARE_MODE, compareMode);
        gl.glBindTexture(target, 0);
        this.compareMode = compareMode;
    }

    /**
     * Returns the texture's <b>local</b> compare mode, no GPU calls involved.
     *
     * @see GL#GL_TEXTURE_COMPARE_MODE
     */
    public int getCompareMode() {
        return this.compareMode;
    }

    /**
     * Sets the texture compare func
     *
     * @see GL#GL_TEXTURE_COMPARE_FUNC
     */
    public void setCompareFunc(int compareFunc) {
        gl.glBindTexture(target, texture);
        gl.glTexParameteri(target, GL_TEXTURE_COMPARE_FUNC, compareFunc);
        gl.glBindTexture(target, 0);
        this.compareFunc = compareFunc;
    }

    /**
     * Returns the texture's <b>local</b> compare func, no GPU calls involved.
     *
     * @see GL#GL_TEXTURE_COMPARE_FUNC
     */
    public int getCompareFunc() {
        return this.compareFunc;
    }

}
