package com.norrolor.detorres.pitchshift;

import javax.media.Buffer;
import javax.media.Effect;
import javax.media.Format;
import javax.media.format.AudioFormat;

/**
 * A Codec that takes in audio and modifies it
 * using pitch through the PitchShift class.
 * 
 * Only does signed linear 16bit Little Endian Stereo @ 44.1kHz
 */
public class PitchShiftEffect implements Effect {
	// parameters for FFT
	public static final String FFT_SIZE_PARAM = "pitchShiftFFTSize";
	public static final String OVERSAMPLE_FACTOR_PARAM = "pitchShiftOversampleFactor";
	private final static int DEFAULT_FFT_SIZE = 1024;
	private final static int DEFAULT_OVERSAMPLE_FACTOR = 4;

    private Format inputFormat;
    private Format outputFormat;
    
    // supported input
    private Format[] inputFormats;
    // supported outputs
    private Format[] outputFormats;
    
    // pitch shifter object
    private PitchShift shiftL;
    private PitchShift shiftR;
    
    // buffers
    private double bufferL[];
    private double bufferR[];
    private byte outData[];
    
    public PitchShiftEffect() {
    	// A scale of 2 doubles every analysed frequency, one octave up.
    	this(2f);
    }
    
    public PitchShiftEffect(float shift) {
    	int fftSize = getFFTSize();
    	int oversampleFactor = getOversampleFactor();
        // One shifter per channel, since each keeps its own FIFOs and phase history.
        shiftL = new PitchShift(shift, fftSize, oversampleFactor, 44100d);
        shiftR = new PitchShift(shift, fftSize, oversampleFactor, 44100d);
        
    	// The same format serves as both input and output.
    	Format inputFormat = new AudioFormat(AudioFormat.LINEAR, 44100.0d, 16, 2, AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, Format.byteArray);
        inputFormats = new Format[]{inputFormat};
        outputFormats = new Format[]{inputFormat};
    }
    
    public void setShift(float shift) {
    	shiftL.setPitchScale(shift);
    	shiftR.setPitchScale(shift);
    }
    
    public void setFFTSize(int fftSize) {
    	shiftL.setFFTFrameSize(fftSize);
    	shiftR.setFFTFrameSize(fftSize);
    }
    
    public void setFFTOverlap(int overlapFactor) {
    	shiftL.setFFTOversampling(overlapFactor);
    	shiftR.setFFTOversampling(overlapFactor);    	
    }
    
	/* (non-Javadoc)
	 * @see javax.media.PlugIn#getName()
	 */
	public String getName() {
		return "Pitch Shift Effect";
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#open()
	 */
	public void open() {
	}

	/* (non-Javadoc)
	 * @see javax.media.PlugIn#close()
	 */
	public void close() {
	}	
	
	public void reset() {
	}

	public Object getControl(String controlType) {
		return null;
	}

	public Object[] getControls() {
		return null;
	}

	public Format[] getSupportedInputFormats() {
		return inputFormats;
	}

	public Format[] getSupportedOutputFormats(Format input) {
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
        // Accepted without checking, while process always decodes 16-bit little-endian stereo.
        inputFormat = input;
        return input;
	}

	public Format setOutputFormat(Format output) {
    	if (output == null || matches(output, outputFormats) == null)
    		return null;
    	
        // Any matching request yields the same fixed 44.1 kHz linear format, with unspecified
        // fields taken from the supported format.
        outputFormat = outputFormats[0].intersects( 
                new AudioFormat(
                        AudioFormat.LINEAR, 44100.0d, 
                        AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED,
                        AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED, AudioFormat.NOT_SPECIFIED,
                        Format.byteArray));
        
        return outputFormat;
	}
	
    public int process(Buffer inputBuffer, Buffer outputBuffer) {
    	// Four bytes per stereo frame. Trailing bytes that do not make a whole frame are ignored.
    	int numSamples = inputBuffer.getLength()/4; // 2 channels * 2 bytes per sample
    	fillInputBuffers(numSamples, inputBuffer.getOffset(), (byte[])inputBuffer.getData());
    	applyShiftEffect(numSamples);
    	outputBuffer.setData(fillOutputBuffers(numSamples, 0));
        updateOutput(outputBuffer, outputFormat, numSamples*4, 0);
    	// Every call reports success. The output length is always the whole frame count times 4.
    	return BUFFER_PROCESSED_OK;
    }
    
   	private void resizeInputBuffers(int numSamples) {
   		if (bufferL == null || bufferL.length != numSamples) {
   			bufferL = new double[numSamples];
   			bufferR = new double[numSamples];
   		}
   	}
   	
    private void fillInputBuffers(int numSamples, int inOffset, byte[] inData) {
    	resizeInputBuffers(numSamples);
    	
    	int inPos = inOffset;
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

    /**
     * Limits bounds of data so wont
     * overflow when scaled back to short's
     * 
     * @param buffer - audio samples
     */
    private void limitData(double[] buffer) {
    	for (int idx=0; idx < buffer.length; idx++) {
    		if (buffer[idx] > 1.0f) {
    			buffer[idx] = 1.0f;
    		} else if (buffer[idx] < -1.0f) {
    			buffer[idx] = -1.0f;
    		}
    	}
    }
    

    /**
     * Applies the pitch shift process to the audio data.
     * 
     * @param numSamples - # of audio samples to process.
     */
    private void applyShiftEffect(int numSamples) {
        // smsPitchScale reads each input sample before writing the output at that index, so
        // processing in place is allowed here.
        shiftL.smsPitchScale(numSamples, bufferL, bufferL);
        // Clamps to [-1, 1] so the conversion back to 16 bit cannot wrap.
        limitData(bufferL);
        shiftR.smsPitchScale(numSamples, bufferR, bufferR);
        limitData(bufferR);
    }

    private byte[] fillOutputBuffers(int numSamples, int outOffset) {
    	int outPos = outOffset;
    	if (outData == null || outData.length != numSamples*4) {
    		outData = new byte[numSamples*4];
    	}
    		
    	for (int idx=0; idx<numSamples; idx++) {
    		// scale back up to -32767 to 32767
    		int sampleL = (int)(bufferL[idx]*32767.0);
    		outData[outPos+1] = (byte)((sampleL>>8)&0xFF);
    		outData[outPos] = (byte)(sampleL&0xFF);

    		outPos += 2;
    		int sampleR = (int)(bufferR[idx]*32767.0);
    		outData[outPos+1] = (byte)((sampleR>>8)&0xFF);
    		outData[outPos] = (byte)(sampleR&0xFF);
    		outPos += 2;
    	}
    	// The same array is returned whenever the length is unchanged, so the next process call
    	// overwrites data handed to the previous output buffer.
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
    
    /**
     * Gets the FFT frame size we should use for the Pitch Shift
     * based off property.
     * 
     * @return pitch shift FFT frame size
     */
    int getFFTSize() {
    	return getSystemPropertyInt(FFT_SIZE_PARAM, DEFAULT_FFT_SIZE);
    }
    
    /**
     * Gets value of oversample factor we should use for the Pitch Shift
     * based off property.
     * 
     * @return oversample factor for FFT
     */
    int getOversampleFactor() {
    	return getSystemPropertyInt(OVERSAMPLE_FACTOR_PARAM, DEFAULT_OVERSAMPLE_FACTOR);
    }

    private int getSystemPropertyInt(String prop, int defaultVal) {
    	String val = System.getProperty(prop);
    	if (val != null) {
    		try {
    			// Any integer passes through as is. Non-numeric text falls back to the default.
    			return Integer.parseInt(val);
    		} catch (NumberFormatException x) {
    			return defaultVal;
    		}
    	} else {
    		return defaultVal;
    	}
    }
}
