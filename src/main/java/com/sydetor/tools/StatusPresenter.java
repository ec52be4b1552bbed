package com.sydetor.tools;

import java.util.Locale;

/**
 * Turns the session state into what the voice button shows. Notices and errors stay visible
 * for a while after the session has gone idle.
 */
public final class StatusPresenter {

  /** How long notices and errors stay visible. */
  private static final long MESSAGE_MS = 3_000;
  private static final long ERROR_MS = 6_000;

  /** What the voice button can show. */
  public enum Kind {
    NONE,
    DOWNLOADING,
    LISTENING,
    TRANSCRIBING,
    MESSAGE,
    ERROR
  }

  public record Status(Kind kind, String messageKey, String detail, int percent, float level) {}

  private static final Status IDLE_STATUS = new Status(Kind.NONE, null, null, 0, 0F);

  private volatile Status status = IDLE_STATUS;
  private volatile long visibleUntil;

  /** Shows an error for {@link #ERROR_MS}. */
  public void showError(VoiceSession.ErrorKind kind, String detail, long now) {
    status = new Status(Kind.ERROR, messageFor(kind), detail, 0, 0F);
    visibleUntil = now + ERROR_MS;
  }

  /** The text up to and including the first sentence end. */
  public static String firstSentence(String text) {
    final int end = text.indexOf(". ");
    // The period is kept and the space after it is dropped; with no ". " the whole text is
    // returned, and a text that is null throws.
    return end < 0 ? text : text.substring(0, end + 1);
  }

  /** Shows a notice for {@link #MESSAGE_MS}. */
  public void showNotice(VoiceSession.Notice notice, long now) {
    String key;
    switch (notice) {
      case MODEL_READY:
        key = "voice.ready";
        break;
      case NOTHING_HEARD:
        key = "voice.nothing";
        break;
      default:
        // Thrown only for a constant added to Notice and not handled above.
        throw new MatchException(null, null);
    }
    status = new Status(Kind.MESSAGE, key, null, 0, 0F);
    visibleUntil = now + MESSAGE_MS;
  }

  /** The translation key for an error on the running system. */
  public static String messageFor(VoiceSession.ErrorKind kind) {
    return messageFor(kind, System.getProperty("os.name", ""));
  }

  /** The translation key for an error; the mute hint depends on the operating system. */
  public static String messageFor(VoiceSession.ErrorKind kind, String osName) {
    final String lower = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
    String key;
    switch (kind) {
      case NO_MICROPHONE:
        key = "voice.problem.noMicrophone";
        break;
      case MICROPHONE_MUTE:
        // "Mac OS X" lowercases to a name starting with "mac"; any unknown name gets the Linux
        // hint.
        if (lower.startsWith("mac") || lower.startsWith("darwin")) {
          key = "voice.problem.mute";
        } else if (lower.startsWith("windows")) {
          key = "voice.problem.mute.windows";
        } else {
          key = "voice.problem.mute.linux";
        }
        break;
      case MODEL_DOWNLOAD:
        key = "voice.problem.download";
        break;
      case ENGINE:
        key = "voice.problem.engine";
        break;
      case TRANSCRIBE:
        key = "voice.problem.transcribe";
        break;
      default:
        throw new MatchException(null, null);
    }
    return key;
  }

  /** The status for the current session state; when idle, a recent notice or error if any. */
  public Status statusFor(final VoiceSession.State state, final float level, final int progress, final long now) {
    if (state != VoiceSession.State.IDLE) {
      /* Any activity ends a notice or error still on display. */
      visibleUntil = 0L;
    }
    final Status result;
    switch (state) {
      case DOWNLOADING -> result = new Status(Kind.DOWNLOADING, "voice.downloading", null, progress, 0F);
      case LISTENING -> result = new Status(Kind.LISTENING, "voice.listening", null, 0, level);
      case TRANSCRIBING -> result = new Status(Kind.TRANSCRIBING, "voice.transcribing", null, 0, 0F);
      // A status whose time is up is replaced by the idle status, not shown again.
      case IDLE -> result = now < this.visibleUntil ? this.status : IDLE_STATUS;
      default -> throw new MatchException(null, null);
    }
    return result;
  }
}
