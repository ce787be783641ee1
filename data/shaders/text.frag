#version 330 core
// Glyphs: the vertex color, premultiplied, covering where the font page's alpha does.
uniform sampler2DArray colorTex;
in vec4 fragColor;
in vec3 fragTexCoord;
out vec4 outColor;

void main() {
	outColor = vec4(fragColor.rgb*fragColor.a, fragColor.a)*texture(colorTex, fragTexCoord).a;
}
