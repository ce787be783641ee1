#version 330 core
// mat/full.frag's material, lit (baugr/lightingEquations.frag) and written premultiplied by the
// alpha of the vertex color and color texture.
uniform sampler2DArray colorTex, emissionTex, rgmaTex, normalTex;
uniform vec4 emission;
uniform vec4 rgma;
in vec3 fragPosition;
in vec3 fragNormal;
in vec3 fragTangent;
in vec3 fragBitangent;
in vec4 fragColor;
in vec3 fragTexCoord;
out vec4 outColor;

vec3 shade(vec3 position, float depth, vec3 normal, vec3 albedo, vec3 emission, vec4 rgma);

void main() {
	vec3 t = texture(normalTex, fragTexCoord).xyz*2.0 - 1.0;
	vec3 n = mat3(normalize(fragTangent), normalize(fragBitangent), normalize(fragNormal))*t;
	vec4 color = fragColor*texture(colorTex, fragTexCoord);
	vec3 lit = shade(fragPosition, gl_FragCoord.z, n, color.rgb, (emission*texture(emissionTex, fragTexCoord)).rgb, rgma*texture(rgmaTex, fragTexCoord));
	outColor = vec4(lit*color.a, color.a);
}
