#version 330 core
// sm/shadowMap.geom for alpha tested materials: the same layers, matrices and bias, and the
// texture coordinates of the vertex stage passed on to sm/shadowMapAT.frag.
// The header defines SHADOW_MAP_DEPTH and VERTEX_COUNT (3 times the most layers drawn).
layout(triangles) in;
layout(triangle_strip, max_vertices = VERTEX_COUNT) out;

layout(std140) uniform ShadowMaps {
	int count;
	mat4 shadowMatrices[SHADOW_MAP_DEPTH]; // world space to light clip space
};
uniform sampler1D biasTex;
in vec3 fragTexCoord[];
out vec3 smTexCoord;

void main() {
	vec3 center = (gl_in[0].gl_Position.xyz + gl_in[1].gl_Position.xyz + gl_in[2].gl_Position.xyz)/3.0;
	vec3 normal = normalize(cross(gl_in[1].gl_Position.xyz - gl_in[0].gl_Position.xyz, gl_in[2].gl_Position.xyz - gl_in[0].gl_Position.xyz));
	for (int layer = 0; layer < count; ++layer) {
		mat4 m = shadowMatrices[layer];
		vec4 eye = inverse(m)*vec4(0.0, 0.0, 1.0, 0.0);
		vec3 away = normalize(abs(eye.w) > 1e-6 ? center - eye.xyz/eye.w : eye.xyz);
		vec2 bias = texelFetch(biasTex, layer, 0).rg;
		float cosine = max(abs(dot(normal, away)), 0.1);
		float width = 2.0*(m*vec4(center, 1.0)).w/length(vec3(m[0][0], m[1][0], m[2][0]));
		vec3 offset = away*(bias.x + bias.y*width*sqrt(1.0 - cosine*cosine)/cosine);
		for (int i = 0; i < 3; ++i) {
			gl_Layer = layer;
			smTexCoord = fragTexCoord[i];
			gl_Position = m*vec4(gl_in[i].gl_Position.xyz + offset, 1.0);
			EmitVertex();
		}
		EndPrimitive();
	}
}
