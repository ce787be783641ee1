package owg.util.math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Matrix4x4F and Matrix3x3F against hand-worked column-major values. */
class MatrixTest
{
	static void assertMatrix(Matrix4x4F a, float... expected) {
		assertArrayEquals(expected, a.m, 1e-6f);
	}

	static float[] apply(Matrix4x4F a, float... v) {
		a.postMultiply(v, 0, v.length);
		return v;
	}

	@Test
	void rotateIsInDegreesAboutTheNormalizedAxis() {
		Matrix4x4F a = new Matrix4x4F();
		a.rotate(90, 0, 0, 1);
		assertMatrix(a, 0,1,0,0, -1,0,0,0, 0,0,1,0, 0,0,0,1);
		// A third of a turn about (1,1,1) sends x to y, y to z and z to x.
		a.identity();
		a.rotate(120, 2, 2, 2);
		assertMatrix(a, 0,1,0,0, 0,0,1,0, 1,0,0,0, 0,0,0,1);
	}

	@Test
	void transformsMultiplyOnTheRight() {
		Matrix4x4F a = new Matrix4x4F();
		a.translate(1, 2, 3);
		a.scale(2);
		assertArrayEquals(new float[] {3, 4, 5}, apply(a, 1, 1, 1));
		// A direction (w 0) ignores the translation.
		assertArrayEquals(new float[] {2, 2, 2, 0}, apply(a, 1, 1, 1, 0));
		// mult is this*b, multRev is b*this.
		Matrix4x4F b = new Matrix4x4F(2,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1);
		b.mult(a.m);
		assertArrayEquals(new float[] {6, 4, 5}, apply(b, 1, 1, 1));
		b.set(new Matrix4x4F(2,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1));
		b.multRev(a.m);
		assertArrayEquals(new float[] {5, 4, 5}, apply(b, 1, 1, 1));
	}

	@Test
	void perspectiveOverwritesAndPointsDivideByW() {
		Matrix4x4F p = new Matrix4x4F();
		p.translate(5, 5, 5);
		p.perspective(90, 2, 1, 3);
		assertMatrix(p, .5f,0,0,0, 0,1,0,0, 0,0,-2,-1, 0,0,-3,0);
		// Near and far planes go to NDC depth -1 and 1.
		assertEquals(-1, apply(p, 0, 0, -1)[2], 1e-6);
		assertArrayEquals(new float[] {.5f, 0, .5f}, apply(p, 2, 0, -2), 1e-6f);
	}

	@Test
	void invertsAffineAndProjectiveMatrices() {
		Matrix4x4F a = new Matrix4x4F();
		a.translate(1, 2, 3);
		a.scale(2, 4, 8);
		a.invert();
		assertMatrix(a, .5f,0,0,0, 0,.25f,0,0, 0,0,.125f,0, -.5f,-.5f,-.375f,1);
		a.perspective(90, 2, 1, 3);
		a.invert();
		assertMatrix(a, 2,0,0,0, 0,1,0,0, 0,0,0,-1/3f, 0,0,-1,2/3f);
	}

	@Test
	void lookAtMirrorsXWhenLeftHanded() {
		Matrix4x4F v = new Matrix4x4F();
		v.lookAt(Vec3D.ZERO, Vec3D.X, Vec3D.Z, false);
		// Looking along +x with z up: ahead is -z, up is +y, and +y (to the left) is -x.
		assertArrayEquals(new float[] {-1, 1, -2}, apply(v, 2, 1, 1), 1e-6f);
		v.identity();
		v.lookAt(Vec3D.ZERO, Vec3D.X, Vec3D.Z, true);
		assertArrayEquals(new float[] {1, 1, -2}, apply(v, 2, 1, 1), 1e-6f);
	}

	@Test
	void matrix3x3ComposesAndReadsAxisAngle() {
		Matrix4x4F r = new Matrix4x4F();
		r.rotate(90, 0, 0, 1);
		Matrix3x3F a = new Matrix3x3F(), b = new Matrix3x3F();
		a.set(r);
		b.fill(2,0,0, 0,1,0, 0,0,1);
		// preMultiply is a*this: scale x first, then rotate.
		b.preMultiply(a);
		float[] v = {1, 0, 0};
		b.postMultiply(v, 0);
		assertArrayEquals(new float[] {0, 2, 0}, v, 1e-6f);
		a.transpose();
		assertArrayEquals(new float[] {0,-1,0, 1,0,0, 0,0,1}, a.m, 1e-6f);

		float[] axis = new float[4];
		for (double angle : new double[] {2, Math.PI}) {
			a.setAxisAngleRad(angle, new float[] {0, .6f, .8f}, 0);
			assertEquals(angle, a.getAxisAngleRad(1e-5f, axis, 1), 1e-3);
			assertArrayEquals(new float[] {0, 0, .6f, .8f}, axis, 1e-6f);
		}
		a.identity();
		assertEquals(0, a.getAxisAngleRad(1e-5f, axis, 0));
	}
}
