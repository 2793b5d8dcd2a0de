package com.norrolor.detorres.pitchshift;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Processor;
import javax.media.StartEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress meter window that appears when a persistence process is performed on a processor.
 * This window can be canceled and exited. If the process goes on when canceled it can be
 * stopped. Exiting kills the application.
 * 
 */
public abstract class NRTKeyChangerProgressDialog {
    
    private Processor processor;
    private double duration;

    // JFrame
    JFrame frame;

    // Progress meter
    private JLabel speedValueLbl;
    private JLabel timeValueLbl;
    private JProgressBar progressBar;
    private JButton cancelButton;
    private JButton exitButton;
    
    /** The timer thread is to stop */
    boolean stopTimer;
    
    // Program start time
    private long startTime;

    // Precision format of the speed factor
    private NumberFormat speedFormat;

    /**
     * Builds the progress meter window of a persistence process for the given processor
     * and shows the locations of the origin and destination files.
     * 
     * @param processor The processor from which the progess meter measures
     * @param srcUrl Origin file url
     * @param dstUrl Destination file url
     */
    public NRTKeyChangerProgressDialog(Processor processor, String srcUrl, String dstUrl) {

        this.processor = processor;
        // Duration is read once here; the Length label and the progress percentage use this value
        // even if the processor later reports another.
        this.duration = processor.getDuration().getSeconds();
        
        // startTime is set only when a StartEvent reaches this listener. A ControllerClosedEvent
        // ends the timer loop and makes Exit, not Cancel, the usable button.
        processor.addControllerListener(
            new ControllerListener() {
                public void controllerUpdate(ControllerEvent evt) {
                    // When started, get the start time.
                    if (evt instanceof StartEvent)
                        startTime = System.currentTimeMillis();
                    else if (evt instanceof ControllerClosedEvent) {
                        stopTimer = true;
                        cancelButton.setEnabled(false);
                        exitButton.setEnabled(true);
                    }
                }
            }
        );
        
        // Exactly one decimal is shown, e.g. 2.36 becomes "2.4" and 3 becomes "3.0"; the separator
        // follows the default locale.
        speedFormat = NumberFormat.getNumberInstance();
        speedFormat.setMaximumFractionDigits(1);
        speedFormat.setMinimumFractionDigits(1);
        
        frame = new JFrame("NRT Key Changer");
        
        // components
        JPanel progressPanel = createProgressPanel(srcUrl, dstUrl);
        JPanel buttonPanel = createButtonPanel();

        // setup frame holding components
        frame.getContentPane().add(progressPanel, BorderLayout.CENTER);
        frame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Closing the window ends the JVM at once, even mid-transfer.
        frame.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    System.exit(0);
                }
            }
        );
        cancelButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cancelPressed();
                }
            }
        );
        exitButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    exitPressed();
                }
            }
        );
    }
    
    /**
     * Construct the button panel.
     * 
     * @return The button panel with the cancel and exit buttons
     */
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JPanel innerButtonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
        buttonPanel.add(innerButtonPanel);
        
        cancelButton = new JButton("Cancel");
        exitButton = new JButton("Exit");
        // Exit stays disabled until the processor is closed.
        exitButton.setEnabled(false);
        
        innerButtonPanel.add(cancelButton);
        innerButtonPanel.add(exitButton);
        
        return buttonPanel;
    }
    
    /**
     * Construct the progress panel.
     * 
     * @return The panel with the labels, their values and the progress bar
     */
    private JPanel createProgressPanel(String srcUrl, String dstUrl) {
        JPanel panel = new JPanel(new BorderLayout(10, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // labels on the left panel
        JPanel labelPnl = new JPanel(new GridLayout(6, 1, 5, 0));
        JLabel srcLbl = new JLabel("Source:");
        JLabel dstLbl = new JLabel("Destination:");
        JLabel lengthLbl = new JLabel("Length:");
        JLabel timeLbl = new JLabel("Time:");
        JLabel speedLbl = new JLabel("Speed:");
        JLabel progressLbl = new JLabel("Progress:");
        labelPnl.add(srcLbl);
        labelPnl.add(dstLbl);
        labelPnl.add(lengthLbl);
        labelPnl.add(timeLbl);
        labelPnl.add(speedLbl);
        labelPnl.add(progressLbl);
        
        // values on the right panel
        JLabel srcValueLbl = new JLabel(srcUrl);
        JLabel dstValueLbl = new JLabel(dstUrl);
        JLabel lengthValueLbl = new JLabel(formatTime((int)duration));
        timeValueLbl = new JLabel("00:00");
        speedValueLbl = new JLabel("1.0x");
        // this is the progress bar
        progressBar = new JProgressBar();
        progressBar.setString("00:00");
        progressBar.setStringPainted(true);
        
        JPanel valuePnl = new JPanel(new GridLayout(6, 1, 5, 0));
        valuePnl.add(srcValueLbl);
        valuePnl.add(dstValueLbl);
        valuePnl.add(lengthValueLbl);
        valuePnl.add(timeValueLbl);
        valuePnl.add(speedValueLbl);
        valuePnl.add(progressBar);
        
        panel.add(labelPnl, BorderLayout.WEST);
        panel.add(valuePnl, BorderLayout.CENTER);
        
        return panel;
    }

    /**
     * Hooks for the Cancel and Exit buttons, called on the event dispatch thread.
     */
    public abstract void cancelPressed();
    public abstract void exitPressed();
    
    /**
     * Show this JFrame on the Event dispatch thread and start the timer
     */
    public void show() {
        
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    frame.pack();
                    frame.setLocationRelativeTo(null);
                    frame.show();
                    
                    // the timer thread which refreshes the display every second.
                    Thread timeThread = new Thread("KeyChanger Progress") {
                        public void run() {
                            // Sleeps before each refresh, so the first update comes after one
                            // second, and one more update may run if stopTimer is set during a
                            // sleep.
                            while (!stopTimer) {
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    // do nothing
                                }
                                
                                update();
                            }
                        }
                    };
                    // A daemon thread never keeps the JVM alive; priority 6 is one above
                    // Thread.NORM_PRIORITY.
                    timeThread.setDaemon(true);
                    timeThread.setPriority(6);
                    timeThread.start();
                }
            }
        );
    }
    
    /**
     * Updates the displayed time by getting the system time and the processor's media time.
     * The time and speed labels and the progress bar are updated.
     */
    public void update() {
        
        // Posted to the event dispatch thread because it changes Swing components.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    
                    double elapsedTime = (System.currentTimeMillis() - startTime) / (double)1000;
                    String elapsedTimeStr = formatTime((int)elapsedTime);
                    
                    double mediaTime = processor.getMediaTime().getSeconds();
                    String mediaTimeStr = formatTime((int)mediaTime);
                    
                    // Media seconds processed per wall-clock second, e.g. 30 s of media in 10 s
                    // gives "3.0x".
                    double speed = mediaTime / elapsedTime;
        
                    timeValueLbl.setText(elapsedTimeStr);
                    speedValueLbl.setText(speedFormat.format(speed) + "x");
                    // Percentage of the duration read at construction, e.g. 45 s of 180 s gives
                    // 25.
                    progressBar.setValue((int)(100 * mediaTime / duration));
                    progressBar.setString(mediaTimeStr);
                    progressBar.repaint();
                }
            }
        );
    }
    
    /**
     * Format seconds into a minute:second format
     */
    private String formatTime(int time) {
        // Expects non-negative seconds. Minutes and seconds are zero-padded to two digits, e.g.
        // 125 gives "02:05" and 6000 gives "100:00".
        int minutes = time / 60;
        int seconds = time % 60;
        
        return "" + minutes/10 + "" + minutes%10 + ":" + seconds/10 + "" + seconds%10;
    }
    
    public void dispose() {
        // The timer loop ends after its current sleep.
        stopTimer = true;
        frame.dispose();
    }
}
