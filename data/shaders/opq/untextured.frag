#version 330 core
// G-buffer writes of a plain material: the vertex color, and the emission and rgma uniforms.
uniform vec4 emission;
uniform vec4 rgma;
in vec3 fragNormal;
in vec4 fragColor;
layout(location = 0) out vec4 outNormal;
layout(location = 1) out vec4 outColor;
layout(location = 2) out vec4 outEmission;
layout(location = 3) out vec4 outRGMA;

void main() {
	outNormal = vec4(normalize(fragNormal), 1.0);
	outColor = fragColor;
	outEmission = emission;
	outRGMA = rgma;
}
