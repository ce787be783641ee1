#version 330 core
// Like normalTOS.vert, with the texture coordinates transformed by textureMatrix0 (array layer 0).
uniform mat4 projection;
uniform mat4 modelview;
uniform mat4 textureMatrix0;
in vec4 vertexPosition;
in vec3 vertexNormal;
in vec3 vertexTangent;
in vec4 vertexColor;
in vec2 vertexTexCoord0;
out vec3 fragPosition;
out vec3 fragNormal;
out vec3 fragTangent;
out vec3 fragBitangent;
out vec4 fragColor;
out vec3 fragTexCoord;

void main() {
	vec4 p = modelview*vertexPosition;
	fragPosition = p.xyz;
	fragNormal = mat3(modelview)*vertexNormal;
	fragTangent = mat3(modelview)*vertexTangent;
	fragBitangent = mat3(modelview)*cross(vertexNormal, vertexTangent);
	fragColor = vertexColor;
	fragTexCoord = vec3((textureMatrix0*vec4(vertexTexCoord0, 0.0, 1.0)).xy, 0.0);
	gl_Position = projection*p;
}
