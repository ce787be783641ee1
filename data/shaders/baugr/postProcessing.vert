#version 330 core
// Full-screen plane of the post processing programs. texCoord1 is texCoord0 transposed.
in vec2 vertexPosition;
in vec2 vertexTexCoord0;
in vec2 vertexTexCoord1;
out vec2 texCoord0;
out vec2 texCoord1;

void main() {
	texCoord0 = vertexTexCoord0;
	texCoord1 = vertexTexCoord1;
	gl_Position = vec4(vertexPosition, 0.0, 1.0);
}
