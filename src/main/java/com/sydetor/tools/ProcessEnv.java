package com.sydetor.tools;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

/**
 * The environment of a child {@code claude} process: plain text output, no nesting marks, and its usual
 * install directories on {@code PATH}.
 */
public final class ProcessEnv {

    private ProcessEnv() {
    }

    /** Edits a {@link ProcessBuilder#environment()} in place. */
    public static void prepare(Map<String, String> env) {
        // Colour codes would stick to the sign-in address and break the JSON lines.
        env.put("NO_COLOR", "1");
        // Colour is also switched off for tools that read FORCE_COLOR instead of NO_COLOR.
        env.put("FORCE_COLOR", "0");
        env.put("TERM", "dumb");
        // The program refuses to start inside another of its own sessions.
        env.remove("CLAUDECODE");
        env.remove("CLAUDE_CODE_ENTRYPOINT");
        // A game started from a desktop launcher has a minimal PATH; an npm-installed program needs node beside it.
        StringBuilder path = new StringBuilder(env.getOrDefault("PATH", ""));
        // A directory already on PATH is not added twice. New ones go after the existing entries,
        // so the user's own PATH keeps priority.
        for (Path installed : ClaudeCli.installedPaths()) {
            String dir = installed.getParent().toString();
            if (!Arrays.asList(path.toString().split(File.pathSeparator)).contains(dir)) {
                path.append(path.isEmpty() ? "" : File.pathSeparator).append(dir);
            }
        }
        env.put("PATH", path.toString());
    }
}
