/*
 * Opens the microphone as an AudioSource: open tries the rates of SAMPLE_RATES in order and keeps
 * the first line that opens and starts, read then passes reads to that line until it closes, and
 * close stops and closes it.
 */
package com.sydetor.tools;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Sound from the microphone: 16-bit signed little-endian mono at the first supported sample rate.
 */
final class MicrophoneCapture implements AudioSource {

    /** Sample rates tried in this order. */
    private static final int[] SAMPLE_RATES = {16000, 44100, 48000, 22050};

    private final TargetDataLine line;
    private final int sampleRate;

    private MicrophoneCapture(TargetDataLine line, int sampleRate) {
        this.line = line;
        this.sampleRate = sampleRate;
    }

    static AudioSource open() throws VoiceException {
        String reason = "no microphone is available";
        try {
            for (int rate : SAMPLE_RATES) {
                AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
                DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
                // Unsupported rates are skipped without changing reason, so the error names the
                // last real failure or else the default text.
                if (!AudioSystem.isLineSupported(info)) continue;
                TargetDataLine line = null;
                try {
                    line = (TargetDataLine) AudioSystem.getLine(info);
                    // The size is in bytes, two per sample: 16000 Hz gives 32000.
                    line.open(format, rate * 2); // one second of 16-bit mono
                    line.start();
                    return new MicrophoneCapture(line, rate);
                } catch (LineUnavailableException | IllegalArgumentException | SecurityException exception) {
                    reason = exception.toString();
                    // A line that was obtained but could not be opened or started is closed before
                    // the next rate is tried.
                    if (line != null) line.close();
                }
            }
        } catch (LinkageError | RuntimeException exception) {
            reason = exception.toString();
        }
        throw new VoiceException(VoiceSession.ErrorKind.NO_MICROPHONE, reason);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (!line.isOpen()) return -1;
        int count = line.read(buffer, offset, length);
        // Zero or less from a line that was closed meanwhile becomes -1, the end signal of
        // AudioSource; zero from a line that is still open is passed on as is.
        return count <= 0 && !line.isOpen() ? -1 : count;
    }

    @Override
    public void close() {
        line.stop();
        line.close();
    }
}
