/*
 * Builds comparison forms of text by trimming it, lowercasing it with the root locale, spelling
 * out œ and æ, and deleting combining marks after NFD decomposition, so "Élan" becomes "elan".
 * normalizeKey then keeps only ASCII letters and digits, so "Oak Log!" becomes "oaklog".
 */
package com.sydetor.tools;

import java.text.Normalizer;
import java.util.Locale;

public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // The ligatures are replaced before NFD because they have no canonical decomposition and
        // would survive mark removal.
        String base = text.strip().toLowerCase(Locale.ROOT)
                .replace("œ", "oe")
                .replace("æ", "ae");
        return Normalizer.normalize(base, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
    }

    public static String normalizeKey(String text) {
        return normalize(text).replaceAll("[^a-z0-9]", "");
    }
}
