package com.sydetor.tools;

import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.function.LongSupplier;

/**
 * Drives the voice mode: model download, recording and transcription. Microphone, engine,
 * model source, executor and clock are injected; transcription runs on the executor.
 */
public final class VoiceSession implements AutoCloseable {

  /** What the session is doing right now. */
  public enum State {
    /**
     * Each state is written here, by the executor thread, or under the lock, and read without a
     * lock.
     */
    IDLE, DOWNLOADING, LISTENING, TRANSCRIBING
  }

  /** Why a voice action failed; {@link com.sydetor.tools.StatusPresenter#messageFor} turns it
   * into a translation key. */
  public enum ErrorKind {
    NO_MICROPHONE,
    MICROPHONE_MUTE,
    MODEL_DOWNLOAD,
    ENGINE,
    TRANSCRIBE
  }

  /** Notices that are not errors. */
  public enum Notice {
    MODEL_READY,
    NOTHING_HEARD
  }

  /** Receives results, notices and errors of the session. */
  public interface Listener {

    void onMessage(String text);

    void onNotice(Notice notice);

    void onError(ErrorKind kind, String message);
  }

  /** Opens the transcription engine for a model file. */
  public interface EngineFactory {

    Transcriber open(Path model) throws VoiceException;
  }

  /** Shortest spoken part, in milliseconds, that gets transcribed. */
  static final int MIN_SPEECH_MS = 400;

  /** Longest recording before it is ended automatically. */
  static final long MAX_LISTEN_MS = 30_000;

  /** Silence after speech that ends a toggled recording. */
  static final long END_SILENCE_MS = 1_500;

  /** A toggled recording that has heard no speech after this long is dropped. */
  static final long SILENCE_TIMEOUT_MS = 8_000;

  private final Recorder audio;
  private final EngineFactory factory;
  private final ModelSource modelSource;
  private final Executor executor;
  private final Listener listener;
  private final LongSupplier clock;

  /**
   * Volatile, because the executor thread writes it during downloads and transcriptions.
   */
  private volatile State state = State.IDLE;
  private volatile int progress;
  private volatile boolean continuous;
  private volatile long startedAt;

  /** Raised by {@link #cancel}; a transcription started under an older value delivers nothing. */
  private volatile int generation;

  private final Object lock = new Object();

  private volatile boolean closed;

  /** Opened on first use and kept until {@link #close}. */
  private Transcriber transcriber;

  public VoiceSession(Recorder audio, EngineFactory factory, ModelSource modelSource,
      Executor executor, Listener listener) {
    this(audio, factory, modelSource, executor, listener, System::currentTimeMillis);
  }

  public VoiceSession(Recorder audio, EngineFactory factory, ModelSource modelSource,
      Executor executor, Listener listener, LongSupplier clock) {
    this.audio = audio;
    this.factory = factory;
    this.modelSource = modelSource;
    this.executor = executor;
    this.listener = listener;
    this.clock = clock;
  }

  public State getState() {
    return state;
  }

  public int getProgress() {
    return progress;
  }

  /** Microphone level during the recording, zero in every other state. */
  public float getLevel() {
    return state == State.LISTENING ? audio.getLevel() : 0F;
  }

  /** Starts a push-to-talk recording, or the model download when the model is missing. */
  public void start() {
    if (state != State.IDLE) {
      return;
    }
    if (!modelSource.isReady()) {
      startDownload();
      return;
    }
    beginListening(false);
  }

  /** The key was released: ends a push-to-talk recording. */
  public void endUtterance() {
    if (state == State.LISTENING && !continuous) {
      finishUtterance();
    }
  }

  /**
   * Starts a toggled recording, or ends the one that is running.
   */
  public void toggle() {
    if (state == State.LISTENING) {
      finishUtterance();
    } else if (state == State.IDLE) {
      if (modelSource.isReady()) {
        beginListening(true);
      } else {
        startDownload();
      }
    }
  }

  /** Ends the recording at the time limit, or, in toggle mode, after silence following speech. */
  public void tick() {
    if (state != State.LISTENING) {
      return;
    }
    // The larger of buffered audio and wall time counts, so a stream that stalls still reaches the
    // limit.
    long length = Math.max(audio.getDurationMillis(), clock.getAsLong() - startedAt);
    if (length >= MAX_LISTEN_MS) {
      finishUtterance();
      return;
    }
    // Only a toggled recording ends on silence; a push-to-talk recording waits for endUtterance.
    if (continuous && audio.hasSpeech() && audio.getSilenceMillis() >= END_SILENCE_MS) {
      finishUtterance();
      return;
    }
    /* A toggled recording that has heard nothing for long enough is dropped. */
    if (continuous && !audio.hasSpeech() && length >= SILENCE_TIMEOUT_MS) {
      audio.reset();
      state = State.IDLE;
      listener.onNotice(Notice.NOTHING_HEARD);
    }
  }

  /** Drops the running recording; a transcription still in flight delivers nothing. */
  public void cancel() {
    synchronized (lock) {
      // Raised even when idle, so any transcription already queued delivers nothing.
      generation++;
      if (state == State.LISTENING) {
        audio.reset();
        state = State.IDLE;
      } else if (state == State.TRANSCRIBING) {
        state = State.IDLE;
      }
    }
  }

  @Override
  public synchronized void close() {
    closed = true;
    cancel();
    if (transcriber != null) {
      transcriber.close();
      transcriber = null;
    }
  }

  private void beginListening(boolean continuous) {
    try {
      audio.start();
    } catch (VoiceException problem) {
      listener.onError(problem.getKind(), problem.getMessage());
      return;
    }
    this.continuous = continuous;
    startedAt = clock.getAsLong();
    state = State.LISTENING;
  }

  /* Runs the download on the executor, updating progress as it is reported. */
  private void startDownload() {
    state = State.DOWNLOADING;
    progress = 0;
    executor.execute(() -> {
      try {
        // Progress is written from the executor thread; volatile makes it visible to getProgress.
        modelSource.download(percent -> progress = percent);
        state = State.IDLE;
        listener.onNotice(Notice.MODEL_READY);
      } catch (VoiceException problem) {
        state = State.IDLE;
        listener.onError(problem.getKind(), problem.getMessage());
      } catch (RuntimeException problem) {
        state = State.IDLE;
        listener.onError(ErrorKind.MODEL_DOWNLOAD, problem.toString());
      }
    });
  }

  private void finishUtterance() {
    float[] audioSamples = audio.takeAudio();
    /* A take of nothing but digital zeros points to a muted microphone rather than silence. */
    if (isSilent(audioSamples)) {
      state = State.IDLE;
      listener.onError(ErrorKind.MICROPHONE_MUTE, "the microphone delivered nothing but silence");
      return;
    }
    // The bounds leave out the padding, so MIN_SPEECH_MS measures only the frames at the speech
    // level.
    int[] bounds = AudioUtils.findSpeechBounds(audioSamples, AudioUtils.SAMPLE_RATE);
    if (bounds == null || AudioUtils
        .samplesToMillis(bounds[1] - bounds[0], AudioUtils.SAMPLE_RATE) < MIN_SPEECH_MS) {
      state = State.IDLE;
      listener.onNotice(Notice.NOTHING_HEARD);
      return;
    }
    float[] trimmed = AudioUtils.truncate(
        AudioUtils.trimSilence(audioSamples, AudioUtils.SAMPLE_RATE),
        AudioUtils.SAMPLE_RATE * 30);
    final int gen;
    synchronized (lock) {
      state = State.TRANSCRIBING;
      // The generation is captured under the same lock as the state change, so a cancel falls
      // either before or after both.
      gen = generation;
    }
    executor.execute(() -> transcribeAsync(trimmed, gen));
  }

  /* Only takes of at least half a second count as muted. */
  private static boolean isSilent(float[] samples) {
    // Below 8000 samples, a take may be silent simply because the key was released at once.
    if (samples.length < AudioUtils.SAMPLE_RATE / 2) {
      return false;
    }
    for (float sample : samples) {
      if (sample != 0F) {
        return false;
      }
    }
    return true;
  }

  private synchronized Transcriber openTranscriber() throws VoiceException {
    if (closed) {
      throw new VoiceException(ErrorKind.ENGINE, "the voice mode was closed");
    }
    if (transcriber == null) {
      transcriber = factory.open(modelSource.getPath());
    }
    return transcriber;
  }

  /** Returns to idle only if no cancel happened since the transcription started. */
  private boolean claimGeneration(int gen) {
    synchronized (lock) {
      if (generation != gen) {
        return false;
      }
      state = State.IDLE;
      return true;
    }
  }

  private void transcribeAsync(float[] samples, int gen) {
    // A queued task skips the engine when a cancel came before it began.
    if (generation != gen) {
      return;
    }
    try {
      String text = TranscriptSanitizer.clean(openTranscriber().transcribe(samples));
      // Cleaning happens before the claim; a cancel during the transcription throws the result
      // away.
      if (!claimGeneration(gen)) {
        return;
      }
      if (text.isEmpty()) {
        listener.onNotice(Notice.NOTHING_HEARD);
      } else {
        listener.onMessage(text);
      }
    } catch (VoiceException problem) {
      if (claimGeneration(gen)) {
        listener.onError(problem.getKind(), problem.getMessage());
      }
    } catch (RuntimeException | LinkageError problem) {
      if (claimGeneration(gen)) {
        listener.onError(ErrorKind.ENGINE, problem.toString());
      }
    }
  }
}
