package com.sydetor.tools;

/**
 * Turns a spoken utterance into text.
 */
public interface Transcriber extends AutoCloseable {

  /**
   * @param samples mono 16 kHz
   * @return the transcribed text
   */
  String transcribe(float[] samples) throws VoiceException;

  /**
   * Narrowed so that it throws no checked exception.
   */
  @Override
  void close();
}
