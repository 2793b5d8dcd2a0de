package com.norrolor.detorres.pitchshift;

import java.util.Arrays;

/**
 * Shifts the pitch of audio samples using a short-time Fourier transform
 * (phase vocoder).
 */
public class PitchShift {
	// parameters
	private double pitchScale;
	private int fftFrameSize;
	private int osamp;
	private double sampleRate;

    // internal fields
    private double[] gInFIFO;
    private double[] gOutFIFO;
    private double[] gFFTworksp;
    private double[] gLastPhase;
    private double[] gSumPhase;
    private double[] gOutputAccum;
    private double[] gAnaFreq;
    private double[] gAnaMagn;
    private double[] gSynFreq;
    private double[] gSynMagn;
    private double[] gWindow;
    private FFT fft;


    // pre-calculated values
    private int gRover;
    private int fftFrameSize2;
    private int stepSize;
    private double freqPerBin;
    private double expct;
    private double inFifoLatency;
    
    public long windowAndInterleaveTime = 0;
    public long analyzeTime = 0;
    public long processTime = 0;
    public long synthesizeTime = 0;
    public long windowAndAccumulateTime = 0;

    public void printTimes() {
    	System.err.println("windowAndInterleave: " + windowAndInterleaveTime + "ms");
    	System.err.println("analyzeTime: " + analyzeTime + "ms");
    	System.err.println("processTime: " + processTime + "ms");
    	System.err.println("synthesizeTime: " + synthesizeTime + "ms");
    	System.err.println("windowAndAccumulateTime: " + windowAndAccumulateTime + "ms");
    }

    public PitchShift(double pitchScale, int fftFrameSize, int osamp, double sampleRate) {
            this.pitchScale = pitchScale;
            this.fftFrameSize = fftFrameSize;
            this.osamp = osamp;
            this.sampleRate = sampleRate;
            setUpBuffers();
            computeWindow();
    }

    /**
     * Each setter rebuilds and zeroes every buffer and phase array. Buffered audio is dropped and
     * output restarts with inFifoLatency samples of silence.
     */
    public synchronized void setPitchScale(double pitchScale) {
    	this.pitchScale = pitchScale;
    	setUpBuffers();
    	computeWindow();
    }
    
    public synchronized void setFFTFrameSize(int fftFrameSize) {
    	this.fftFrameSize = fftFrameSize;
    	setUpBuffers();
    	computeWindow();
    }
    
    public synchronized void setFFTOversampling(int osamp) {
    	this.osamp = osamp;
    	setUpBuffers();
    	computeWindow();
    }
    
	private void setUpBuffers() {
	    fftFrameSize2 = fftFrameSize / 2;
	    // Integer division, so fftFrameSize should be a multiple of osamp for the hops and the
	    // latency to tile the frame exactly.
	    stepSize = fftFrameSize / osamp;
	    freqPerBin = sampleRate / fftFrameSize;
	    // Phase a bin-centred sinusoid advances per hop, per bin index. For 1024 points and osamp
	    // 4, stepSize is 256 and expct is Pi/2.
	    expct = 2. * Math.PI * stepSize / fftFrameSize;
	    inFifoLatency = fftFrameSize - stepSize;

	    gInFIFO = new double[fftFrameSize];
	    gOutFIFO = new double[fftFrameSize];
	    gFFTworksp = new double [2*fftFrameSize];
	    gLastPhase = new double[fftFrameSize/2];
	    gSumPhase = new double[fftFrameSize/2];
	    gOutputAccum = new double[2*fftFrameSize];
	    gAnaFreq = new double[fftFrameSize];
	    gAnaMagn = new double[fftFrameSize];
	    gSynFreq = new double[fftFrameSize];
	    gSynMagn = new double[fftFrameSize];
	    gWindow = new double[fftFrameSize];
	    
	    Arrays.fill(gInFIFO, 0.);
	    Arrays.fill(gOutFIFO, 0.);
	    Arrays.fill(gFFTworksp, 0.);
	    Arrays.fill(gLastPhase, 0.);
	    Arrays.fill(gSumPhase, 0.);
	    Arrays.fill(gOutputAccum, 0.);
	    Arrays.fill(gAnaFreq, 0.);
	    Arrays.fill(gAnaMagn, 0.);
	    Arrays.fill(gSynFreq, 0.);
	    Arrays.fill(gSynMagn, 0.);
	    
	    fft = new FFT(fftFrameSize);
	    gRover = 0;
	}
    
    /**
     * Performs pitchscaling on the data.
     * 
     * @param numSampsToProcess - # audio samples to process in buffer
     * @param indata - input audio samples
     * @param outdata - output audio samples
     */
    public synchronized void smsPitchScale(int numSampsToProcess, double[] indata, double[] outdata) {
    	// gRover is 0 only after setUpBuffers, so the first call starts writing at inFifoLatency.
    	// Output then lags input by that many samples: 768 for a 1024 frame with osamp 4.
    	if (gRover == 0)
        	gRover = (int)inFifoLatency;
    	
        int i;
        
        for (i = 0; i < numSampsToProcess; i++) {

            /* read in and do pitchscaling */
            gInFIFO[gRover] = indata[i];
            // Reads the oldest stepSize output samples while input fills the top stepSize slots.
            // indata[i] is read before outdata[i] is written, so both may be the same array.
            outdata[i] = gOutFIFO[gRover-(int)inFifoLatency];
            gRover++;
            if (gRover >= fftFrameSize) {
                gRover = (int)inFifoLatency;
                processFrame();
            }
        }
    }

    /**
     * Processes one full input frame and shifts the input and output buffers.
     */
    private void processFrame() {
        /* windowAndInterleave incoming fifo and copy to analysis buffer */
        windowAndInterleave();
        
        /* Do the FFT glory */
        analyze();

        /* time to shift peaks */
        process();
        
        /* do the FFT-inverse glory */
        synthesize();
        
        /* do windowAndAccumulate */
        windowAndAccumulate();
        
        /* shift accumulator */
        System.arraycopy(gOutputAccum, 0, gOutFIFO, 0, stepSize);
        // gOutputAccum is 2*fftFrameSize long and windowAndAccumulate writes only its lower half,
        // so this shift pulls zeros into the tail.
        System.arraycopy(gOutputAccum, stepSize, gOutputAccum, 0, fftFrameSize);
        
        /* move input fifo */
        System.arraycopy(gInFIFO, stepSize, gInFIFO, 0, (int)inFifoLatency);
    }
    
    
    /**
     * Computes the Hann window.
     */
    private void computeWindow() {
        for (int k = 0; k < fftFrameSize; k++) {
            // Divides by N rather than N-1. The window is 0 at k=0 and rises to 1 at k=N/2.
            gWindow[k] = -.5 * Math.cos(2. * Math.PI * (double)k / (double)fftFrameSize) + .5;
        }
    }
    
    
    /**
     * No FFT.
     */
    private void windowAndInterleave() {
    	// Subtracting the start time and adding the end time accumulates elapsed milliseconds over
    	// all frames. The totals are never reset.
    	windowAndInterleaveTime -= System.currentTimeMillis();
        int k;

    	for (k = 0; k < fftFrameSize; k++) {
            gFFTworksp[2*k]   = gInFIFO[k] * gWindow[k];
            gFFTworksp[2*k+1] = 0.;
        }
    	windowAndInterleaveTime += System.currentTimeMillis();
    }
    
    /**
     * Runs FFT on gFFTworksp
     */
    private void analyze() {
    	analyzeTime -= System.currentTimeMillis();

    	int k;
        // Transforms the interleaved real/imag buffer in place. synthesize calls the same routine
        // with 1.
        fft.smsFft(gFFTworksp, -1);

        /* ***************** ANALYSIS ******************* */
        /* this is the analysis step */
        for (k = 0; k < fftFrameSize2; k++) {

            /* de-interlace FFT buffer */
            double real = gFFTworksp[2*k];
            double imag = gFFTworksp[2*k+1];

            /* compute magnitude and phase */
            double magn = 2.*Math.sqrt(real*real + imag*imag);
            double phase = Math.atan2(imag,real);
            
            /* compute phase difference */
            double tmp = phase - gLastPhase[k];
            gLastPhase[k] = phase;
            
            /* subtract expected phase difference */
            tmp -= (double)k*expct;
            
            /* map delta phase into +/- Pi interval */
            int qpd = (int)(tmp/Math.PI);
            if (qpd >= 0) 
            	qpd += qpd&1;
            else 
            	qpd -= qpd&1;
            tmp -= Math.PI*(double)qpd;
            
            /* get deviation from bin frequency from the +/- Pi interval */
            tmp = osamp*tmp/(2.*Math.PI);
            
            /* compute the k-th partials' true frequency */
            tmp = (double)k*freqPerBin + tmp*freqPerBin;

            gAnaMagn[k] = magn;
            gAnaFreq[k] = tmp;
        }
        analyzeTime += System.currentTimeMillis();
    }

    /**
     * Shift the peaks
     */
    private void process() {
    	processTime -= System.currentTimeMillis();

    	int i, k;
        
        // Cleared every frame, so the magnitude test and the zero-frequency check below see only
        // this frame's mapping.
        Arrays.fill(gSynMagn, 0, fftFrameSize, 0.);
        Arrays.fill(gSynFreq, 0, fftFrameSize, 0.);
        /* this is the processing step */
        for (k = 0; k <= fftFrameSize2; k++) {
        
            /* shift */
            i = (int)(k/pitchScale);
            if (i<=fftFrameSize2) { 
                if (gAnaMagn[i] > gSynMagn[k]) {
                    gSynMagn[k] = gAnaMagn[i];
                    gSynFreq[k] = gAnaFreq[i]*pitchScale;
                }
                if (k > 0) {
                    if (gSynFreq[k] == 0.) {
                        // fill empty bins from the previous bin
                        gSynFreq[k] = gSynFreq[k-1];
                        gSynMagn[k] = gSynMagn[k-1];
                    }
                }
            }
        }
        processTime += System.currentTimeMillis();
    }

    /**
     * Generates the fftworksp, then runs inverse FFT on it.
     */
    private void synthesize() {
    	synthesizeTime -= System.currentTimeMillis();
        int k;
        /* ***************** SYNTHESIS ******************* */
        /* this is the synthesis step */
        for (k = 0; k < fftFrameSize2; k++) {
        
            /* get magnitude and true frequency from synthesis arrays */
            double magn = gSynMagn[k];
            double tmp = gSynFreq[k];
            
            /* subtract k*freqPerBin to get bin deviation from freq k */
            tmp -= (double)k*freqPerBin;
            
            /* get bin deviation from freq deviation */
            tmp /= freqPerBin;
            
            /*  take osamp into account */
            tmp = 2.*Math.PI*tmp/osamp;
            
            /* add the overlap phase advance back in */
            tmp += (double)k*expct;
            
            /* accumulate delta phase to get bin phase */
            gSumPhase[k] += tmp;
            // gSumPhase carries phase across frames and is cleared only by setUpBuffers, so each
            // output bin keeps a continuous phase between hops.
            double phase = gSumPhase[k];
            
            /* get real and imag part and re-interleave */
            gFFTworksp[2*k] = magn*Math.cos(phase);
            gFFTworksp[2*k+1] = magn*Math.sin(phase);
        }
        
        /* zero negative frequencies */
        Arrays.fill(gFFTworksp, fftFrameSize+2, 2*fftFrameSize, 0.);
        
        /* do inverse transform */
        fft.smsFft(gFFTworksp, 1);
        synthesizeTime += System.currentTimeMillis();
    }
    
    private void windowAndAccumulate() {
    	windowAndAccumulateTime -= System.currentTimeMillis();

        /* multiply by window */
        int k;
    	for (k = 0; k < fftFrameSize; k++) {
            // For 1024 points and osamp 4 the divisor is 512*4=2048, so each sample adds gWindow
            // times output divided by 1024.
            gOutputAccum[k] += 2.*gWindow[k]*gFFTworksp[2*k]/(fftFrameSize2*osamp);
        }

    	windowAndAccumulateTime += System.currentTimeMillis();
    }
}
