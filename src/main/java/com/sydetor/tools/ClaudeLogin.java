/*
 * Runs a background `claude auth login --claudeai` process so the player can sign in from the UI.
 * start() launches the child and two daemon threads: one scans its output for an allowed HTTPS
 * authorization URL (STARTING to WAITING), and the other waits for exit or timeout, then reads the
 * account (DONE or FAILED). While WAITING, submitCode writes the pasted code into the child's
 * stdin, and cancel() kills the process. status is a volatile immutable snapshot that the UI
 * polls, while process and generation are guarded by this object's monitor. Each background result
 * is dropped unless its generation token still matches, so a cancelled or superseded run can't
 * overwrite a later one.
 */
package com.sydetor.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 在模组界面里为 SydeTor 登录 Claude 账号。
 *
 * <p>通过 `claude auth login` 以浏览器授权码模式登录：打开 CLI 输出的 Claude 地址，
 * 用户在页面确认后，把页面里的 code 再粘贴给 CLI。
 *
 * <p>登录是后台流程，轮询 {@link #getStatus()} 驱动界面。仅放行 HTTPS 的 Claude/Anthropic 域，
 * 避免把非受信地址展示给用户。
 */
public final class ClaudeLogin {

    public enum LoginState { IDLE, STARTING, WAITING, DONE, FAILED }

    /** 登录失败的原因；界面侧本地化。 */
    public enum LoginFailure { NOT_INSTALLED, NOT_STARTED, REFUSED, TIMED_OUT, NOT_SIGNED_IN }

    /**
     * 登录状态的快照。{@link LoginState#WAITING} 携带 url、{@link LoginState#FAILED} 携带 failure、
     * {@link LoginState#DONE} 携带 account，其余字段为 null。
     */
    public record LoginStatus(LoginState state, String url, LoginFailure failure,
                              ClaudeAuth.AuthInfo account) {
        /**
         * Used for the states that carry no payload, i.e. IDLE and STARTING.
         */
        public static LoginStatus of(LoginState state) {
            return new LoginStatus(state, null, null, null);
        }
    }

    /** 启动 `claude auth login --claudeai` 的工厂；生产环境用 {@link #defaultStarter()}，测试注入假进程。 */
    @FunctionalInterface
    public interface ProcessStarter {
        /**
         * Receives the located CLI path; throwing IOException or RuntimeException makes start()
         * record NOT_STARTED.
         */
        Process start(Path cli) throws IOException;
    }

    /** 输出中的 HTTPS 地址候选；域名、用户信息与端口的校验在 {@link #extractUrl}。 */
    private static final Pattern URL_PATTERN = Pattern.compile("https://[^\\s\"'<>]+");

    /** 粘贴码只接受不含空白/引号/管道的长 token，防止把命令、路径或杂项注入进程输入。 */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("[A-Za-z0-9._~#%+/=-]{20,600}");

    /**
     * Matched as the exact host or as any subdomain through a leading dot, so claude.ai and
     * x.claude.ai pass but evilclaude.ai does not.
     */
    private static final String[] ALLOWED_HOSTS = {"claude.com", "claude.ai", "anthropic.com"};

    /** 登录等待超时的默认值。 */
    public static final Duration LOGIN_TIMEOUT = Duration.ofMinutes(10);

    private final Supplier<Optional<Path>> cliLocator;
    private final ProcessStarter starter;
    private final Function<Path, ClaudeAuth.AuthInfo> accountReader;
    private final Consumer<ClaudeAuth.AuthInfo> onSignedIn;
    /**
     * Bounds only the wait for the child to exit, counted from when the waiter thread calls
     * waitFor.
     */
    private final Duration timeout;

    // volatile，供其他线程无锁读取。
    private volatile LoginStatus status = LoginStatus.of(LoginState.IDLE);

    // 进行中子进程；cancel/新一轮登录把它销毁，使等待方立即返回。
    private Process process;

    // 用作取消令牌：后台等待方回来时与当前值比较，不等（已取消/已开新一轮）就丢结果，
    // 避免被取消的旧登录晚归写脏状态、或把账号倒灌给后来者。读写都在同步块内。
    private long generation;

    public ClaudeLogin(Supplier<Optional<Path>> cliLocator, ProcessStarter starter,
                       Function<Path, ClaudeAuth.AuthInfo> accountReader,
                       Consumer<ClaudeAuth.AuthInfo> onSignedIn, Duration timeout) {
        this.cliLocator = cliLocator;
        this.starter = starter;
        this.accountReader = accountReader;
        this.onSignedIn = onSignedIn;
        this.timeout = timeout;
    }

    /** 生产用启动器：`claude auth login --claudeai`，输出与错误流合并。 */
    public static ProcessStarter defaultStarter() {
        return cli -> {
            ProcessBuilder b = new ProcessBuilder(
                    cli.toString(), "auth", "login", "--claudeai");
            // The environment map is handed to ProcessEnv.prepare before launch. stderr is merged
            // so that a URL printed on either stream reaches readOutput.
            ProcessEnv.prepare(b.environment());
            b.redirectErrorStream(true);
            return b.start();
        };
    }

    public LoginStatus getStatus() {
        return status;
    }

    public boolean isBusy() {
        LoginState s = status.state();
        // Busy means a run is in flight; DONE, FAILED and IDLE all allow a new start.
        return s == LoginState.STARTING || s == LoginState.WAITING;
    }

    /** 启动一轮登录。已在进行中或无法启动则返回 false；等待在后台线程进行。 */
    public synchronized boolean start() {
        // A start rejected while busy leaves the current status untouched, whereas the two failure
        // paths below overwrite it with FAILED.
        if (isBusy()) {
            return false;
        }
        Optional<Path> cli = cliLocator.get();
        if (cli.isEmpty()) {
            status = new LoginStatus(LoginState.FAILED, null, LoginFailure.NOT_INSTALLED, null);
            return false;
        }
        Process child;
        try {
            child = starter.start(cli.get());
        } catch (IOException | RuntimeException e) {
            status = new LoginStatus(LoginState.FAILED, null, LoginFailure.NOT_STARTED, null);
            return false;
        }
        process = child;
        // The token is taken under the lock together with process, so both threads capture the
        // value that identifies this run; cancel or the next start raises it.
        long token = ++generation;
        status = LoginStatus.of(LoginState.STARTING);

        // The output reader runs alongside waitFor so the URL is seen while the child is still
        // waiting, and so the child's output pipe keeps being drained.
        Thread output = new Thread(() -> readOutput(child, token),
                "sydetor-claude-login-output");
        output.setDaemon(true);
        output.start();

        // The waiter gets the output thread so it can join it before judging the result. Both
        // threads are daemons, so a pending login never keeps the JVM alive.
        Thread waiter = new Thread(() -> awaitResult(child, cli.get(), token, output),
                "sydetor-claude-login");
        waiter.setDaemon(true);
        waiter.start();
        return true;
    }

    /** 取消当前登录：提升令牌作废在途结果，销毁进程使等待中的后台线程立即返回。 */
    public synchronized void cancel() {
        // Raising generation first means any background thread that later takes the lock sees a
        // mismatch and discards its result, even if it has already left waitFor.
        ++generation;
        destroyProcess(process);
        process = null;
        status = LoginStatus.of(LoginState.IDLE);
    }

    /** 把用户粘贴的授权码写入 CLI 标准输入。 */
    public synchronized boolean submitCode(String code) {
        // Requires WAITING (a URL has been shown) and a live process. The code is stripped and
        // ends with a newline so the CLI reads it as one line.
        if (status.state() != LoginState.WAITING || process == null || !isValidCode(code)) {
            return false;
        }
        try {
            OutputStream input = process.getOutputStream();
            input.write((code.strip() + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ── 后台步骤：读取输出提取地址 → 等结束 → 读账号 → 通知 ──

    /** 从输出流里提取 Claude 的授权地址。输出在 claude/anthropic 的 HTTPS 域。 */
    private void readOutput(Process child, long token) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                child.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String found = extractUrl(line);
                if (found != null) {
                    synchronized (this) {
                        // Only the first allowed URL moves STARTING to WAITING; later matches are
                        // ignored, as are lines from a run whose token no longer matches.
                        if (generation == token && status.state() == LoginState.STARTING) {
                            status = new LoginStatus(LoginState.WAITING, found, null, null);
                        }
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** 等子进程结束（浏览器授权成功 → 0）或超时；成功后取账号供前端展示订阅。 */
    private void awaitResult(Process child, Path cli, long token, Thread output) {
        boolean exited;
        try {
            // A destroyed process makes waitFor return early, which is how cancel and a new start
            // release this thread.
            exited = child.waitFor(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before killing the child and abandoning this run.
            Thread.currentThread().interrupt();
            destroyProcess(child);
            return;
        }

        if (!exited) {
            synchronized (this) {
                // A timeout is recorded only if this run is still current; a cancelled run's child
                // was already destroyed by cancel.
                if (generation == token) {
                    destroyProcess(child);
                    process = null;
                    status = new LoginStatus(LoginState.FAILED, null, LoginFailure.TIMED_OUT, null);
                }
            }
            return;
        }

        try {
            // Gives the output reader up to one second to drain the remaining lines before the
            // result is decided.
            output.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // An early exit before the account is read; finish checks again under the lock, because a
        // cancel can still arrive while accountReader runs.
        if (currentGeneration() != token) {
            return;
        }

        if (child.exitValue() == 0) {
            // CLI 正常退出后读取账号，确认登录结果。
            ClaudeAuth.AuthInfo account = accountReader.apply(cli);
            // Exit code 0 alone is not trusted: a null account, SIGNED_OUT or NOT_INSTALLED
            // becomes NOT_SIGNED_IN, while API_KEY, UNKNOWN and SUBSCRIPTION all count as DONE.
            if (account == null || account.state() == ClaudeAuth.AuthState.SIGNED_OUT
                    || account.state() == ClaudeAuth.AuthState.NOT_INSTALLED) {
                finish(token, new LoginStatus(LoginState.FAILED, null,
                        LoginFailure.NOT_SIGNED_IN, null), null);
            } else {
                finish(token, new LoginStatus(LoginState.DONE, null, null, account), account);
            }
        } else {
            // Any non-zero exit is reported as REFUSED.
            finish(token, new LoginStatus(LoginState.FAILED, null, LoginFailure.REFUSED, null), null);
        }
    }

    private synchronized long currentGeneration() {
        return generation;
    }

    /**
     * Status and process are swapped under the lock, but onSignedIn is called after the lock is
     * released, so the callback runs without holding this object's monitor and doesn't hold up
     * cancel or start.
     */
    private void finish(long token, LoginStatus result, ClaudeAuth.AuthInfo account) {
        synchronized (this) {
            if (generation != token) {
                return;
            }
            process = null;
            status = result;
        }
        if (account != null) {
            onSignedIn.accept(account);
        }
    }

    /** 销毁进程及其子进程。null 安全。 */
    private static void destroyProcess(Process child) {
        if (child == null) {
            return;
        }
        // Descendants are listed and killed while the parent is still alive, so they are found
        // through it before the parent itself is destroyed.
        child.descendants().forEach(ProcessHandle::destroyForcibly);
        child.destroyForcibly();
    }

    // ── 输出解析：提取允许域的 HTTPS 地址、校验授权码 ──

    /** 从一行输出里提取首个允许域 HTTPS 地址；无则 null。去掉紧贴其后的句末标点。 */
    public static String extractUrl(String line) {
        if (line == null) {
            return null;
        }
        Matcher m = URL_PATTERN.matcher(line);
        while (m.find()) {
            String candidate = m.group().replaceAll("[.,;:)\\]]+$", "");
            try {
                URI uri = new URI(candidate);
                String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
                boolean trusted = false;
                for (String domain : ALLOWED_HOSTS) {
                    // With |= the loop has no early exit, but the result is the same as any-match.
                    trusted |= host.equals(domain) || host.endsWith("." + domain);
                }
                if ("https".equals(uri.getScheme()) && trusted && uri.getUserInfo() == null
                        && (uri.getPort() == -1 || uri.getPort() == 443)) {
                    return candidate;
                }
            } catch (URISyntaxException ignored) {
                // 无法解析的片段跳过。
            }
        }
        return null;
    }

    /** 粘贴码只能是一行长字符串；防止把 shell 命令或文件路径送入运行中的 CLI。 */
    public static boolean isValidCode(String code) {
        if (code == null) {
            return false;
        }
        String value = code.strip();
        // After stripping, the code must be 20 to 600 characters from the allowed set. A leading
        // slash is rejected, so an absolute path or a slash command can't pass even though "/" is
        // in the set.
        return TOKEN_PATTERN.matcher(value).matches() && !value.startsWith("/");
    }
}
