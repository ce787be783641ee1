#version 330 core
// Draws each triangle into the first count layers of the shadow map, through each layer's
// matrix. The vertex stage gives world space positions (projection is the identity and modelview
// the model matrix in the shadow map pass). The triangle is pushed away from the light by the
// layer's bias (constant, slope scaled): the constant part in world units, the slope scaled part
// times the tangent of the angle between the triangle and the light and times the width that the
// layer's view spans at the triangle.
// The header defines SHADOW_MAP_DEPTH and VERTEX_COUNT (3 times the most layers drawn).
layout(triangles) in;
layout(triangle_strip, max_vertices = VERTEX_COUNT) out;

layout(std140) uniform ShadowMaps {
	int count;
	mat4 shadowMatrices[SHADOW_MAP_DEPTH]; // world space to light clip space
};
uniform sampler1D biasTex;

void main() {
	vec3 p0 = gl_in[0].gl_Position.xyz, p1 = gl_in[1].gl_Position.xyz, p2 = gl_in[2].gl_Position.xyz;
	vec3 normal = normalize(cross(p1 - p0, p2 - p0));
	for (int layer = 0; layer < count; ++layer) {
		mat4 m = shadowMatrices[layer];
		// The eye of the light: a point for a perspective matrix, a direction for an orthographic one.
		vec4 eye = inverse(m)*vec4(0.0, 0.0, 1.0, 0.0);
		vec2 bias = texelFetch(biasTex, layer, 0).rg;
		vec3 center = (p0 + p1 + p2)/3.0;
		vec3 away = normalize(abs(eye.w) > 1e-6 ? center - eye.xyz/eye.w : eye.xyz);
		float c = max(abs(dot(normal, away)), 0.1);
		float width = 2.0*(m*vec4(center, 1.0)).w/length(vec3(m[0][0], m[1][0], m[2][0]));
		vec3 offset = away*(bias.x + bias.y*width*sqrt(1.0 - c*c)/c);
		for (int i = 0; i < 3; ++i) {
			gl_Layer = layer;
			gl_Position = m*vec4(gl_in[i].gl_Position.xyz + offset, 1.0);
			EmitVertex();
		}
		EndPrimitive();
	}
}
