package com.sydetor.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

/**
 * The available transcription models and their download parts, plus the vocabulary prompts.
 */
public final class ModelCatalog {

  /* The standard model: Whisper base q5_1. */
  public static final String DEFAULT_FILE_NAME = "ggml-base-q5_1.bin";
  /**
   * Sizes and hashes are compared against the downloaded bytes; changing the file means changing
   * all three together.
   */
  public static final long DEFAULT_SIZE = 59_707_625L;
  public static final String DEFAULT_SHA256 =
      "422f1ae452ade6f30a004d7e5c6a43195e4433bc370bf23fac9cc591f01a8898";
  public static final String DEFAULT_URL =
      "https://www.models.example/downloads/voice/ggml-base-q5_1.bin";

  private static final String DEFAULT_BASE_URL = "https://www.models.example/downloads/voice/";

  /** {@code SYDETOR_VOICE_URL} overrides where the model parts are fetched from. */
  static final String BASE_URL =
      baseUrl(System.getenv().getOrDefault("SYDETOR_VOICE_URL", DEFAULT_BASE_URL));

  /**
   * One download part: the file name under {@link #BASE_URL}, its size and its hash.
   */
  public record ModelPart(String fileName, long size, String sha256) {

    /**
     * BASE_URL has a trailing slash, so the part name is simply appended.
     */
    public String url() {
      return BASE_URL + fileName;
    }
  }

  /**
   * A selectable model: one or more parts whose bytes concatenated give the file under
   * {@code fileName}.
   */
  public record ModelSpec(
      String name,
      String fileName,
      long size,
      String sha256,
      List<ModelPart> parts) {}

  /** The standard model: Whisper base q5_1 in one part. */
  public static final ModelSpec STANDARD = new ModelSpec(
      "standard", DEFAULT_FILE_NAME, DEFAULT_SIZE, DEFAULT_SHA256,
      List.of(new ModelPart(DEFAULT_FILE_NAME, DEFAULT_SIZE, DEFAULT_SHA256)));

  /**
   * The accurate model: Whisper small q5_1 in three parts.
   */
  public static final ModelSpec ACCURATE = new ModelSpec(
      "accurate", "ggml-small-q5_1.bin", 190_085_487L,
      "ae85e4a935d7a567bd102fe55afc16bb595bdb618e11b2fc7591bc08120411bb",
      List.of(
          new ModelPart(
              "ggml-small-q5_1.bin.part1", 90_000_000L,
              "f511cc739f377b3f0c297b9a68312e2b9f5c57395c82b05b7114cb11d0669619"),
          new ModelPart(
              "ggml-small-q5_1.bin.part2", 90_000_000L,
              "c6b5fb1f4a189fe4f5db17a71bb1b695d7e1d793e3637b00c764667bd55cc869"),
          new ModelPart(
              "ggml-small-q5_1.bin.part3", 10_085_487L,
              "3a42ab6213a0c77855e74435a960ebeef0afd5d47317ecce44f1be49460c65c2")));

  private ModelCatalog() {}

  /**
   * The configured base address with a trailing slash; the default one when ModelDownloader would
   * refuse it (neither https nor http to the local machine) or it is not an address.
   */
  static String baseUrl(String configured) {
    try {
      // Built only to check the address, the way the update address is checked.
      new ModelDownloader(Path.of("."), "check", URI.create(configured), 1, "");
    } catch (IllegalArgumentException refused) {
      return DEFAULT_BASE_URL;
    }
    return configured.endsWith("/") ? configured : configured + "/";
  }

  /**
   * The model for a quality setting and operating system name.
   */
  public static ModelSpec specFor(VoiceQuality quality, String operatingSystemName) {
    // The quality resolves against the operating system name, so the same setting can give
    // different models on different systems.
    return quality.resolve(operatingSystemName) == VoiceQuality.ACCURATE ? ACCURATE : STANDARD;
  }

  /**
   * The vocabulary prompt of a language, falling back to the default one when the language has
   * none.
   */
  public static String loadVocabulary(Language language) {
    // A missing resource, one that cannot be read, and one holding only whitespace all strip to an
    // empty string and fall back to the default.
    String vocabulary = readResource("/assets/sydetor/voice/vocabulary-" + language.getCode() + ".txt");
    return vocabulary.isEmpty() ? loadDefaultVocabulary() : vocabulary;
  }

  private static String readResource(String resource) {
    try (InputStream input = ModelCatalog.class.getResourceAsStream(resource)) {
      // The text is stripped of surrounding whitespace before the empty check.
      return input == null ? "" : new String(input.readAllBytes(), StandardCharsets.UTF_8).strip();
    } catch (final IOException ignored) {
      // Loading the word list resource might not succeed
    }
    return "";
  }

  /**
   * The default vocabulary prompt.
   */
  public static String loadDefaultVocabulary() {
    try (
        InputStream input =
            ModelCatalog.class.getResourceAsStream("/assets/sydetor/voice/vocabulary.txt")) {
      return input == null
          ? ""
          : new String(input.readAllBytes(), StandardCharsets.UTF_8).strip();
    } catch (final IOException ignored) {
      // Loading the word list resource might not succeed
    }
    return "";
  }
}
