/*
 * Parses and resolves the user's language setting, which is AUTO or a fixed Language. Typed text
 * is recognised by key, by alias names in several languages, or by a locale tag. Resolution turns
 * AUTO into a concrete Language from the game locale and fallback codes, while a fixed choice
 * ignores both.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum LanguageChoice {

    AUTO("auto", null, "automatique", "automatic", "automatico", "automatisch", "default"),
    FRENCH("fr", Language.FRENCH, "francais", "french", "francese", "frances", "franzosisch", "franzoesisch"),
    ENGLISH("en", Language.ENGLISH, "english", "anglais", "ingles", "englisch"),
    SPANISH("es", Language.SPANISH, "espanol", "spanish", "espagnol", "spanisch"),
    GERMAN("de", Language.GERMAN, "deutsch", "german", "allemand", "aleman");

    public static final LanguageChoice DEFAULT = AUTO;

    private final String key;
    private final Language language;
    /**
     * Matched only by exact equality with the normalized input, after the key.
     */
    private final String[] aliases;

    LanguageChoice(String key, Language language, String... aliases) {
        this.key = key;
        this.language = language;
        this.aliases = aliases;
    }

    public String getKey() {
        return key;
    }

    public Optional<Language> getLanguage() {
        return Optional.ofNullable(language);
    }

    /**
     * An empty normalized text gives empty at once. Otherwise choices are tried in declaration
     * order, key before aliases, and the first exact match wins. Text shaped like a locale tag,
     * such as "es-MX" or "de_DE", falls back to Language.fromCode, where a three-letter prefix
     * matches no code and gives empty.
     */
    public static Optional<LanguageChoice> fromText(String text) {
        String normalized = TextNormalizer.normalizeKey(text);
        if (normalized.isEmpty()) {
            return Optional.empty();
        }
        for (LanguageChoice choice : values()) {
            if (choice.key.equals(normalized)) {
                return Optional.of(choice);
            }
            for (String alias : choice.aliases) {
                if (alias.equals(normalized)) {
                    return Optional.of(choice);
                }
            }
        }
        if (text.strip().matches("[A-Za-z]{2,3}[-_][A-Za-z0-9]+")) {
            return Language.fromCode(text).map(LanguageChoice::choiceFor);
        }
        return Optional.empty();
    }

    private static LanguageChoice choiceFor(Language target) {
        for (LanguageChoice choice : values()) {
            if (choice.language == target) {
                return choice;
            }
        }
        // Unreachable with the current constants, since each of the four Language values has a
        // choice.
        throw new IllegalStateException("no choice for " + target);
    }

    /**
     * For AUTO, a non-English locale wins; an English or unknown locale falls through to the first
     * recognised fallback language, then English.
     */
    public Language resolve(String localeLanguage, List<String> fallbackLanguages) {
        if (language != null) {
            return language;
        }
        Optional<Language> locale = Language.fromCode(localeLanguage);
        if (locale.isPresent() && locale.get() != Language.ENGLISH) {
            return locale.get();
        }
        if (fallbackLanguages != null) {
            for (String code : fallbackLanguages) {
                Optional<Language> guess = Language.fromCode(code);
                if (guess.isPresent()) {
                    return guess.get();
                }
            }
        }
        return Language.ENGLISH;
    }

    public Language resolve(String localeLanguage, Locale fallbackLocale) {
        // A null locale means no fallback codes, so AUTO can end only on the locale language or on
        // English.
        return resolve(localeLanguage, fallbackLocale == null ? List.of() : List.of(fallbackLocale.getLanguage()));
    }
}
