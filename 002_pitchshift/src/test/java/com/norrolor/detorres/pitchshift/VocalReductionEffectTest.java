/*
 * Checks VocalReductionEffect on one stereo frame with the same 16-bit sample in both channels:
 * with the effect on it comes out as 0, and with it off as 16383.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;

import javax.media.Buffer;

import org.junit.Test;

public class VocalReductionEffectTest {

    /** Runs one stereo frame holding the same sample in both channels through the effect. */
    private static int processCentred(boolean effectOn, short sample) {
        VocalReductionEffect effect = new VocalReductionEffect();
        effect.setOutputFormat(effect.getSupportedOutputFormats(null)[0]);
        effect.setEffectOn(effectOn);
        Buffer in = new Buffer();
        // Each sample is written low byte first, for the left channel and then the right.
        in.setData(new byte[] {(byte) sample, (byte) (sample >> 8), (byte) sample, (byte) (sample >> 8)});
        in.setLength(4);
        Buffer out = new Buffer();

        assertEquals(0, effect.process(in, out));

        byte[] data = (byte[]) out.getData();
        // Rebuilds the first sample from its two bytes; masking the low byte with 0xFF keeps its
        // sign from spreading into the high bits.
        return (short) ((data[1] << 8) | (data[0] & 0xFF));
    }

    @Test
    public void centredSignalIsCancelledWhenOnAndPassedWhenOff() {
        assertEquals(0, processCentred(true, (short) 16384));
        assertEquals(16383, processCentred(false, (short) 16384));
    }
}
