#version 330 core
// Alpha tested shadow map depth: texels of the color texture array with alpha below one half
// cast no shadow.
uniform sampler2DArray colorTex;
in vec3 smTexCoord;

void main() {
	if (texture(colorTex, smTexCoord).a < 0.5)
		discard;
}
