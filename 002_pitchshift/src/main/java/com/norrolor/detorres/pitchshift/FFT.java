package com.norrolor.detorres.pitchshift;

/**
 * In-place radix-2 complex FFT of a fixed size, as used by PitchShift.
 */
public class FFT {
	private int fftFrameSize;
	// bit-reversed index of each value
	private int[] bitReverse;
	// cos and sin of 2*Pi*k/fftFrameSize for the first half of the circle
	private double[] cosTable;
	private double[] sinTable;

	/**
	 * @param fftFrameSize - # complex values per transform, a power of two
	 */
	public FFT(int fftFrameSize) {
		this.fftFrameSize = fftFrameSize;
		int bits = Integer.numberOfTrailingZeros(fftFrameSize);
		bitReverse = new int[fftFrameSize];
		for (int k = 0; k < fftFrameSize; k++) {
			bitReverse[k] = bits == 0 ? 0 : Integer.reverse(k) >>> (32 - bits);
		}
		cosTable = new double[fftFrameSize/2];
		sinTable = new double[fftFrameSize/2];
		for (int k = 0; k < fftFrameSize/2; k++) {
			cosTable[k] = Math.cos(2. * Math.PI * k / fftFrameSize);
			sinTable[k] = Math.sin(2. * Math.PI * k / fftFrameSize);
		}
	}

	/**
	 * Transforms the buffer in place, without scaling.
	 * 
	 * @param buffer - fftFrameSize complex values, real at 2k and imaginary at 2k+1
	 * @param sign - -1 for the forward transform, 1 for the inverse
	 */
	public void smsFft(double[] buffer, int sign) {
		/* reorder the values into bit-reversed order */
		for (int k = 0; k < fftFrameSize; k++) {
			int r = bitReverse[k];
			if (k < r) {
				double tmp = buffer[2*k];
				buffer[2*k] = buffer[2*r];
				buffer[2*r] = tmp;
				tmp = buffer[2*k+1];
				buffer[2*k+1] = buffer[2*r+1];
				buffer[2*r+1] = tmp;
			}
		}

		/* butterflies, doubling the transform length at each stage */
		for (int len = 2; len <= fftFrameSize; len <<= 1) {
			int half = len/2;
			int step = fftFrameSize/len;
			for (int start = 0; start < fftFrameSize; start += len) {
				for (int j = 0; j < half; j++) {
					double wr = cosTable[j*step];
					double wi = sign*sinTable[j*step];
					int a = 2*(start+j);
					int b = 2*(start+j+half);
					double xr = buffer[b]*wr - buffer[b+1]*wi;
					double xi = buffer[b]*wi + buffer[b+1]*wr;
					buffer[b] = buffer[a] - xr;
					buffer[b+1] = buffer[a+1] - xi;
					buffer[a] += xr;
					buffer[a+1] += xi;
				}
			}
		}
	}
}
