/*
 * Checks the pitch ratios of KeyChangeEffect, 2 to the power n/12 up and its inverse down, and
 * that a negative count throws IllegalArgumentException.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class KeyChangeEffectTest {

    @Test
    public void halfTonesGiveEqualTemperamentRatios() {
        assertEquals(1.0, KeyChangeEffect.getHalfTonesUp(0), 1e-6);
        // Seven half-steps give 2^(7/12) ≈ 1.4983, and twelve give an exact octave.
        assertEquals(1.4983, KeyChangeEffect.getHalfTonesUp(7), 1e-4);
        assertEquals(2.0, KeyChangeEffect.getHalfTonesUp(12), 1e-5);
        assertEquals(0.5, KeyChangeEffect.getHalfTonesDown(12), 1e-5);
    }

    @Test
    public void negativeCountIsRefused() {
        try {
            KeyChangeEffect.getHalfTonesUp(-1);
            fail("getHalfTonesUp(-1) must throw");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            KeyChangeEffect.getHalfTonesDown(-1);
            fail("getHalfTonesDown(-1) must throw");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
