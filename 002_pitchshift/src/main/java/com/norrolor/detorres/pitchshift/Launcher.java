package com.norrolor.detorres.pitchshift;

import java.awt.GridLayout;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Launcher is the start window of the key changer: one panel plays a file
 * with the KeyChanger, the other processes a file into another with the
 * NRTKeyChanger.
 */
public class Launcher {

    /** The launcher window; the parent of the actions' dialogs.              */
    final JFrame frame;
    
    
    /**
     * Creates and shows the launcher window.
     */
    public Launcher() {
        
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Play", new PlayerConfigPanel(this));
        tabs.addTab("Process", new ProcessorConfigPanel(this));
        
        frame = new JFrame("Key Changer Launcher");
        frame.getContentPane().add(tabs);
        frame.addWindowListener(new LauncherWindowAdapter(this));
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
    
    
    /**
     * Calls the static main(String[]) of the given class. A failure is 
     * printed to stderr.
     * 
     * @param className the fully qualified name of the class
     * @param args the arguments handed to main()
     */
    void invokeMain(String className, String[] args) {
        
        try {
            
            Method main = Class.forName(className).getMethod("main", 
                                                             new Class[] {String[].class});
            main.invoke(null, new Object[] {args});
            
        } catch (Exception e) {
            
            System.err.println("Failed to invoke " + className + ".main(): " + e);
            
            e.printStackTrace();
        }
    }
    
    
    /**
     * Disposes the launcher window and exits the application.
     */
    void exit() {
        
        frame.dispose();
        
        System.exit(0);
    }
    
    
    /**
     * Opens the launcher window.
     * 
     * @param args not used
     */
    public static void main(String[] args) {
        
        SwingUtilities.invokeLater(new Runnable() {
            
            public void run() {
                
                new Launcher();
            }
        });
    }
    
    
    /**
     * Panel with the file and the key changer settings for playing a file.
     */
    static class PlayerConfigPanel extends JPanel {
        
        final Launcher launcher;
        
        final JTextField jTxtFFile = new JTextField(30);
        
        final JComboBox<String> jCmbHalfSteps = 
            createComboBox(KeyChangerParams.NUM_STEPS_OPTIONS, "0");
        
        final JComboBox<String> jCmbFFTSize = 
            createComboBox(KeyChangerParams.FFT_SIZE_OPTIONS, "1024");
        
        final JComboBox<String> jCmbFFTOverlap = 
            createComboBox(KeyChangerParams.FFT_OVERLAP_OPTIONS, "4");
        
        final JCheckBox jChkVocalReduction = new JCheckBox();
        
        
        PlayerConfigPanel(Launcher launcher) {
            
            super(new GridLayout(0, 2, 5, 5));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            this.launcher = launcher;
            
            addRow("File/URL:", jTxtFFile);
            addRow("Half-steps:", jCmbHalfSteps);
            addRow("FFT size:", jCmbFFTSize);
            addRow("FFT overlap:", jCmbFFTOverlap);
            addRow("Vocal reduction:", jChkVocalReduction);
            addRow("", new JButton(createAction()));
        }
        
        
        /**
         * Returns the action of the panel's button.
         */
        Action createAction() {
            
            return new PlayFileAction(this, "Play");
        }
        
        
        private void addRow(String label, JComponent component) {
            
            add(new JLabel(label));
            add(component);
        }
        
        
        private static JComboBox<String> createComboBox(String[] items, String selectedItem) {
            
            JComboBox<String> comboBox = new JComboBox<String>(items);
            comboBox.setSelectedItem(selectedItem);
            
            return comboBox;
        }
    }
    
    
    /**
     * Panel with the source and destination files and the key changer 
     * settings for processing a file into another.
     */
    static class ProcessorConfigPanel extends PlayerConfigPanel {
        
        final JTextField jTxtFDstFile = new JTextField(30);
        
        
        ProcessorConfigPanel(Launcher launcher) {
            
            super(launcher);
            
            // The destination goes right below the source.
            add(new JLabel("Destination file/URL:"), 2);
            add(jTxtFDstFile, 3);
        }
        
        
        Action createAction() {
            
            return new ProcessFileAction(this, "Process");
        }
    }
}
