/*
 * Tests the account flow end to end: an AccountStatusCache, a ClaudeLogin and a CliPromptRunner
 * are wired to share one cache, so a sign-in or a run updates the status the banner is built from.
 * The first test drives the program found on PATH through a cancelled sign-in and then a completed
 * one, checking the banner actions and run results at each state. The second test gives a runner
 * no candidate paths, then parses status JSON directly to pin down how each output maps to an
 * AuthState and its plan.
 */
package com.sydetor.tools;

import static com.sydetor.tools.ClaudeAuth.AuthState.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import com.sydetor.tools.ClaudeLogin.LoginState;
import com.sydetor.tools.ClaudeMenu.Action;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Claude account: sign-in through the `claude` stand-in, and the status rules the banner and runs follow. */
class ClaudeAccountTest {
    @TempDir
    Path workDir;

    /**
     * Builds a request with a fixed model, a fresh random id and the temp dir as working
     * directory. The event listener ignores everything, and joining the result future blocks until
     * the run ends.
     */
    private RunResult run(CliPromptRunner runner, String prompt) {
        RunRequest request = new RunRequest(prompt, "claude-sonnet-5-5", UUID.randomUUID().toString(), false,
                URI.create("http://127.0.0.1:9/mcp"), "token", "system", workDir);
        return runner.run(request, event -> { }).result().join();
    }

    @Test
    void signingInFromTheModSignsTheProgramInAndLetsRunsGoAhead() throws Exception {
        assertEquals(Optional.of(ClaudeStandIn.PROGRAM), ClaudeCli.locate(ClaudeCli.candidatePaths()), "stubs/bin first on PATH");
        // Removes the saved sign-in file under HOME so the test starts from the signed-out state
        // asserted below, whatever an earlier run left.
        Files.deleteIfExists(Path.of(System.getenv("HOME"), ".claude-standin", "auth.json"));
        // Wired as Assistant wires its account cache, sign-in and runner.
        AccountStatusCache cache = new AccountStatusCache(ClaudeAuth::currentAuthInfo, System::currentTimeMillis);
        Supplier<Optional<Path>> locator = () -> ClaudeCli.locate(ClaudeCli.candidatePaths());
        ClaudeLogin login = new ClaudeLogin(locator, ClaudeLogin.defaultStarter(), ClaudeAuth::probeAuthInfo,
                cache::setCached, ClaudeLogin.LOGIN_TIMEOUT);
        CliPromptRunner runner = CliPromptRunner.withListener(cache::setCached);

        assertEquals(SIGNED_OUT, cache.refresh().state());
        assertEquals(List.of(Action.SIGN_IN), ClaudeMenu.buildBanner(cache.getCached(), login.getStatus()).actions());
        assertEquals(Messages.translate("msg.signIn"), run(runner, "hello").message());

        // Started, then cancelled: back to idle, the program ended.
        assertTrue(login.start());
        // Polls every 20 ms for up to twenty seconds and fails with "timed out" if the login has
        // not reached WAITING by then.
        ClaudeStandIn.await(() -> login.getStatus().state() == LoginState.WAITING);
        login.cancel();
        assertEquals(LoginState.IDLE, login.getStatus().state());
        assertEquals(SIGNED_OUT, ClaudeAuth.currentAuthInfo().state());

        assertTrue(login.start());
        ClaudeStandIn.await(() -> login.getStatus().state() == LoginState.WAITING);
        assertEquals("claude.ai", URI.create(login.getStatus().url()).getHost());
        assertEquals(List.of(Action.REOPEN_PAGE, Action.CANCEL),
                ClaudeMenu.buildBanner(cache.getCached(), login.getStatus()).actions());
        // Text starting with a slash is not taken as a code, while the next submission is
        // accepted.
        assertFalse(login.submitCode("/help"));
        assertTrue(login.submitCode("stand-in-code-0123456789abcdef#3f9a"));
        ClaudeStandIn.await(() -> login.getStatus().state() == LoginState.DONE);

        // The cache now holds a free subscription without a refresh, which shows the login handed
        // its result to cache::setCached.
        assertEquals(new ClaudeAuth.AuthInfo(SUBSCRIPTION, "free"), cache.getCached());
        assertEquals(List.of(Action.MY_ACCOUNT), ClaudeMenu.buildBanner(cache.getCached(), login.getStatus()).actions());
        RunResult ran = run(runner, "hello");
        assertTrue(ran.succeeded());
        assertEquals("hello", ran.message());
    }

    @Test
    void theAccountStatesFollowTheProgramAndItsStatusOutput() {
        // No program found: not installed, and a run is refused with the install hint.
        AtomicReference<ClaudeAuth.AuthInfo> seen = new AtomicReference<>();
        // List::of yields no candidate paths, so the program cannot be found; seen keeps the auth
        // info the runner reports.
        CliPromptRunner runner = CliPromptRunner.create(List::of, ClaudeAuth::probeAuthInfo, seen::set);

        assertEquals(Messages.translate("msg.cliMissing"), run(runner, "hello").message());
        assertEquals(NOT_INSTALLED, seen.get().state());
        assertEquals(Messages.translate("claude.line.missing"), AccountMessages.statusLine(seen.get()));
        assertEquals(List.of(Action.HOW_TO_INSTALL), ClaudeMenu.buildBanner(seen.get(),
                ClaudeLogin.LoginStatus.of(LoginState.IDLE)).actions());

        // Shared prefix of a signed-in status; each case below closes it with or without a
        // subscriptionType.
        String in = "{\"loggedIn\":true,\"authMethod\":\"claude.ai\",\"apiKeySource\":null";
        // The plan is trimmed and lower-cased, so " MAX " gives "max", while an unrecognised value
        // such as "a plan" gives null.
        assertEquals(new ClaudeAuth.AuthInfo(SUBSCRIPTION, "max"),
                ClaudeAuth.parseAuthInfo(in + ",\"subscriptionType\":\" MAX \"}"));
        assertEquals(new ClaudeAuth.AuthInfo(SUBSCRIPTION, null), ClaudeAuth.parseAuthInfo(in + "}"));
        assertEquals(new ClaudeAuth.AuthInfo(SUBSCRIPTION, null),
                ClaudeAuth.parseAuthInfo(in + ",\"subscriptionType\":\"a plan\"}"));
        assertEquals(SIGNED_OUT, ClaudeAuth.parseState("{\"loggedIn\":false}"));
        // An apiKeySource, or authMethod console, counts as API_KEY; loggedIn given as a string
        // rather than a boolean gives UNKNOWN, as does text that is not JSON.
        assertEquals(API_KEY, ClaudeAuth.parseState("{\"loggedIn\":true,\"apiKeySource\":\"env\"}"));
        assertEquals(API_KEY, ClaudeAuth.parseState("{\"loggedIn\":true,\"authMethod\":\"console\"}"));
        assertEquals(UNKNOWN, ClaudeAuth.parseState("{\"loggedIn\":\"true\",\"authMethod\":\"claude.ai\"}"));
        assertEquals(UNKNOWN, ClaudeAuth.parseState("Not JSON"));

        // A free plan is a subscription that still gets the warning and the account page; a paid one gets no hint.
        ClaudeAuth.AuthInfo free = new ClaudeAuth.AuthInfo(SUBSCRIPTION, "free");
        assertFalse(AccountMessages.isPaidPlan(free));
        assertEquals(Messages.translate("claude.say.free"), AccountMessages.signInHint(free));
        assertEquals(List.of(Action.MY_ACCOUNT), ClaudeMenu.buildBanner(free,
                ClaudeLogin.LoginStatus.of(LoginState.IDLE)).actions());
        // AuthInfo.of with no plan counts as paid, while a free plan does not; UNKNOWN gets no
        // hint at all.
        assertTrue(AccountMessages.isPaidPlan(ClaudeAuth.AuthInfo.of(SUBSCRIPTION)));
        assertNull(AccountMessages.signInHint(ClaudeAuth.AuthInfo.of(UNKNOWN)));
    }
}
