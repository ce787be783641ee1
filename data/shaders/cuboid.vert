#version 330 core
// normalTOS.vert for a cube drawn scaled by its half extents, whose textureScale0.xyz holds those
// half extents over 8: each face repeats its texture by the scales of the two axes it spans, so
// every face shows one repeat per 16 units whatever the cube's proportions.
uniform mat4 projection;
uniform mat4 modelview;
uniform vec4 textureOffset0;
uniform vec4 textureScale0;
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
	vec3 bitangent = cross(vertexNormal, vertexTangent);
	vec4 p = modelview*vertexPosition;
	fragPosition = p.xyz;
	fragNormal = mat3(modelview)*vertexNormal;
	fragTangent = mat3(modelview)*vertexTangent;
	fragBitangent = mat3(modelview)*bitangent;
	fragColor = vertexColor;
	vec2 scale = vec2(dot(abs(vertexTangent), textureScale0.xyz), dot(abs(bitangent), textureScale0.xyz));
	fragTexCoord = vec3(vertexTexCoord0*scale + textureOffset0.xy, textureOffset0.z);
	gl_Position = projection*p;
}
