#version 330 core
// Second bloom pass: the transposed bloom image blurred along the image's y, added to the image.
uniform sampler2D srcTex;
uniform sampler2D colorTex;
uniform sampler2D noiseTex;
uniform float blurKernel[BLUR_KERNEL_SIZE];
uniform float blurStep;
in vec2 texCoord0;
in vec2 texCoord1;
out vec4 fragColor;

void main() {
	vec3 sum = blurKernel[0]*texture(srcTex, texCoord1).rgb;
	for (int i = 1; i < BLUR_KERNEL_SIZE; ++i)
		sum += blurKernel[i]*(texture(srcTex, texCoord1 + vec2(i*blurStep, 0.0)).rgb + texture(srcTex, texCoord1 - vec2(i*blurStep, 0.0)).rgb);
	fragColor = vec4(texture(colorTex, texCoord0).rgb + sum*texture(noiseTex, gl_FragCoord.xy/64.0).r, 1.0);
}
