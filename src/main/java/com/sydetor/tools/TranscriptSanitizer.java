/*
 * Cleans transcribed text by removing invisible characters, bracketed or parenthesized markers and
 * note symbols, then collapsing whitespace, and returns an empty string when an accent-free,
 * lowercased, edge-trimmed copy is blank or matches one of the listed phrases.
 */
package com.sydetor.tools;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class TranscriptSanitizer {

  /**
   * Matches a whole [...] or (...) span or a run of the two note characters; each match becomes a
   * space so the words around it stay apart.
   */
  private static final Pattern NOISE_PATTERN =
      Pattern.compile("\\[[^\\]]*]|\\([^)]*\\)|[\u266a\u266b]+");
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");

  private static final Set<String> HALLUCINATIONS = Set.of(
      "thanks for watching", "thank you", "thank you for watching", "you", "bye", "thanks",
      "merci", "merci d'avoir regarde", "merci d'avoir regarde cette video", "merci a tous",
      "sous-titres realises par la communaute d'amara.org", "sous-titrage st' 501",
      "gracias", "gracias por ver el video",
      "subtitulos realizados por la comunidad de amara.org",
      "danke", "danke fur's zuschauen",
      "untertitel der amara.org-community", "untertitel im auftrag des zdf, 2020");

  private TranscriptSanitizer() {}

  /** Strips invisible characters, noise markers and extra whitespace; returns an empty string
   * for blank text and for phrases the model commonly makes up. */
  public static String clean(String text) {
    if (text == null) {
      return "";
    }
    String stripped = InvisibleChars.stripInvisible(text);
    stripped = NOISE_PATTERN.matcher(stripped).replaceAll(" ");
    stripped = WHITESPACE.matcher(stripped).replaceAll(" ").strip();
    stripped = stripped.replaceFirst("^[/\\s]+", "");
    // This form is used only for the lookup, so the returned text keeps its case, accents and
    // punctuation; for example "Thank you!" loses the "!" here, becomes "thank you", matches and
    // yields an empty string.
    String normalized = Normalizer.normalize(stripped, Normalizer.Form.NFD)
        .replaceAll("\\p{M}+", "")
        .toLowerCase(Locale.ROOT)
        .replace('\u2019', '\'')
        .replaceAll("[^\\p{L}\\p{N}]+$", "")
        .replaceAll("^[^\\p{L}\\p{N}]+", "");
    if (normalized.isEmpty() || HALLUCINATIONS.contains(normalized)) {
      return "";
    }
    return stripped;
  }
}
