#version 330 core
// First bloom pass: the parts of the image brighter than 1, blurred along the image's x, drawn
// transposed (the image is read through texCoord1).
uniform sampler2D srcTex;
uniform sampler2D noiseTex;
uniform float blurKernel[BLUR_KERNEL_SIZE];
uniform float blurStep;
in vec2 texCoord1;
out vec4 fragColor;

vec3 bright(vec2 tc) {
	return max(texture(srcTex, tc).rgb - 1.0, 0.0);
}

void main() {
	vec3 sum = blurKernel[0]*bright(texCoord1);
	for (int i = 1; i < BLUR_KERNEL_SIZE; ++i)
		sum += blurKernel[i]*(bright(texCoord1 + vec2(i*blurStep, 0.0)) + bright(texCoord1 - vec2(i*blurStep, 0.0)));
	fragColor = vec4(sum*texture(noiseTex, gl_FragCoord.xy/64.0).r, 1.0);
}
