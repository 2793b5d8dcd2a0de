/*
 * Checks that PitchShift with a scale of 2.0 moves a one-second 440 Hz sine, fed through
 * smsPitchScale in 1000-sample chunks, to a peak frequency within 2% of 880 Hz.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PitchShiftTest {

    @Test
    public void scaleOfTwoDoublesTheFrequency() {
        double[] samples = new double[44100];
        for (int idx = 0; idx < samples.length; idx++)
            samples[idx] = 0.3 * Math.sin(2 * Math.PI * 440 * idx / 44100);
        PitchShift shift = new PitchShift(2.0, 1024, 8, 44100);

        double[] out = new double[samples.length];
        for (int pos = 0; pos < samples.length; pos += 1000) {
            // 44100 samples make 44 full chunks and a last one of 100, so the count is clipped to
            // what remains.
            int count = Math.min(1000, samples.length - pos);
            double[] in = new double[count];
            double[] chunk = new double[count];
            System.arraycopy(samples, pos, in, 0, count);
            shift.smsPitchScale(count, in, chunk);
            System.arraycopy(chunk, 0, out, pos, count);
        }

        assertEquals(880, Audio.peakFrequency(out), 880 * 0.02);
    }
}
