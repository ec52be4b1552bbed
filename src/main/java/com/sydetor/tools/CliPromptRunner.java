/*
 * Production PromptRunner: on every run it takes a fresh list of candidate paths, locates the
 * Claude CLI, reads the account state for that CLI, reports it to a listener, and then either
 * returns an already-failed handle or hands the request to ClaudeCli. The listener hears exactly
 * once per run: NOT_INSTALLED when no CLI is found, UNKNOWN when the reader returns null,
 * otherwise the account read.
 */
package com.sydetor.tools;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * {@link PromptRunner} 的生产实现：找到 CLI、读取账号状态后交给 {@link ClaudeCli} 运行。
 *
 * <p>每次运行都重新查找 CLI。
 */
public final class CliPromptRunner implements PromptRunner {

    private final Supplier<List<Path>> pathSupplier;
    private final Function<Path, ClaudeAuth.AuthInfo> accountReader;
    private final Consumer<ClaudeAuth.AuthInfo> listener;

    static String cliMissingMessage() {
        return Messages.translate("msg.cliMissing");
    }

    public CliPromptRunner(Supplier<List<Path>> pathSupplier) {
        // With no auth checker, every run reports UNKNOWN and is never blocked for being signed
        // out.
        this(pathSupplier, path -> ClaudeAuth.AuthState.UNKNOWN);
    }

    public CliPromptRunner(Supplier<List<Path>> pathSupplier, Function<Path, ClaudeAuth.AuthState> authChecker) {
        // Wraps a checker that returns only a state into AuthInfo, and discards account
        // notifications.
        this(pathSupplier, path -> ClaudeAuth.AuthInfo.of(authChecker.apply(path)), info -> { });
    }

    private CliPromptRunner(Supplier<List<Path>> pathSupplier,
                            Function<Path, ClaudeAuth.AuthInfo> accountReader,
                            Consumer<ClaudeAuth.AuthInfo> listener) {
        this.pathSupplier = pathSupplier;
        this.accountReader = accountReader;
        this.listener = listener;
    }

    public static CliPromptRunner create(Supplier<List<Path>> pathSupplier,
                                         Function<Path, ClaudeAuth.AuthInfo> accountReader,
                                         Consumer<ClaudeAuth.AuthInfo> listener) {
        return new CliPromptRunner(pathSupplier, accountReader, listener);
    }

    /** 生产实例：用本机 CLI。listener 收取账号状态。 */
    public static CliPromptRunner withListener(Consumer<ClaudeAuth.AuthInfo> listener) {
        return create(ClaudeCli::candidatePaths,
                ClaudeAuth::probeAuthInfo, listener);
    }

    /** 生产实例，不接收账号状态。 */
    public static CliPromptRunner silent() {
        return withListener(info -> { });
    }

    private void notifyListener(ClaudeAuth.AuthInfo info) {
        try {
            // A throwing listener is swallowed, so a failing UI callback can't stop the run from
            // starting.
            listener.accept(info);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public RunHandle run(RunRequest request, Consumer<AgentEvent> onEvent) {
        Optional<Path> cli = ClaudeCli.locate(pathSupplier.get());
        if (cli.isEmpty()) {
            notifyListener(ClaudeAuth.AuthInfo.of(ClaudeAuth.AuthState.NOT_INSTALLED));
            return failedRun(request, cliMissingMessage());
        }
        ClaudeAuth.AuthInfo account = accountReader.apply(cli.get());
        notifyListener(account == null ? ClaudeAuth.AuthInfo.of(ClaudeAuth.AuthState.UNKNOWN) : account);
        // Only SIGNED_OUT stops the run here; UNKNOWN, API_KEY and free subscriptions still go to
        // the CLI.
        if (account != null && account.state() == ClaudeAuth.AuthState.SIGNED_OUT) {
            return failedRun(request, Messages.translate("msg.signIn"));
        }
        return new ClaudeCli(cli.get()).run(request, onEvent);
    }

    /** 未能开始就给一次立即完成的「失败」。 */
    private static RunHandle failedRun(RunRequest request, String message) {
        // The future is already complete with succeeded=false and the request's own session id, so
        // callers waiting on result() see the failure at once.
        CompletableFuture<RunResult> result = CompletableFuture.completedFuture(
                new RunResult(false, message, request.sessionId()));
        return new RunHandle() {
            @Override
            public void cancel() {
                // 未启动进程，无可终止。
            }

            @Override
            public CompletableFuture<RunResult> result() {
                return result;
            }
        };
    }
}
