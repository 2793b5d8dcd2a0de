package com.norrolor.detorres.pitchshift;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Processes a source media file (or URL) into a destination file with the
 * NRTKeyChanger, using the half-steps, FFT size, FFT overlap and vocal
 * reduction settings of the panel. The processing runs in a separate thread.
 */
class ProcessFileAction extends AbstractAction {
   
    final Launcher.ProcessorConfigPanel panel;
    
    
    /**
     * Creates an action that processes the files entered in the given panel.
     * 
     * @param panel the panel containing the user interface
     * 
     * @param name the action name
     */
    ProcessFileAction(Launcher.ProcessorConfigPanel panel, String name) {
        
        super(name);
        this.panel = panel;
    }
    

    /**
     * Performs the processing of the specified file (URL).
     * 
     * @param evt action event
     */
    public void actionPerformed(ActionEvent evt) {
        
        // A field holding only spaces counts as empty.
        if (panel.jTxtFFile.getText().trim().equals("") || 
            panel.jTxtFDstFile.getText().trim().equals("")) {
            
            // Both the source and the destination are required.
            JOptionPane.showMessageDialog(panel.launcher.frame, 
                               "Please, enter a source and destination file name/URL.", 
                               "Process a file",
                               JOptionPane.ERROR_MESSAGE);
            
            return;
            
        } else if (panel.jTxtFFile.getText().equals(panel.jTxtFDstFile.getText())) {
            
            // The source and destination file cannot be the same.
            JOptionPane.showMessageDialog(panel.launcher.frame, 
                               "The source and destination file name/URL cannot be the same.", 
                               "Process a file",
                               JOptionPane.ERROR_MESSAGE);

            return;      
        }
        
        // Process the file in a separate thread to keep the UI responsive.
        Thread thread = new Thread() {
            
            public void run() {
                                
                // The settings are passed as JVM-wide system properties, not as arguments. They
                // are set just before invokeMain() so they are in place when it runs. Another
                // action setting them at the same time replaces them.
                System.setProperty(PitchShiftEffect.FFT_SIZE_PARAM, 
                                   (String) panel.jCmbFFTSize.getSelectedItem());
                
                System.setProperty(PitchShiftEffect.OVERSAMPLE_FACTOR_PARAM, 
                                   (String) panel.jCmbFFTOverlap.getSelectedItem());
                
                System.setProperty(VocalReductionEffect.REDUCE_VOCALS, 
                                   Boolean.toString(panel.jChkVocalReduction.isSelected()));
                
                // Arguments are in the order: source, destination, half-steps.
                panel.launcher.invokeMain(
                        "com.norrolor.detorres.pitchshift.NRTKeyChanger", 
                        new String[] {
                                panel.jTxtFFile.getText(), 
                                panel.jTxtFDstFile.getText(), 
                                (String) panel.jCmbHalfSteps.getSelectedItem()
                        });
            }
        };
        
        // Run the processing at low priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        // Minimum priority keeps the long processing from competing with the UI thread.
        thread.start();
    }
}
