package com.sydetor.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads the signed-in state of the claude CLI through
 * `claude auth status --json`, run in its own subprocess.
 */
public final class ClaudeAuth {
    public enum AuthState {
        SUBSCRIPTION,
        API_KEY,
        SIGNED_OUT,
        NOT_INSTALLED,
        UNKNOWN
    }

    /**
     * The state plus the subscription plan id as the CLI reports it
     * (eg "free"). Null for everything that is not a subscription or
     * not a well-formed id.
     */
    public record AuthInfo(AuthState state, String plan) {
        public static AuthInfo of(AuthState state) {
            return new AuthInfo(state, null);
        }
    }

    private static final long TIMEOUT_SECONDS = 5;

    private ClaudeAuth() {}

    /** Maps `claude auth status --json` output to an {@link AuthState}. */
    public static AuthState parseState(String stdout) {
        return parseAuthInfo(stdout).state();
    }

    public static AuthInfo parseAuthInfo(String stdout) {
        if (stdout == null || stdout.isBlank()) {
            return AuthInfo.of(AuthState.UNKNOWN);
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(stdout);
        } catch (RuntimeException e) {
            // output that is not JSON leaves the state unknown rather than signed out
            return AuthInfo.of(AuthState.UNKNOWN);
        }
        if (!parsed.isJsonObject()) {
            return AuthInfo.of(AuthState.UNKNOWN);
        }
        JsonObject status = parsed.getAsJsonObject();
        JsonElement loggedIn = status.get("loggedIn");
        if (loggedIn == null || !loggedIn.isJsonPrimitive() || !loggedIn.getAsJsonPrimitive().isBoolean()) {
            return AuthInfo.of(AuthState.UNKNOWN);
        }
        if (!loggedIn.getAsBoolean()) {
            return AuthInfo.of(AuthState.SIGNED_OUT);
        }
        JsonElement apiKeySource = status.get("apiKeySource");
        // Any non-null apiKeySource wins over authMethod, even when the method is claude.ai.
        if (apiKeySource != null && !apiKeySource.isJsonNull()) {
            return AuthInfo.of(AuthState.API_KEY);
        }
        JsonElement authMethod = status.get("authMethod");
        if (authMethod == null || !authMethod.isJsonPrimitive()) {
            return AuthInfo.of(AuthState.UNKNOWN);
        }
        // A logged-in method other than claude.ai is treated as API-key access.
        if (!"claude.ai".equals(authMethod.getAsString())) {
            return AuthInfo.of(AuthState.API_KEY);
        }
        return new AuthInfo(AuthState.SUBSCRIPTION, readPlan(status.get("subscriptionType")));
    }

    private static String readPlan(JsonElement element) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            return null;
        }
        String value = element.getAsString().strip().toLowerCase(Locale.ROOT);
        // Only 1 to 24 lowercase letters, digits, underscores or hyphens are kept, so odd strings
        // never reach the menu's "free" comparison or the display.
        return value.matches("[a-z0-9_-]{1,24}") ? value : null;
    }

    /**
     * Probes {@code binary} for its auth state. A missing or non-executable
     * binary resolves to {@link AuthState#NOT_INSTALLED} without spawning a
     * process.
     */
    public static AuthState probeState(Path binary) {
        return probeAuthInfo(binary).state();
    }

    public static AuthInfo probeAuthInfo(Path binary) {
        if (binary == null || !Files.isExecutable(binary)) {
            return AuthInfo.of(AuthState.NOT_INSTALLED);
        }
        try {
            ProcessBuilder builder = new ProcessBuilder(binary.toString(), "auth", "status", "--json");
            ProcessEnv.prepare(builder.environment());
            builder.redirectErrorStream(false);
            Process process = builder.start();
            // Closing stdin keeps the CLI from blocking if it tries to read input.
            process.getOutputStream().close();
            byte[] output;
            try {
                // Output is read only after exit, so a CLI that writes more than the pipe buffer
                // holds would stall and hit the 5-second timeout, resolving as UNKNOWN.
                if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    // Children are killed first, while the parent still exists, so they are not
                    // left running.
                    process.descendants().forEach(ProcessHandle::destroyForcibly);
                    process.destroyForcibly();
                    return AuthInfo.of(AuthState.UNKNOWN);
                }
                output = process.getInputStream().readAllBytes();
            } catch (InterruptedException e) {
                // The interrupt flag is restored for callers after the process is killed.
                Thread.currentThread().interrupt();
                process.destroyForcibly();
                return AuthInfo.of(AuthState.UNKNOWN);
            }
            return parseAuthInfo(new String(output, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            return AuthInfo.of(AuthState.UNKNOWN);
        }
    }

    /** Probes the resolved CLI for its current auth state. */
    public static AuthState currentState() {
        return currentAuthInfo().state();
    }

    public static AuthInfo currentAuthInfo() {
        // Each call spawns a new subprocess, taking up to the 5-second timeout.
        return ClaudeCli.locate(ClaudeCli.candidatePaths())
            .map(ClaudeAuth::probeAuthInfo)
            .orElse(AuthInfo.of(AuthState.NOT_INSTALLED));
    }
}
