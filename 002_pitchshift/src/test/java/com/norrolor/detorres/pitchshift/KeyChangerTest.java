/*
 * Opens and plays real KeyChanger instances on generated sine tones and checks the pitch that
 * comes out. The system property stubs.audio.out names a file that the tests read back as raw PCM
 * once it is long enough. The peakFrequency of its left channel must be within 2 % of the tone
 * times the shift ratio. Processors are closed when a test ends.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.media.MediaLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyChangerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the left channel of what the stand-in sound device played, once it holds the given
     * number of seconds. JMF fills the device's two-second buffer before it starts, so more than
     * that is only there once the media plays.
     */
    static double[] played(File captured, double seconds) throws Exception {
        // Each stereo 16-bit frame takes four bytes, so 3 s needs 3 × 44100 × 4 = 529200 bytes;
        // the wait gives up after 300 × 100 ms = 30 s.
        for (int i = 0; i < 300 && captured.length() < seconds * 44100 * 4; i++)
            Thread.sleep(100);
        assertTrue("nothing more was played", captured.length() >= seconds * 44100 * 4);
        return Audio.readLeft(captured, true);
    }

    @Test
    public void playsTheShiftedPitch() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "in.wav"), 440, 4);
        File captured = new File(tmp.getRoot(), "played.raw");
        // Names the file whose length played() waits on and whose bytes it reads as raw PCM.
        System.setProperty("stubs.audio.out", captured.getPath());
        KeyChanger keyChanger = new KeyChanger();
        keyChanger.setHalfSteps(12);

        assertTrue(keyChanger.open(new MediaLocator(KeyChangerBase.createFileURL(src.getPath()))));
        keyChanger.processor.start();
        double[] played = played(captured, 3);
        // Frees the sound device for the next key changer.
        keyChanger.processor.close();

        // Twelve half-steps up double 440 Hz to 880 Hz, with a 2 % tolerance of 17.6 Hz.
        assertEquals(880, Audio.peakFrequency(played), 880 * 0.02);
    }

    @Test
    public void fftChoicesShowTheValuesTheEffectWasBuiltWith() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "fft.wav"), 440, 1);
        System.setProperty("pitchShiftFFTSize", "2048");
        System.setProperty("pitchShiftOversampleFactor", "8");
        KeyChanger keyChanger = new KeyChanger();
        try {
            assertTrue(keyChanger.open(new MediaLocator(KeyChangerBase.createFileURL(src.getPath()))));
        } finally {
            // The properties are cleared in finally so that they cannot change the FFT settings of
            // later tests.
            System.clearProperty("pitchShiftFFTSize");
            System.clearProperty("pitchShiftOversampleFactor");
        }

        List<String> selected = new ArrayList<String>();
        for (Frame frame : Frame.getFrames())
            if (frame.isShowing() && frame.getTitle().contains(src.getPath())) {
                // The Choice controls sit in the frame's last component and are read in order:
                // half-steps, FFT size, overlap.
                for (Component component : ((Container) frame.getComponent(frame.getComponentCount() - 1)).getComponents())
                    if (component instanceof Choice)
                        selected.add(((Choice) component).getSelectedItem());
                frame.dispose();
            }
        keyChanger.processor.close();

        assertEquals(Arrays.asList("0", "2048", "8"), selected);
    }

    @Test
    public void aSecondPlaylistPlaysInTheFrameOfTheFirst() throws Exception {
        File first = Audio.writeTone(new File(tmp.getRoot(), "first.wav"), 440, 3);
        File second = Audio.writeTone(new File(tmp.getRoot(), "second.wav"), 400, 3);
        File captured = new File(tmp.getRoot(), "played.raw");
        System.setProperty("stubs.audio.out", captured.getPath());

        // main takes a file and a half-step count. The second call, with another file, is expected
        // to reuse this frame, where the control button is found by the second file's path.
        KeyChanger.main(new String[] {first.getPath(), "12"});
        Button button = LauncherTest.controlButton(first);
        LauncherTest.press(button);
        played(captured, 3);
        // The first song has played when its button reads Play again.
        for (int i = 0; i < 100 && !"Play".equals(button.getLabel()); i++)
            Thread.sleep(100);
        KeyChanger.main(new String[] {second.getPath(), "12"});
        LauncherTest.press(LauncherTest.controlButton(second));
        double[] played = played(captured, 6);

        // The first song fills the first 3 s of the capture, so only samples from 3 × 44100 onward
        // are measured; 400 Hz up an octave is 800 Hz.
        assertEquals(800, Audio.peakFrequency(Arrays.copyOfRange(played, 3 * 44100, played.length)), 800 * 0.02);
    }
}
