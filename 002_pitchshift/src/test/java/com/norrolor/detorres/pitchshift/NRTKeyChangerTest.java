/*
 * Runs NRTKeyChanger on generated WAV tones. One test transfers a file an octave down and measures
 * the written pitch; the other expects open to fail for an MP3 destination.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.media.MediaLocator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NRTKeyChangerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void transferWritesTheShiftedPitch() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "in.wav"), 440, 2);
        File dst = new File(tmp.getRoot(), "out.wav");
        NRTKeyChanger keyChanger = new NRTKeyChanger();
        keyChanger.setHalfSteps(-12);

        assertTrue(keyChanger.open(new MediaLocator(KeyChangerBase.createFileURL(src.getPath())),
                                   new MediaLocator(KeyChangerBase.createFileURL(dst.getPath()))));
        // transfer must return a non-negative value, and the progress dialog, if one was created,
        // is disposed so that no window stays open.
        assertTrue(keyChanger.transfer() >= 0);
        if (keyChanger.progressDialog != null)
            keyChanger.progressDialog.dispose();

        // Twelve half-steps down halve 440 Hz to 220 Hz.
        assertEquals(220, Audio.peakFrequency(Audio.readLeft(dst, false)), 220 * 0.02);
    }

    /**
     * The timeout fails the test instead of letting it hang if open never returns.
     */
    @Test(timeout = 30000)
    public void unsupportedOutputFailsOpen() throws Exception {
        File src = Audio.writeTone(new File(tmp.getRoot(), "in.wav"), 440, 1);
        File dst = new File(tmp.getRoot(), "out.mp3");

        assertFalse(new NRTKeyChanger().open(new MediaLocator(KeyChangerBase.createFileURL(src.getPath())),
                                             new MediaLocator(KeyChangerBase.createFileURL(dst.getPath()))));
    }
}
