#version 330 core
// G-buffer writes of a fully textured material: color, emission, RGMA and normal map, each a
// texture array; emission and rgma scale their textures.
uniform sampler2DArray colorTex, emissionTex, rgmaTex, normalTex;
uniform vec4 emission;
uniform vec4 rgma;
in vec3 fragPosition;
in vec3 fragNormal;
in vec3 fragTangent;
in vec3 fragBitangent;
in vec4 fragColor;
in vec3 fragTexCoord;
layout(location = 0) out vec4 outNormal;
layout(location = 1) out vec4 outColor;
layout(location = 2) out vec4 outEmission;
layout(location = 3) out vec4 outRGMA;

void main() {
	vec3 t = texture(normalTex, fragTexCoord).xyz*2.0 - 1.0;
	outNormal = vec4(normalize(mat3(normalize(fragTangent), normalize(fragBitangent), normalize(fragNormal))*t), 1.0);
	outColor = fragColor*texture(colorTex, fragTexCoord);
	outEmission = emission*texture(emissionTex, fragTexCoord);
	outRGMA = rgma*texture(rgmaTex, fragTexCoord);
}
