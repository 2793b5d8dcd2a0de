package com.norrolor.detorres.pitchshift;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Opens and plays a media file (or URL) with the KeyChanger, using the 
 * half-steps, FFT size, FFT overlap and vocal reduction settings of the panel.
 */
class PlayFileAction extends AbstractAction {
   
    private final Launcher.PlayerConfigPanel panel;
    
    
    /**
     * Creates an action that plays the file entered in the given panel.
     * 
     * @param panel the panel containing the user interface
     * 
     * @param name the action name
     */
    PlayFileAction(Launcher.PlayerConfigPanel panel, String name) {
        
        super(name);
        this.panel = panel;
    }
    

    /**
     * Plays the selected audio or video file while pitch-shifting it to the set 
     * number of half-steps, FFT size and FFT overlap.
     * 
     * @param evt action event
     */
    public void actionPerformed(ActionEvent evt) {
        
        // The file name is required. Half-steps always come from the combo box.
        if (panel.jTxtFFile.getText().trim().equals("")) {
            
            // A file name or URL is required.
            JOptionPane.showMessageDialog(panel.launcher.frame, 
                                          "Please, enter a file name/URL.", 
                                          "Process a file",
                                          JOptionPane.ERROR_MESSAGE);
            
            return;
        } 
        
        // Set value from the choice boxes (FFT sizes and FFT overlaps).
        System.setProperty(PitchShiftEffect.FFT_SIZE_PARAM, 
                           (String) panel.jCmbFFTSize.getSelectedItem());

        System.setProperty(PitchShiftEffect.OVERSAMPLE_FACTOR_PARAM, 
                           (String) panel.jCmbFFTOverlap.getSelectedItem());

        System.setProperty(VocalReductionEffect.REDUCE_VOCALS, 
                           Boolean.toString(panel.jChkVocalReduction.isSelected()));

        // One <url> <half-steps> pair, the layout that KeyChanger.main() expects.
        panel.launcher.invokeMain(
                "com.norrolor.detorres.pitchshift.KeyChanger", 
                new String[] {
                        panel.jTxtFFile.getText(), 
                        (String) panel.jCmbHalfSteps.getSelectedItem()
                });
    }
}
