#version 330 core
// Shades the G-buffer: each covered pixel gets its lit color, empty pixels are left alone.
uniform sampler2D normalTex, colorTex, emissionTex, rgmaTex, depthTex;
in vec2 texCoord0;
out vec4 fragColor;

vec3 reconstructPosition(vec2 texCoord, float depth);
vec3 shade(vec3 position, float depth, vec3 normal, vec3 albedo, vec3 emission, vec4 rgma);

void main() {
	float depth = texture(depthTex, texCoord0).r;
	if (depth == 1.0)
		discard;
	vec3 position = reconstructPosition(texCoord0, depth);
	fragColor = vec4(shade(position, depth, texture(normalTex, texCoord0).xyz, texture(colorTex, texCoord0).rgb,
		texture(emissionTex, texCoord0).rgb, texture(rgmaTex, texCoord0)), 1.0);
}
