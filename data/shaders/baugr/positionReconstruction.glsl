#version 330 core
// (zNear, zFar, width and height of the view plane at distance 1)
uniform vec4 perspective;

// View space position of the pixel at texCoord (0..1 across the screen) with window depth depth.
vec3 reconstructPosition(vec2 texCoord, float depth) {
	float zNear = perspective.x, zFar = perspective.y;
	float z = 2.0*zNear*zFar/((zFar - zNear)*(2.0*depth - 1.0) - (zFar + zNear));
	return vec3((texCoord - 0.5)*perspective.zw*-z, z);
}
