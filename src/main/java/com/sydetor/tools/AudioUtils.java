package com.sydetor.tools;

import java.util.Arrays;

/**
 * Pure signal helpers: PCM conversion, level meter, silence trimming and resampling.
 */
public final class AudioUtils {

  /** The only format the model understands. */
  public static final int SAMPLE_RATE = 16_000;

  /** Padding kept in front of and behind the spoken part. */
  public static final int PAD_MS = 250;

  /** Below this level, mic noise counts as silence. */
  static final float SPEECH_RMS = 0.012F;

  private static final int FRAME_MS = 30;

  private AudioUtils() {}

  /** 16-bit little-endian PCM to mono floats in [-1, 1). */
  public static float[] pcmToFloats(byte[] buffer, int length) {
    // An odd trailing byte is ignored, and a length beyond the buffer is clamped to it.
    int count = Math.max(0, Math.min(length, buffer.length)) / 2;
    float[] out = new float[count];
    for (int i = 0; i < count; i++) {
      // The high byte keeps its sign, the low byte is masked to unsigned; bytes 0x00 0x80 give
      // -32768, which becomes -1.0.
      int sample = (short) ((buffer[2 * i + 1] << 8) | (buffer[2 * i] & 0xFF));
      out[i] = sample / 32768F;
    }
    return out;
  }

  public static float rms(float[] samples) {
    return rmsRange(samples, 0, samples.length);
  }

  static float rmsRange(float[] samples, int from, int to) {
    if (to <= from) {
      return 0;
    }
    double sum = 0;
    for (int i = from; i < to; i++) {
      // The sum is a double, so long buffers do not lose precision the way a float sum would.
      sum += samples[i] * samples[i];
    }
    return (float) Math.sqrt(sum / (to - from));
  }

  public static boolean hasSpeech(float[] samples) {
    // 16000 * 30 / 1000 = 480 samples per frame; a trailing partial frame is never tested here.
    final int frame = SAMPLE_RATE * FRAME_MS / 1000;
    for (int i = 0; i + frame <= samples.length; i += frame) {
      if (rmsRange(samples, i, i + frame) >= SPEECH_RMS) {
        return true;
      }
    }
    // A buffer shorter than one frame is judged as a whole.
    return samples.length > 0 && samples.length < frame && rms(samples) >= SPEECH_RMS;
  }

  /**
   * The spoken part with padding on both sides, as a copy.
   *
   * @return an empty array when nothing was spoken
   */
  public static float[] trimSilence(float[] samples, int sampleRate) {
    int[] bounds = findSpeechBounds(samples, sampleRate);
    if (bounds == null) {
      return new float[0];
    }
    // At 16 kHz the padding is 16000 * 250 / 1000 = 4000 samples on each side, clamped to the
    // buffer.
    int pad = sampleRate * PAD_MS / 1000;
    return Arrays.copyOfRange(
        samples, Math.max(0, bounds[0] - pad), Math.min(samples.length, bounds[1] + pad));
  }

  /** Start and end (padding excluded) of the spoken part, or {@code null} when there is none. */
  public static int[] findSpeechBounds(float[] samples, int sampleRate) {
    // The last frame may be shorter; it is still measured, so end may fall before a full frame.
    int frame = Math.max(1, sampleRate * FRAME_MS / 1000);
    int first = -1;
    int last = -1;
    for (int i = 0; i < samples.length; i += frame) {
      int end = Math.min(samples.length, i + frame);
      if (rmsRange(samples, i, end) >= SPEECH_RMS) {
        if (first < 0) {
          first = i;
        }
        last = end;
      }
    }
    return first < 0 ? null : new int[] {first, last};
  }

  public static int samplesToMillis(int samples, int sampleRate) {
    // Widened to long, so samples * 1000 cannot overflow int; a sampleRate of zero throws.
    return (int) (samples * 1000L / sampleRate);
  }

  /* Downsampling averages the source samples behind each output sample; upsampling interpolates
   * linearly. Returns the input itself when the rates match or there is nothing to convert. */
  public static float[] resample(float[] samples, int sourceRate, int targetRate) {
    if (sourceRate == targetRate || samples.length == 0) {
      return samples;
    }
    // From 48000 Hz to 16000 Hz, 48000 samples become 16000, and the ratio is 3.0.
    int length = (int) ((long) samples.length * targetRate / sourceRate);
    float[] out = new float[length];
    double ratio = (double) sourceRate / targetRate;
    if (ratio > 1.0) {
      for (int i = 0; i < length; i++) {
        int start = (int) (i * ratio);
        // Each output sample averages at least one source sample, even when the ratio is not a
        // whole number.
        int end = Math.min(samples.length, Math.max(start + 1, (int) ((i + 1) * ratio)));
        double sum = 0;
        for (int j = start; j < end; j++) {
          sum += samples[j];
        }
        out[i] = (float) (sum / (end - start));
      }
      return out;
    }
    for (int i = 0; i < length; i++) {
      double position = i * ratio;
      int left = (int) position;
      // Near the end both neighbours are clamped to the last sample, so nothing is read past the
      // array.
      int right = Math.min(samples.length - 1, left + 1);
      double frac = position - left;
      out[i] = (float) (samples[Math.min(left, samples.length - 1)] * (1 - frac)
          + samples[right] * frac);
    }
    return out;
  }

  /** Cuts the samples to at most {@code maxSamples}. */
  public static float[] truncate(float[] samples, int maxSamples) {
    return samples.length <= maxSamples ? samples : Arrays.copyOf(samples, maxSamples);
  }
}
