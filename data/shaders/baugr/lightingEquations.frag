#version 330 core
// Lighting of a surface point by the scene's environment, ambience, lights (with their shadow
// map layers) and fog. Linked into the deferred program and into every program of
// BaugrShaderManager.trans; the calling stage declares the prototype:
//   vec3 shade(vec3 position, float depth, vec3 normal, vec3 albedo, vec3 emission, vec4 rgma);
// position and normal are in view space, depth is the window depth (0..1) of the point, rgma is
// (roughness, glossiness, metalness, ambient occlusion).
// The header defines SHADOW_MAP_DEPTH, CASCADE_COUNT, MAX_DIRECTIONAL_LIGHTS, MAX_POINT_LIGHTS,
// MAX_SPOT_LIGHTS and FOG_<BaugrConf.FogType>.

struct DirectionalLight {
	vec3 direction; // toward the light
	int shadowLayer; // first of CASCADE_COUNT layers, or -1
	vec4 color;
};
struct PointLight {
	vec3 position;
	int shadowLayer; // first of 6 layers (+x, -x, +y, -y, +z, -z of view space), or -1
	vec4 color;
	float zFar;
	float attenuation;
};
struct SpotLight {
	vec3 position;
	int shadowLayer;
	vec4 color;
	vec3 direction; // from the lit point toward the light
	float pad;
	float zFar;
	float attenuation;
	float cosAngle;
	float borderWidth;
};

layout(std140) uniform Environment {
	vec4 ambience; // rgb, emission multiplier
	vec4 envi0Color; // rgb, blend factor toward envi1
	vec4 envi1Color;
	vec4 fogColor; // rgb, density
	mat4 fogMatrix; // view space to fog texture coordinates
	mat4 viewInv;
};

layout(std140) uniform Lights {
	mat4 lightMatrices[SHADOW_MAP_DEPTH]; // view space to shadow map texture coordinates
	int numDirectional, numPoint, numSpot;
	DirectionalLight directionalLights[MAX_DIRECTIONAL_LIGHTS];
	PointLight pointLights[MAX_POINT_LIGHTS];
	SpotLight spotLights[MAX_SPOT_LIGHTS];
};

uniform sampler2DArrayShadow shadowMapTex;
uniform sampler1D cascadePlanes; // window depth of each cascade's far plane
uniform sampler3D envi0Tex, envi1Tex; // panorama, roughness
uniform sampler3D fogTex; // fog density

const float PI = 3.14159265;

float shadow(int layer, vec3 position) {
	vec4 c = lightMatrices[layer]*vec4(position, 1.0);
	c.xyz /= c.w;
	return texture(shadowMapTex, vec4(c.xy, float(layer), c.z));
}

vec3 environment(vec3 direction, float roughness) {
	vec3 d = normalize(mat3(viewInv)*direction);
	vec2 uv = vec2(atan(d.y, d.x)/(2.0*PI) + 0.5, asin(clamp(d.z, -1.0, 1.0))/PI + 0.5);
	float n0 = float(textureSize(envi0Tex, 0).z), n1 = float(textureSize(envi1Tex, 0).z);
	vec3 e0 = envi0Color.rgb*texture(envi0Tex, vec3(uv, (0.5 + roughness*(n0 - 1.0))/n0)).rgb;
	vec3 e1 = envi1Color.rgb*texture(envi1Tex, vec3(uv, (0.5 + roughness*(n1 - 1.0))/n1)).rgb;
	return mix(e0, e1, envi0Color.a);
}

// Diffuse and specular reflection of light arriving from direction l with the given color.
vec3 reflectLight(vec3 l, vec3 color, vec3 n, vec3 v, vec3 diffuse, vec3 specular, float shininess) {
	float nl = max(dot(n, l), 0.0);
	float nh = max(dot(n, normalize(l + v)), 0.0);
	return color*nl*(diffuse + specular*(shininess + 8.0)/8.0*pow(nh, shininess));
}

vec3 shade(vec3 position, float depth, vec3 normal, vec3 albedo, vec3 emission, vec4 rgma) {
	vec3 n = normalize(normal);
	vec3 v = normalize(-position);
	float roughness = clamp(rgma.r, 0.0, 1.0);
	vec3 diffuse = albedo*(1.0 - clamp(rgma.b, 0.0, 1.0));
	vec3 specular = mix(vec3(0.04), albedo, clamp(rgma.b, 0.0, 1.0))*rgma.g;
	float shininess = exp2(11.0 - 10.0*roughness);

	vec3 result = rgma.a*(ambience.rgb*diffuse + specular*environment(reflect(-v, n), roughness));
	for (int i = 0; i < min(numDirectional, MAX_DIRECTIONAL_LIGHTS); ++i) {
		DirectionalLight light = directionalLights[i];
		float s = 1.0;
		if (light.shadowLayer >= 0) {
			int cascade = 0;
			while (cascade < CASCADE_COUNT && depth > texelFetch(cascadePlanes, cascade, 0).r)
				++cascade;
			if (cascade < CASCADE_COUNT)
				s = shadow(light.shadowLayer + cascade, position);
		}
		result += s*reflectLight(light.direction, light.color.rgb, n, v, diffuse, specular, shininess);
	}
	for (int i = 0; i < min(numPoint, MAX_POINT_LIGHTS); ++i) {
		PointLight light = pointLights[i];
		vec3 d = position - light.position;
		float s = 1.0;
		if (light.shadowLayer >= 0) {
			vec3 a = abs(d);
			int axis = a.x >= a.y && a.x >= a.z ? 0 : (a.y >= a.z ? 1 : 2);
			s = shadow(light.shadowLayer + 2*axis + (d[axis] < 0.0 ? 1 : 0), position);
		}
		float att = 1.0/(light.attenuation*dot(d, d) + 1.0);
		result += s*att*reflectLight(normalize(-d), light.color.rgb, n, v, diffuse, specular, shininess);
	}
	for (int i = 0; i < min(numSpot, MAX_SPOT_LIGHTS); ++i) {
		SpotLight light = spotLights[i];
		vec3 d = position - light.position;
		vec3 l = normalize(-d);
		float cone = smoothstep(light.cosAngle, light.cosAngle + light.borderWidth, dot(l, light.direction));
		float s = light.shadowLayer >= 0 ? shadow(light.shadowLayer, position) : 1.0;
		float att = 1.0/(light.attenuation*dot(d, d) + 1.0);
		result += cone*s*att*reflectLight(l, light.color.rgb, n, v, diffuse, specular, shininess);
	}
	result += emission*ambience.a;

	// Fog density is integrated along the ray from the eye, sampled at a few points.
	float fog = 0.0;
	for (int i = 0; i < 8; ++i)
		fog += texture(fogTex, (fogMatrix*vec4(position*((float(i) + 0.5)/8.0), 1.0)).xyz).r;
	fog *= fogColor.a*length(position)/8.0;
#ifdef FOG_INVERSE_PROPORTIONAL
	float visibility = 1.0/(1.0 + fog);
#endif
	return mix(fogColor.rgb, result, visibility);
}
