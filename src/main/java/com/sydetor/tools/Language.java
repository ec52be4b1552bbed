/*
 * Supported message languages, each with a code, a native name, a digit-group separator and a
 * plural rule, plus number formatting and lookup by locale code.
 */
package com.sydetor.tools;

import java.util.Locale;
import java.util.Optional;

public enum Language {

    FRENCH("fr", "Français", " ", true),
    ENGLISH("en", "English", ",", false),
    SPANISH("es", "Español", ".", false),
    GERMAN("de", "Deutsch", ".", false);

    private final String code;
    private final String nativeName;
    private final String groupSeparator;
    private final boolean zeroIsSingular;

    Language(String code, String nativeName, String groupSeparator, boolean zeroIsSingular) {
        this.code = code;
        this.nativeName = nativeName;
        this.groupSeparator = groupSeparator;
        this.zeroIsSingular = zeroIsSingular;
    }

    public String getCode() {
        return code;
    }

    public String getNativeName() {
        return nativeName;
    }

    public Locale toLocale() {
        return Locale.of(code);
    }

    public boolean isSingular(long count) {
        // Zero counts as singular only for French here; the other languages use the plural form
        // for zero.
        return count == 1 || (zeroIsSingular && count == 0);
    }

    public String formatNumber(long number) {
        String digits = Long.toString(Math.abs(number));
        StringBuilder output = new StringBuilder(digits.length() + digits.length() / 3 + 1);
        if (number < 0) {
            output.append('-');
        }
        // Length of the first digit group: for 1234567 it is 1, so separators go before positions
        // 1 and 4, giving "1,234,567" in English and "1 234 567" in French. When the length is a
        // multiple of three, head is 0 and the i > 0 test prevents a leading separator.
        int head = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - head) % 3 == 0) {
                output.append(groupSeparator);
            }
            output.append(digits.charAt(i));
        }
        return output.toString();
    }

    public static Optional<Language> fromCode(String code) {
        if (code == null) {
            return Optional.empty();
        }
        // The part before the first underscore, or else the first hyphen, is the language: "fr_CA"
        // gives French and " DE-at " gives German, while null and unknown codes give empty.
        String normalized = code.strip().toLowerCase(Locale.ROOT);
        int underscore = normalized.indexOf('_');
        int separator = underscore >= 0 ? underscore : normalized.indexOf('-');
        String language = separator < 0 ? normalized : normalized.substring(0, separator);
        for (Language candidate : values()) {
            if (candidate.code.equals(language)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }
}
