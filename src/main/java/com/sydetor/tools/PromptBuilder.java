package com.sydetor.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds the prompt sent with each request.
 *
 * <p>The prompt is split across resource files under {@code prompts/}:
 * <ul>
 *   <li>{@code system} &mdash; the base instructions.</li>
 *   <li>{@code styles} &mdash; appended to the system prompt.</li>
 *   <li>{@code detail-*} &mdash; per-detail-level instructions.</li>
 *   <li>{@code server} &mdash; added when the build runs on a hosted server.</li>
 * </ul>
 */
public final class PromptBuilder {

    private static final String PROMPT_PATH = "/assets/sydetor/prompts/";
    /** Fallback used only if the bundled file cannot be read. */
    private static final String DEFAULT_SYSTEM_PROMPT = "You build inside the player's Minecraft"
            + " world by calling tools. Call player_info first, prefer fill and shape over place_blocks,"
            + " respect the block limit, keep narration short.";

    /** Each file is read once, then kept in memory for the rest of the run. */
    private static final Map<String, String> promptCache = new ConcurrentHashMap<>();

    private PromptBuilder() {
    }

    /**
     * The system prompt with the styles appended. If the system file is
     * missing, the built-in fallback is returned on its own.
     */
    public static String systemPrompt() {
        // A system file that is missing or empty after stripping makes the fallback replace the
        // styles too.
        String system = loadPrompt("system");
        if (system.isEmpty()) {
            return DEFAULT_SYSTEM_PROMPT;
        }
        String styles = loadPrompt("styles");
        return styles.isEmpty() ? system : system + "\n\n" + styles;
    }

    public static String buildPrompt(DetailLevel detail, int limit) {
        return buildPrompt(detail, limit, null);
    }

    /** Builds the prompt with an inspiration seed. */
    public static String buildPrompt(DetailLevel detail, int limit, Long inspirationSeed) {
        return buildPrompt(detail, limit, inspirationSeed, null);
    }

    /** Builds the prompt with the chosen change zone. */
    public static String buildPrompt(DetailLevel detail, int limit, Long inspirationSeed, BuildZone zone) {
        return buildPrompt(detail, limit, inspirationSeed, zone, false);
    }

    /**
     * The full prompt for a build. {@code hostedServer} appends the server
     * instructions.
     */
    public static String buildPrompt(DetailLevel detail,
                                     int limit,
                                     Long inspirationSeed,
                                     BuildZone zone,
                                     boolean hostedServer) {
        // Clamped to 1..100000 so that a zero, negative or oversized limit still gives a usable
        // sentence.
        int safeLimit = Math.max(1, Math.min(100000, limit));
        StringBuilder out = new StringBuilder();
        // A detail file that is missing leaves an empty section after the blank line.
        out.append(systemPrompt()).append("\n\n").append(loadPrompt("detail-" + detail.getKey()));
        // Fast builds get no creative direction.
        if (inspirationSeed != null && detail != DetailLevel.RAPIDE) {
            out.append("\n\n").append(CreativeDirection.generate(inspirationSeed).text());
        }
        if (zone != null) {
            out.append("\n\n").append(zone.describeForPrompt());
        }
        out.append("\n\nBlock limit for this build: ").append(safeLimit)
                .append(" blocks in total, across all tool calls. Size the build to fit it.");
        if (hostedServer) {
            out.append("\n\n").append(loadPrompt("server"));
        }
        return out.toString();
    }

    private static String loadPrompt(String name) {
        // Missing or unreadable files are cached as empty, so they are not tried again during the
        // run.
        return promptCache.computeIfAbsent(name, key -> {
            try (InputStream input = PromptBuilder.class.getResourceAsStream(PROMPT_PATH + key + ".txt")) {
                // Content is stripped, so a file holding only whitespace counts as missing.
                return input == null ? "" : new String(input.readAllBytes(), StandardCharsets.UTF_8).strip();
            } catch (IOException error) {
                return "";
            }
        });
    }
}
