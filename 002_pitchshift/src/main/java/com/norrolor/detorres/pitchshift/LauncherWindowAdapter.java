package com.norrolor.detorres.pitchshift;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * WindowAdapter that deals with window closing events. 
 */
class LauncherWindowAdapter extends WindowAdapter {
    
    private final Launcher launcher;
    
    
    /**
     * Creates a WindowAdapter that can handle a window closing event for
     * the given Launcher instance.
     * 
     * @param launcher the launcher instance that can be closed.
     */
    LauncherWindowAdapter(Launcher launcher) {
       
        // Keeps the launcher whose exit() is called on close.
        this.launcher = launcher;
    }
    
    
    /**
     * Exits the Launcher when the Launcher window is closed.
     */
    public void windowClosing(WindowEvent evt) {
      
        // Closing the window is handed entirely to the launcher.
        launcher.exit();
    }    
}
