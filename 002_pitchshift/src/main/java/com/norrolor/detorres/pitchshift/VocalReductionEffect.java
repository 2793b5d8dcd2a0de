/*
 * Converts interleaved 16-bit little-endian stereo PCM into two float channel arrays, optionally
 * replaces both channels with half their difference, and writes the result back as the same byte
 * layout. process drives the path: fillInputBuffers, then applyVocalReductionEffect only while
 * effectOn is true, then fillOutputBuffers and updateOutput. With the effect off, samples only
 * pass through the float round trip. The channel arrays and outData are reused between calls and
 * reallocated only when the frame count changes. process stamps outputFormat on each buffer, and
 * that field is only set by setOutputFormat.
 */
package com.norrolor.detorres.pitchshift;

import javax.media.Buffer;
import javax.media.Effect;
import javax.media.Format;
import javax.media.format.AudioFormat;

/**
 * This Effect reduces vocal presence within a stereo signal by
 * subtracting one channel from the other, which cancels audio
 * mixed equally into both channels.
 */
public class VocalReductionEffect implements Effect {
	/**
	 * System property name; the effect starts on only if this property equals "true", ignoring
	 * case, when the object is created.
	 */
	public static final String REDUCE_VOCALS = "reduceVocals";
	// whether effect is on or not
	private boolean effectOn = Boolean.getBoolean(REDUCE_VOCALS);

    private Format inputFormat;
    private Format outputFormat;
    // supported input
    private Format[] inputFormats;
    // supported outputs
    private Format[] outputFormats;
    // buffers
    private float bufferL[];
    private float bufferR[];
    private byte outData[];

    
    public VocalReductionEffect() {
    	// Accepts only signed 16-bit, 2-channel, little-endian linear audio at 44.1 kHz in byte
    	// arrays; the same instance is the sole input and output format.
    	Format inputFormat = new AudioFormat(AudioFormat.LINEAR, 44100.0d, 16, 2, AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, Format.byteArray);
        inputFormats = new Format[]{inputFormat};
        outputFormats = new Format[]{inputFormat};
    }
    
    public void setEffectOn(boolean effectOn) {
    	this.effectOn = effectOn;
    }
    
    public boolean isEffectOn() {
    	return this.effectOn;
    }

	public Format[] getSupportedInputFormats() {
		return inputFormats;
	}

	public Format[] getSupportedOutputFormats(Format input) {
		// A null input asks for every supported output; an input matching the sole format gets
		// that format narrowed by the input's own fields; anything else gets an empty array.
		if (input == null) return outputFormats;
		
		if (matches(input, inputFormats) != null)
			return new Format[] { outputFormats[0].intersects(input)};
		else
			return new Format[0];
	}
    private Format matches(Format in, Format outs[]) {
        for (int i = 0; i < outs.length; i++) {
            if (in.matches(outs[i]))
                return outs[i];
        }
        return null;
    }

	public Format setInputFormat(Format input) {
        inputFormat = input;
        return input;
	}

	public Format setOutputFormat(Format output) {
    	// Rejects a null format or one not matching the supported format; otherwise returns the
    	// supported format intersected with a 44.1 kHz linear byte-array template.
    	if (output == null || matches(output, outputFormats) == null)
    		return null;
    	
        outputFormat = outputFormats[0].intersects( 
                new AudioFormat(
                        AudioFormat.LINEAR, 44100.0d, 
                        AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED,
                        AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED,
                        Format.byteArray));
        
        return outputFormat;
	}
	
    public int process(Buffer inputBuffer, Buffer outputBuffer) {
    	// Each stereo frame takes 4 bytes, so for example 4098 bytes give 1024 frames and the
    	// trailing 2 bytes are ignored.
    	int numSamples = inputBuffer.getLength()/4; // 2 channels * 2 bytes per sample
    	fillInputBuffers(numSamples, inputBuffer.getOffset(), (byte[])inputBuffer.getData());
    	if (effectOn) applyVocalReductionEffect(numSamples);
    	// Output always starts at offset 0 and holds numSamples*4 bytes.
    	outputBuffer.setData(fillOutputBuffers(numSamples, 0));
        updateOutput(outputBuffer, outputFormat, numSamples*4, 0);
    	return BUFFER_PROCESSED_OK;
    }
    
   	private void resizeInputBuffers(int numSamples) {
   		if (bufferL == null || bufferL.length != numSamples) {
   			bufferL = new float[numSamples];
   			bufferR = new float[numSamples];
   		}
   	}

    private void fillInputBuffers(int numSamples, int inOffset, byte[] inData) {
    	resizeInputBuffers(numSamples);
    	
    	int inPos = inOffset;
    	// The high byte is shifted as a signed byte, giving the sign: bytes 0x00, 0xFF give
    	// (-1<<8)|0 = -256, which scales to -0.0078125.
    	for (int idx=0; idx<numSamples; idx++) {
    		// 16 bit stereo, little endian
    		int sampleL = (inData[inPos+1]<<8) | (0xFF&inData[inPos]);
    		inPos += 2;
    		int sampleR = (inData[inPos+1]<<8) | (0xFF&inData[inPos]);
    		inPos += 2;
    		
    		// scale down to -1 to 1
    		bufferL[idx] = (sampleL/32768.0f);
    		bufferR[idx] = (sampleR/32768.0f);
    	}
    }

    private void limitData(float[] buffer) {
    	for (int idx=0; idx < buffer.length; idx++) {
    		if (buffer[idx] > 1.0f) {
    			buffer[idx] = 1.0f;
    		} else if (buffer[idx] < -1.0f) {
    			buffer[idx] = -1.0f;
    		}
    	}
    }

    /**
     * Replaces both channels with half of their difference.
     * 
     * @param numSamples - # audio samples we are operating on
     */
    private void applyVocalReductionEffect(int numSamples) {
    	// bufferL[idx], and bufferR[idx] should be within proper range at start
    	for (int idx=0; idx < numSamples; idx++) {
    		// Audio equal in both channels cancels: L=0.5, R=0.5 gives 0, while L=0.5, R=-0.5
    		// gives 0.5 in both channels.
    		float value = (bufferL[idx]-bufferR[idx])/2.0f;
    		bufferL[idx] = value;
    		bufferR[idx] = value;
    	}
    	// Clamps each channel to [-1, 1] before it is converted back to 16-bit values.
    	limitData(bufferL);
    	limitData(bufferR);
    }

    private byte[] fillOutputBuffers(int numSamples, int outOffset) {
    	int outPos = outOffset;
    	// The same array is returned again while the frame count is unchanged, so data handed out
    	// by an earlier call is overwritten by the next.
    	if (outData == null || outData.length != numSamples*4) {
    		outData = new byte[numSamples*4];
    	}
    		
    	// Each value is truncated toward zero after scaling by 32767, so -1.0 becomes -32767; each
    	// low byte is written before its high byte.
    	for (int idx=0; idx<numSamples; idx++) {
    		// scale back up to -32767 to 32767
    		int sampleL = (int)(bufferL[idx]*32767.0f);
    		outData[outPos+1] = (byte)((sampleL>>8)&0xFF);
    		outData[outPos] = (byte)(sampleL&0xFF);

    		outPos += 2;
    		int sampleR = (int)(bufferR[idx]*32767.0f);
    		outData[outPos+1] = (byte)((sampleR>>8)&0xFF);
    		outData[outPos] = (byte)(sampleR&0xFF);
    		outPos += 2;
    	}
    	return outData;
    }
    
    /**
     * Sets format, length and offset of the output buffer.
     * @param outputBuffer output buffer
     */
    protected void updateOutput(javax.media.Buffer outputBuffer, Format outFormat, int outLength, int outOffset) {
        outputBuffer.setFormat(outFormat);
        outputBuffer.setLength(outLength);
        outputBuffer.setOffset(outOffset);
    }

    /* Remaining PlugIn methods */
	public void open() { }

	public void close() { }

	public void reset() { }

	public Object getControl(String controlType) {	return null; }

	public Object[] getControls() {	return null; }

	public String getName() { return "Vocal Reduction Effect"; }
}
