package com.norrolor.detorres.pitchshift;

/**
 * KeyChangeEffect is a PitchShift derived audio effect that is specialized
 * for pitch shifting by whole numbers of semitones. Control over the
 * amount of pitch-shifting is provided in number of half-tones units.
 * <p>
 * A half-note on the equal temperament scale is a semitone. Shifting by S
 * half-tones multiplies the frequencies by A = 2^(S / 12).
 * <p>
 * The default constructor raises the key by an octave (12 half-tones).
 */
public class KeyChangeEffect extends PitchShiftEffect { 
  
    /**
     * Frequency ratio of one semitone (half-tone or half-note) on a 
     * 12 notes (12-TET) equal temperament scale: 2^(1/12).
     */
    public static final float HALF_TONE = 
        (float) Math.exp(Math.log(2.0) / 12.0);
 
    
    
    
    /**
     * Constructs a KeyChangeEffect that raises the key by an octave. 
     */
    public KeyChangeEffect() {
       
        // Twelve half-tones give a ratio of HALF_TONE^12, about 2.0, so the default doubles every
        // frequency.
        this(12);
    }
    
    
   
    /**
     * Constructs a KeyChangeEffect that changes the key by the given number of
     * half-notes (semitones). Positive numbers indicate pitching up, negative
     * values indicate pitching down.
     * 
     * @param halfTones the number of half-steps (semitones) by which to change 
     *        the key. Positive integers have the effect of raising the key, 
     *        negative integers have the effect of lowering the key.
     */
    public KeyChangeEffect(int halfTones) {
        
        // The sign picks the direction. -5 becomes getHalfTonesDown(5), about 0.749, and 0 gives
        // 1.0. Integer.MIN_VALUE stays negative after negation, so it makes getHalfTonesDown throw
        // IllegalArgumentException.
        super(halfTones >= 0 
              ? getHalfTonesUp(halfTones)
              : getHalfTonesDown(-halfTones));
    }
    
    
    /**
     * Returns the plugin's name - 'Key Change Effect'.
     */
    public String getName() {
        
        return "Key Change Effect";
    }

    
    /**
     * Sets the shift amount in number of half-tones by which the frequencies 
     * are to be shifted.
     * <p>
     * Positive values correspond to pitching up and negative values correspond 
     * to pitching down. Setting the number of half-tones to 0 restores the 
     * original key.
     *
     * @param halfTones the amount by which to shift the frequencies expressed 
     *        as an integer number of half-tones.
     */
    public void setHalfTones(int halfTones) {
        
        // Uses the same mapping as the constructor, so a given half-tone count always yields the
        // same ratio.
        setShift(halfTones >= 0 
                 ? getHalfTonesUp(halfTones)
                 : getHalfTonesDown(-halfTones));
    }
    
    
    /**
     * Returns the multiplier by which to shift the frequencies that corresponds
     * the raising of the key by numHalfTones. Zero indicates the original key.
     * 
     * @param numHalfTones number of half-steps expressed as an integer
     * 
     * @return the multiplier by which to shift the frequencies
     * 
     * @throws IllegalArgumentException when the number of half-steps is 
     *         a negative integer.
     */
    public static float getHalfTonesUp(int numHalfTones) {
       
        // Only non-negative counts are accepted. The direction is chosen by which method is
        // called.
        if (numHalfTones < 0) {

            throw new IllegalArgumentException(
                        "number of half-steps should not be negative");
        }
        
        // Zero half-tones skips the loop and keeps this 1.0, the original key.
        float shift = 1.0f;
        
        for (int idx = 0; idx < numHalfTones; idx++) {
            
            // The ratio is built by repeated multiplication, so float rounding accumulates per
            // step. For example, 7 steps give about 1.4983 and 12 give about 2.0. Very large
            // counts reach float infinity.
            shift *= HALF_TONE;
        }
        
        return shift;
    }
    
    
    /**
     * Returns the multiplier by which to shift the frequencies that corresponds
     * the lowering of the key by numHalfTones. Zero indicates the original key.
     * 
     * @param numHalfTones number of half-steps expressed as an integer
     * 
     * @return the multiplier by which to shift the frequencies
     * 
     * @throws IllegalArgumentException when the number of half-steps is 
     *         a negative integer.
     */
    public static float getHalfTonesDown(int numHalfTones) {
       
        if (numHalfTones < 0) {

            throw new IllegalArgumentException(
                        "number of half-steps should not be negative");
        }
        
        // Zero half-tones skips the loop and keeps this 1.0, the original key.
        float shift = 1.0f;
        
        for (int idx = 0; idx < numHalfTones; idx++) {
            
            // Each step divides by HALF_TONE, so 12 steps give about 0.5. Very large counts reach
            // zero.
            shift /= HALF_TONE;
        }
        
        return shift;
    }

}
