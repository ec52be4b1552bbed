package com.sydetor.tools;

import java.io.IOException;
import java.util.Arrays;

/**
 * Records the microphone on a daemon thread into a sample buffer; {@link #takeAudio} hands the
 * samples out resampled to 16 kHz through {@link AudioUtils#resample}.
 */
public final class MicrophoneRecorder implements Recorder {

  private static final int FRAME_MS = 30;
  private static final int CHUNK_MS = 20;

  private final AudioSource.Opener opener;
  private final Object lock = new Object();

  public MicrophoneRecorder(AudioSource.Opener opener) {
    this.opener = opener;
  }

  public static MicrophoneRecorder create() {
    return new MicrophoneRecorder(MicrophoneCapture::open);
  }

  /** Buffer and level state, shared between the capture thread and the callers. */
  private float[] samples = new float[0];
  private int sampleCount;
  private int sampleRate = AudioUtils.SAMPLE_RATE;
  private long lastVoiceSample;
  private boolean heardSpeech;
  private volatile float level;

  private AudioSource stream;
  private Thread thread;

  @Override
  public void start() throws VoiceException {
    synchronized (lock) {
      if (stream != null) {
        return;
      }
      stream = opener.open();
      sampleRate = stream.getSampleRate();
      /* Room for 31 seconds of samples; anything beyond that is dropped. */
      samples = new float[sampleRate * 31];
      sampleCount = 0;
      lastVoiceSample = 0;
      heardSpeech = false;
      level = 0;
      AudioSource current = stream;
      /* The thread gets its own stream, so it can tell when it has been stopped or replaced. */
      thread = new Thread(() -> captureLoop(current), "sydetor-microphone");
      thread.setDaemon(true);
      thread.start();
    }
  }

  private void captureLoop(AudioSource source) {
    // Twenty milliseconds of 16-bit mono bytes: at 48000 Hz that is 48000 * 20 / 1000 * 2 = 1920
    // bytes, or 960 samples per read.
    byte[] buffer = new byte[sampleRate * CHUNK_MS / 1000 * 2];
    try {
      /* A read of zero or less means the stream has ended. */
      int n;
      // The read happens outside the lock, so callers are not held up while the thread waits for
      // audio.
      while ((n = source.read(buffer, 0, buffer.length)) > 0) {
        float[] floats = AudioUtils.pcmToFloats(buffer, n);
        synchronized (lock) {
          if (stream != source) {
            /* The stream was stopped or replaced meanwhile. */
            return;
          }
          // Once the buffer is full, fit is zero and the chunk is dropped, but the level and the
          // speech flag still update.
          int fit = Math.min(floats.length, samples.length - sampleCount);
          System.arraycopy(floats, 0, samples, sampleCount, Math.max(0, fit));
          sampleCount += Math.max(0, fit);
          level = AudioUtils.rms(floats);
          if (level >= AudioUtils.SPEECH_RMS) {
            heardSpeech = true;
            // Counted in source-rate samples, so getSilenceMillis measures silence up to the end
            // of the buffered audio, not in wall time.
            lastVoiceSample = sampleCount;
          }
        }
      }
    } catch (IOException readFailed) {
      /* The stream failed; what was captured so far stays in the buffer. */
    }
  }

  @Override
  public float getLevel() {
    return level;
  }

  @Override
  public long getSilenceMillis() {
    synchronized (lock) {
      // With lastVoiceSample at 20000 and sampleCount at 44000 at 16 kHz, this gives 24000 * 1000
      // / 16000 = 1500 ms.
      return (sampleCount - lastVoiceSample) * 1000 / Math.max(1, sampleRate);
    }
  }

  @Override
  public boolean hasSpeech() {
    synchronized (lock) {
      return heardSpeech;
    }
  }

  @Override
  public long getDurationMillis() {
    synchronized (lock) {
      return sampleCount * 1000L / Math.max(1, sampleRate);
    }
  }

  @Override
  public float[] takeAudio() {
    float[] out;
    synchronized (lock) {
      // The copy is made before the buffer is cleared; resampling runs after the lock is released,
      // so the capture thread is not held up by it.
      out = Arrays.copyOf(samples, sampleCount);
      stopStream();
      clearBuffers();
    }
    return AudioUtils.resample(out, sampleRate, AudioUtils.SAMPLE_RATE);
  }

  @Override
  public void reset() {
    synchronized (lock) {
      stopStream();
      clearBuffers();
    }
  }

  /** Zeroes the old samples before dropping the buffer. */
  private void clearBuffers() {
    Arrays.fill(samples, 0F);
    samples = new float[0];
    sampleCount = 0;
    lastVoiceSample = 0;
    heardSpeech = false;
  }

  /**
   * Clearing stream is what makes the capture thread return at its next chunk; the interrupt alone
   * does not end the loop.
   */
  private void stopStream() {
    if (stream != null) {
      stream.close();
      stream = null;
    }
    if (thread != null) {
      thread.interrupt();
      thread = null;
    }
    level = 0;
  }
}
