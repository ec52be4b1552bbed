package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Runs one prompt through the {@code claude} program: {@code claude -p} with stream-json output, the running tool
 * server as its only MCP server, the prompt on standard input.
 */
public final class ClaudeCli {

    /** The MCP server's name; its tools are {@code mcp__sydetor__<tool>} to the program. */
    private static final String SERVER_NAME = "sydetor";
    /** How much of the program's error output is kept for a failure message. */
    private static final int STDERR_TAIL = 2000;
    /**
     * A missing os.name becomes empty, so neither the Windows nor the mac branch applies.
     */
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final boolean WINDOWS = OS.startsWith("windows");

    /**
     * The program to run; on Windows its file name decides whether the batch-file handling
     * applies.
     */
    private final Path cli;

    public ClaudeCli(Path cli) {
        this.cli = cli;
    }

    /** Where the program may be, in order: each {@code PATH} directory, then its usual install places. */
    public static List<Path> candidatePaths() {
        List<Path> candidates = new ArrayList<>();
        String path = System.getenv("PATH");
        // An unset PATH adds no candidates from it, only the install places.
        for (String dir : path == null ? new String[0] : path.split(File.pathSeparator)) {
            try {
                // In each directory claude.exe is tried before claude.cmd.
                for (String name : WINDOWS ? List.of("claude.exe", "claude.cmd") : List.of("claude")) {
                    candidates.add(Path.of(dir, name));
                }
            } catch (InvalidPathException ignored) {
                // A PATH entry that is no path names no program.
            }
        }
        candidates.addAll(installedPaths());
        return candidates;
    }

    /** The program's usual install places outside {@code PATH}; {@link ProcessEnv} adds their directories to it. */
    static List<Path> installedPaths() {
        String home = System.getProperty("user.home");
        List<Path> paths = new ArrayList<>(List.of(
                Path.of(home, ".local", "bin", "claude"),
                Path.of(home, ".claude", "local", "claude"),
                Path.of(home, ".npm-global", "bin", "claude")));
        if (OS.startsWith("mac")) {
            paths.add(Path.of("/opt/homebrew/bin/claude"));
            paths.add(Path.of("/usr/local/bin/claude"));
        }
        String appData = System.getenv("APPDATA");
        // The npm place is added only on Windows with APPDATA set.
        if (WINDOWS && appData != null) {
            paths.add(Path.of(appData, "npm", "claude.cmd"));
        }
        return paths;
    }

    /** The first candidate that is an executable file. */
    public static Optional<Path> locate(List<Path> candidates) {
        // The list order decides, so PATH entries win over install places. Empty when no candidate
        // fits.
        return candidates.stream().filter(path -> Files.isRegularFile(path) && Files.isExecutable(path)).findFirst();
    }

    /**
     * Starts the run. Every event of the output goes to {@code onEvent}; the handle completes after the program
     * ends, or at once when it cannot start or is cancelled.
     */
    public RunHandle run(RunRequest request, Consumer<AgentEvent> onEvent) {
        // The Run exists before the start, so a failed start can still complete it.
        Run run = new Run(request);
        try {
            ProcessBuilder builder = new ProcessBuilder(command(request)).directory(request.workDir().toFile());
            // The environment must be prepared before start; changes after that do not reach the
            // started process.
            ProcessEnv.prepare(builder.environment());
            run.start(builder.start(), onEvent);
        } catch (IOException e) {
            // A start failure completes at once, with the exception message and the requested
            // session id.
            run.complete(new RunResult(false, e.getMessage(), request.sessionId()));
        }
        return run;
    }

    /** The command line; on Windows quoted, and with the long values in files of the work directory when needed. */
    private List<String> command(RunRequest request) throws IOException {
        String mcpConfig = mcpConfig(request);
        List<String> command = arguments(request, "--system-prompt", request.systemPrompt(), mcpConfig);
        // Outside Windows the arguments reach the program as they are, with no quoting.
        if (!WINDOWS) {
            return command;
        }
        String name = cli.getFileName().toString().toLowerCase(Locale.ROOT);
        // Batch files get their arguments unquoted, and the flattened line has a length limit.
        if (name.endsWith(".cmd") || name.endsWith(".bat")
                || CommandLine.commandLength(command) > CommandLine.MAX_COMMAND_LENGTH) {
            // Fixed names in the work directory, so each run overwrites the files of the previous
            // one.
            Path promptFile = request.workDir().resolve("system-prompt.txt");
            Path mcpFile = request.workDir().resolve("mcp.json");
            Files.writeString(promptFile, request.systemPrompt());
            Files.writeString(mcpFile, mcpConfig);
            command = arguments(request, "--system-prompt-file", promptFile.toString(), mcpFile.toString());
        }
        // Quoting applies to whichever command is used, inline values or file paths.
        return CommandLine.quoteCommand(command);
    }

    private List<String> arguments(RunRequest request, String promptFlag, String prompt, String mcpConfig) {
        List<String> command = new ArrayList<>(List.of(cli.toString(), "-p",
                "--output-format", "stream-json",
                // The program refuses stream-json in -p mode without --verbose.
                "--verbose",
                // Gives the text_delta lines the chat shows while the answer is written.
                "--include-partial-messages",
                "--model", request.model(),
                // --resume finds the conversation by the work directory, which stays the same for the game.
                request.resume() ? "--resume" : "--session-id", request.sessionId(),
                promptFlag, prompt,
                "--mcp-config", mcpConfig,
                "--allowedTools", "mcp__" + SERVER_NAME));
        // A null or blank effort leaves --effort off.
        if (request.effort() != null && !request.effort().isBlank()) {
            command.add("--effort");
            command.add(request.effort());
        }
        return command;
    }

    /** The running tool server as the one MCP server, over HTTP with its bearer token. */
    private static String mcpConfig(RunRequest request) {
        JsonObject headers = new JsonObject();
        // The token is part of the config text, which goes on the command line or into mcp.json.
        headers.addProperty("Authorization", "Bearer " + request.token());
        JsonObject server = new JsonObject();
        server.addProperty("type", "http");
        server.addProperty("url", request.endpoint().toString());
        server.add("headers", headers);
        JsonObject servers = new JsonObject();
        servers.add(SERVER_NAME, server);
        JsonObject config = new JsonObject();
        config.add("mcpServers", servers);
        return config.toString();
    }

    /** One running program: its output readers and the result they complete. */
    private static final class Run implements RunHandle {

        private final RunRequest request;
        private final CompletableFuture<RunResult> result = new CompletableFuture<>();
        /**
         * Guarded by its own lock: the stderr thread writes it and outcome reads it.
         */
        private final StringBuilder stderrTail = new StringBuilder();
        private volatile Process process;
        /**
         * Written by the stdout thread and read in outcome, hence volatile.
         */
        private volatile String sessionId;
        private volatile AgentEvent.Result lastResult;

        Run(RunRequest request) {
            this.request = request;
        }

        void start(Process started, Consumer<AgentEvent> onEvent) {
            // Set before the readers start, so cancel can kill the process from the first event
            // on.
            process = started;
            // The stderr reader starts first so the stdout reader can join it; draining both
            // streams keeps the program from blocking on a full pipe.
            Thread errors = daemon("sydetor-claude-stderr", () -> drainErrors(started));
            daemon("sydetor-claude-stdout", () -> readOutput(started, onEvent, errors));
            // The prompt goes on standard input, never as an argument.
            try (OutputStream input = started.getOutputStream()) {
                // Closing the stream after the write ends standard input, which marks the end of
                // the prompt.
                input.write(request.prompt().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // A program that ended early reports through its exit.
            }
        }

        private static Thread daemon(String name, Runnable task) {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            thread.start();
            return thread;
        }

        private void readOutput(Process started, Consumer<AgentEvent> onEvent, Thread errors) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // One line may yield several events.
                    for (AgentEvent event : StreamJsonParser.parseLine(line)) {
                        // An Init without a session id keeps the earlier one.
                        if (event instanceof AgentEvent.Init init && init.sessionId() != null) {
                            sessionId = init.sessionId();
                        } else if (event instanceof AgentEvent.Result resultLine) {
                            lastResult = resultLine;
                        }
                        try {
                            onEvent.accept(event);
                        } catch (RuntimeException ignored) {
                            // A failing listener must not stop the reading.
                        }
                    }
                }
                // Output has ended; waiting for the exit and the stderr thread makes the tail
                // complete before outcome reads it.
                int exit = started.waitFor();
                errors.join();
                complete(outcome(exit));
            } catch (IOException | InterruptedException e) {
                // A null exception message becomes the text "null" rather than a null result.
                complete(new RunResult(false, String.valueOf(e.getMessage()), request.sessionId()));
            }
        }

        private RunResult outcome(int exit) {
            AgentEvent.Result resultLine = lastResult;
            // Session id order: the result line's, then the Init line's, then the requested one.
            String id = resultLine != null && resultLine.sessionId() != null ? resultLine.sessionId()
                    : sessionId != null ? sessionId : request.sessionId();
            // A result line decides success even when the exit code is nonzero.
            if (resultLine != null) {
                return new RunResult(!resultLine.isError(), resultLine.result(), id);
            }
            String tail;
            synchronized (stderrTail) {
                tail = stderrTail.toString().strip();
            }
            // Without a result line the run failed; the message is the stderr tail, or e.g. "exit
            // code 1" when that is empty.
            return new RunResult(false, tail.isEmpty() ? "exit code " + exit : tail, id);
        }

        private void drainErrors(Process started) {
            char[] buffer = new char[1024];
            try (Reader reader = new InputStreamReader(started.getErrorStream(), StandardCharsets.UTF_8)) {
                int read;
                while ((read = reader.read(buffer)) >= 0) {
                    synchronized (stderrTail) {
                        stderrTail.append(buffer, 0, read);
                        // Keeps only the last STDERR_TAIL characters: at 2100, the first 100 are
                        // removed.
                        if (stderrTail.length() > STDERR_TAIL) {
                            stderrTail.delete(0, stderrTail.length() - STDERR_TAIL);
                        }
                    }
                }
            } catch (IOException ignored) {
                // The tail read so far is kept.
            }
        }

        /** The first completion wins; later ones do nothing. */
        void complete(RunResult outcome) {
            result.complete(outcome);
        }

        @Override
        public void cancel() {
            Process running = process;
            if (running != null) {
                // Descendants are killed first, while the process can still list them; killing
                // only the program could leave its children running.
                running.descendants().forEach(ProcessHandle::destroyForcibly);
                running.destroyForcibly();
            }
            // AgentSession tells a cancel by this message.
            complete(new RunResult(false, "Cancelled", request.sessionId()));
        }

        @Override
        public CompletableFuture<RunResult> result() {
            return result;
        }
    }
}
