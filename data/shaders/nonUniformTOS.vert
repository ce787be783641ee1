#version 330 core
// normalTOS.vert for non-uniformly scaled models: normals, tangents and bitangents are turned
// by normalMatrix instead of modelview.
uniform mat4 projection;
uniform mat4 modelview;
uniform mat3 normalMatrix;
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
	vec4 p = modelview*vertexPosition;
	fragPosition = p.xyz;
	fragNormal = normalMatrix*vertexNormal;
	fragTangent = normalMatrix*vertexTangent;
	fragBitangent = normalMatrix*cross(vertexNormal, vertexTangent);
	fragColor = vertexColor;
	fragTexCoord = vec3(vertexTexCoord0*textureScale0.xy + textureOffset0.xy, textureOffset0.z);
	gl_Position = projection*p;
}
