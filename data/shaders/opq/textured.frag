#version 330 core
// opq/untextured.frag with the vertex color times the color texture array.
uniform sampler2DArray colorTex;
uniform vec4 emission;
uniform vec4 rgma;
in vec3 fragNormal;
in vec4 fragColor;
in vec3 fragTexCoord;
layout(location = 0) out vec4 outNormal;
layout(location = 1) out vec4 outColor;
layout(location = 2) out vec4 outEmission;
layout(location = 3) out vec4 outRGMA;

void main() {
	outNormal = vec4(normalize(fragNormal), 1.0);
	outColor = fragColor*texture(colorTex, fragTexCoord);
	outEmission = emission;
	outRGMA = rgma;
}
