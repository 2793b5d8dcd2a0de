package com.norrolor.detorres.pitchshift;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Test audio: sine tones written as 16-bit stereo 44.1 kHz WAV files, and the strongest
 * frequency of what was written or played.
 */
class Audio {

    static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    /** Writes a sine of the given frequency to both channels. */
    static File writeTone(File file, double frequency, double seconds) throws IOException {
        int frames = (int) (seconds * 44100);
        byte[] data = new byte[frames * 4];
        for (int idx = 0; idx < frames; idx++) {
            short sample = (short) (10000 * Math.sin(2 * Math.PI * frequency * idx / 44100));
            for (int ch = 0; ch < 2; ch++) {
                data[idx * 4 + ch * 2] = (byte) sample;
                data[idx * 4 + ch * 2 + 1] = (byte) (sample >> 8);
            }
        }
        AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(data), FORMAT, frames);
        AudioSystem.write(stream, AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Reads the left channel of an audio file, or of raw 16-bit little-endian stereo PCM. */
    static double[] readLeft(File file, boolean raw) throws Exception {
        InputStream in;
        if (raw) {
            in = new ByteArrayInputStream(Files.readAllBytes(file.toPath()));
        } else {
            in = AudioSystem.getAudioInputStream(FORMAT, AudioSystem.getAudioInputStream(file));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        byte[] data = bytes.toByteArray();
        double[] left = new double[data.length / 4];
        for (int idx = 0; idx < left.length; idx++)
            left[idx] = (short) ((data[idx * 4 + 1] << 8) | (data[idx * 4] & 0xFF)) / 32768.0;
        return left;
    }

    /**
     * The strongest frequency, 1 Hz apart from 50 to 2000 Hz, of 8192 samples (Hann windowed) from
     * the middle of the signal, past the effect's latency.
     */
    static double peakFrequency(double[] samples) {
        int n = 8192;
        int start = Math.max(0, samples.length / 2 - n / 2);
        double best = 0;
        double bestFrequency = 0;
        for (int frequency = 50; frequency <= 2000; frequency++) {
            double re = 0;
            double im = 0;
            for (int idx = 0; idx < n && start + idx < samples.length; idx++) {
                double value = samples[start + idx] * (0.5 - 0.5 * Math.cos(2 * Math.PI * idx / n));
                re += value * Math.cos(2 * Math.PI * frequency * idx / 44100);
                im += value * Math.sin(2 * Math.PI * frequency * idx / 44100);
            }
            if (re * re + im * im > best) {
                best = re * re + im * im;
                bestFrequency = frequency;
            }
        }
        return bestFrequency;
    }
}
