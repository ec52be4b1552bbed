/*
 * Holds the process-wide message language and formats text through the shared Translations. The
 * language is recomputed from the saved choice and the latest locale hint whenever either is set,
 * so setLanguageChoice and setLocaleHint can arrive in any order. The fields are volatile so
 * lookups on other threads see the latest values.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.Locale;

public final class Messages {

    /**
     * Loaded once when the class initializes.
     */
    private static final Translations translations = Translations.load();

    /**
     * English until a choice or a locale hint is applied.
     */
    private static volatile Language language = Language.ENGLISH;

    private static volatile LanguageChoice languageChoice = LanguageChoice.DEFAULT;
    private static volatile String localeHint = "";
    private static volatile List<String> localeLanguages = List.of();

    private Messages() {
    }

    public static Translations getTranslations() {
        return translations;
    }

    public static Language getLanguage() {
        return language;
    }

    public static void setLanguage(Language chosen) {
        language = chosen == null ? Language.ENGLISH : chosen;
    }

    public static void setLocaleHint(String language, List<String> languages) {
        localeHint = language == null ? "" : language;
        // A copy, so later changes to the caller's list do not affect resolution; List.copyOf
        // rejects null elements.
        localeLanguages = languages == null ? List.of() : List.copyOf(languages);
        setLanguage(languageChoice.resolve(localeHint, localeLanguages));
    }

    public static void setLocale(String language, Locale locale) {
        setLocaleHint(language, locale == null ? List.of() : List.of(locale.getLanguage()));
    }

    public static Language setLanguageChoice(LanguageChoice chooser) {
        languageChoice = chooser == null ? LanguageChoice.DEFAULT : chooser;
        setLanguage(languageChoice.resolve(localeHint, localeLanguages));
        // Returns the resolved language, for example German for AUTO after a "de" locale hint.
        return language;
    }

    public static String translate(String key, Object... arguments) {
        return translations.format(language, key, arguments);
    }

    public static String translatePlural(String key, long count, Object... arguments) {
        return translations.formatPlural(language, key, count, arguments);
    }

    public static String formatNumber(long number) {
        return language.formatNumber(number);
    }
}
