/*
 * Stand-in for a sound device's output line. It opens with the format it is asked for and
 * consumes what is written at that format's real-time rate, so playing lasts as long as the
 * media, and its positions count what it consumed. When the system property stubs.audio.out
 * names a file, the bytes written are appended to it as raw PCM.
 */
package stubs.sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class StubSourceDataLine implements SourceDataLine {

    private final StubMixer mixer;
    private final Line.Info info;

    private AudioFormat format;
    private int frameSize;
    private int bufferSize;
    private OutputStream capture;
    private boolean open;
    private boolean running;

    /** Bytes written, and bytes consumed up to the time 'since' (in nanoseconds). */
    private long written;
    private double consumed;
    private long since;
    /** Counts the flushes, so that a write blocked on a full buffer returns on one. */
    private int flushes;

    StubSourceDataLine(StubMixer mixer, Line.Info info) {
        this.mixer = mixer;
        this.info = info;
    }

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (open)
                return;
            this.format = format;
            frameSize = Math.max(1, format.getFrameSize());
            // Half a second of audio when no size is given.
            if (bufferSize <= 0)
                bufferSize = (int) (format.getFrameRate() / 2) * frameSize;
            this.bufferSize = Math.max(frameSize, bufferSize - bufferSize % frameSize);
            String out = System.getProperty("stubs.audio.out");
            if (out != null) {
                try {
                    capture = new FileOutputStream(out, true);
                } catch (IOException e) {
                    throw new LineUnavailableException("cannot capture to " + out + ": " + e);
                }
            }
            written = 0;
            consumed = 0;
            since = System.nanoTime();
            open = true;
        }
        synchronized (mixer) {
            mixer.openLines.add(this);
        }
    }

    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open() throws LineUnavailableException {
        open(new AudioFormat(44100f, 16, 2, true, false));
    }

    public void close() {
        synchronized (this) {
            if (!open)
                return;
            open = false;
            running = false;
            if (capture != null) {
                try {
                    capture.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                capture = null;
            }
            notifyAll();
        }
        synchronized (mixer) {
            mixer.openLines.remove(this);
        }
    }

    /** Moves 'consumed' on by the time passed while running. */
    private void update() {
        long now = System.nanoTime();
        if (running)
            consumed = Math.min(written, consumed + (now - since) * (double) format.getFrameRate() * frameSize / 1e9);
        since = now;
    }

    public synchronized int write(byte[] b, int off, int len) {
        if (len % frameSize != 0)
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        int done = 0;
        int flush = flushes;
        while (open && done < len && flush == flushes) {
            update();
            int room = (int) Math.min(len - done, bufferSize - (written - (long) consumed));
            room -= room % frameSize;
            if (room > 0) {
                if (capture != null) {
                    try {
                        capture.write(b, off + done, room);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                written += room;
                done += room;
            } else {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return done;
    }

    /**
     * This returns at once on a stopped line, whereas the DataLine contract has drain on a stopped
     * line with queued data block until the line is running and the queue is empty.
     */
    public synchronized void drain() {
        update();
        while (open && running && written > (long) consumed) {
            try {
                wait(5);
            } catch (InterruptedException e) {
                break;
            }
            update();
        }
    }

    public synchronized void flush() {
        update();
        written = (long) consumed;
        consumed = written;
        flushes++;
        notifyAll();
    }

    public synchronized void start() {
        update();
        running = true;
        notifyAll();
    }

    public synchronized void stop() {
        update();
        running = false;
        notifyAll();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * True whenever the line is started, even after all written data has been consumed, where a
     * real line is active only while it is presenting data.
     */
    public synchronized boolean isActive() {
        return running;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized AudioFormat getFormat() {
        return format;
    }

    public synchronized int getBufferSize() {
        return bufferSize;
    }

    public synchronized int available() {
        update();
        return (int) (bufferSize - (written - (long) consumed));
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        if (format == null)
            return 0;
        update();
        return (long) consumed / frameSize;
    }

    public long getMicrosecondPosition() {
        long frames = getLongFramePosition();
        return frames == 0 ? 0 : (long) (frames * 1e6 / format.getFrameRate());
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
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

    /**
     * Listeners are ignored, so no OPEN, CLOSE, START or STOP line events are ever sent, unlike a
     * real line.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
