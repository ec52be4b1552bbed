package com.sydetor.tools;

import java.io.IOException;

/**
 * A source of recorded sound.
 */
public interface AudioSource extends AutoCloseable {

    /** The sample rate of the delivered sound. */
    int getSampleRate();

    /**
     * Reads the next sound data into the buffer.
     *
     * @return how many bytes were read; below zero when no more can be read
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Declared without a checked exception so try-with-resources needs no catch.
     */
    @Override
    void close();

    /** Opens a new audio source. */
    interface Opener {
        /**
         * Each call gives a new source that the caller must close.
         */
        AudioSource open() throws VoiceException;
    }
}
