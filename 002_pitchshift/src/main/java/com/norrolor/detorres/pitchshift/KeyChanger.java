package com.norrolor.detorres.pitchshift;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.media.ConfigureCompleteEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.MediaLocator;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * KeyChanger is a class that can open a media file specified by a 
 * MediaLocator and apply a KeyChangeEffect (PitchShiftEffect) in real time,
 * using onscreen controls to vary the pitch shift amount in half steps, the
 * FFT size, the FFT overlap and the vocal reduction.
 * 
 * When started from main() it plays the given files one after the other.
 * 
 * See NRTKeyChanger for non real time processing.
 */
// KeyChanger inherits the processor control and effect insertion,
// and extends it with the UI functionality.
public class KeyChanger extends KeyChangerBase 
                        implements ControllerListener {
    

    // The following are used for setting up the GUI.
    
    /** Frame for rendering the UI widgets and the video.                     */
    private Frame frame;
    
    /** Descriptor for the source audio file.                                 */
    private MediaLocator srcML;
    
    /** Volume settings for preserving across changing configurations.        */
    private float gainLevel = 1.0f;
    /**
     * Mute state, kept together with gainLevel so that it survives closing one processor and
     * opening the next.
     */
    private boolean isMuted;
    
    /** Set when the processor provides no visual component.                  */
    private boolean isAudioOnly;


    /** Contains information about the source file and the number of half-steps 
        to shift by for each file; used in a multiple file playback.          */
    private static SongInfo[] songInfo;
    
    /** Keeps track of the index of the current file playing in a multiple 
        file playback.                                                        */
    private static int songIdx;

    /** The key changer that plays the files in a multiple file playback.    */
    private static KeyChanger keyChanger;
    

    
    /**
     * Constructs a KeyChanger object and its frame. Closing the frame closes
     * the processor and exits the application.
     */
    public KeyChanger() {
       
        // A Frame to display the GUI.
        frame = new Frame("Key Changer") {
            
            /**
             * Size the frame correctly and place it at the center of the screen.
             */
            public void addNotify() {
                
                // The peer must exist before pack() can compute the preferred size of the
                // contents.
                super.addNotify();
                pack();
                // A null argument centres the frame on the screen.
                setLocationRelativeTo(null);
            }
        };

        // Close the enclosed processor when the frame is closed.
        frame.addWindowListener(new WindowAdapter() {
            
            /**
             * Called when the window is closed by the user.
             * Closes the processor, disposes the frame and exits.
             */ 
            public void windowClosing(WindowEvent evt) {
                
                // The processor is null when the window is closed before any media was opened.
                if (processor != null) {

                    processor.close();
                }

                frame.dispose();
                
                // Exits the whole JVM, not just this frame.
                System.exit(0);
            }
        });
    }
    

    /**
     * Opens a media file and prepares the key-changed playback.
     * <p>
     * Creates a processor for the file, configures it, inserts the
     * vocal reduction and KeyChangeEffect plugins into the codec chain of the
     * first audio track, prefetches the processor and displays the GUI.
     * 
     * @param ml the media locator for the media file
     * 
     * @return true if the media was successfully loaded and the processor 
     *         successfully prefetched, false otherwise.
     */
    public boolean open(MediaLocator ml) {
        
        // The title is set before the processor is created, so it shows the source and half-steps
        // even when opening fails.
        srcML = ml; 
        setFrameTitle();

        // Create a processor for the specified source.
        if (!createProcessor(ml)) { 

            return false;
        }

        // Configure the created processor.
        processor.addControllerListener(this);
        
        // The listener is registered before configure(). A missed ConfigureCompleteEvent would
        // leave waitForState() waiting with no notify.
        if (!moveToConfiguredState()) {

            return false;
        }
                
        // A null content descriptor makes the processor render its output like a player instead of
        // producing an output data source.
        processor.setContentDescriptor(null);
        
        // Insert a KeyChangeEffect before realizing the processor.
        if (!insertKeyChangeEffect()) {
                        
            return false;
        }
        
        // Prefetch the processor.
        if (!moveToPrefetchedState()) {

            return false;
        }
        
        // Display the GUI.
        displayUI();
        
        // Restore volume settings.
        restoreVolumeSettings();
        
        return true;
    }
    
    
    /**
     * Updates the frame title.
     */
    private void setFrameTitle() {
        
        try {
            
            // getURL() throws when the locator is not a valid URL. The title then falls back to
            // the plain name.
            frame.setTitle("Key Changer: " + 
                           srcML.getURL() + 
                           " (" + 
                           getHalfSteps() + ")");
                
        } catch (MalformedURLException e) {

            frame.setTitle("Key Changer");
            
            e.printStackTrace();
        }
    }

    /**
     * Displays the processor's user interface. This method must be called 
     * after the processor has been prefetched.
     */
    private void displayUI() {
        
        // Layout the GUI.
        frame.setLayout(new BorderLayout());

        // Display the visual component.
        Component visualComponent = processor.getVisualComponent();
        
        // With no visual component only the control panels are shown.
        if (visualComponent != null) {

            frame.add("Center", visualComponent);
            
        } else {
            
            isAudioOnly = true;
        }

        // Display the default control panel.
        Component controlComponent = processor.getControlPanelComponent();
        
        if (controlComponent != null) {

            // The control panel is optional and may be absent.
            frame.add("South", controlComponent);
        }
        
        Panel keyChangerControlComponent = 
            createKeyChangerControlComponent();
        
        frame.add(BorderLayout.NORTH, keyChangerControlComponent);

        frame.setVisible(true);
    }
    
    
    /**
     * Creates the key changer user interface extension component to extend 
     * the default controls.
     */
    private Panel createKeyChangerControlComponent() {
        
        Panel panel = new Panel(new FlowLayout(FlowLayout.LEFT));
        panel.setBackground(Color.lightGray);
        
        // Create the user interface to allow the user select different number
        // of half-steps for the key.
        Label lblHalfSteps = new Label("Half-steps:");
        lblHalfSteps.setAlignment(Label.RIGHT);
        
        // Preselects the current half-step count so the choice matches the running effect.
        Choice chcHalfSteps = 
            createChoice(KeyChangerParams.NUM_STEPS_OPTIONS, 
                         Integer.toString(getHalfSteps()));
        
        chcHalfSteps.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent evt) {
                
                // The choice items are numeric strings, so parsing them cannot fail for these
                // options.
                int halfSteps = Integer.parseInt((String) evt.getItem());
                // Stored in the base as well, so the title and any later insertKeyChangeEffect()
                // use the new value. The running effect is updated directly.
                setHalfSteps(halfSteps);
                keyChangeEffect.setHalfTones(halfSteps);
                
                // Update the frame title.
                setFrameTitle();
            }
        });
        
        // Create the user interface to allow user select different FFT 
        // window sizes.
        
        Label lblFFTSize = new Label("FFT size:");
        lblFFTSize.setAlignment(Label.RIGHT);
        
        // Preselects the FFT size and overlap the effect was built with. The effect changes only
        // when the user picks an item.
        Choice chcFFTSize = 
            createChoice(KeyChangerParams.FFT_SIZE_OPTIONS, 
                         Integer.toString(keyChangeEffect.getFFTSize()));
        
        chcFFTSize.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent evt) {
                
                int fftSize = Integer.parseInt((String) evt.getItem());
                keyChangeEffect.setFFTSize(fftSize);
            }
        });
        
        // Create the user interface to allow user select different FFT 
        // Overlaps.
        Label lblOverlap = new Label("FFT overlap:");
        lblOverlap.setAlignment(Label.RIGHT);
        
        Choice chcOverlap = 
            createChoice(KeyChangerParams.FFT_OVERLAP_OPTIONS, 
                         Integer.toString(keyChangeEffect.getOversampleFactor()));
        
        chcOverlap.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent evt) {
                
                int fftOverlap = Integer.parseInt((String) evt.getItem());
                keyChangeEffect.setFFTOverlap(fftOverlap);
            }
        });
        
        // Create the user interface to allow user to turn vocal reduction on 
        // and off.
        Label lblVocalReduction = new Label("Vocal reduction:");
        lblVocalReduction.setAlignment(Label.RIGHT);
        
        Checkbox chBVocalReduction = new Checkbox();
        // The checkbox starts from the effect's current state.
        chBVocalReduction.setState(vocalReductionEffect.isEffectOn());
        
        chBVocalReduction.addItemListener(new ItemListener() {
            
            public void itemStateChanged(ItemEvent evt) {
                
                // Reads the checkbox state inside the listener, so it always reflects the latest
                // click.
                vocalReductionEffect.setEffectOn(chBVocalReduction.getState());
            }
        });
        
        // Build up the panel.
        panel.add(lblHalfSteps);
        panel.add(chcHalfSteps);
        panel.add(lblFFTSize);
        panel.add(chcFFTSize);
        panel.add(lblOverlap);
        panel.add(chcOverlap);        
        panel.add(lblVocalReduction);
        panel.add(chBVocalReduction);
       
        return panel;
    }
    
    
    /**
     * Creates a choice control composed out of a string array of elements, and
     * with the elements preselected to be that defined by the given selectedItem
     * string.
     * 
     * @param items array containing the elements the choice should display.
     * @param selectedItem the element to be preselected.
     * 
     * @return a newly created choice display control.
     */
    private Choice createChoice(String[] items, String selectedItem) {
        
        Choice choice = new Choice();
        
        for (int idx = 0; idx < items.length; idx++) {
         
            choice.add(items[idx]);
        }
        
        choice.select(selectedItem);
        
        return choice;
    }
    
    
    /**
     * Restores the volume settings such as gain and mute.
     */
    private void restoreVolumeSettings() {
    
        // Restored after prefetching, when the processor's gain control is available.
        GainControl gainControl = processor.getGainControl();
        gainControl.setLevel(gainLevel);
        gainControl.setMute(isMuted);
    }

    
    /**
     * Saves the volume settings such as gain and mute.
     */
    private void saveVolumeSettings() {
    	
    	// Called before the processor is closed, while its gain control still holds the user's
    	// level and mute.
    	GainControl gainControl = processor.getGainControl();
    	gainLevel = gainControl.getLevel();
    	isMuted = gainControl.getMute();
    }
    
    
    /**
     * This is the procedure that receives asynchronous events from the 
     * processor. It signals completed or failed state transitions to the
     * waiting thread and handles the end of the media.
     * 
     * @param evt controller event that specifies the type of the event 
     *        and the originating controller.
     */
    public void controllerUpdate(ControllerEvent evt) {

        // If ConfigureCompleteEvent, RealizeCompleteEvent 
        // or PrefetchCompleteEvent arrive from the processor, its 
        // state change is signaled to the thread that attempts a
        // transition to the next state.
        
        if (evt instanceof ConfigureCompleteEvent || 
            evt instanceof RealizeCompleteEvent ||
            evt instanceof PrefetchCompleteEvent) {
            
            // Events arrive on the processor's thread. The lock is shared with waitForState().
            synchronized (waitSync) {
                
                // A completion event sets the flag to true again, so an earlier failure does not
                // block later transitions.
                stateTransitionOK = true;
                waitSync.notifyAll();
            }
            
        // If ResourceUnavailableEvent arrives, the state transition failed;
        // the failure is signaled to the waiting thread.
        
        } else if (evt instanceof ResourceUnavailableEvent) {

            synchronized (waitSync) {
                
                // The waiter sees false and stops waiting, even though the target state was not
                // reached.
                stateTransitionOK = false;
                waitSync.notifyAll();
            }
    
        // If the EndOfMediaEvent arrives from the processor, close the
        // processor as its stream has ended.

        } else if (evt instanceof EndOfMediaEvent) {

            // Store the volume settings before closing the processor.
            saveVolumeSettings();
            
            // endOfMedia() runs on the processor's event thread. Overrides that block here delay
            // further events.
            endOfMedia();
        }
    }    

    
    /**
     * Invoked by controllerUpdate() when processor has reached the end of media.
     * Subclasses could override or extend this method.
     */
    public void endOfMedia() {
        
        // The closed processor is not reused. The next open() creates a new one.
        processor.close();

        // Clears the components so that the next displayUI() can add fresh ones to the same frame.
        frame.removeAll();
    }
    
    
    
    // The following are used for playing multiple files in a 
    // sequence through a playlist.
    
    /**
     * Inner class for holding reference to file name or URL and the number of
     * half-steps.
     */
    private static class SongInfo {
        
        /**
         * The URL is already converted by createFileURL(). The half-step count may be negative.
         */
        public String url;
        public int numHalfSteps;
    }
    
    
    /**
     * Opens one or several media files and plays them one after the other
     * with an applied KeyChangeEffect (PitchShiftEffect).
     * 
     * @param args filenames and number of half-tones to which their keys 
     *        are to be changed (a sequence of pairs of args)
     */
    public static void main(String[] args) {
    
        // Create list of songs to be processed, each with the number of 
        // half-steps to change the song by.
        createSongList(args);
        
        // A key changer that already played a playlist closes its processor and clears its
        // frame before the new playlist's first song opens, as between songs.
        if (keyChanger != null) {
            
            keyChanger.saveVolumeSettings();
            keyChanger.processor.close();
            keyChanger.frame.removeAll();
        }
        
        // Start the songs one after the other.
        songIdx = 0;
        
        // Only opens and prefetches the first song. Playback starts from the control panel.
        playNextSong();
    }

    
    /**
     * Creates a list of songs to be changed in key as a playlist. 
     * 
     * If no file is specified on the command-line, it will ask for the filename
     * and number half-steps using a GUI.
     * 
     * @param cmdLineArgs the command line arguments containing pairs of input 
     *        filenames or URLs and number of half-steps.
     */
    private static void createSongList(String[] cmdLineArgs) {
    
        // With no arguments, the prompt supplies one file and one half-step count in the same pair
        // layout.
        if (cmdLineArgs.length == 0) { 
            
            // Prompt user for input file and number of half-steps to change by.
            cmdLineArgs = promptForParameters();

            // User cancelled the application.
            if (cmdLineArgs == null) {
                
                // A cancelled prompt exits with status -1 before any frame is created.
                System.exit(-1);
            }
            
        } else if (cmdLineArgs.length % 2 == 1) {
            
            // An odd count means a file without its half-step value.
            System.err.println("Usage: java KeyChanger [<url> <half-steps>]*");
            
            System.exit(-1);
        }
        
        // The arguments are pairs of:
        //    <url-or-filename> <number-half-steps>
        songInfo = new SongInfo[cmdLineArgs.length / 2];
        
        // Steps by pairs. For example, {a.wav, 3, b.wav, -2} gives two entries: index 0 and index
        // 1.
        for (int idx = 0; idx < cmdLineArgs.length; idx += 2) {
            
            songInfo[idx / 2] = new SongInfo();
            
            // Prepend "file:" to the argument if it is a filename.
            songInfo[idx / 2].url = createFileURL(cmdLineArgs[idx]);
            
            // A non-numeric half-step value throws NumberFormatException here.
            songInfo[idx / 2].numHalfSteps = Integer.parseInt(cmdLineArgs[idx + 1]);
        }
    }
    
    
    /**
     * Opens the current song of the playlist for key-adjusted playback. 
     * The key changer is created on the first call and reused for the
     * following songs. Exits the application when the song cannot be opened.
     */
    private static void playNextSong() {
        
        // Create a media locator from the url.
        MediaLocator ml = new MediaLocator(songInfo[songIdx].url);

        if (ml == null){
            
            System.err.println("Cannot build media locator from: " + 
                               songInfo[songIdx].url);
            
            System.exit(-1);
        }

        // First time, create new key changer.
        if (keyChanger == null) {
            
            // One KeyChanger is reused for all songs, so the frame and the saved volume carry over
            // between songs.
            keyChanger = createMultiSongKeyChanger();
        }
        
        // Set the number of half-tones to shift the key by for this song.
        keyChanger.setHalfSteps(songInfo[songIdx].numHalfSteps);
        
        // Open the specified file. Opening fails when the media contains no 
        // audio track.
        if (!keyChanger.open(ml)) { 

            // Any failure to open ends the whole playlist.
            System.exit(-1);
        }
    }

    
    /**
     * Anonymous extension of a KeyChanger that overrides endOfMedia() to 
     * open and start the next song of the playlist after a short pause.
     * After the last song nothing more is played.
     */
    private static KeyChanger createMultiSongKeyChanger() {
        
        return new KeyChanger() {
        
            public void endOfMedia() {
               
                // There are more songs to be processed, open the next one.
                if (songIdx < songInfo.length - 1) {
                    
                    songIdx++;
                    
                    try {
                        
                        // A 2000 ms pause between songs, taken on the processor's event thread.
                        Thread.sleep(2000);
                        
                    } catch (InterruptedException e) { 
                        // No action - proceed with the next song.
                    }

                    // Close the processor that played this song and clear
                    // the frame.
                    super.endOfMedia();

                    // Play the next song in the list of songs.
                    playNextSong();

                    // This refers to the new processor opened by playNextSong(). Songs after the
                    // first start automatically.
                    processor.start();
                }
            }
        };
    }
    

    /**
     * Asks the user for the input media (audio or video) and number of half-
     * steps by which the key of the file is to be changed.
     * 
     * @return the command line arguments that specify the input file 
     *         and the number of half-steps (semitones). If the user cancels
     *         the prompt the function returns null.
     */
    private static String[] promptForParameters() {
        
        // Select the source file.         
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Select audio file");
        fileChooser.setApproveButtonText("Select");
        fileChooser.setApproveButtonToolTipText("Select audio file");
        
        // If the user cancels the dialog, exit this procedure.
        int choice = fileChooser.showOpenDialog(null);
            
        // Only an explicit cancel returns null here.
        if (choice == JFileChooser.CANCEL_OPTION) {

            return null;
        }
            
        // Ask for key change amount (get it as a choice).
        File file = fileChooser.getSelectedFile();
        String numHalfSteps = null;
        
        while (true) {

            // Passing an options array makes the dialog offer a fixed list of choices. It returns
            // null when the dialog is cancelled.
            numHalfSteps = (String) JOptionPane.showInputDialog(
                                        null, 
                                        "Enter number of half-steps:",
                                        "Select number of keys", 
                                        JOptionPane.WARNING_MESSAGE,
                                        null, 
                                        KeyChangerParams.NUM_STEPS_OPTIONS, 
                                        "0");
           
            if (numHalfSteps == null) {
            	
                return null;
            }
            
            try {
                                    
                // Only validates the value. The string itself is returned and parsed again in
                // createSongList().
                Integer.parseInt(numHalfSteps);
                
                break;
        
            } catch (NumberFormatException e) { 
            	// No action needed, prompt for number of half steps again.
            }
        }

        return new String[] {file.getAbsolutePath(), numHalfSteps};
    }    
    
}
