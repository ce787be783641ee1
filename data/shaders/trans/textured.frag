#version 330 core
// A lit (baugr/lightingEquations.frag) decal: the vertex color times the premultiplied color
// texture array, with the emission and rgma uniforms, written premultiplied.
uniform sampler2DArray colorTex;
uniform vec4 emission;
uniform vec4 rgma;
in vec3 fragPosition;
in vec3 fragNormal;
in vec4 fragColor;
in vec3 fragTexCoord;
out vec4 outColor;

vec3 shade(vec3 position, float depth, vec3 normal, vec3 albedo, vec3 emission, vec4 rgma);

void main() {
	vec4 color = fragColor*texture(colorTex, fragTexCoord);
	vec3 albedo = color.a > 0.0 ? color.rgb/color.a : vec3(0.0);
	outColor = vec4(shade(fragPosition, gl_FragCoord.z, normalize(fragNormal), albedo, emission.rgb, rgma)*color.a, color.a);
}
