package com.sydetor.tools;

import java.nio.file.Path;
import java.util.function.IntConsumer;

/**
 * Where the transcription model comes from.
 */
public interface ModelSource {

  /**
   * When false, VoiceSession starts a download instead of a recording.
   */
  boolean isReady();

  /** Where the model file lives. */
  Path getPath();

  /** Downloads the model, reporting progress as it goes. */
  void download(IntConsumer progress) throws VoiceException;
}
