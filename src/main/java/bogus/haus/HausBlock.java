/*
 * A spinning, bobbing textured box with a textured upright plane attached to it, drawn in the
 * opaque and transparent passes. Through BBox it exposes a 16×16 square centred on (x, y). step
 * advances the spin and bob and keeps the previous values, and both draw methods pass the previous
 * and current values together. The block disposes itself at construction when state.houseBlock is
 * already set.
 */
package bogus.haus;

import owg.baugr.OpaqueShader;
import owg.gl.shader.ShaderProgram;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.gl.texture.Tex;
import owg.util.math.Trig;

public class HausBlock extends Entity implements BBox {
    public double hWidth = 8, hHeight = 8;
    OpaqueShader opqShader = engine.shaders.opq("normal.vert:opq/textured.frag");
    ShaderProgram transShader = engine.shaders.trans("normal.vert:trans/textured.frag");
    Tex kfcBox = engine.tex("kfcBox");
    Tex kfc = engine.tex("kfc");

    /**
     * ang is the spin in degrees, aaa the bob phase and chikkan the height offset. The p-prefixed
     * fields hold the previous step's values.
     */
    public double ang = 0, pang = 0, aaa = 0, chikkan = 0, pchikkan = 0;

    public HausBlock(double x, double y) {
        super(x, y);
        state.cat.add(this);
        state.transparent.add(this, 0.0, this::trans);

        if(state.houseBlock){
            dispose();
        }
    }

    @Override
    public void step() {
        pang = ang;
        pchikkan = chikkan;
        // Spin gains 2 degrees per step and wraps at 360, so 358 becomes 0. chikkan stays between
        // -6 and 6.
        ang = (ang + 2) % 360;
        aaa = (aaa + 7.16197243913529) % 360;
        chikkan = Trig.sin(aaa)*6;
    }

    @Override
    public void opaque() {
        if (state.drawHouse) {
            b.modelview.push();
            b.modelview.translate(x, y, 48+flerp(pchikkan, chikkan));
            b.modelview.rotate(falerp(pang, ang), 0, 0, -1);
            b.modelview.rotate(10, -1, 0, 0);
            b.modelview.scale(16, 16, 24);

            engine.cube.render(opqShader.get(b), b,
                    ShaderUniform.RGMA.float4(.2f, .1f, 0, 1),
                    ShaderUniform.EMISSION.float4(0, 0, 0, 0),
                    VertexAttribute.COLOR.float4(1, 1, 1, 1),
                    ShaderSampler.COLOR.binding(kfcBox));
            b.modelview.pop();
        }
    }

    public void trans() {
        if (state.drawHouse) {
            b.modelview.push();
            // Uses the same first three transforms as opaque, so the plane follows the box. Keep
            // the two in step when changing either.
            b.modelview.translate(x, y, 48+flerp(pchikkan, chikkan));
            b.modelview.rotate(falerp(pang, ang), 0, 0, -1);
            b.modelview.rotate(10, -1, 0, 0);
            b.modelview.translate(0, 16.5, 0);
            b.modelview.scale(12);
            b.modelview.rotate(90, -1, 0, 0);

            engine.plane.render(transShader, b,
                    ShaderUniform.RGMA.float4(.2f, .1f, 0, 1),
                    ShaderUniform.EMISSION.float4(0, 0, 0, 0),
                    VertexAttribute.COLOR.float4(1, 1, 1, 1),
                    ShaderSampler.COLOR.binding(kfc));
            b.modelview.pop();
        }
    }

    @Override
    public double getX0() {
        // Half-extents of 8 give a 16-unit square; for example, x = 100 spans 92 to 108.
        return x - hWidth;
    }

    @Override
    public double getY0() {
        return y - hHeight;
    }

    @Override
    public double getX1() {
        return x + hWidth;
    }

    @Override
    public double getY1() {
        return y + hHeight;
    }
}
