/*
 * Static hub of the client-side assistant: it builds the shared chat sink, command registry,
 * settings, run statistics and prompt history from files in the loader's config directory, and
 * hands them to the agent session it creates on first use. Claude account lookups and sign-in run
 * on one daemon thread and report through a status cache and chat lines. Update checks and voice
 * input each have their own daemon thread, and their state reaches the UI as pill text and as a
 * voice status with an animated indicator. The agent session, updater and voice session are built
 * lazily under the class lock and can be replaced through setters.
 */
package com.sydetor.tools;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;

public final class Assistant {

    /**
     * Single chat output for the class: account hints, update news, voice errors and the agent
     * session all write lines here.
     */
    static final ChatSession chatSink = new ChatSession();

    private static final CommandRegistry commands = CommandRegistry.defaults();

    /**
     * Read once at class initialization; read and write problems are passed to the callback, which
     * logs them as warnings.
     */
    private static final SettingsStore settingsStore = SettingsStore.load(
            LoaderPlatformHolder.get().getConfigDir().resolve("sydetor.json"),
            error -> SydeTorMod.LOGGER.warn("Cubeworks AI settings could not be read or saved: {}", error.toString()));

    private static final UsageHistory statsStore =
            UsageHistory.load(
                    LoaderPlatformHolder.get().getConfigDir().resolve("sydetor-stats.json"),
                    error -> SydeTorMod.LOGGER.warn("Cubeworks AI run statistics could not be read or saved: {}", error.toString()));

    /**
     * Cached account info, loaded by ClaudeAuth.currentAuthInfo and aged by the wall clock in
     * milliseconds; volatile because setClaudeLookup can swap it while lookup tasks read it.
     */
    private static volatile AccountStatusCache claudeLookup =
            new AccountStatusCache(ClaudeAuth::currentAuthInfo, System::currentTimeMillis);

    /**
     * One daemon thread runs the account lookups and sign-in starts in submission order, so two of
     * them never run at once, and it does not keep the JVM alive at exit.
     */
    private static final ExecutorService claudeExecutor =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "sydetor-claude");
                t.setDaemon(true);
                return t;
            });

    /**
     * Volatile because configureLogin may replace it from another thread while lookups read it.
     */
    private static volatile ClaudeLogin claudeLogin =
            new ClaudeLogin(() -> ClaudeCli.locate(ClaudeCli.candidatePaths()), ClaudeLogin.defaultStarter(), ClaudeAuth::probeAuthInfo,
                    Assistant::applyClaudeStatus, ClaudeLogin.LOGIN_TIMEOUT);

    /**
     * Built on the first call to getSession and guarded by the class lock, like the updater and
     * the voice session.
     */
    private static AgentSession session;

    static final StatusPresenter voiceStatus = new StatusPresenter();

    /**
     * Handed to each VoiceSession that getVoiceSession builds, so a rebuilt session keeps running
     * on the same thread.
     */
    private static final ExecutorService voiceExecutor =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "sydetor-voice");
                t.setDaemon(true);
                return t;
            });

    // Keep the message language in step with the saved settings.
    static {
        // This block follows the settingsStore field, and static initializers run in declaration
        // order, so the store is already loaded here; the listener repeats the update on each
        // settings change.
        Messages.setLanguageChoice(settingsStore.getSettings().getLanguage());
        settingsStore.addListener(() -> Messages.setLanguageChoice(settingsStore.getSettings().getLanguage()));
    }

    private static volatile VoiceSession voiceSession;

    /**
     * Staleness bound for lookups that are not forced fresh; scheduleLookup picks one of the two
     * values below instead.
     */
    private static final Duration lookupTimeout = Duration.ofSeconds(15);
    private static final Duration shortTimeout = Duration.ofSeconds(10);
    private static final Duration longTimeout = Duration.ofMinutes(3);

    /**
     * Whether the previous scheduleLookup call came from the automatic path; a switch from manual
     * to automatic triggers one extra lookup.
     */
    private static boolean autoLookup = true;

    /**
     * Checked only by maybeLookForClaude; refreshClaude ignores it.
     */
    private static volatile boolean lookupPaused;

    static final PromptHistory promptHistory =
            PromptHistory.load(
                    LoaderPlatformHolder.get().getConfigDir().resolve("sydetor-history.json"),
                    error -> SydeTorMod.LOGGER.warn("Cubeworks AI prompt history could not be read or saved: {}", error.toString()));

    private static volatile Tab lastTab = Tab.CREATE;

    private static final String defaultUpdateUrl = "https://www.cubeworks.example/updates/v2/stable.json";

    private static final ExecutorService updateExecutor =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "sydetor-update");
                t.setDaemon(true);
                return t;
            });

    /**
     * Stays null when createUpdater finds no parsable mod version; updaterCreated records that
     * creation was tried, so a null result is not rebuilt on each call.
     */
    static volatile UpdateManager updater;
    private static boolean updaterCreated;

    /**
     * Release last announced in chat; empty until the first AVAILABLE report, and reset by
     * setUpdater.
     */
    static String lastNewsVersion = "";
    /**
     * Time of the last update message or notice; getUpdatePill shows its text for 12 seconds after
     * this.
     */
    static volatile long lastNewsTime;
    /**
     * Latest localized notice, which the pill falls back to while the news is fresh.
     */
    static volatile String statusMessage;
    /**
     * Zero means checkForUpdates has not yet scheduled its first check.
     */
    private static long nextUpdateCheck;

    /**
     * Model spec the current voice session was built for; compared by identity to decide whether
     * to rebuild.
     */
    private static ModelCatalog.ModelSpec lastVoiceProfile;

    private static final WaveAnimator voiceIndicator = new WaveAnimator();
    /**
     * nanoTime of the previous getVoiceIndicator call; zero before the first call.
     */
    private static long lastVoiceTick;

    private Assistant() {}

    public static AccountStatusCache getClaudeLookup() {
        return claudeLookup;
    }

    /**
     * With fresh set, the cache is reloaded at once and the sign-in hint for the result is shown;
     * otherwise it is reloaded only when older than lookupTimeout, and hintFor gets both the
     * earlier and the new value. Runtime failures are logged so they do not escape the task.
     */
    public static void lookForClaude(boolean fresh) {
        claudeExecutor.execute(() -> {
            try {
                // Read before the refresh, so it is the value the hint compares against.
                ClaudeAuth.AuthInfo before = claudeLookup.getCached();
                ClaudeAuth.AuthInfo now = fresh ? claudeLookup.refresh() : lookupWithTimeout(lookupTimeout);
                String msg = fresh ? AccountMessages.signInHint(now) : AccountMessages.hintFor(before, now);
                if (msg != null) chatSink.showLine(msg);
            } catch (RuntimeException e) {
                SydeTorMod.LOGGER.warn("Cubeworks AI could not look for Claude: {}", e.toString());
            }
        });
    }

    /**
     * Returns whatever is cached after the conditional refresh, which is the earlier value if no
     * refresh happened.
     */
    private static ClaudeAuth.AuthInfo lookupWithTimeout(Duration timeout) {
        claudeLookup.refreshIfStale(timeout);
        return claudeLookup.getCached();
    }

    /**
     * Automatic entry point: while lookups are paused it does nothing, whereas refreshClaude below
     * always schedules.
     */
    public static void maybeLookForClaude(boolean usingAutoTimeout, boolean cappedTimeout) {
        if (!lookupPaused) scheduleLookup(usingAutoTimeout, cappedTimeout);
    }

    public static void setLookupPaused(boolean paused) {
        lookupPaused = paused;
    }

    public static void refreshClaude(boolean usingAutoTimeout, boolean cappedTimeout) {
        scheduleLookup(usingAutoTimeout, cappedTimeout);
    }

    /**
     * Example: an automatic call with cappedTimeout set and no paid plan cached picks the 10 s
     * bound, so a cache 12 000 ms old starts a lookup; with a paid plan the bound is 3 min and the
     * same cache is left alone. No lookup is queued while one is loading or a sign-in is busy.
     */
    private static void scheduleLookup(boolean usingAutoTimeout, boolean cappedTimeout) {
        // The first automatic call after a manual one queues a lookup at once, before autoLookup
        // is updated below.
        if (usingAutoTimeout && !autoLookup) {
            lookForClaude(false);
        }
        autoLookup = usingAutoTimeout;
        ClaudeAuth.AuthInfo cached = claudeLookup.getCached();
        boolean hasPaidPlan = cached != null && AccountMessages.isPaidPlan(cached);
        // Without a usable plan, look again sooner when asked to.
        Duration timeout = (cappedTimeout && !hasPaidPlan) ? shortTimeout : longTimeout;
        if (usingAutoTimeout
                && !claudeLookup.isLoading()
                && !claudeLogin.isBusy()
                && claudeLookup.ageMillis() > timeout.toMillis()) {
            claudeExecutor.execute(() -> {
                try {
                    // Java evaluates arguments left to right, so getCached returns the earlier
                    // value before lookupWithTimeout replaces it, and the hint compares old and
                    // new account info.
                    String msg = AccountMessages.hintFor(claudeLookup.getCached(), lookupWithTimeout(timeout));
                    if (msg != null) chatSink.showLine(msg);
                } catch (RuntimeException e) {
                    SydeTorMod.LOGGER.warn("Cubeworks AI could not look for Claude: {}", e.toString());
                }
            });
        }
    }

    public static void setClaudeLookup(AccountStatusCache lookup) {
        claudeLookup = lookup;
    }

    /**
     * Replaces the whole login with the given locator, prober and sign-in timeout; the process
     * starter stays the default and results still go through applyClaudeStatus. getLogin and the
     * session guard read the field at call time, so they see the new instance.
     */
    public static void configureLogin(Supplier<Optional<Path>> locator, Function<Path, ClaudeAuth.AuthInfo> prober, Duration oauthTimeout) {
        claudeLogin = new ClaudeLogin(locator, ClaudeLogin.defaultStarter(), prober, Assistant::applyClaudeStatus, oauthTimeout);
    }

    public static ClaudeLogin getLogin() {
        return claudeLogin;
    }

    public static void startSignIn() {
        // Queued behind any running lookup on the shared account thread.
        claudeExecutor.execute(claudeLogin::start);
    }

    public static void cancelSignIn() {
        claudeLogin.cancel();
    }

    /**
     * Callback for ClaudeLogin results. The cache is updated first so later lookups compare
     * against the signed-in state, then the sign-in line and any follow-up hint go to chat.
     */
    private static void applyClaudeStatus(ClaudeAuth.AuthInfo info) {
        claudeLookup.setCached(info);
        chatSink.showLine(AccountMessages.signedInMessage(info));
        String hint = AccountMessages.signInHint(info);
        if (hint != null) {
            chatSink.showLine(hint);
        }
    }

    public static void openLink(String url) {
        Minecraft mc = Minecraft.getInstance();
        // Runs on the game thread because callers may be on background threads; the player
        // confirms in a screen before the link opens, and URI.create throws there for a malformed
        // url.
        mc.execute(() -> ConfirmLinkScreen.confirmLinkNow(mc.gui.screen(), URI.create(url)));
    }

    public static void handleAction(ClaudeMenu.Action action) {
        switch (action) {
            case SIGN_IN -> startSignIn();
            case CANCEL -> cancelSignIn();
            case REOPEN_PAGE -> {
                // A null url makes this action do nothing.
                String url = claudeLogin.getStatus().url();
                if (url != null) openLink(url);
            }
            case HOW_TO_INSTALL -> openLink("https://claude.com/claude-code");
            case MY_ACCOUNT -> openLink("https://claude.ai/settings");
        }
    }

    public static ChatSession getChatSink() {
        return chatSink;
    }

    public static UsageHistory getStatsStore() {
        return statsStore;
    }

    public static PromptHistory getPromptHistory() {
        return promptHistory;
    }

    public static Tab getLastTab() {
        return lastTab;
    }

    public static void setLastTab(Tab remembered) {
        lastTab = remembered;
    }

    public static SettingsStore getSettingsStore() {
        return settingsStore;
    }

    public static BuildConfig getBuildConfig() {
        SettingsValues current = settingsStore.getSettings();
        // A new snapshot of the current settings on each call.
        return new BuildConfig(current.isAnimate(), current.getBuildSpeed().getTargetTicks(), current.isSounds());
    }

    public static long getZoneVolume() {
        // 0 when no build zone is set.
        return ToolServer.currentZone().map(BuildZone::volume).orElse(0L);
    }

    public static PaceEstimator.TimeRange estimateRunTime(DetailLevel level) {
        SettingsValues current = settingsStore.getSettings();
        String model = current.getModel();
        // Combines the detail level, the current model, the recent runs recorded for that level
        // and model, and the zone volume.
        return PaceEstimator.estimate(level, model, statsStore.recent(level, model), getZoneVolume());
    }

    public static String getStatusLabel() {
        DetailLevel detail = settingsStore.getSettings().getDetail();
        PaceEstimator.PaceKind pace = PaceEstimator.classify(estimateRunTime(detail));
        // Result shape: the detail label, a middle dot, then the pace label for the estimated run
        // time at the current detail level.
        return detail.getLabel() + " · " + TimeFormatter.paceLabel(pace);
    }

    public static CommandRegistry getCommands() {
        return commands;
    }

    /**
     * Synchronized so concurrent first calls build a single session; the updater is wired in
     * through getUpdater, which takes the same class lock. The prompt runner's listener writes
     * account info reported by runs into the lookup cache.
     */
    public static synchronized AgentSession getSession() {
        if (session == null) {
            session =
                    new AgentSession(
                            commands,
                            CliPromptRunner.withListener(info -> claudeLookup.setCached(info)),
                            new SoloWorldGateway(),
                            chatSink,
                            () -> ToolServer.endpoint().orElse(null),
                            settingsStore,
                            createTempRunDirectory(),
                            Executors.newSingleThreadExecutor(r -> {
                                Thread t = new Thread(r, "sydetor-session");
                                t.setDaemon(true);
                                return t;
                            }),
                            () -> ThreadLocalRandom.current().nextLong(),
                            statsStore,
                            System::currentTimeMillis);
            session.setUpdateManager(getUpdater());
            // The lambda reads claudeLogin on each call, so codes go to whichever login
            // configureLogin last installed.
            session.setGuard(raw -> claudeLogin.submitCode(raw));
        }
        return session;
    }

    /**
     * Creation is tried once; a null result stays cached until setUpdater.
     */
    public static synchronized UpdateManager getUpdater() {
        if (!updaterCreated) {
            updaterCreated = true;
            updater = createUpdater();
        }
        return updater;
    }

    /**
     * Clears the news state so the new manager's first AVAILABLE report is announced, and creates
     * the agent session if none exists yet so that it can be handed the manager.
     */
    public static synchronized void setUpdater(UpdateManager next) {
        updaterCreated = true;
        updater = next;
        lastNewsVersion = "";
        statusMessage = null;
        lastNewsTime = 0;
        getSession().setUpdateManager(next);
    }

    private static UpdateManager createUpdater() {
        Platform platform = LoaderPlatformHolder.get();
        // The version comes from the loader; a missing or unparsable version gives null here.
        Version current = platform.getModVersion().flatMap(Version::parse).orElse(null);
        // Without a parsable mod version no update can be compared, so updates stay disabled.
        if (current == null) {
            return null;
        }
        Path configDir = platform.getConfigDir();
        Path running = platform.getModFile().orElse(null);
        boolean windows = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");
        // Self-update needs the running mod to be a jar; on Windows an UpdateSwapper is added,
        // elsewhere null is passed.
        ModUpdater modUpdater =
                ModUpdater.isJarFile(running)
                        ? new ModUpdater(
                                running,
                                configDir.resolve("sydetor-update"),
                                windows,
                                windows ? UpdateSwapper.create() : null)
                        : null;
        if (modUpdater != null && windows) {
            // On Windows, a previously staged update is looked up against the running version at
            // startup.
            modUpdater.findPendingUpdate(current);
        }
        // SYDETOR_UPDATE_URL overrides the manifest location; if it is not a valid URI or
        // HttpManifestSource rejects it, the default URL is used.
        String configuredUrl = System.getenv().getOrDefault("SYDETOR_UPDATE_URL", defaultUpdateUrl);
        URI manifestUrl;
        try {
            manifestUrl = URI.create(configuredUrl);
            // Built and discarded only so its constructor checks the URI; an
            // IllegalArgumentException from it selects the fallback.
            new HttpManifestSource(manifestUrl);
        } catch (IllegalArgumentException e) {
            manifestUrl = URI.create(defaultUpdateUrl);
        }
        return new UpdateManager(
                current,
                new HttpManifestSource(manifestUrl),
                SignatureVerifier.parsePublicKeys(SigningKeys.publicKey),
                UpdateManifest.siteDownloadFilter("www.cubeworks.example"),
                modUpdater,
                updateExecutor,
                new UpdateStamp(configDir.resolve("sydetor-update.json")),
                createUpdaterListener());
    }

    /**
     * Reports without a manifest are ignored. Example: the first AVAILABLE report for release 1.4
     * posts news and records 1.4, while READY, or any report with an INSTALL problem, posts a
     * description of the status.
     */
    public static UpdateManager.Listener createUpdaterListener() {
        return new UpdateManager.Listener() {
            @Override
            public void onStatus(UpdateManager.Status snapshot) {
                UpdateManifest info = snapshot.getManifest();
                if (info == null) {
                    return;
                }
                String release = info.getVersion().toString();
                // News is posted once per release version, so repeated AVAILABLE reports for the
                // same release stay silent, unless they carry a failed install.
                if (snapshot.getState() == UpdateManager.State.AVAILABLE && !release.equals(lastNewsVersion)) {
                    lastNewsVersion = release;
                    lastNewsTime = System.currentTimeMillis();
                    chatSink.showLine(Messages.translate("update.news", release));
                } else if (snapshot.getState() == UpdateManager.State.READY
                        || snapshot.getProblem() == UpdateManager.Problem.INSTALL) {
                    lastNewsTime = System.currentTimeMillis();
                    // Prefers the installed version reported by the live updater; the manifest's
                    // version is used when no updater is set.
                    Version installed = updater == null ? snapshot.getManifest().getVersion() : updater.getInstalled();
                    chatSink.showLine(UpdateMessages.describe(snapshot, installed));
                }
            }

            @Override
            public void onNotice(UpdateManifest.NoticeInfo notice) {
                String text = UpdateMessages.localizeNotice(notice);
                // Saved for getUpdatePill and time-stamped, so the pill shows it for the next 12
                // seconds.
                statusMessage = text;
                lastNewsTime = System.currentTimeMillis();
                chatSink.showLine(text);
            }
        };
    }

    /**
     * Example: the first call at time t only sets the next check to t+15 s and returns; a call at
     * t+16 s checks, then schedules the next one a minute later if quick, ten minutes otherwise.
     * Without an updater the next attempt waits an hour.
     */
    public static void checkForUpdates(boolean quick) {
        long now = System.currentTimeMillis();
        if (nextUpdateCheck == 0) {
            nextUpdateCheck = now + 15_000;
        }
        if (now < nextUpdateCheck) {
            return;
        }
        UpdateManager manager = getUpdater();
        if (manager == null) {
            nextUpdateCheck = now + 3_600_000;
            return;
        }
        nextUpdateCheck = now + (quick ? 60_000 : 600_000);
        manager.checkInBackground();
    }

    public static UpdateState getUpdateAvailability() {
        UpdateManager manager = updater;
        // A missing updater is passed on as a null status.
        return UpdateState.fromStatus(manager == null ? null : manager.getStatus());
    }

    public static void remindOfUpdate() {
        if (getUpdateAvailability() == UpdateState.AVAILABLE || getUpdateAvailability() == UpdateState.REQUIRED) {
            // Re-stamps the news time so the pill shows the availability again for 12 seconds.
            lastNewsTime = System.currentTimeMillis();
        }
    }

    /**
     * Download progress is shown at any time; READY, AVAILABLE and the stored notice appear only
     * within 12 s of lastNewsTime, checked in that order. Example: news at t gives text at t+5 s
     * and null at t+13 s. The AVAILABLE text names the bound key when one is set.
     */
    public static String getUpdatePill() {
        UpdateManager manager = updater;
        if (manager == null) {
            return null;
        }
        UpdateManager.Status status = manager.getStatus();
        boolean fresh = System.currentTimeMillis() - lastNewsTime < 12_000;
        if (status.getState() == UpdateManager.State.DOWNLOADING) {
            return Messages.translate("update.pill.downloading", status.getManifest().getVersion(), status.getProgress());
        }
        if (fresh && status.getState() == UpdateManager.State.READY) {
            return Messages.translate("update.pill.ready", status.getManifest().getVersion());
        }
        if (fresh && status.getState() == UpdateManager.State.AVAILABLE && status.getManifest() != null) {
            return KeyBindings.isBound()
                    ? Messages.translate("update.pill.available", status.getManifest().getVersion(), KeyBindings.keyName())
                    : Messages.translate("update.pill.availableUnbound", status.getManifest().getVersion());
        }
        return fresh ? statusMessage : null;
    }

    /**
     * The profile depends on the voice-quality setting and the OS name. When it differs from the
     * profile the session was built for, the old session is closed and a new one is built, with
     * its download parts taken from the profile. Synchronized so two callers never build two
     * sessions.
     */
    public static synchronized VoiceSession getVoiceSession() {
        ModelCatalog.ModelSpec profile = ModelCatalog.specFor(getSettingsStore().getSettings().getVoiceQuality(), System.getProperty("os.name", ""));
        if (voiceSession != null && lastVoiceProfile != null && lastVoiceProfile != profile) {
            voiceSession.close();
            voiceSession = null;
        }
        if (voiceSession == null) {
            Path modelDir = LoaderPlatformHolder.get().getConfigDir().resolve("sydetor-voice");
            List<ModelDownloader.Part> parts = new ArrayList<>();
            for (ModelCatalog.ModelPart part : profile.parts()) {
                parts.add(new ModelDownloader.Part(URI.create(part.url()), part.size(), part.sha256()));
            }
            lastVoiceProfile = profile;
            // The transcriber loader fetches the vocabulary for the message language current when
            // the model loads, not when the session is built.
            voiceSession =
                    new VoiceSession(
                            MicrophoneRecorder.create(),
                            path -> SpeechTranscriber.loadModelWithPrompt(path, () -> ModelCatalog.loadVocabulary(Messages.getLanguage())),
                            new ModelDownloader(modelDir, profile.fileName(), parts, profile.size(), profile.sha256()),
                            voiceExecutor,
                            createVoiceListener());
        }
        return voiceSession;
    }

    public static void tickVoice() {
        // Read once into a local so a concurrent setVoiceSession cannot clear the field between
        // the null check and the call.
        VoiceSession v = voiceSession;
        if (v != null) {
            v.tick();
        }
    }

    public static void cancelVoice() {
        VoiceSession v = voiceSession;
        if (v != null) {
            v.cancel();
        }
    }

    /**
     * Closes the previous session before replacing it; lastVoiceProfile is left as it is.
     */
    public static synchronized void setVoiceSession(VoiceSession next) {
        if (voiceSession != null) {
            voiceSession.close();
        }
        voiceSession = next;
    }

    public static VoiceSession.Listener createVoiceListener() {
        return new VoiceSession.Listener() {
            @Override
            public void onMessage(String transcript) {
                Minecraft mc = Minecraft.getInstance();
                // Runs on the game thread; with the assistant screen open the spoken text fills
                // the prompt, otherwise it is sent as a prompt at once.
                mc.execute(() -> {
                    if (mc.gui.screen() instanceof AssistantScreen screen) {
                        screen.fillPrompt(transcript);
                    } else {
                        UiSounds.playClick();
                        // Recorded in prompt history before the session receives it.
                        promptHistory.add(transcript);
                        getSession().submit(transcript);
                    }
                });
            }

            @Override
            public void onNotice(VoiceSession.Notice notice) {
                voiceStatus.showNotice(notice, System.currentTimeMillis());
            }

            @Override
            public void onError(VoiceSession.ErrorKind kind, String detail) {
                voiceStatus.showError(kind, detail, System.currentTimeMillis());
                // Error keys take the detail as their argument; they use no percent, hence 0.
                chatSink.showLine(getVoiceMessage(StatusPresenter.messageFor(kind), 0, detail));
            }
        };
    }

    public static StatusPresenter.Status getVoiceStatus() {
        VoiceSession session = voiceSession;
        // Without a session, the status is computed as idle with zero level and progress.
        return voiceStatus.statusFor(
                session == null ? VoiceSession.State.IDLE : session.getState(),
                session == null ? 0f : session.getLevel(),
                session == null ? 0 : session.getProgress(),
                System.currentTimeMillis());
    }

    /**
     * Advances the shared animator by the real time since the previous call. Example: calls 16 ms
     * apart step it by 0.016 s, while after a 2 s gap it is reset and stepped by 0, as on the
     * first call. The reduce-motion setting is passed on.
     */
    public static synchronized WaveAnimator getVoiceIndicator() {
        long now = System.nanoTime();
        double seconds = lastVoiceTick == 0 ? 0 : (now - lastVoiceTick) / 1e9;
        lastVoiceTick = now;
        if (seconds > 0.5) {
            voiceIndicator.reset();
            seconds = 0;
        }
        StatusPresenter.Status status = getVoiceStatus();
        // Only listening and transcribing animate; any other status kind shows as idle.
        WaveAnimator.Mode mode =
                switch (status.kind()) {
                    case LISTENING -> WaveAnimator.Mode.LISTENING;
                    case TRANSCRIBING -> WaveAnimator.Mode.WORKING;
                    default -> WaveAnimator.Mode.IDLE;
                };
        voiceIndicator.update(mode, status.level(), seconds, getSettingsStore().getSettings().isReduceMotion());
        return voiceIndicator;
    }

    /**
     * "voice.ready" gets the voice key's name, "voice.downloading" the percent, the problem keys
     * the detail or "?" when it is null, and any other key no arguments.
     */
    public static String getVoiceMessage(String key, int percent, String detail) {
        return switch (key) {
            case "voice.ready" -> Messages.translate("voice.ready", ClientSetup.voiceKey.getTranslatedKeyMessage().getString());
            case "voice.downloading" -> Messages.translate("voice.downloading", percent);
            case "voice.problem.download", "voice.problem.engine", "voice.problem.transcribe", "voice.problem.noMicrophone" ->
                    Messages.translate(key, detail == null ? "?" : detail);
            default -> Messages.translate(key);
        };
    }

    public static void shutdown() {
        if (voiceSession != null) voiceSession.cancel();
        // getSession creates a session if none existed, so shutdown resets one in every case.
        getSession().reset();
        chatSink.clear();
    }

    private static Path createTempRunDirectory() {
        try {
            return Files.createTempDirectory("sydetor-run");
        } catch (IOException e) {
            // Falls back to the shared system temp directory when a private one cannot be created.
            return Path.of(System.getProperty("java.io.tmpdir"));
        }
    }
}
