/*
 * Loads one properties bundle per Language from classpath resources and formats messages from
 * them. A lookup falls back from the requested language to English and then to the key itself, so
 * a missing entry still yields text. Plural entries hold a singular and a plural form split by
 * '|', chosen by the language's rule. Placeholders {0}, {1} and so on take arguments by index, and
 * {n} takes the formatted count in plural messages only.
 */
package com.sydetor.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class Translations {

    private static final String resourceRoot = "/assets/sydetor/i18n/";

    private final Map<Language, Map<String, String>> bundles;

    public Translations(Map<Language, Map<String, String>> bundles) {
        // Map.copyOf fixes the set of languages; the inner tables are not copied.
        this.bundles = Map.copyOf(bundles);
    }

    public static Translations load() {
        Map<Language, Map<String, String>> bundles = new HashMap<>();
        for (Language language : Language.values()) {
            bundles.put(language, loadBundle(language));
        }
        return new Translations(bundles);
    }

    /**
     * A missing resource leaves the properties empty, which gives an empty table, and a read error
     * or malformed escape yields an empty map. The reader is UTF-8 because Properties.load on a
     * raw stream reads ISO-8859-1.
     */
    private static Map<String, String> loadBundle(Language language) {
        Properties properties = new Properties();
        try (InputStream input = Translations.class.getResourceAsStream(resourceRoot + language.getCode() + ".properties")) {
            if (input != null) {
                properties.load(new InputStreamReader(input, StandardCharsets.UTF_8));
            }
        } catch (IOException | IllegalArgumentException e) {
            return Map.of();
        }
        Map<String, String> table = new HashMap<>();
        for (String key : properties.stringPropertyNames()) {
            table.put(key, properties.getProperty(key));
        }
        return table;
    }

    public Set<String> getKeys(Language language) {
        return bundles.getOrDefault(language, Map.of()).keySet();
    }

    /**
     * Null when the key is absent for that language.
     */
    public String getRaw(Language language, String key) {
        return bundles.getOrDefault(language, Map.of()).get(key);
    }

    public String format(Language language, String key, Object... arguments) {
        return substitutePlaceholders(lookupWithFallback(language, key), arguments, null);
    }

    /**
     * Example: "{n} block|{n} blocks" with count 1 in English gives "1 block" and with count 0
     * gives "0 blocks", but French takes the singular for 0; in German a count of 2500 prints as
     * "2.500". An entry with no '|' is used for every count.
     */
    public String formatPlural(Language language, String key, long count, Object... arguments) {
        String forms = lookupWithFallback(language, key);
        int separator = forms.indexOf('|');
        String chosen = separator < 0 ? forms : language.isSingular(count) ? forms.substring(0, separator) : forms.substring(separator + 1);
        return substitutePlaceholders(chosen, arguments, language.formatNumber(count));
    }

    private String lookupWithFallback(Language language, String key) {
        String message = getRaw(language, key);
        if (message == null) {
            message = getRaw(Language.ENGLISH, key);
        }
        // Never null: a key missing from both bundles is returned as the text itself.
        return message == null ? key : message;
    }

    /**
     * Scans once from left to right; a '{' that does not start a usable placeholder is copied as
     * text, and scanning resumes after it. Example with the single argument "x": "{0} of {2}"
     * gives "x of {2}", and "{n}" stays literal when called from format, which passes no count.
     */
    private static String substitutePlaceholders(String text, Object[] arguments, String count) {
        if (text.indexOf('{') < 0) {
            return text;
        }
        StringBuilder output = new StringBuilder(text.length() + 16);
        int position = 0;
        while (position < text.length()) {
            char letter = text.charAt(position);
            if (letter == '{') {
                int close = text.indexOf('}', position);
                // indexOf returns -1 when no '}' follows, which fails this test.
                if (close > position) {
                    String name = text.substring(position + 1, close);
                    if (name.equals("n") && count != null) {
                        output.append(count);
                        position = close + 1;
                        continue;
                    }
                    if (!name.isEmpty() && name.chars().allMatch(Character::isDigit)) {
                        int index = Integer.parseInt(name);
                        if (index < arguments.length) {
                            // StringBuilder.append writes a null argument as "null".
                            output.append(arguments[index]);
                            position = close + 1;
                            continue;
                        }
                    }
                }
            }
            output.append(letter);
            position++;
        }
        return output.toString();
    }
}
