package com.norrolor.detorres.pitchshift;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataSink;
import javax.media.DurationUpdateEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSinkException;
import javax.media.NotConfiguredError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.control.TrackControl;
import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;
import javax.media.format.AudioFormat;
import javax.media.protocol.DataSource;
import javax.media.protocol.FileTypeDescriptor;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Runs one source through a processor with the key-change effect and writes the result to a file,
 * tracking progress in state. open must succeed before transfer is called.
 */
public class NRTKeyChanger extends KeyChangerBase implements ControllerListener {

    /**
     * The different states of the key changer.
     */
    public static final int FAILED = 0;
    /**
     * The value 2 is not used. state moves from TRANSLATING to TRANSFERRING and then to FINISHED
     * or FAILED; only a new open call resets it after FAILED.
     */
    public static final int TRANSLATING = 1;
    public static final int TRANSFERRING = 3;
    public static final int FINISHED = 4;

    /**
     * Polling interval of transfer, in milliseconds.
     */
    public static final int WAIT_PERIOD = 50;
    public static final int INDEFINITE = Integer.MAX_VALUE;

    // Media locator source & destination
    private MediaLocator srcML;
    private MediaLocator dstML;

    // This is the output of the processor.
    private DataSource source;

    // The stream (file) to write the processor's output to.
    private DataSink sink;

    // The state of the program.
    private int state;

    // Media track length.
    private double duration;

    /** Progress meter of the DataSource transfer to DataSink */
    NRTKeyChangerProgressDialog progressDialog;

    /**
     * Create the processor and the file writer and start the processor.
     * @return false if the file could not be read or the destination
     *  file could not be written to.
     */
    public boolean open(MediaLocator srcML, MediaLocator dstML) {
        this.srcML = srcML;
        this.dstML = dstML;

        state = TRANSLATING;

        // Create the processor.
        if (!createProcessor(srcML)) {
            JOptionPane.showMessageDialog(null,
                    "There was an error accessing the source file.  It could be that the URL " +
                    "is invalid or the data is invalid.", "Key Changer error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        processor.addControllerListener(this);

        // The processor must be Configured before the content descriptor and track formats can be
        // set below; setting them earlier throws NotConfiguredError.
        if (!moveToConfiguredState())
            return false;

        setOutputFileFormat(dstML);
        setAudioFormat();
        if (!insertKeyChangeEffect())
            return false;
        
        // getDataOutput needs a Realized processor, so realization must finish before the output
        // is taken.
        if (!moveToRealizedState())
            return false;

        source = processor.getDataOutput();

        // Create the file writer for the output.
        try {
            sink = Manager.createDataSink(source, dstML);
        } catch (NoDataSinkException e) {
            // Without a sink the processor is released and cleared here, and open reports failure.
            e.printStackTrace();
            state = FAILED;
            // Clean up.
            processor.removeControllerListener(this);
            processor.close();
            processor = null;
            return false;
        }


        // Register to be notified when the stream has been
        // written to file.
        sink.addDataSinkListener(new DataSinkListener() {
            // Runs on a DataSink thread; the state it sets is what ends the polling loop in
            // transfer. A FAILED state reported earlier is kept, not overwritten by FINISHED.
            public void dataSinkUpdate(DataSinkEvent evt) {
                if (evt instanceof EndOfStreamEvent) {
                    sink.close();
                    source.disconnect();

                    // okay for the transfer method to return.
                    if (state != FAILED)
                        state = FINISHED;
                } else if (evt instanceof DataSinkErrorEvent) {
                    if (sink != null)
                        sink.close();
                    if (source != null)
                        source.disconnect();

                    state = FAILED;
                    // Controller events are ignored once FAILED, so the processor is released here.
                    processor.close();
                }
            }
        });

        // Start the program.
        processor.start();

        return true;
    }

    /**
     * Set the format of the output audio stream. This program will
     * output all formats into LINEAR data.
     */
    private void setAudioFormat() throws NotConfiguredError {
        TrackControl[] controls = processor.getTrackControls();
        // all formats become LINEAR
        for (int idx = 0; idx < controls.length; idx++) {
            // Every track, whatever its kind, is asked for linear audio; the result of setFormat
            // is not checked.
            controls[idx].setFormat(new AudioFormat(AudioFormat.LINEAR));
        }
    }

    /**
     * Set the output file format depending on the destination file
     * extension.
     */
    private void setOutputFileFormat(MediaLocator dstML) throws NotConfiguredError {
        // Matching on the lower-cased remainder makes extensions case-insensitive, e.g.
        // "C:/Out.MP3" selects MPEG audio; any other ending falls back to WAVE.
        String lcaseRemainder = dstML.getRemainder().toLowerCase();

        // WAVE.
        if (lcaseRemainder.endsWith(".wav")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.WAVE));
        } else
        // MPEG Audio.
        if (lcaseRemainder.endsWith(".mp3") || lcaseRemainder.endsWith(".mp2")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.MPEG_AUDIO));
        } else
         // AIFF.
        if (lcaseRemainder.endsWith(".aiff") || lcaseRemainder.endsWith(".aif")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.AIFF));
        } else
        // μ-law.
        if (lcaseRemainder.endsWith(".au")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.BASIC_AUDIO));
        } else
        // AVI
        if (lcaseRemainder.endsWith(".avi")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.MSVIDEO));
        } else
        // Quicktime
        if (lcaseRemainder.endsWith(".mov")) {
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.QUICKTIME));
        } else {
            System.out.println("Unrecognized file extension: " + lcaseRemainder);
            System.out.println("Writing as WAV.");
            processor.setContentDescriptor(new FileTypeDescriptor(FileTypeDescriptor.WAVE));
        }
    }

    /**
     * Controller Listener.
     */
    public synchronized void controllerUpdate(ControllerEvent evt) {
        // for the transitional states.
        if (evt instanceof ConfigureCompleteEvent ||
            evt instanceof RealizeCompleteEvent ||
            evt instanceof PrefetchCompleteEvent) {
            // Transition completions are signalled before the FAILED check, so a thread waiting on
            // waitSync is woken even after a failure.
            synchronized (waitSync) {
                stateTransitionOK = true;
                waitSync.notifyAll();
            }
        }

        if (state == FAILED)
            return;

        // Stop event.
        if (evt instanceof StopEvent) {
            // release the processor.
            processor.removeControllerListener(this);
            // A stop, including one from Cancel, releases the processor; only TRANSLATING is
            // advanced, so FINISHED is kept.
            processor.close();
            if (state == TRANSLATING)
                state = TRANSFERRING;
        } else
        // Error Event.
        if (evt instanceof ControllerErrorEvent) {
            processor.removeControllerListener(this);
            processor.close();
            state = FAILED;
            // The failed transition is signalled to the waiting thread.
            synchronized (waitSync) {
                stateTransitionOK = false;
                waitSync.notifyAll();
            }
        } else
        // Duration update event.
        if (evt instanceof DurationUpdateEvent) {
            duration = ((DurationUpdateEvent)evt).getDuration().getSeconds();
        } else
        // Starting the progress meter.
        if (evt instanceof StartEvent) {
            try {
                // The dialog is built when the processor starts. Cancel stops the processor, which
                // returns here as a StopEvent; Exit ends the JVM. If a URL cannot be formed, no
                // dialog is shown and processing goes on.
                progressDialog = new NRTKeyChangerProgressDialog(processor, srcML.getURL().toString(), dstML.getURL().toString()) {
                    public void cancelPressed() {
                        processor.stop();
                    }
                    public void exitPressed() {
                        progressDialog.dispose();
                        System.exit(0);
                    }
                };
            
                progressDialog.show();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start the transfer to file and wait until it has finished or failed.
     * @return the number of milliseconds the transfer took, or -1 if the
     *  key changer had already failed.
     */
    public int transfer() {
        if (state == FAILED)
            return -1;

        long startTime = System.currentTimeMillis();

        try {
            // The sink opens and starts only now, after the processor was started in open. An I/O
            // failure stops the processor and ends the JVM with -1, so this method then never
            // returns.
            sink.open();
            sink.start();
        } catch (IOException e) {
            processor.stop();
            JOptionPane.showMessageDialog(null,
                    "There was an error with the output file.  It could be that the URL " +
                    "is invalid.", "Key Changer error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
            System.exit(-1);
        }
        if (state == TRANSLATING)
            state = TRANSFERRING;

        // Waits until the DataSink listener or controllerUpdate sets FINISHED or FAILED;
        // interrupts are ignored, so the wait cannot be cut short.
        while (state != FAILED && state != FINISHED) {
            try {
                Thread.sleep(WAIT_PERIOD);
            } catch (InterruptedException e) {
                // do nothing
            }
        }

        // Wall-clock milliseconds of the whole wait; a failure during the wait still returns the
        // elapsed time, not -1.
        return (int)(System.currentTimeMillis() - startTime);
    }

    /**
     * Start the key change process. Exactly three arguments are expected.
     * 
     * @param argv The 1st argument is the source media locator, 2nd is the destination media locator
     *  and the 3rd is the number of half steps to shift ( +1 for up, -1 for down, 0 for none)
     */
    public static void main(String [] argv) {

        try {
            // A look-and-feel failure is only printed and the default one stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checks if there are exactly three args
        if (argv.length != 3) {
            // Anything but exactly three arguments ends the process with -1.
            JOptionPane.showMessageDialog(null,
                    "Please specify: <source URL> <destination URL> <number of half-steps>\n\n" +
                    "For example: file://c:/in.wav file://c:/out.wav -1", "Key Changer error",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
        
        // Opening source media
        MediaLocator srcML = new MediaLocator(createFileURL(argv[0]));
        if (srcML == null) {
            System.err.println("Cannot build media locator from: " + argv[0]);
            System.exit(-1);
        }

        // Establishing destination media
        MediaLocator dstML = new MediaLocator(createFileURL(argv[1]));
        if (dstML == null) {
            System.err.println("Cannot build media locator from: " + argv[1]);
            System.exit(-1);
        }

        NRTKeyChanger keyChanger = new NRTKeyChanger();
        // A non-integer third argument throws NumberFormatException here and ends main.
        keyChanger.setHalfSteps(Integer.parseInt(argv[2]));
        if (!keyChanger.open(srcML, dstML))
            System.exit(-1);
        keyChanger.transfer();
    }
}
