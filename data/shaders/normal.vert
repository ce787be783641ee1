#version 330 core
// Model with its own normals (and tangents, bitangents, texture coordinates if it has them).
// Outputs, shared by the vertex shaders of this folder: view space position, normal, tangent
// and bitangent; vertex color; texture coordinates (u, v, array layer).
// In the shadow map pass projection is the identity and modelview the model matrix, so
// gl_Position is then the world space position.
uniform mat4 projection;
uniform mat4 modelview;
in vec4 vertexPosition;
in vec3 vertexNormal;
in vec3 vertexTangent;
in vec3 vertexBitangent;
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
	// Meshes without bitangents get the one that completes a right-handed frame.
	fragBitangent = mat3(modelview)*(dot(vertexBitangent, vertexBitangent) > 0.0 ? vertexBitangent : cross(vertexNormal, vertexTangent));
	fragColor = vertexColor;
	fragTexCoord = vec3(vertexTexCoord0, 0.0);
	gl_Position = projection*p;
}
