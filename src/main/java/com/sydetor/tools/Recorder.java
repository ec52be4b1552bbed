package com.sydetor.tools;

/**
 * Everything {@link VoiceSession} wants from a running microphone. The real one is
 * {@link MicrophoneRecorder}.
 */
public interface Recorder {

  /** Starts the recording — samples collect until {@link #takeAudio()} or {@link #reset()}. */
  void start() throws VoiceException;

  /** RMS of the most recent chunk. */
  float getLevel();

  /** How long the signal has been below the speech level. */
  long getSilenceMillis();

  /**
   * True once any chunk of the running recording has reached the speech level.
   */
  boolean hasSpeech();

  /** Duration of the sample buffer of the running recording. */
  long getDurationMillis();

  /** The recording as 16 kHz mono, as {@link Transcriber#transcribe} takes it. Clears the buffer. */
  float[] takeAudio();

  /** Stops the recording and clears the buffer. */
  void reset();
}
