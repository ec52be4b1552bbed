package com.sydetor.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * Swaps the installation by a script that is written next to the staged files and started later
 * through the scheduler. Only the latest requested swap is run.
 */
final class SwapAfterExit implements UpdateSwapper {

    static final String SCRIPT_FILE_NAME = "swap-after-exit.cmd";

    private final Consumer<UpdateSwapper.SwapCommand> launcher;
    private final Consumer<Runnable> scheduler;

    /**
     * Only the last command is kept: a later swap replaces an earlier one not yet run.
     */
    private UpdateSwapper.SwapCommand pending;
    /**
     * Never cleared, so the scheduler is handed runPending at most once per instance; later swaps
     * only replace the pending command.
     */
    private boolean scheduled;

    SwapAfterExit(Consumer<UpdateSwapper.SwapCommand> launcher, Consumer<Runnable> scheduler) {
        this.launcher = launcher;
        this.scheduler = scheduler;
    }

    @Override
    public void swap(Path old, Path staged, Path target, Path previous)
            throws IOException {
        // The script goes into the directory that holds the folder for the previous jar.
        Path installDir = previous.toAbsolutePath().getParent();
        Files.createDirectories(installDir);
        Path script = installDir.resolve(SCRIPT_FILE_NAME);
        // Rewritten on every swap, so the file always holds the current script text.
        Files.writeString(script, UpdateSwapper.script(), StandardCharsets.US_ASCII);
        UpdateSwapper.SwapCommand command = UpdateSwapper.commandFor(script,
                old.toAbsolutePath(), staged.toAbsolutePath(),
                target.toAbsolutePath(), previous.toAbsolutePath());

        synchronized (this) {
            pending = command;
            if (!scheduled) {
                scheduled = true;
                // Scheduled while holding the lock; a scheduler that runs the task at once on
                // another thread waits for this call to leave the lock first.
                scheduler.accept(this::runPending);
            }
        }
    }

    private void runPending() {
        UpdateSwapper.SwapCommand command;
        synchronized (this) {
            command = pending;
        }
        // Reads the command when it runs, not when scheduled, so it picks up the latest swap.
        if (command != null) launcher.accept(command);
    }

    /** Starts the script with its output discarded; failures are ignored. */
    static void launch(UpdateSwapper.SwapCommand command) {
        try {
            ProcessBuilder builder = new ProcessBuilder(command.arguments());
            builder.environment().putAll(command.environment());
            // Output is discarded so the child cannot block on a full pipe once nobody reads it.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            builder.start();
        } catch (IOException | RuntimeException ignored) {
        }
    }
}
