package com.sydetor.tools;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.security.PublicKey;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Checks for updates of the program and downloads them when the user asks for it.
 *
 * <p>The update information is only believed when it is signed by one of the given keys. Checks
 * run on the executor, one at a time; the last known state stays until a later check changes
 * it.</p>
 */
public final class UpdateManager {

    /** How far ahead of our clock a manifest may be dated, to allow for clock drift. */
    static final Duration MAX_CLOCK_DRIFT = Duration.ofDays(1);

    /** Downloads an update. */
    public interface Downloader {
        /** Downloads the update and returns the file it was saved to. */
        Path download(UpdateManifest manifest, IntConsumer progress) throws UpdateException;
    }

    /** Remembers what the previous checks accepted. */
    public interface UpdateStore {
        Instant lastPublished();
        String getNoticeId();
        /** Keeps the date of the accepted manifest and the id of the last notice shown. */
        void save(Instant published, String noticeId);
    }

    /** Receives the state changes and notices meant for the user. */
    public interface Listener {
        default void onStatus(Status status) {}
        /** A notice that has not been shown before. */
        default void onNotice(UpdateManifest.NoticeInfo notice) {}
    }

    /** Where the update stands. */
    public enum State {
        /** Not checked yet, or nothing newer has been found. */
        IDLE,
        /**
         * A newer version than the running one has been found. Nothing is downloaded until
         * {@link #startDownload}.
         */
        AVAILABLE,
        /** The update is being downloaded. */
        DOWNLOADING,
        /** The update has been downloaded. */
        READY
    }

    /** What went wrong. */
    public enum Problem {
        /** The update information could not be fetched: {@link Status#problemDetail} tells why. */
        UNREACHABLE,
        /** The update information does not carry a valid signature. */
        SIGNATURE,
        /** The update information is broken or not acceptable. */
        MANIFEST,
        /** The download of the update failed. */
        INSTALL
    }

    /** The state as handed out by {@link #getStatus}. */
    public record Status(State state, UpdateManifest manifest, boolean required, int progress,
            Path archive, Problem problem, String problemDetail, boolean checked) {

        /** Whether an update can be downloaded. */
        public boolean isAvailable() { return state == State.AVAILABLE; }
        public State getState() { return state; }
        /** The manifest of the found update; {@code null} when there is none. */
        public UpdateManifest getManifest() { return manifest; }
        /** Whether the running version is below the minimum the manifest asks for. */
        public boolean isRequired() { return required; }
        /** {@code 0..100}, meaningful while {@link State#DOWNLOADING}. */
        public int getProgress() { return progress; }
        public Path getArchive() { return archive; }
        public Problem getProblem() { return problem; }
        /** The message of the failure, if any. */
        public String getProblemDetail() { return problemDetail; }
        /** Whether a check has completed in this session. */
        public boolean isChecked() { return checked; }
    }

    /**
     * The version the manifest is compared with; an update is offered only when the manifest names
     * a higher one.
     */
    private final Version installed;
    private final Predicate<URI> urlFilter;
    private final UpdateStore store;
    private final List<PublicKey> publicKeys;
    private final ManifestFetcher source;
    private final Downloader installer;
    private final Executor executor;
    private final Listener listener;
    private final Supplier<Instant> clock;

    /**
     * Guards only checkInBackground; checkNow does not look at it, so a direct check can overlap a
     * background one.
     */
    private final AtomicBoolean checkRunning = new AtomicBoolean();

    /**
     * Sent with the next fetch so the source can answer "not modified"; set only after a manifest
     * has passed the signature check and parsed.
     */
    private String lastEtag;
    /**
     * Replaced as a whole under the lock and never changed in place, so a reader always sees one
     * consistent snapshot.
     */
    private Status status = new Status(State.IDLE, null, false, 0, null, null, null, false);

    public UpdateManager(Version installed, ManifestFetcher source, List<PublicKey> publicKeys,
            Predicate<URI> urlFilter, Downloader installer, Executor executor,
            UpdateStore store, Listener listener) {
        this(installed, source, publicKeys, urlFilter, installer, executor, store, listener,
                Instant::now);
    }

    UpdateManager(Version installed, ManifestFetcher source, List<PublicKey> publicKeys,
            Predicate<URI> urlFilter, Downloader installer, Executor executor,
            UpdateStore store, Listener listener, Supplier<Instant> clock) {
        this.installed = installed;
        this.source = source;
        this.publicKeys = publicKeys;
        this.urlFilter = urlFilter;
        this.installer = installer;
        this.executor = executor;
        this.store = store;
        this.listener = listener;
        this.clock = clock;
    }

    public synchronized Status getStatus() { return status; }

    /** The version of the program that is running. */
    public Version getInstalled() { return installed; }

    /** Whether a downloader is configured. */
    public boolean canInstall() { return installer != null; }

    /**
     * Runs a check on the executor; does nothing while another background check is still running.
     */
    public void checkInBackground() {
        // A second call while a check is queued or running returns at once instead of queueing
        // another.
        if (!checkRunning.compareAndSet(false, true)) return;
        executor.execute(() -> {
            try {
                doCheck();
            } finally {
                // Cleared even when the check throws, or later background checks would never run
                // again.
                checkRunning.set(false);
            }
        });
    }

    /** Runs a check on the calling thread and returns the resulting state. */
    public Status checkNow() {
        doCheck();
        return getStatus();
    }

    /**
     * Every path ends by publishing a status or by returning without one, so no partial state is
     * left behind.
     */
    private void doCheck() {
        String etag;
        // The etag is read under the lock but the fetch runs outside it, so getStatus is not
        // blocked by the network.
        synchronized (this) {
            etag = lastEtag;
        }

        ManifestFetcher.FetchResult fetch;
        try {
            fetch = source.fetch(etag);
        } catch (IOException | RuntimeException ex) {
            reportProblem(Problem.UNREACHABLE, ex.getMessage());
            return;
        }
        if (fetch.isNotModified()) {
            // Nothing new since the last fetch: keep the state, only clear the problem and mark it checked.
            Status s = getStatus();
            publish(newStatus(s.getState(), s.getManifest(), s.isRequired(), s.getProgress(),
                    s.getArchive(), null, null, true));
            return;
        }
        // The signature is checked over the raw body before parsing, so the parser only ever sees
        // signed bytes.
        if (!SignatureVerifier.verifySignature(fetch.body(), fetch.signature(), publicKeys)) {
            reportProblem(Problem.SIGNATURE, "the update information is not signed by Brightmoor Studio");
            return;
        }

        UpdateManifest manifest;
        try {
            manifest = UpdateManifest.parse(fetch.body(), urlFilter);
        } catch (ManifestException ex) {
            reportProblem(Problem.MANIFEST, ex.getMessage());
            return;
        }

        // The etag is remembered only now; a body that failed the signature or parse is fetched
        // again in full next time.
        synchronized (this) {
            lastEtag = fetch.etag();
        }

        // Only the stable channel is considered.
        if (!"stable".equals(manifest.getChannel())) return;
        // Allow for clock drift, but refuse a manifest dated further ahead.
        if (manifest.getPublished().isAfter(clock.get().plus(MAX_CLOCK_DRIFT))) {
            // Its etag is dropped, so the next check fetches it in full and judges it again.
            synchronized (this) {
                lastEtag = null;
            }
            reportProblem(Problem.MANIFEST, "the update information is dated in the future");
            return;
        }
        // A manifest older than the last accepted one is ignored.
        Instant lastPublished = store.lastPublished();
        // A manifest with the same date as the last accepted one still passes; only a strictly
        // older one is dropped.
        if (lastPublished != null && manifest.getPublished().isBefore(lastPublished)) return;

        Lookup.addManifestModels(manifest.getModels());

        // The notice id is saved together with the manifest date, so a notice already reported is
        // not reported again after a restart.
        String seenNoticeId = store.getNoticeId();
        if (manifest.getNotice() != null && !manifest.getNotice().id().equals(seenNoticeId)) {
            seenNoticeId = manifest.getNotice().id();
            // Each notice is reported once.
            listener.onNotice(manifest.getNotice());
        }
        // Saved before the state is looked at, so the date advances even while a download keeps
        // the state unchanged.
        store.save(manifest.getPublished(), seenNoticeId);

        Status current = getStatus();
        // A download in progress or finished is left alone.
        if (current.getState() == State.DOWNLOADING || current.getState() == State.READY) return;

        // An equal or lower version returns to IDLE and drops any manifest found earlier.
        if (manifest.getVersion().isNewerThan(installed)) {
            // Nothing is downloaded until the user asks for it.
            boolean required = manifest.getMinimum() != null
                    && manifest.getMinimum().isNewerThan(installed);
            publish(newStatus(State.AVAILABLE, manifest, required, 0, null, null, null, true));
        } else {
            publish(newStatus(State.IDLE, null, false, 0, null, null, null, true));
        }
    }

    /**
     * Downloads the found update on the executor, reporting the progress through the listener.
     */
    public void startDownload() {
        // Reads one snapshot; the required flag and checked flag below all come from it.
        Status current = getStatus();
        // Does nothing unless an update is AVAILABLE and a downloader exists, so a second call
        // during DOWNLOADING is ignored.
        if (!current.isAvailable() || installer == null) return;
        UpdateManifest manifest = current.getManifest();
        // Published before the task is queued so the state is DOWNLOADING by the time the caller
        // returns.
        publish(newStatus(State.DOWNLOADING, manifest, current.isRequired(), 0, null, null, null,
                current.isChecked()));
        executor.execute(() -> {
            try {
                // Progress is published on whichever thread the downloader calls back from.
                Path archive = installer.download(manifest,
                        percent -> publish(newStatus(State.DOWNLOADING, manifest,
                                current.isRequired(), percent, null, null, null, true)));
                publish(newStatus(State.READY, manifest, current.isRequired(), 100, archive, null,
                        null, true));
            } catch (UpdateException | RuntimeException ex) {
                // Back to AVAILABLE so that the user may try again.
                publish(newStatus(State.AVAILABLE, manifest, current.isRequired(), 0, null,
                        Problem.INSTALL, ex.getMessage(), true));
            }
        });
    }

    /** Keeps the current state and only records the problem. */
    private void reportProblem(Problem problem, String detail) {
        // The read and the publish are not one locked step, so a publish in between can be
        // overwritten by this one.
        Status current = getStatus();
        publish(newStatus(current.getState(), current.getManifest(), current.isRequired(),
                current.getProgress(), current.getArchive(), problem, detail, current.isChecked()));
    }

    private static Status newStatus(State state, UpdateManifest manifest, boolean required, int progress,
            Path archive, Problem problem, String detail, boolean checked) {
        return new Status(state, manifest, required, progress, archive, problem, detail, checked);
    }

    /**
     * The listener is called outside the lock so it may call getStatus without deadlock; listeners
     * on different threads may see updates out of order.
     */
    private void publish(Status newStatus) {
        synchronized (this) {
            status = newStatus;
        }
        listener.onStatus(newStatus);
    }
}
