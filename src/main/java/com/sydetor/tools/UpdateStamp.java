package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

/**
 * Remembers the date of the last accepted update information and the notice it carried, in a
 * small JSON file that is read once at construction and rewritten on each save.
 */
public final class UpdateStamp implements UpdateManager.UpdateStore {

  private final Path file;
  private Instant published;
  private String notice;

  public UpdateStamp(Path file) {
    this.file = file;
    try {
      if (Files.isRegularFile(file)) {
        JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
            .getAsJsonObject();
        // A missing key leaves the field null; a malformed file or date falls into the catch and
        // clears both values.
        this.published = root.has("published")
            ? Instant.parse(root.get("published").getAsString()) : null;
        this.notice = root.has("notice") ? root.get("notice").getAsString() : null;
      }
    } catch (IOException | RuntimeException ignored) {
      this.published = null;
      this.notice = null;
    }
  }

  @Override
  public synchronized Instant lastPublished() {
    return published;
  }

  @Override
  public synchronized String getNoticeId() {
    return notice;
  }

  @Override
  public synchronized void save(Instant publishedAt, String noticeId) {
    // The stored date never goes backwards: an older publishedAt is ignored, while the notice is
    // always replaced, even by null.
    if (published == null || publishedAt.isAfter(published)) {
      published = publishedAt;
    }
    notice = noticeId;
    try {
      JsonObject root = new JsonObject();
      root.addProperty("published", published.toString());
      if (notice != null) {
        root.addProperty("notice", notice);
      }
      Files.createDirectories(file.toAbsolutePath().getParent());
      // Writing to a temporary file in the same folder and then moving it over lets the old file
      // be replaced by one move instead of leaving a half-written file.
      Path temp = Files.createTempFile(file.toAbsolutePath().getParent(), "sydetor-update", ".tmp");
      try {
        Files.writeString(temp, root.toString(), StandardCharsets.UTF_8);
        FileMover.moveFile(temp, file);
      } finally {
        // Gone after a move; left behind only by a failed write or move.
        Files.deleteIfExists(temp);
      }
    } catch (IOException | RuntimeException ignored) {
      // a failed write is ignored; the values stay in memory
    }
  }
}
