package com.sydetor.tools;

/**
 * What the server answered to a command, translated into a line the player
 * can act on.
 */
public final class CommandFeedback {
    
    /**
     * What a feedback key means for the build. {@link #DONE} and
     * {@link #UNCHANGED} are the ordinary successes (the command ran; the
     * second one just did not change anything); the outcomes marked as
     * problems stop this particular command.
     */
    public enum Outcome {
        DONE(false),
        UNCHANGED(false),
        NOT_LOADED(true),
        OUTSIDE_WORLD(true),
        OUTSIDE_BORDER(true),
        TOO_BIG(true),
        NO_PERMISSION(true),
        BAD_BLOCK(true),
        ERROR(true),
        /**
         * Context keys describe where a parse stopped, not a result of their own, so they are not
         * problems.
         */
        CONTEXT(false),
        /** The key is not recognised: nothing is inferred. */
        OTHER(false);
        
        private final boolean problem;
        
        Outcome(boolean problem) {
            this.problem = problem;
        }
        
        /** True when this particular command refused. */
        public boolean isProblem() {
            return problem;
        }
    }
    
    private CommandFeedback() {
    }
    
    /**
     * Maps a vanilla feedback translation key to what it means. Anything
     * unknown, null or empty is {@link Outcome#OTHER}.
     */
    public static Outcome classify(String key) {
        if (key == null || key.isEmpty()) return Outcome.OTHER;
        return switch (key) {
            case "commands.setblock.success", "commands.fill.success" -> Outcome.DONE;
            case "commands.setblock.failed", "commands.fill.failed" -> Outcome.UNCHANGED;
            case "argument.pos.unloaded" -> Outcome.NOT_LOADED;
            case "argument.pos.outofworld" -> Outcome.OUTSIDE_WORLD;
            case "argument.pos.outofbounds" -> Outcome.OUTSIDE_BORDER;
            case "commands.fill.toobig" -> Outcome.TOO_BIG;
            // An unknown-command or failed help key is read as missing permission for the build
            // commands.
            case "command.unknown.command", "commands.help.failed" -> Outcome.NO_PERMISSION;
            case "command.failed", "command.exception", "command.unknown.argument" -> Outcome.ERROR;
            case "command.context.here", "command.context.parse_error" -> Outcome.CONTEXT;
            // Block argument keys use both the "argument." and "arguments." roots; either prefix
            // counts as a bad block.
            default -> key.startsWith("argument.block.") || key.startsWith("arguments.block.")
                    ? Outcome.BAD_BLOCK : Outcome.OTHER;
        };
    }
    
    /** Whether the outcome came from a recognised key: OTHER claims nothing. */
    public static boolean isRecognized(Outcome outcome) {
        return outcome != Outcome.OTHER;
    }
    
    /** English hint for the assistant. Empty for DONE, UNCHANGED, CONTEXT and OTHER. */
    public static String messageFor(Outcome outcome) {
        // The switch covers every constant, so adding an Outcome fails to compile until it gets a
        // message here.
        return switch (outcome) {
            case NOT_LOADED -> "Part of the area is not loaded: the server only changes blocks in chunks that are"
                    + " loaded around players. Build closer to the player.";
            case OUTSIDE_WORLD -> "A position is outside the height of the world. Keep the build between the"
                    + " world's lowest and highest block.";
            case OUTSIDE_BORDER -> "A position is outside the world border of this server. Build inside it.";
            case TOO_BIG -> "The server refused a box as too big (its limit on blocks changed by one command is"
                    + " lower than the game's default). Build in smaller sections.";
            case NO_PERMISSION -> "The server does not let this player use the commands that build (/setblock,"
                    + " /fill): the player has no permission to build here. Nothing more can be placed.";
            case BAD_BLOCK -> "The server does not know one of the blocks or states that were sent (another"
                    + " version of the game or a typo). Use find_block to check the name.";
            case ERROR -> "The server could not run one of the commands.";
            case DONE, UNCHANGED, CONTEXT, OTHER -> "";
        };
    }
    
    /**
     * Whether a translation key carries server feedback about a command at
     * all: vanilla command templates live under these roots.
     */
    public static boolean isCommandKey(String key) {
        return key != null && (key.startsWith("commands.") || key.startsWith("command.") || key.startsWith("argument.")
                || key.startsWith("arguments.") || key.startsWith("parsing."));
    }
    
    /** Cap on the forwarded text. */
    public static final int MAX_LENGTH = 1500;
    
    /** Strips invisible characters and cuts the text to {@link #MAX_LENGTH}. */
    public static String truncate(String line) {
        String clean = InvisibleChars.stripInvisible(line);
        // The suffix is added after the cut, so a truncated result is longer than MAX_LENGTH.
        return clean.length() <= MAX_LENGTH ? clean
                : clean.substring(0, MAX_LENGTH) + " … (the rest was cut)";
    }
    
    private static final String SYNC_PREFIX = "sydetor-sync-";
    
    /** Marker for the chat feedback of a command: the sync prefix followed by {@code key}. */
    public static String syncMarker(String key) {
        return SYNC_PREFIX + key;
    }
    
    /**
     * Whether {@code text} carries the sync marker of {@code marker} as a
     * token, not as a prefix of a longer marker.
     */
    public static boolean containsSyncMarker(String text, String marker) {
        if (text == null) return false;
        String full = syncMarker(marker);
        // Each search restarts one character after the last hit, so overlapping occurrences are
        // still checked.
        for (int i = text.indexOf(full); i >= 0; i = text.indexOf(full, i + 1)) {
            int end = i + full.length();
            // A match counts only when it ends the text or is followed by a non-alphanumeric
            // character, so marker "1" does not match "sydetor-sync-12".
            if (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))
                return true;
        }
        return false;
    }
    
}
