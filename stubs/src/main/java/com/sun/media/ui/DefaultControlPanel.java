/*
 * Stand-in for JMF 2.1.1e's own control panel, which calls Component.getPeer(), gone since
 * Java 9. It is one button that starts the player when it is stopped and stops it when it is
 * started. It must come before the JMF jar on the classpath.
 */
package com.sun.media.ui;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;
import javax.media.StartEvent;
import javax.media.StopEvent;

public class DefaultControlPanel extends Panel {

    private final Button button = new Button("Play");

    public DefaultControlPanel(final Player player) {
        super(new FlowLayout(FlowLayout.LEFT));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (player.getState() == Controller.Started)
                    player.stop();
                else
                    player.start();
            }
        });
        // The label follows the player, however it was started or stopped.
        player.addControllerListener(new ControllerListener() {
            public void controllerUpdate(ControllerEvent evt) {
                if (evt instanceof StartEvent)
                    button.setLabel("Stop");
                else if (evt instanceof StopEvent)
                    button.setLabel("Play");
            }
        });
        add(button);
    }

    public void dispose() {
        removeAll();
    }
}
