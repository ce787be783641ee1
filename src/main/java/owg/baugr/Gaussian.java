package owg.baugr;

import owg.util.math.Trig;

/**This class provides methods for computing Gaussian kernels.*/
public class Gaussian {
	
	/**Computes one half of a 1 dimensional, symmetric Gaussian curve with
	 * its mean at the center, so it can be used as a 1 dimensional Gaussian kernel.
	 * The array's first element corresponds to the kernel's center.
	 * This method is allowed to allocate, so do not call it every frame.
	 * Note that the entire kernel sums to 1, and the first (center) kernel element is only counted once,
	 * whereas all other elements are counted twice due to symmetry.
	 * @param size The magnitude of the greatest absolute value
	 * to compute, 0 is valid (but will return [1]).
	 * @return An array with size+1 elements.*/
	public static float[] makeHalfKernel(int size) {
		// A size of 0 would give a zero standard deviation, so the single-tap kernel is returned
		// directly.
		if(size == 0) {
			return new float[] {1f};
		}
		float[] result = new float[size + 1];
		double twoSqStddev = 2.0 * Trig.sq(size / 2.0);
		double div = Math.sqrt(Math.PI * twoSqStddev);
		float sum = 0f;
		for(int x = 0; x <= size; ++x) {
			//compute the Gaussian curve at a nonnormalized x
			result[x] = (float) (Math.exp(-(x * x) / (2.0 * twoSqStddev)) / div);
			//we actually want to sum both positive and negative
			//contributions, doubling all non-zero x
			sum += result[x] * (x == 0 ? 1 : 2);
		}
		// Dividing by the sum, with off-center taps counted twice, makes the full kernel total 1
		// and cancels the div constant. For example, size 2 gives about 0.304, 0.237, 0.112.
		for(int x = 0; x <= size; ++x) {
			result[x] /= sum; //normalize
		}
		return result;
	}
}
