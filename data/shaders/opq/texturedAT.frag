#version 330 core
// opq/textured.frag, alpha tested: texels of alpha below one half are not drawn.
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
	vec4 color = fragColor*texture(colorTex, fragTexCoord);
	if (color.a < 0.5)
		discard;
	outNormal = vec4(normalize(fragNormal), 1.0);
	outColor = color;
	outEmission = emission;
	outRGMA = rgma;
}
