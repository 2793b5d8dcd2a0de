/*
 * Drives the Launcher window through Swing. A fresh launcher is opened before each test, the two
 * tabs' panels are found, and their buttons are pressed. The tests check the error dialogs for
 * missing, blank or equal names, playing a file through the Key Changer frame, and processing one
 * file into another, with the output pitch measured by Audio.peakFrequency. The static helpers
 * that find and press buttons are shared with KeyChangerTest.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Launcher launcher;
    private Launcher.PlayerConfigPanel playerPanel;
    private Launcher.ProcessorConfigPanel processorPanel;

    @Before
    public void openLauncher() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                launcher = new Launcher();
                // The tabbed pane is the content pane's first child; tab 0 is the Play panel and
                // tab 1 the Process panel, in the order the constructor adds them.
                JTabbedPane tabs = (JTabbedPane) launcher.frame.getContentPane().getComponent(0);
                playerPanel = (Launcher.PlayerConfigPanel) tabs.getComponentAt(0);
                processorPanel = (Launcher.ProcessorConfigPanel) tabs.getComponentAt(1);
            }
        });
    }

    @After
    public void closeLauncher() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                launcher.frame.dispose();
            }
        });
    }

    /** The panel's button, the last of its components. */
    static JButton button(Launcher.PlayerConfigPanel panel) {
        // The constructor adds the button last. The Process panel inserts its destination row at
        // indices 2 and 3, so the button stays last there too.
        return (JButton) panel.getComponent(panel.getComponentCount() - 1);
    }

    /**
     * The Play/Stop button of the showing Key Changer frame of the file: the first one, which lies
     * on top where several were added.
     */
    static Button controlButton(File src) {
        // Returns the first AWT Button among the children of the top-level components of a showing
        // frame whose title contains the path, or null when there is none.
        for (Frame frame : Frame.getFrames())
            if (frame.isShowing() && frame.getTitle().contains(src.getPath()))
                for (Component panel : frame.getComponents())
                    for (Component button : ((Container) panel).getComponents())
                        if (button instanceof Button)
                            return (Button) button;
        return null;
    }

    /** Presses the button as a click does. */
    static void press(final Button button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // An AWT Button has no doClick, so the action event is dispatched on the event
                // thread with the button's label as the command.
                button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
            }
        });
    }

    /** Presses the button and returns the message of the error dialog it shows, closing it. */
    static String errorShownBy(final JButton button) throws Exception {
        // The click is queued with invokeLater so that the test thread stays free to find and
        // close the dialog the click opens; waiting for the click could block until that dialog is
        // gone.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        final JOptionPane[] pane = new JOptionPane[1];
        // Polls for up to 10 s, taking the first component of a showing dialog's content pane as
        // its JOptionPane.
        for (int i = 0; i < 200 && pane[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window window : Window.getWindows())
                        if (window instanceof JDialog && window.isShowing())
                            pane[0] = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                }
            });
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Setting the option pane's value closes its dialog, just as pressing OK does.
                pane[0].setValue(JOptionPane.OK_OPTION);
            }
        });
        return (String) pane[0].getMessage();
    }

    @Test
    public void missingBlankOrSameFileNamesShowAnErrorAndKeepTheLauncherOpen() throws Exception {
        assertEquals("Please, enter a file name/URL.", errorShownBy(button(playerPanel)));
        // Blank text counts as an empty field and gets the same message.
        playerPanel.jTxtFFile.setText("   ");
        assertEquals("Please, enter a file name/URL.", errorShownBy(button(playerPanel)));

        processorPanel.jTxtFFile.setText("in.wav");
        assertEquals("Please, enter a source and destination file name/URL.",
                     errorShownBy(button(processorPanel)));

        processorPanel.jTxtFDstFile.setText("   ");
        assertEquals("Please, enter a source and destination file name/URL.",
                     errorShownBy(button(processorPanel)));

        // A destination equal to the source is refused, and after every error the launcher window
        // is still showing.
        processorPanel.jTxtFDstFile.setText("in.wav");
        assertEquals("The source and destination file name/URL cannot be the same.",
                     errorShownBy(button(processorPanel)));

        assertTrue(launcher.frame.isShowing());
    }

    @Test
    public void playPlaysTheShiftedFile() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "in.wav"), 440, 4);
        File captured = new File(tmp.getRoot(), "played.raw");
        System.setProperty("stubs.audio.out", captured.getPath());
        playerPanel.jTxtFFile.setText(src.getPath());
        playerPanel.jCmbHalfSteps.setSelectedItem("12");

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The click opens the Key Changer frame, and nothing plays until that frame's
                // control button is pressed.
                button(playerPanel).doClick();
            }
        });
        // The Key Changer frame's control panel starts the first song.
        press(controlButton(src));

        assertEquals(880, Audio.peakFrequency(KeyChangerTest.played(captured, 3)), 880 * 0.02);
    }

    @Test
    public void processWritesTheShiftedFile() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "in.wav"), 440, 2);
        File dst = new File(tmp.getRoot(), "out.wav");
        processorPanel.jTxtFFile.setText(src.getPath());
        processorPanel.jTxtFDstFile.setText(dst.getPath());
        processorPanel.jCmbHalfSteps.setSelectedItem("12");

        // This click runs on the test thread, and the test then polls the output file.
        button(processorPanel).doClick();

        // The processing thread is done when the whole file can be read.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            try {
                // The test stops polling once the WAV header reports 2 × 44100 = 88200 frames, the
                // length of the 2 s source. Until then, reading the format may throw and the loop
                // waits, giving up after 30 s.
                if (AudioSystem.getAudioFileFormat(dst).getFrameLength() >= 2 * 44100)
                    break;
            } catch (Exception e) {
                // not written yet
            }
        }
        // 440 Hz up twelve half-steps gives 880 Hz, within 2 %.
        assertEquals(880, Audio.peakFrequency(Audio.readLeft(dst, false)), 880 * 0.02);
    }
}
