/*
 * A checked exception carrying an ErrorKind, which VoiceSession passes with the message to its
 * listener's onError.
 */
package com.sydetor.tools;

/**
 * A voice-mode failure, tagged with its {@link VoiceSession.ErrorKind}.
 */
public final class VoiceException extends Exception {

  private final VoiceSession.ErrorKind kind;

  public VoiceException(VoiceSession.ErrorKind kind, String message) {
    super(message);
    this.kind = kind;
  }

  public VoiceException(VoiceSession.ErrorKind kind, String message, Throwable cause) {
    super(message, cause);
    this.kind = kind;
  }

  public VoiceSession.ErrorKind getKind() {
    return kind;
  }
}
