package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Voice input through the code's own seams: a made sound, a model served on 127.0.0.1, the real engine. */
class VoiceSessionTest {

    /**
     * The test model, read relative to the working directory; SIZE and SHA are its expected byte
     * count and hex digest, and must change with the file.
     */
    static final Path MODEL = Path.of("../shared/voice/for-tests-ggml-tiny.bin");
    static final long SIZE = 575_451;
    static final String SHA = "c486fb9f14a28b1c1dc252741a431646cc573450c900b9d9c406e10294aa01e6";

    /** The session's work (download, transcription), run by the test when it chooses. */
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    /**
     * Milliseconds the session reads through clock::get; only the test moves it, and it starts at
     * 0.
     */
    private final AtomicLong clock = new AtomicLong();

    @TempDir
    Path dir;

    /**
     * Runs once before all tests, so every test shares one platform and config directory.
     */
    @BeforeAll
    static void platform(@TempDir Path config) {
        AssistantScreenTest.installPlatform(config);
    }

    @Test
    void aFirstPressFetchesTheModelAndTheNextOneRecordsAndTranscribes() throws Exception {
        byte[] model = Files.readAllBytes(MODEL);
        // Port 0 takes a free loopback port; the model URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/downloads/voice/", exchange -> {
            exchange.sendResponseHeaders(200, model.length);
            exchange.getResponseBody().write(model);
            exchange.close();
        });
        server.start();
        try {
            MicrophoneRecorder recorder = new MicrophoneRecorder(() -> sound(0.5, 1.5, 2));
            VoiceSession session = session(recorder, URI.create("http://127.0.0.1:" + server.getAddress().getPort()
                    + "/downloads/voice/for-tests-ggml-tiny.bin"));
            // Without a model the first press only queues the download; nothing runs until a task
            // is polled.
            session.start();
            assertEquals("voice.downloading", Assistant.getVoiceStatus().messageKey());
            tasks.poll().run();
            assertEquals("voice.ready", Assistant.getVoiceStatus().messageKey());
            assertEquals(VoiceSession.State.IDLE, session.getState());
            session.start();
            assertEquals("voice.listening", Assistant.getVoiceStatus().messageKey());
            while (recorder.getDurationMillis() < 4_000) Thread.sleep(10);
            session.endUtterance();
            assertEquals("voice.transcribing", Assistant.getVoiceStatus().messageKey());
            // Runs the transcription that ending the utterance queued.
            tasks.poll().run();
            // The weightless test model hears no words in any sound.
            assertEquals("voice.nothing", Assistant.getVoiceStatus().messageKey());
        } finally {
            // In finally, so a failed assertion still frees the port.
            server.stop(0);
        }
    }

    @Test
    void withoutAMicrophoneTheProblemIsShownAndTold() throws Exception {
        // With the model already in dir, start needs no download first.
        Files.copy(MODEL, dir.resolve(MODEL.getFileName()));
        // The real microphone: the test expects the machine to offer none.
        session(MicrophoneRecorder.create(), URI.create("http://127.0.0.1:9/unused")).start();
        StatusPresenter.Status status = Assistant.getVoiceStatus();
        assertEquals("voice.problem.noMicrophone", status.messageKey());
        // The same problem, with its detail, is also the last chat message.
        assertEquals(Messages.translate("voice.problem.noMicrophone", status.detail()),
                Assistant.getChatSink().getMessages().getLast().text());
    }

    @Test
    void onlyATakeWithEnoughSpeechIsTranscribed() throws Exception {
        Files.copy(MODEL, dir.resolve(MODEL.getFileName()));
        // One second of digital zeros: the microphone is muted.
        record(1, 0, 0, false).endUtterance();
        assertEquals(StatusPresenter.messageFor(VoiceSession.ErrorKind.MICROPHONE_MUTE), Assistant.getVoiceStatus().messageKey());
        // 300 ms of speech is too short.
        record(0.5, 0.3, 0.5, false).endUtterance();
        assertEquals("voice.nothing", Assistant.getVoiceStatus().messageKey());
        // A toggled take ends by itself 1.5 s after the speech...
        VoiceSession toggled = record(0.5, 1, 1.6, true);
        // A toggled take is ended by tick, not by endUtterance: here 1.6 s of silence follows the
        // speech, past 1.5 s.
        toggled.tick();
        assertEquals(VoiceSession.State.TRANSCRIBING, toggled.getState());
        // ...and is dropped when no speech comes within 8 s.
        VoiceSession quiet = record(1, 0, 0, true);
        // Moves the session's clock 8,000 ms on with no more sound.
        clock.addAndGet(8_000);
        quiet.tick();
        assertEquals("voice.nothing", Assistant.getVoiceStatus().messageKey());
        assertEquals(1, tasks.size(), "only the toggled take with speech goes to the engine");
    }

    /** A session installed as the game's, with its model in {@link #dir}. */
    private VoiceSession session(Recorder recorder, URI modelUrl) {
        // Work goes to tasks and time comes from clock, so the test decides when each task runs
        // and what time it is.
        VoiceSession session = new VoiceSession(recorder,
                path -> SpeechTranscriber.loadModelWithPrompt(path, () -> ModelCatalog.loadVocabulary(Messages.getLanguage())),
                new ModelDownloader(dir, MODEL.getFileName().toString(),
                        List.of(new ModelDownloader.Part(modelUrl, SIZE, SHA)), SIZE, SHA),
                tasks::add, Assistant.createVoiceListener(), clock::get);
        // Installed as the game's, so the assistant's voice status and chat report this session.
        Assistant.setVoiceSession(session);
        return session;
    }

    /** A session whose recorder has taken the whole sound, the voice key held down or the mic button clicked. */
    private VoiceSession record(double before, double tone, double after, boolean toggled) throws InterruptedException {
        MicrophoneRecorder recorder = new MicrophoneRecorder(() -> sound(before, tone, after));
        VoiceSession session = session(recorder, URI.create("http://127.0.0.1:9/unused"));
        if (toggled) session.toggle(); else session.start();
        while (recorder.getDurationMillis() < (long) ((before + tone + after) * 1000)) Thread.sleep(10);
        return session;
    }

    /**
     * A 48 kHz sound: {@code before} seconds of silence, {@code tone} seconds of 440 Hz at a fifth of full
     * scale, then {@code after} seconds of silence, as 16-bit little-endian mono.
     */
    static AudioSource sound(double before, double tone, double after) {
        int rate = 48_000;
        // E.g. 4 s at 48 kHz is 192,000 samples, 384,000 bytes.
        int count = (int) ((before + tone + after) * rate);
        ByteBuffer pcm = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            double t = (double) i / rate;
            // 6,553 is a fifth of 32,767, the largest 16-bit sample.
            pcm.putShort((short) (t >= before && t < before + tone ? 6_553 * Math.sin(2 * Math.PI * 440 * t) : 0));
        }
        ByteArrayInputStream in = new ByteArrayInputStream(pcm.array());
        return new AudioSource() {
            public int getSampleRate() { return rate; }
            // Returns -1 once the whole sound has been read.
            public int read(byte[] buffer, int offset, int length) { return in.read(buffer, offset, length); }
            public void close() {}
        };
    }
}
