package com.norrolor.detorres.pitchshift;

/**
 * The choices offered for the key changer settings, as strings for the 
 * choice controls of the KeyChanger and the combo boxes of the Launcher.
 * Every FFT size is a multiple of every FFT overlap.
 */
public class KeyChangerParams {

    /** Number of half-steps to shift the key by, one octave down to one up. */
    public static final String[] NUM_STEPS_OPTIONS = {
        "-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", 
        "0", 
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
    };

    /** FFT frame sizes, powers of two. */
    public static final String[] FFT_SIZE_OPTIONS = {
        "256", "512", "1024", "2048", "4096"
    };

    /** FFT overlaps (oversampling factors). */
    public static final String[] FFT_OVERLAP_OPTIONS = {
        "2", "4", "8", "16"
    };
}
