/*
 * Checks createFileURL: a relative name becomes file: plus its absolute path, absolute and drive
 * paths get a file: prefix, and a URL stays as given.
 */
package com.norrolor.detorres.pitchshift;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class KeyChangerBaseTest {

    @Test
    public void createFileURLResolvesRelativeNamesAndKeepsTheRest() {
        assertEquals("file:" + new File("in.wav").getAbsolutePath(),
                     KeyChangerBase.createFileURL("in.wav"));
        assertEquals("file:/music/in.wav", KeyChangerBase.createFileURL("/music/in.wav"));
        assertEquals("file:/C:/music/in.wav", KeyChangerBase.createFileURL("C:/music/in.wav"));
        assertEquals("http://localhost/in.wav", KeyChangerBase.createFileURL("http://localhost/in.wav"));
    }
}
