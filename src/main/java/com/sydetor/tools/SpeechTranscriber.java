package com.sydetor.tools;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperFullParams;
import io.github.givimad.whisperjni.WhisperJNI;
import io.github.givimad.whisperjni.WhisperSamplingStrategy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

/** Runs one utterance through the Whisper model.
    Engine problems are reported as catchable errors (a {@link VoiceException}) rather than crashes. */
public final class SpeechTranscriber implements Transcriber {
    // The native library is loaded only once per process.
    private static boolean loaded;

    private final WhisperJNI whisper;
    private final WhisperContext context;
    private final Supplier<String> promptSupplier;
    // Set once the context has been released; the public methods are synchronized on this instance.
    private boolean closed;

    private SpeechTranscriber(final WhisperJNI whisper, final WhisperContext context,
                               final Supplier<String> promptSupplier) {
        this.whisper = whisper;
        this.context = context;
        this.promptSupplier = promptSupplier;
    }

    /** Why this platform has no speech engine, or empty when it has one. Windows needs x86_64 with AVX2,
        MacOS x86_64 or arm64, Linux x86_64 or ARM. */
    static Optional<String> unsupportedReason(final String osName, final String arch,
                                               final Optional<Boolean> avx2) {
        // A null name or architecture becomes empty, so it matches no platform and is reported
        // unsupported instead of throwing.
        final String os = osName == null ? "" : osName.toLowerCase(Locale.ROOT);
        final String architecture = arch == null ? "" : arch.toLowerCase(Locale.ROOT);
        // Java reports 64-bit Intel as "amd64" on Windows and Linux and as "x86_64" on macOS, so
        // both spellings are accepted.
        final boolean intel64 = architecture.equals("amd64") || architecture.equals("x86_64");
        final boolean supported;
        if (os.startsWith("windows")) {
            supported = intel64;
        } else if (os.startsWith("mac") || os.startsWith("darwin")) {
            supported = intel64 || architecture.equals("aarch64") || architecture.equals("arm64");
        } else if (os.contains("linux")) {
            // Any "arm" prefix admits 32-bit ARM builds on Linux only.
            supported = intel64 || architecture.equals("aarch64") || architecture.equals("arm64")
                    || architecture.startsWith("arm");
        } else {
            supported = false;
        }
        if (!supported) {
            return Optional.of("there is no speech engine for " + osName + " (" + arch + ") in this version");
        }
        // An unknown AVX2 answer (empty) does not block loading; only a definite "no" does.
        if (os.startsWith("windows") && avx2.isPresent() && !avx2.get()) {
            return Optional.of("this processor does not support AVX2, which the speech engine needs");
        }
        return Optional.empty();
    }

    /** Turns a model load error into a message; a missing libgomp gets an install hint. */
    static String describeLoadError(final Throwable error) {
        final String text = String.valueOf(error);
        if (!text.contains("libgomp")) {
            return text;
        }
        return "a system library is missing: install libgomp1 (Debian, Ubuntu) or libgomp (Fedora, Arch),"
                + " then restart the game (" + text + ")";
    }

    /** Loads the model with a fixed initial prompt; {@code null} counts as empty. */
    public static SpeechTranscriber loadModel(final Path ggmlModel, final String initialPrompt)
            throws VoiceException {
        // The prompt is fixed here, so later callers cannot change it.
        final String captured = initialPrompt == null ? "" : initialPrompt;
        return loadModelWithPrompt(ggmlModel, () -> captured);
    }

    /** Loads the model; {@code promptProvider} is asked again for the initial prompt on each transcription. */
    public static SpeechTranscriber loadModelWithPrompt(final Path ggmlModel,
                                                         final Supplier<String> promptProvider)
            throws VoiceException {
        try {
            // Checked before the native library is loaded, so a missing file gives a plain message
            // instead of a native error.
            if (!Files.isRegularFile(ggmlModel)) {
                throw new VoiceException(VoiceSession.ErrorKind.ENGINE,
                        "the speech model is not there: " + ggmlModel);
            }
            final Optional<String> reason = unsupportedReason(
                    System.getProperty("os.name"), System.getProperty("os.arch"), CpuFeatures.detectAvx2());
            if (reason.isPresent()) {
                throw new VoiceException(VoiceSession.ErrorKind.ENGINE, reason.get());
            }
            loadLibrary();
            final WhisperJNI whisper = new WhisperJNI();
            final WhisperContext context = whisper.init(ggmlModel);
            if (context == null) {
                throw new VoiceException(VoiceSession.ErrorKind.ENGINE,
                        "the speech model could not be read");
            }
            return new SpeechTranscriber(whisper, context, promptProvider);
        } catch (IOException | RuntimeException | LinkageError e) {
            throw new VoiceException(VoiceSession.ErrorKind.ENGINE, describeLoadError(e), e);
        }
    }

    /**
     * Synchronized on the class so two concurrent loads cannot both call loadLibrary before the
     * flag is set.
     */
    private static synchronized void loadLibrary() throws IOException {
        if (!loaded) {
            WhisperJNI.loadLibrary();
            loaded = true;
        }
    }

    /** The encoder context for a clip: its length plus 4 s at 50 positions per second, rounded up
        to a multiple of 64, at most 1500 (30 s). */
    static int audioContextFor(final int sampleCount) {
        // At 16000 samples per second, 3 s of audio (48000 samples) gives (3 + 4) × 50 = 350,
        // rounded up to 384; a clip of 26 s or more reaches the 1500 cap.
        final int audioCtx = (int) Math.ceil((sampleCount / 16000.0 + 4.0) * 50.0);
        return Math.min(1500, ((audioCtx + 63) / 64) * 64);
    }

    /** The decoder threads: one core kept free, between two and eight. */
    static int threadCount(final int cpus) {
        // For example 1 or 2 cores still give two threads, 4 cores give 3, and 16 cores give 8.
        return Math.max(2, Math.min(8, cpus - 1));
    }

    @Override
    public synchronized String transcribe(final float[] samples) throws VoiceException {
        // The context is released on close, so calling into the engine afterwards must be refused.
        if (closed) {
            throw new VoiceException(VoiceSession.ErrorKind.ENGINE, "the engine is closed");
        }
        // An empty clip returns empty text without touching the engine.
        if (samples.length == 0) {
            return "";
        }
        final WhisperFullParams params = new WhisperFullParams(WhisperSamplingStrategy.GREEDY);
        // The model detects the spoken language itself.
        params.language = "auto";
        // An empty prompt is passed as none.
        final String prompt = promptSupplier.get();
        params.initialPrompt = (prompt == null || prompt.isEmpty()) ? null : prompt;
        params.nThreads = threadCount(Runtime.getRuntime().availableProcessors());
        // The encoder context fits the recording instead of the full 30-second size.
        params.audioCtx = audioContextFor(samples.length);
        // No context is carried over from earlier calls.
        params.noContext = true;
        params.suppressNonSpeechTokens = true;
        params.printProgress = false;
        params.printRealtime = false;
        params.printTimestamps = false;
        params.printSpecial = false;
        try {
            // Runs under the instance lock, so the shared context never sees two transcriptions at
            // once.
            final int status = whisper.full(context, params, samples, samples.length);
            if (status != 0) {
                throw new VoiceException(VoiceSession.ErrorKind.TRANSCRIBE,
                        "the engine answered " + status);
            }
            final int segments = whisper.fullNSegments(context);
            final StringBuilder text = new StringBuilder();
            for (int i = 0; i < segments; i++) {
                text.append(whisper.fullGetSegmentText(context, i));
            }
            // Segments are joined without separators; strip removes the leading space the segments
            // usually carry.
            return text.toString().strip();
        } catch (RuntimeException | LinkageError e) {
            // Even a missing or broken library problem leaves this catchable.
            throw new VoiceException(VoiceSession.ErrorKind.TRANSCRIBE, e.toString(), e);
        }
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            // The flag is set first, so a repeated close never releases the context twice.
            context.close();
        }
    }
}
