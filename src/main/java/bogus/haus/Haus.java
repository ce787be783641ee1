/*
 * Simulates and draws a house built from an 8×8×8 grid of 16-unit cubes, where c_orange marks an
 * empty cell. The constructor paints walls, roof, a doorway and a light gray patch into the grid.
 * It also places a HausSolid under each ground-level wall cell except the doorway. step turns
 * HausState's story flags into the open and broke flags, and opaque uses them to choose which
 * cells, merged slabs and door slab to draw. As a Solid, the house reports only the door slab,
 * which is solid while open and unbroken.
 */
package bogus.haus;

import owg.baugr.OpaqueShader;
import owg.blunt.tex.ArrayTex;
import owg.gl.shader.ShaderSampler;
import owg.gl.shader.ShaderUniform;
import owg.gl.shader.VertexAttribute;
import owg.util.color.ARGB;
import owg.util.math.Matrix4x4F;

public class Haus extends Entity implements Solid {
    /**
     * These initializers run after Entity's constructor, so engine is already set when textures
     * and shaders are fetched.
     */
    ArrayTex gravel = engine.tex("gravel"), gravelBump = engine.tex("gravelBump"), block = engine.tex("block"), blockBump = engine.tex("blockBump"), plank = engine.tex("plank"), plankBump = engine.tex("plankBump");
    OpaqueShader blockShader = engine.shaders.opq("cuboid.vert:opq/texturedBump.frag"), bumpShader = engine.shaders.opq("normalTOS.vert:opq/texturedBump.frag"), basicShader = engine.shaders.opq("normal.vert:opq/untextured.frag");
    /**
     * Indexed as [layer c][row b][column a]. Cell (a, b, c) spans x + 16a to x + 16a + 16, and
     * likewise in y and z.
     */
    final int[][][] box;
    boolean open = false;
    boolean broke = false;
    public int num, z = 0, l = 8, w = 8, h = 8;

    public Haus(double x, double y, int num) {
        super(x, y);
        state.cat.add(this);
        this.num = num;

        box = new int[h][][];
        for (int c = 0; c < h; ++c) {
            box[c] = new int[w][l];
            for (int a = 0; a < l; ++a) {
                for (int b = 0; b < w; ++b) {
                    box[c][b][a] = Colors.c_orange;
                }
            }
        }

        // Walls for layers 0 to 6 are painted here: rows b = 0 and 7 in this loop, columns a = 0
        // and 7 in the next. Layer 6 becomes a dark band.
        for (int c = 0; c < 7; ++c) {
            int b = 0;
            for (int a = 0; a < 8; ++a) {
                box[c][b][a] = Colors.c_gray;
                if (c == 6) {
                    box[c][b][a] = Colors.c_dkgray;
                }
                if (c == 0) {
                    new HausSolid(x + a * 16, y + b * 16, this);
                }
            }
            b = 7;
            for (int a = 0; a < 8; ++a) {
                box[c][b][a] = Colors.c_gray;
                if (c == 6) {
                    box[c][b][a] = Colors.c_dkgray;
                }

                // Cells a = 2 and 3 of front row b = 7 are the doorway, so they get no HausSolid.
                if (!(a == 2 || a == 3) && c == 0) {
                    new HausSolid(x + a * 16, y + b * 16, this);
                }
            }
        }
        for (int c = 0; c < 7; ++c) {
            int a = 0;
            for (int b = 0; b < 8; ++b) {
                box[c][b][a] = Colors.c_gray;
                if (c == 6) {
                    box[c][b][a] = Colors.c_dkgray;
                }
                if (c == 0) {
                    new HausSolid(x + a * 16, y + b * 16, this);
                }
            }
            a = 7;
            for (int b = 0; b < 8; ++b) {
                box[c][b][a] = Colors.c_gray;
                if (c == 6) {
                    box[c][b][a] = Colors.c_dkgray;
                }
                if (c == 0) {
                    new HausSolid(x + a * 16, y + b * 16, this);
                }
            }
        }
        {

            // Layer 7 fills only the inner 6×6 cells and leaves its border empty.
            int c = 7;
            for (int a = 1; a < 7; ++a) {
                for (int b = 1; b < 7; ++b) {
                    box[c][b][a] = Colors.c_dkgray;
                }
            }
        }
        {
            // Doorway cells a = 2 and 3 of row 7 on layers 0 to 3 are repainted dark gray. The
            // light gray cells at a = 5 and 6 sit on layers 3 and 4.
            box[0][7][2] = Colors.c_dkgray;
            box[1][7][2] = Colors.c_dkgray;
            box[2][7][2] = Colors.c_dkgray;
            box[3][7][2] = Colors.c_dkgray;

            box[0][7][3] = Colors.c_dkgray;
            box[1][7][3] = Colors.c_dkgray;
            box[2][7][3] = Colors.c_dkgray;
            box[3][7][3] = Colors.c_dkgray;

            box[3][7][5] = Colors.c_ltgray;
            box[4][7][5] = Colors.c_ltgray;

            box[3][7][6] = Colors.c_ltgray;
            box[4][7][6] = Colors.c_ltgray;
        }
    }

    /**
     * Empties layers 5 to 7 and clears a few cells in the front row b = 7, the side column a = 7
     * and the back row b = 0. Afterwards opaque draws only c_gray cells, so the dark doorway and
     * light gray cells disappear.
     */
    public void userDefined0() {
        broke = true;
        {

            int c = 7;
            for (int i = 0; i < 3; ++i) {
                for (int a = 0; a < 8; ++a) {
                    for (int b = 0; b < 8; ++b) {
                        box[c][b][a] = Colors.c_orange;
                    }
                }
                c--;
            }
            box[4][7][6] = Colors.c_orange;
            box[4][7][6] = Colors.c_orange;
            box[3][7][6] = Colors.c_orange;

            box[4][3][7] = Colors.c_orange;
            box[4][4][7] = Colors.c_orange;
            box[3][4][7] = Colors.c_orange;
            box[2][4][7] = Colors.c_orange;

            box[4][0][2] = Colors.c_orange;
            box[4][0][1] = Colors.c_orange;
            box[3][0][1] = Colors.c_orange;
            box[2][0][1] = Colors.c_orange;
        }
    }

    @Override
    public void step() {
        // Runs once: the first step after talkedToGuy1 is set, for house 1 only.
        if (state.talkedToGuy1 && !broke && num == 1) {
            userDefined0();
        }
        if (broke) {
            open = true;
        }
        // These branches run last and overwrite open, so for num 1 to 3 the value set from broke
        // does not last. House 1 is open until talkedToGuy1, house 2 from then on, and house 3
        // only between talkedToGuy2 and talkedToGuy3.
        if (num == 1) {
            if (!state.talkedToGuy1) {
                open = true;
            } else {
                open = false;
            }
        }
        if (num == 2) {
            if (state.talkedToGuy1) {
                open = true;
            } else {
                open = false;
            }
        }
        if (num == 3) {
            if (!state.talkedToGuy3 && state.talkedToGuy2) {
                open = true;
            } else {
                open = false;
            }
        }
    }

    @Override
    public void opaque() {
        {
            // Only house 1 draws the ground: a gravel plane scaled by 1200 in x and y, with its
            // texture repeated 60 times each way.
            if (num == 1) {
                b.modelview.push();
                b.modelview.scale(1200, 1200, 1);
                engine.plane.render(bumpShader.get(b), b,
                        ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
                        ShaderUniform.TEXTURE_SCALE0.float4(60, 60, 1, 1),
                        ShaderUniform.RGMA.float4(.2f, .2f, 0, 1),
                        ShaderUniform.EMISSION.float4(0, 0, 0, 0),
                        VertexAttribute.COLOR.float4(1, 1, 1, 1),
                        ShaderSampler.COLOR.binding(gravel),
                        ShaderSampler.NORMAL.binding(gravelBump));
                b.modelview.pop();
            }
        }
        {
            // The clear color darkens toward c_dkgray as the story advances. After talkedToGuy3
            // the mix follows the sun: sun.z = 200 gives 0.66 and sun.z = 400 gives 0.99.
            if (state.drawHouse) {
                if (!state.talkedToGuy1) {
                    b.setClearColor(Colors.c_ltgray);
                } else if (!state.talkedToGuy2) {
                    b.setClearColor(ARGB.mix(Colors.c_ltgray, Colors.c_dkgray, .22f));
                } else if (!state.talkedToGuy3) {
                    b.setClearColor(ARGB.mix(Colors.c_ltgray, Colors.c_dkgray, .44f));
                } else if (state.talkedToGuy3) {
                    b.setClearColor(ARGB.mix(Colors.c_ltgray, Colors.c_dkgray, .66f + .33f * (((float) state.sun.z - 200) / 200)));
                }
                // plank floor
                {
                    b.modelview.push();
                    // The small z lift keeps the plank floor from sharing depth with the gravel
                    // plane.
                    b.modelview.translate(x + 56, y + 64, .01);
                    b.modelview.scale(56, 64, 1);
                    b.modelview.rotate(90, 0, 0, -1);

                    engine.plane.render(bumpShader.get(b), b,
                            ShaderUniform.TEXTURE_OFFSET0.float4(0, 0, 0, 0),
                            ShaderUniform.TEXTURE_SCALE0.float4(3.5f, 4, 1, 1),
                            ShaderUniform.RGMA.float4(.3f, .4f, 0, 1),
                            ShaderUniform.EMISSION.float4(0, 0, 0, 0),
                            VertexAttribute.COLOR.float4(1, 1, 1, 1),
                            ShaderSampler.COLOR.binding(plank),
                            ShaderSampler.NORMAL.binding(plankBump));
                    b.modelview.pop();
                }
                // Only layers 0 to 4 come from the grid; when unbroken, layers 5 to 7 are drawn by
                // the merged blocks below.
                for (int c = 0; c < h - 3; ++c) {
                    for (int a = 0; a < l; ++a) {
                        for (int b = 0; b < w; ++b) {
                            int fart = box[c][b][a];

                            boolean can = true;
                            if (fart == Colors.c_orange) {
                                can = false;
                            }
                            // Dark cells below layer 5 are the doorway, which is hidden while open
                            // or broken.
                            if (c < 5 && fart == Colors.c_dkgray && (open || broke)) {
                                can = false;
                            }
                            if (broke && fart != Colors.c_gray) {
                                can = false;
                            }
                            // True for back row b = 0 except its corners, and for columns a = 0
                            // and 7 on rows 1 to 6. For example, (a 3, b 0) is skipped but (a 0, b
                            // 0) is drawn. While unbroken, those walls come from the slabs below
                            // instead.
                            if ((b == 0) ^ ((a == 0 || a == 7) && b != 7)) {
                                if (!broke) {
                                    can = false;
                                }
                            }

                            if (can) {
                                block(x + 16 * a, y + 16 * b, z + 16 * c, x + 16 * a + 16, y + 16 * b + 16, z + 16 * c + 16, fart);
                            }
                        }
                    }
                }
                if (open && !broke) {
                    // The door slab spans x + 16 to x + 32 and y + 128 to y + 160, with height 0
                    // to 64. This is the same area that getX0 to getY1 report.
                    block(x + 16, y + 128, 0, x + 32, y + 160, 64, Colors.c_dkgray);
                }
                if (!broke) {
                    block(x + 16, y + 16, z + 112, x + 112, y + 112, z + 128, Colors.c_dkgray);
                    block(x, y, z + 96, x + 128, y + 128, z + 112, Colors.c_dkgray);
                    block(x, y, z + 80, x + 128, y + 128, z + 96, Colors.c_gray);
                    block(x, y + 16, z, x + 16, y + 112, z + 96, Colors.c_gray);
                    block(x + 16, y, z, x + 112, y + 16, z + 96, Colors.c_gray);
                    block(x + 112, y + 16, z, x + 128, y + 112, z + 96, Colors.c_gray);
                }
            }
        }
    }

    float[] mat = Matrix4x4F.newIdentityMatrix4x4F();

    /**
     * Scales a cube by the half-extents and moves it to the centre, which fits the box if the mesh
     * spans -1 to 1. For example, block(x, y, z + 96, x + 128, y + 128, z + 112, c) gives centre
     * (x + 64, y + 64, z + 104), half-extents (64, 64, 8) and texture scale (8, 8, 1): one repeat
     * per 16 units.
     */
    protected void block(double x0, double y0, double z0, double x1, double y1, double z1, int color) {
        b.modelview.push();

        float tx = (float) ((x1 + x0) / 2), ty = (float) ((y1 + y0) / 2), tz = (float) ((z1 + z0) / 2);
        float dx = (float) ((x1 - x0) / 2), dy = (float) ((y1 - y0) / 2), dz = (float) ((z1 - z0) / 2);

        b.modelview.mult(dx,    0,    0, 0,
                            0,   dy,   0, 0,
                            0,    0,  dz, 0,
                           tx,   ty,  tz, 1);
        engine.cube.render(blockShader.get(b), b,
                ShaderUniform.TEXTURE_SCALE0.float4(dx / 8, dy / 8, dz / 8, 1),
                ShaderUniform.RGMA.float4(.4f, .3f, 1, 1),
                ShaderUniform.EMISSION.float4(0, 0, 0, 0),
                VertexAttribute.COLOR.argb(color),
                ShaderSampler.COLOR.binding(block),
                ShaderSampler.NORMAL.binding(blockBump));
        b.modelview.pop();
    }

    @Override
    public double getX0() {
        return x + 16;
    }

    @Override
    public double getY0() {
        return y + 128;
    }

    @Override
    public double getX1() {
        return getX0() + 16;
    }

    @Override
    public double getY1() {
        return getY0() + 32;
    }

    @Override
    public boolean isSolid() {
        // Matches the door slab drawn in opaque: solid only while that slab is shown.
        if (open && !broke) {
            return true;
        }
        return false;
    }
}
