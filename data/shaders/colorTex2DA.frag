#version 330 core
// The vertex color times the color texture array (premultiplied).
uniform sampler2DArray colorTex;
in vec4 fragColor;
in vec3 fragTexCoord;
out vec4 outColor;

void main() {
	outColor = fragColor*texture(colorTex, fragTexCoord);
}
