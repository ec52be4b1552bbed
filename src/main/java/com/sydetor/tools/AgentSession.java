package com.sydetor.tools;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The assistant's state for the current world: the interaction with the backend,
 * history, detail choice, model and the request in progress.
 */
public final class AgentSession {

    /**
     * Upper bound for the step count of /undo and /redo; larger values are rejected as bad usage.
     */
    private static final int MAX_UNDO_STEPS = 50;
    /**
     * Upper bound accepted by /limit, matching the clamp in PromptBuilder.
     */
    private static final int MAX_BLOCK_LIMIT = 100_000;

    private final CommandRegistry parser;
    private final PromptRunner runner;
    private final BuildBackend backend;
    private final ChatView output;
    private final Supplier<Link> endpointSupplier;
    private final AssistantSettings settings;
    private final Path workDir;
    private final Executor executor;
    private final LongSupplier seedSource;
    private final UsageHistory usageHistory;
    private final LongSupplier clock;

    /** Time when the current request started. */
    private volatile long startTime;
    /** The detail level chosen for the current request. */
    private volatile DetailLevel detail = DetailLevel.DEFAULT;
    /** The model chosen for the current request. */
    private volatile String model = "claude-sonnet-5-5";
    /**
     * Set by startPrompt with compareAndSet and cleared only in finish or on a failed startBuild, so
     * only one request runs at a time.
     */
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile String sessionId = UUID.randomUUID().toString();
    /** Whether the runner has reported the start of the current session. */
    private volatile boolean sessionStarted;
    private volatile RunHandle activeRun;
    /** The last history read from the backend. */
    private volatile List<UndoHistory.TransactionSummary> undoHistory = List.of();
    /** The session for checking and installing updates, handed in after startup. */
    private volatile UpdateManager updateManager;

    public AgentSession(
            CommandRegistry parser,
            PromptRunner runner,
            BuildBackend backend,
            ChatView output,
            Supplier<Link> endpointSupplier,
            AssistantSettings settings,
            Path workDir,
            Executor executor
    ) {
        this(parser, runner, backend, output, endpointSupplier, settings, workDir, executor,
                () -> ThreadLocalRandom.current().nextLong());
    }

    public AgentSession(
            CommandRegistry parser,
            PromptRunner runner,
            BuildBackend backend,
            ChatView output,
            Supplier<Link> endpointSupplier,
            AssistantSettings settings,
            Path workDir,
            Executor executor,
            LongSupplier seedSource
    ) {
        this(parser, runner, backend, output, endpointSupplier, settings, workDir, executor,
                seedSource, UsageHistory.inMemory(), System::currentTimeMillis);
    }

    /**
     * @param usageHistory where measured build durations are recorded
     * @param clock        the time source
     * @param seedSource   the source of the inspiration seed
     */
    public AgentSession(
            CommandRegistry parser,
            PromptRunner runner,
            BuildBackend backend,
            ChatView output,
            Supplier<Link> endpointSupplier,
            AssistantSettings settings,
            Path workDir,
            Executor executor,
            LongSupplier seedSource,
            UsageHistory usageHistory,
            LongSupplier clock
    ) {
        this.usageHistory = usageHistory;
        this.clock = clock;
        this.seedSource = seedSource;
        this.parser = parser;
        this.runner = runner;
        this.backend = backend;
        this.output = output;
        this.endpointSupplier = endpointSupplier;
        this.settings = settings;
        this.workDir = workDir;
        this.executor = executor;
    }

    public boolean isBusy() {
        return busy.get();
    }

    /** The last history read from the backend. */
    public List<UndoHistory.TransactionSummary> getHistory() {
        return undoHistory;
    }

    public String getModelName() {
        return settings.getModel();
    }

    /** Reloads the history in the background. */
    public void start() {
        executor.execute(this::reloadHistory);
    }

    /**
     * Replaces the cached history by the backend's current one. A failure keeps
     * the last good copy.
     */
    private void reloadHistory() {
        try {
            // The copy keeps later changes to the backend's list out of the cached history.
            undoHistory = List.copyOf(backend.getHistory());
        } catch (RuntimeException ignored) {
            // The last good copy stays.
        }
    }

    /**
     * Cancels the request in progress. Edits already applied stay; putting
     * them back is the job of {@code /undo}.
     */
    public void stop() {
        RunHandle run = activeRun;
        if (run == null) {
            output.showLine(Replies.nothingToStop());
            return;
        }
        // The animation is stopped before cancel, and a failure there must not stop the cancel.
        try { backend.stopAnimation(); } catch (RuntimeException ignored) { }
        run.cancel();
    }

    /**
     * Cancels the request in progress and starts a new session, so the next
     * request opens a fresh one.
     */
    public void reset() {
        RunHandle run = activeRun;
        if (run != null) {
            run.cancel();
        }
        // A new id with sessionStarted false makes the next request open a fresh backend session
        // instead of resuming.
        sessionId = UUID.randomUUID().toString();
        sessionStarted = false;
        undoHistory = List.of();
    }

    public void submit(String text) {
        executor.execute(() -> process(text));
    }

    private void process(String rawInput) {
        // Invisible characters are stripped before the text goes anywhere.
        String input = rawInput;
        // A notice is shown so the player knows the sent text differs from what was typed.
        if (InvisibleChars.containsInvisible(input)) {
            input = InvisibleChars.stripInvisible(input);
            output.showLine(Replies.invisibleRemoved());
        }
        CommandRegistry.ParsedInput parsed = parser.parse(input);
        try {
            switch (parsed.kind()) {
                case PROMPT -> {
                    // A prompt matching the guard is answered locally.
                    if (matchesGuard(parsed.text())) {
                        output.showLine(AccountMessages.codeSentMessage());
                    } else {
                        startPrompt(parsed.text());
                    }
                }
                case UNKNOWN_COMMAND -> output.showLine(Replies.unknownCommand(parsed.text()));
                case BAD_USAGE -> output.showLine(Replies.badUsage(parsed.spec().usage()));
                case COMMAND -> dispatchCommand(parsed);
            }
        } catch (RuntimeException exception) {
            output.showLine(Replies.error(exception.getMessage()));
        }
    }

    private void startPrompt(String text) {
        Link endpoint = endpointSupplier.get();
        if (endpoint == null) {
            output.showLine(Replies.noWorld());
            return;
        }
        // Checked after the world test, so a request without a world never takes the busy flag.
        if (!busy.compareAndSet(false, true)) {
            output.showLine(Replies.busy());
            return;
        }
        String chosenModel = settings.getModel();
        DetailLevel chosenDetail = settings.getDetail();
        int blockLimit = settings.getLimit();
        try {
            // The change set title is the prompt cut to 60 characters.
            backend.startBuild(Replies.truncate(text, 60), blockLimit);
        } catch (RuntimeException exception) {
            // Nothing has started yet, so the flag is released here, otherwise every later prompt
            // would be refused as busy.
            busy.set(false);
            output.showLine(Replies.error(exception.getMessage()));
            return;
        }
        output.showPrompt(text);
        output.setBusy(true);
        RunHandle run;
        try {
            startTime = clock.getAsLong();
            // Kept in fields so finish records the sample under the detail and model this request
            // used, even if settings change meanwhile.
            this.detail = chosenDetail;
            this.model = chosenModel;
            // Estimate the duration from past builds and the zone size; only a
            // longer-than-usual estimate is shown.
            PaceEstimator.PaceKind pace = PaceEstimator.classify(
                    PaceEstimator.estimate(chosenDetail, chosenModel,
                            usageHistory.recent(chosenDetail, chosenModel),
                            currentZoneSize()));
            // An empty label tells the view to show none.
            output.showStatus(startTime,
                    pace == PaceEstimator.PaceKind.LONGER
                            ? TimeFormatter.paceLabel(pace)
                            : "");

            // sessionStarted tells the runner whether to continue the session named by sessionId or
            // start it.
            RunRequest request = new RunRequest(
                    text,
                    chosenModel,
                    sessionId,
                    sessionStarted,
                    endpoint.uri(),
                    endpoint.token(),
                    PromptBuilder.buildPrompt(
                            chosenDetail, blockLimit, seedSource.getAsLong(), backend.getZone().orElse(null),
                            backend.isConnected()),
                    workDir,
                    chosenDetail.getEffort()
            );

            // handleEvent may run on the runner's threads, which is why the fields it touches are
            // volatile.
            run = runner.run(request, this::handleEvent);
        } catch (RuntimeException launchFailure) {
            // Without a handle nothing else would release the busy state, nor end the build that
            // startBuild opened, when the estimate, the prompt or the launch fails.
            finish(new RunResult(false,
                    launchFailure.getMessage() == null
                            ? launchFailure.getClass().getSimpleName()
                            : launchFailure.getMessage(),
                    sessionId));
            // finish has already released busy and reported the failure, so activeRun stays null.
            return;
        }
        activeRun = run;
        // Both a null result and an exception become a failed RunResult, so finish always runs
        // exactly once per launched request.
        run.result().whenComplete((result, throwable) -> finish(
                result != null
                        ? result
                        : new RunResult(false,
                        throwable == null ? "unknown" : String.valueOf(throwable.getMessage()),
                        sessionId)));
    }

    /** The volume of the current zone, or 0 when there is no zone. */
    private long currentZoneSize() {
        return backend.getZone().map(BuildZone::volume).orElse(0L);
    }

    private void handleEvent(AgentEvent event) {
        switch (event) {
            case AgentEvent.Init init -> {
                sessionStarted = true;
                // A blank model name is neither shown nor compared for a fallback notice.
                if (init.model() != null && !init.model().isBlank()) {
                    output.showModel(init.model());
                    // Announce when the model in use differs from the one requested.
                    if (!init.model().equals(model)) {
                        // model holds the name requested for this run, set in startPrompt.
                        output.showLine(Replies.modelFallback(model, init.model()));
                    }
                }
            }
            case AgentEvent.TextDelta delta -> output.appendAnswer(delta.text());
            case AgentEvent.Text answer -> output.showAnswer(answer.text());
            case AgentEvent.ToolUse toolUse -> {
                output.showToolCall(toolUse.id(), Replies.changeSummary(toolUse.name()));
                String summary = Replies.changeDetails(toolUse.name(), toolUse.inputJson());
                if (!summary.isEmpty()) {
                    output.showLine(Replies.summaryLine(summary));
                }
            }
            // The whole output: its last line "Changed blocks: N." gives the row's block count.
            case AgentEvent.ToolResult toolResult ->
                    output.showToolResult(toolResult.toolUseId(), !toolResult.isError(), toolResult.content());
            // Other event kinds are ignored.
            default -> {
            }
        }
    }

    private void finish(RunResult result) {
        int changedBlocks = 0;
        try {
            // A backend failure counts as zero changed blocks instead of hiding the outcome.
            changedBlocks = backend.endBuild();
        } catch (RuntimeException ignored) {
            changedBlocks = 0;
        }
        // Cleared before busy so that once busy is false, stop finds no stale run.
        activeRun = null;
        busy.set(false);
        if (result.succeeded()) {
            // Only builds of at least 20 seconds are recorded for the estimate.
            int seconds = (int) Math.max(0, Math.min(Integer.MAX_VALUE,
                    (clock.getAsLong() - startTime) / 1000));
            if (seconds >= UsageHistory.MIN_SAMPLE) {
                usageHistory.addSample(detail, model, seconds);
            }
            output.finish(RunOutcome.DONE, Replies.done(changedBlocks, seconds), changedBlocks);
        } else if ("Cancelled".equals(result.message())) {
            output.finish(RunOutcome.CANCELLED, Replies.cancelled());
        } else {
            output.finish(RunOutcome.FAILED, Replies.failed(result.message()));
        }
        output.setBusy(false);
        // Runs on the caller's thread, which may be the one completing the run.
        reloadHistory();
    }

    private void dispatchCommand(CommandRegistry.ParsedInput parsed) {
        switch (parsed.name()) {
            case "help" -> output.showLine(Replies.help(parser.commands()));
            case "stop" -> stop();
            case "undo" -> undoOrRedo(parsed, true);
            case "redo" -> undoOrRedo(parsed, false);
            case "clear" -> clear();
            case "model" -> {
                if (parsed.args().isEmpty()) {
                    output.showLine(Replies.currentModel(settings.getModel()));
                } else {
                    setModel(String.join(" ", parsed.args()));
                }
            }
            case "limit" -> limitCommand(parsed);
            case "detail" -> detailCommand(parsed);
            case "lang" -> langCommand(parsed);
            case "history" -> showHistory();
            // Assumes the parser guarantees one argument for /run.
            case "run" -> runCommand(parsed.args().get(0));
            case "zone" -> zoneCommand(parsed);
            case "update" -> updateCommand(parsed);
            default -> output.showLine(Replies.unknownCommand(parsed.text()));
        }
    }

    /**
     * Hands in the session that checks and installs updates. Until then
     * {@code /update} reports that it is unavailable.
     */
    public void setUpdateManager(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    /**
     * Handles {@code /update}: runs a check, and with {@code install} also
     * starts the download, then reports the status.
     */
    private void updateCommand(CommandRegistry.ParsedInput parsed) {
        UpdateManager session = updateManager;
        if (session == null) {
            output.showLine(UpdateMessages.unavailableText());
            return;
        }
        // No argument means a plain check, the same as check.
        String mode = parsed.args().isEmpty()
                ? "" : parsed.args().get(0).strip().toLowerCase(Locale.ROOT);
        if (!mode.isEmpty() && !mode.equals("install") && !mode.equals("check")) {
            output.showLine(Replies.badUsage(parsed.spec().usage()));
            return;
        }
        // The check runs before the download, and the status shown is read right after
        // startDownload returns.
        session.checkNow();
        if (mode.equals("install")) {
            session.startDownload();
        }
        output.showLine(UpdateMessages.describe(session.getStatus(), session.getInstalled()));
    }

    /**
     * Filter for prompts that are answered locally instead of reaching the
     * backend. Null disables it.
     */
    private volatile Predicate<String> filter =
            text -> false;

    /** Installs or replaces the prompt filter. */
    public void setGuard(Predicate<String> filter) {
        // A null filter is replaced by one that never matches, so matchesGuard never sees null.
        this.filter = filter == null ? text -> false : filter;
    }

    /** Asks the filter about a prompt; a failing filter counts as no match. */
    private boolean matchesGuard(String text) {
        try {
            return filter.test(text);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The change zone: {@code info} shows it, {@code 1}/{@code 2} report the
     * points, {@code wand} reports the wand status, {@code clear} removes it.
     */
    private void zoneCommand(CommandRegistry.ParsedInput parsed) {
        String action = parsed.args().isEmpty()
                ? "info" : parsed.args().get(0).toLowerCase(Locale.ROOT);
        switch (action) {
            // Only 1 and 2 reach parseInt, so it cannot throw here.
            case "1", "2" -> output.showLine(backend.markCorner(Integer.parseInt(action)));
            case "wand" -> output.showLine(backend.getWandHelp());
            case "clear" -> {
                backend.clearZone();
                output.showLine(Messages.translate("zone.cleared"));
            }
            case "info" -> backend.getZone().ifPresentOrElse(
                    zone -> output.showLine(Messages.translate("zone.info",
                            zone.describeSize(),
                            describeCorner(zone.getMin()),
                            describeCorner(zone.getMax()))),
                    () -> output.showLine(Messages.translate("zone.none")));
            default -> output.showLine(Replies.badUsage(parsed.spec().usage()));
        }
    }

    /** A corner of the zone as its three coordinates. */
    private static String describeCorner(GridOffset corner) {
        return corner.x() + " " + corner.y() + " " + corner.z();
    }

    private void undoOrRedo(CommandRegistry.ParsedInput parsed, boolean undo) {
        // Undo and redo are refused during a request, so they do not run against a build still in
        // progress.
        if (busy.get()) {
            output.showLine(Replies.busy());
            return;
        }
        int requestedSteps = 1;
        if (!parsed.args().isEmpty()) {
            Integer parsedSteps = parseBounded(parsed.args().get(0), 1, MAX_UNDO_STEPS);
            if (parsedSteps == null) {
                output.showLine(Replies.badUsage(parsed.spec().usage()));
                return;
            }
            requestedSteps = parsedSteps;
        }

        var result = undo ? backend.undo(requestedSteps) : backend.redo(requestedSteps);
        // A count of 0 means nothing was left to undo or redo, not a failure.
        if (result.count() == 0) {
            output.showLine(undo ? Replies.nothingToUndo() : Replies.nothingToRedo());
        } else {
            output.showLine(undo ? Replies.undone(result) : Replies.redone(result));
        }
        reloadHistory();
    }

    private void clear() {
        if (busy.get()) {
            output.showLine(Replies.busy());
            return;
        }
        // Unlike reset, this is refused while busy and keeps the cached history.
        sessionId = UUID.randomUUID().toString();
        sessionStarted = false;
        output.clear();
        output.showLine(Replies.cleared());
    }

    private void setModel(String model) {
        Optional<String> resolved = Lookup.resolveModel(model);
        if (resolved.isEmpty()) {
            output.showLine(Replies.unknownModel());
            return;
        }
        settings.setModel(resolved.get());
        output.showLine(Replies.modelSet(resolved.get()));
    }

    private void limitCommand(CommandRegistry.ParsedInput parsed) {
        // Assumes the parser guarantees one argument for /limit.
        Integer requested = parseCount(parsed.args().get(0), 1, MAX_BLOCK_LIMIT);
        if (requested == null) {
            output.showLine(Replies.badUsage(parsed.spec().usage()) + " " + Replies.limitRange(MAX_BLOCK_LIMIT));
            return;
        }
        settings.setLimit(requested);
        output.showLine(Replies.limitSet(requested));
    }

    private void detailCommand(CommandRegistry.ParsedInput parsed) {
        if (parsed.args().isEmpty()) {
            output.showLine(Replies.currentDetail(settings.getDetail()));
            return;
        }
        Optional<DetailLevel> parsedDetail = DetailLevel.fromInput(parsed.args().get(0));
        if (parsedDetail.isEmpty()) {
            output.showLine(Replies.unknownDetail());
            return;
        }
        settings.setDetail(parsedDetail.get());
        output.showLine(Replies.detailSet(parsedDetail.get()));
    }

    private void langCommand(CommandRegistry.ParsedInput parsed) {
        if (parsed.args().isEmpty()) {
            output.showLine(Replies.currentLanguage(settings.getLanguage()));
            return;
        }
        Optional<LanguageChoice> parsedLanguage = LanguageChoice.fromText(parsed.args().get(0));
        if (parsedLanguage.isEmpty()) {
            output.showLine(Replies.unknownLanguage());
            return;
        }
        settings.setLanguage(parsedLanguage.get());
        // Applied to the message layer right away, so the confirmation below is already in the new
        // language.
        Messages.setLanguageChoice(parsedLanguage.get());
        output.showLine(Replies.languageSet(parsedLanguage.get()));
    }

    private void showHistory() {
        List<UndoHistory.TransactionSummary> history = backend.getHistory();
        undoHistory = List.copyOf(history);
        output.showLine(history.isEmpty() ? Replies.historyEmpty() : Replies.historyList(history));
    }

    private void runCommand(String file) {
        try {
            String answer = backend.runScript(file);
            output.showLine(answer == null || answer.isBlank() ? Replies.noOutput() : answer);
        } catch (Exception exception) {
            output.showLine(Replies.error(exception.getMessage()));
        }
    }

    /** Parses a count that may use thousands separators, within the given bounds. */
    private static Integer parseCount(String raw, int min, int max) {
        String cleaned = raw == null ? "" : raw.strip();
        // Either plain digits or groups of three after 1–3 digits with one separator set, so 12
        // 500, 12.500 and 12'500 all give 12500, while 1,23 is rejected.
        if (!cleaned.matches("\\d{1,3}([ .,'\\u00A0\\u202F]\\d{3})+|\\d+")) {
            return null;
        }
        return parseBounded(cleaned.replaceAll("[ .,'\\u00A0\\u202F]", ""), min, max);
    }

    private static Integer parseBounded(String raw, int min, int max) {
        try {
            // Too many digits overflow int and are rejected the same as out-of-range values.
            int parsed = Integer.parseInt(raw);
            return parsed >= min && parsed <= max ? parsed : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
