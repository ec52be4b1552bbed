package com.sydetor.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes a file as a whole, through a temporary file in the same directory
 * that is then moved onto the target.
 */
final class AtomicFileWriter {

    private AtomicFileWriter() {
    }

    static void writeAtomically(Path target, String content) throws IOException {
        Path dir = target.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        // Same directory as the target, so the final move stays on one file system.
        Path temporary = Files.createTempFile(dir, "sydetor", ".tmp");
        try {
            Files.writeString(temporary, content, StandardCharsets.UTF_8);
            FileMover.moveFile(temporary, target);
        } catch (IOException | RuntimeException error) {
            try {
                // A failed write or move leaves no stray temporary file behind.
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
                // The original error is the one that matters.
            }
            // The exception from the write or move is the one passed on.
            throw error;
        }
    }
}
