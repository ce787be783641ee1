/*
 * Holds a named skeleton in its rest pose: its bones by index and by name, plus the raw animation
 * frames. setBones also pairs left and right bones by their ".L" and ".R" name suffixes.
 * setFrameData stores the frame layout that pose bones read directly. getBone(String) and
 * getBone(int) work only after setBones.
 */
package owg.gl.armature;

import java.util.Collection;
import java.util.HashMap;

public class RestArmature {
    public final String name;

    /**
     * Filled by setBones; if names repeat, a later bone replaces an earlier one here.
     */
    protected HashMap<String, RestBone> boneMap;
    protected RestBone[] bones;

    /**
     * The frame array holds frameCount * channelCount floats, laid out one frame after another.
     */
    protected int frameCount, channelCount;
    protected float[] frameData;
    protected float frameTime;

    public RestArmature(String name) {
        this.name = name;
    }

    /**
     * The map is filled as the loop runs, so a bone only finds a partner that comes earlier in the
     * collection. Each pair is therefore linked, both ways, when its second member is reached.
     * Array order follows the collection's iteration order.
     */
    public void setBones(Collection<RestBone> bones) {
        this.boneMap = new HashMap<>();
        this.bones = new RestBone[bones.size()];
        bones.toArray(this.bones);

        for (RestBone b : bones) {
            boneMap.put(b.name, b);

            RestBone mirrorBone;

            // For example, "arm.R" looks up "arm.L", and the reverse.
            if (b.name.endsWith(".R"))
                mirrorBone = boneMap.get(b.name.substring(0, b.name.length() - 2) + ".L");
            else if (b.name.endsWith(".L"))
                mirrorBone = boneMap.get(b.name.substring(0, b.name.length() - 2) + ".R");
            else
                mirrorBone = null;

            if (mirrorBone != null) {
                b.setMirrorBone(mirrorBone);
                mirrorBone.setMirrorBone(b);
            }
        }
    }

    public int getBoneCount() {
        return this.bones.length;
    }

    public RestBone getBone(int index) {
        return this.bones[index];
    }

    public RestBone getBone(String name) {
        return this.boneMap.get(name);
    }

    /**
     * Stores the array reference as given, without copying it.
     */
    public void setFrameData(int frameCount, int channelCount, float frameTime, float[] frameData) {
        this.frameCount = frameCount;
        this.channelCount = channelCount;
        this.frameTime = frameTime;
        this.frameData = frameData;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    public int getChannelCount() {
        return this.channelCount;
    }

    public float getFrameTime() {
        return frameTime;
    }

    public float[] getFrameData() {
        return this.frameData;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Writes the name, then braces holding one bone name per line in array order.
     */
    public String verboseToString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        writeChildren(sb);

        return sb.toString();
    }

    protected void writeChildren(StringBuilder sb) {
        sb.append(" {\n");

        for (int i = 0; i < bones.length; ++i) {
            sb.append(bones[i].toString());
            sb.append('\n');
        }

        sb.append("}");
    }
}
