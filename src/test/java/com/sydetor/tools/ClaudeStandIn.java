package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Test helper: the `claude` stand-in program of stubs/bin, and waiting for what its runs bring. */
final class ClaudeStandIn {

    /** Where the test command's PATH (stubs/bin first) lets the mod find the program. */
    static final Path PROGRAM = Path.of("stubs/bin/claude").toAbsolutePath();

    private ClaudeStandIn() {
    }

    /** Runs the program directly with the given input, to set its sign-in state. */
    static void run(String input, String... args) throws Exception {
        // Output is merged and read to the end before waiting. Otherwise a full pipe could stall
        // the process.
        Process process = new ProcessBuilder(Stream.concat(Stream.of(PROGRAM.toString()), Stream.of(args)).toList())
                .redirectErrorStream(true).start();
        // Closing stdin marks the end of the input for the program.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes());
        }
        process.getInputStream().readAllBytes();
        process.waitFor();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. The check runs before the first sleep, so a condition
        // that already holds returns at once. A timeout fails the test instead of throwing.
        for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
        }
    }
}
