/*
 * Stand-in for a sound device's mixer: it has SourceDataLines only (see StubSourceDataLine).
 */
package stubs.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class StubMixer implements Mixer {

    private static final Line.Info SOURCE_INFO = new Line.Info(SourceDataLine.class);

    private final Mixer.Info info = new Mixer.Info("Stub mixer", "stubs", "Plays nowhere", "1.0") { };

    /** The lines that are open now. */
    final List<Line> openLines = new ArrayList<Line>();

    public Mixer.Info getMixerInfo() {
        return info;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {SOURCE_INFO};
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    /**
     * Only the line class is checked, so a DataLine.Info asking for any audio format is accepted,
     * where a real mixer also checks that it supports that format.
     */
    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass().isAssignableFrom(SourceDataLine.class);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info))
            throw new IllegalArgumentException("unsupported line: " + info);
        return new StubSourceDataLine(this, info);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? -1 : 0;
    }

    public synchronized Line[] getSourceLines() {
        return openLines.toArray(new Line[0]);
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * Opening and closing do nothing and isOpen is always true, unlike a real mixer, whose open
     * state follows these calls.
     */
    public void open() {
    }

    public void close() {
    }

    public boolean isOpen() {
        return true;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
