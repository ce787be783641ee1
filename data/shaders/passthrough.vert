#version 330 core
// Positions given in clip space, drawn as they are, with the vertex color.
in vec4 vertexPosition;
in vec4 vertexColor;
out vec4 fragColor;

void main() {
	fragColor = vertexColor;
	gl_Position = vertexPosition;
}
