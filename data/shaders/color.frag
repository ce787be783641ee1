#version 330 core
// The vertex color alone (premultiplied where it is blended).
in vec4 fragColor;
out vec4 outColor;

void main() {
	outColor = fragColor;
}
