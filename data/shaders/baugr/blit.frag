#version 330 core
uniform sampler2D colorTex;
in vec2 texCoord0;
out vec4 fragColor;

void main() {
	fragColor = vec4(texture(colorTex, texCoord0).rgb, 1.0);
}
