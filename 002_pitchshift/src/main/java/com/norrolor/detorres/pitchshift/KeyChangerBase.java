package com.norrolor.detorres.pitchshift;

import java.io.File;
import java.io.IOException;

import javax.media.Codec;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoProcessorException;
import javax.media.Processor;
import javax.media.UnsupportedPlugInException;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;

/**
 * KeyChangerBase establishes the basic media source processing control
 * by controlling the processor's creation and state progression. The
 * KeyChangerBase uses KeyChangeEffect and VocalReductionEffect plugins and 
 * inserts them into the codec chain of the processor's first audio track.
 * 
 * See NRTKeyChanger for non real time processing.
 */
public class KeyChangerBase {

    /**
     * Processor for processing the media file.
     */
    protected Processor processor;
    
    /**
     * Synchronization object for the state transition of the audio processor.
     */
    protected final Object waitSync = new Object();

    /**
     * Becomes false when a state transition of the processor has failed.
     */
    protected boolean stateTransitionOK = true;

    /** 
     * The number of half-steps to shift the frequencies by. 
     */
    private int halfSteps;
    
    /**
     * When insertKeyChangeEffect() is called, it creates a KeyChangeEffect 
     * plugin that shifts the frequencies of the audio samples.
     */
    protected KeyChangeEffect keyChangeEffect;

    /**
     * When insertKeyChangeEffect() is called, it creates a VocalReductionEffect
     * plugin that allows to turn on and off vocal reduction.
     */
    protected VocalReductionEffect vocalReductionEffect;

    /**
     * Returns the exception that occurred while creating the processor, or
     * null if none occurred.
     */
    public Throwable getException() {
    
        // Set only by a failed createProcessor(). A later success does not clear it.
        return exception;
    }
    private Throwable exception;

    
    /**
     * Creates an audio processor from the URL.
     * 
     * @param ml media locator to the file
     * 
     * @return true in case of success.
     */
    protected final boolean createProcessor(MediaLocator ml) {
        
        try {
            
            // The new processor is Unrealized. Callers still need to configure it.
            processor = Manager.createProcessor(ml);
            
            return true;
    
        } catch (NoProcessorException e) {
            
            exception = e;

            System.err.println("Failed to create a processor from the given url: " + e);
            
            e.printStackTrace();
    
        } catch (IOException e) {
            
            exception = e;

            System.err.println("Failed to create a processor from the given url: " + e);
            
            e.printStackTrace();
        }

        return false;
    }    
    
    
    /**
     * Requests the processor to be configured and waits for the transition.
     * 
     * @return true upon success
     */
    protected final boolean moveToConfiguredState() {
    
        // The wait below returns only if a listener calls notifyAll() on waitSync. The base class
        // registers no listener itself.
        processor.configure();
        
        if (waitForState(Processor.Configured)) {

            return true;
        }

        System.err.println("Failed to configure the processor.");

        return false;
   }
    
    
    /**
     * Requests the processor to be realized and waits for the transition.
     * 
     * @return true upon success
     */
    protected final boolean moveToRealizedState() {
    
        processor.realize();
        
        if (waitForState(Processor.Realized)) {

            return true;
        }

        System.err.println("Failed to realize the processor.");

        return false;
    }

    
    /**
     * Requests the processor to prefetch the opened media file and waits for
     * the transition.
     * 
     * @return true upon success
     */
    protected final boolean moveToPrefetchedState() {
    
        processor.prefetch();
        
        if (waitForState(Processor.Prefetched)) {

            return true;
        }

        System.err.println("Failed to prefetch the processor.");

        return false;
    }
    
        
    /**
     * Waits until the processor is in the specified state. Returns
     * false if the transition was not successfully completed.
     */
    private boolean waitForState(int state) {
        
        // Both this method and the event handler lock waitSync, so the flag and the notify cannot
        // be missed between the check and wait().
        synchronized (waitSync) {

            try { 
                
                // Re-checks after every wake-up, because intermediate events such as
                // RealizeCompleteEvent also notify. Once stateTransitionOK is false, the loop ends
                // immediately.
                while (processor.getState() != state && stateTransitionOK) { 
        
                    waitSync.wait(); 
                }
            
            } catch (InterruptedException e) { 
                
                // Stop waiting when interrupted.
            }
        }

        // After an interrupt this may return true even though the target state was not reached.
        return stateTransitionOK;
    }    

    
    /**
     * Inserts the VocalReductionEffect and KeyChangeEffect plugins into the 
     * codec chain of the first audio track of the processor.
     * 
     * Derived classes might change the default scheme by overriding this 
     * method.
     * 
     * @return true upon success, false if there is no audio track or the
     *         processor does not support effects.
     */
    protected boolean insertKeyChangeEffect() {
        
        // Get first audio track from the file.
        TrackControl audioTrack = getFirstAudioTrack(processor);
        
        // Media with no audio track cannot take the effects.
        if (audioTrack == null) { 

            System.err.println("The input media does not contain an audio track.");

            return false;
        }
        
        try {
        
            // Built from the stored halfSteps, so setHalfSteps() must be called before this.
            keyChangeEffect = new KeyChangeEffect(halfSteps);
            vocalReductionEffect = new VocalReductionEffect();
            
            // Set the codec chain containing the VocalReductionEffect and 
            // the KeyChangeEffect plugins.            
            Codec[] codec = new Codec[] {vocalReductionEffect, keyChangeEffect};
            // Vocal reduction processes the samples first, then the key change.
            audioTrack.setCodecChain(codec); 
            
        } catch (UnsupportedPlugInException e) {
        
            System.err.println("The processor does not support effects.");
            
            e.printStackTrace();
            
            return false;
        }
        
        return true;
    }
    
    
    /**
     * Returns the first audio track of the processor, if there is an audio 
     * track among the processor's track controls, otherwise returns null.
     * 
     * @return the first audio track of the given processor.
     */
    private TrackControl getFirstAudioTrack(Processor processor) {
    	
        // Query for the processor for information about its outputs.
        TrackControl[] tracks = processor.getTrackControls();

        // We should have an array of TrackControl objects
        if (tracks == null) { 
        	
            System.err.println("Failed to obtain track controls from the processor.");
        	
            return null;
        }

        // Search through the TrackControls for an audio track.
        for (int idx = 0; idx < tracks.length; idx++) {
        	
            // Not an audio track, go on to the next track.
            if (!(tracks[idx].getFormat() instanceof AudioFormat)) {
            	
                continue;
            }
        	
            return tracks[idx];
        }
    	
        return null;
    }
    
    
    /**
     * Turns the given url into a file URL when it seems to be a filename: 
     * a url without ":" or with ":" among its first two characters (such as
     * a drive letter) gets a leading "/" if missing and the "file:" scheme 
     * in front of it. A relative name is first resolved against the working
     * directory.
     * 
     * @param url A String containing the url.
     * 
     * @return the URL with the "file:" scheme if this seems to be a filename, 
     *         or the original URL otherwise.
     */
    public static String createFileURL(String url) {
        
        // If this seems to be a filename rather than URL.
        if (url.indexOf(":") < 2) { 
        	
            // Resolve a relative name (no drive letter, no leading slash)
            // against the working directory.
            if (url.indexOf(":") < 0 && url.indexOf("/") != 0) {
                
                url = new File(url).getAbsolutePath();
            }
            
            // Create starting forward slash to the file.
            if (url.indexOf("/") != 0) { 
            	
                url = "/" + url;
            }
        	
            // Create file scheme.
            url = "file:" + url;
        }
              
        return url;
    }

    
    /**
     * Sets the number of half-steps by which to shift the frequency.
     * 
     * @param halfSteps the number of half-steps by which to shift the 
     *        frequency
     */
    public void setHalfSteps(int halfSteps) {
        
        // Affects only effects created later. A running effect is changed through setHalfTones().
        this.halfSteps = halfSteps;
    }

    
    /**
     * Returns the number of half-steps by which the frequency is shifted.
     * 
     * @return the number of half-steps by which the frequency is shifted.
     */
    public int getHalfSteps() {
        
        return halfSteps;
    }
    
}
