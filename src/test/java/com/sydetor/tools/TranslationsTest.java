/*
 * Checks that the language choice held by Messages changes the text ToolNames produces, and that
 * every language's table has the same keys, placeholders and plural marker as English. The choice
 * is static shared state, so restore() puts back the default after each test.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TranslationsTest {

    @AfterEach
    void restore() {
        // The first test leaves French selected, so without this reset any later test would run in
        // French.
        Messages.setLanguageChoice(LanguageChoice.DEFAULT);
    }

    /** As /lang does: the choice is parsed and applied, and the next text is in that language. */
    @Test
    void aReplyFollowsTheLanguageChoice() {
        Messages.setLanguageChoice(LanguageChoice.fromText("deutsch").orElseThrow());
        // German groups 1234 as "1.234" and takes the plural "Blöcke".
        assertEquals("1.234 Blöcke", ToolNames.describeChangedBlocks("Changed blocks: 1234."));
        assertEquals("Setzt Blöcke", ToolNames.describeTool("mcp__sydetor__place_blocks"));

        Messages.setLanguageChoice(LanguageChoice.fromText("fr").orElseThrow());
        // Zero takes the singular in French: "0 bloc".
        assertEquals("0 bloc", ToolNames.describeChangedBlocks("Changed blocks: 0."));
        // A tool name with no text of its own ("dig") is inserted into a general "Utilisation de"
        // sentence.
        assertEquals("Utilisation de dig", ToolNames.describeTool("dig"));
    }

    /** Every language has every English key, with the same placeholders and plural forms. */
    @Test
    void everyLanguageHasTheEnglishKeysWithTheirPlaceholders() {
        Translations translations = Messages.getTranslations();
        Map<String, String> english = shapes(translations, Language.ENGLISH);
        for (Language language : Language.values()) {
            // The language code is the failure message, so a mismatch names the language at fault;
            // English is also compared with itself.
            assertEquals(english, shapes(translations, language), language.getCode());
        }
    }

    /** Each key mapped to its placeholders, plus "|" for a plural text. */
    private static Map<String, String> shapes(Translations translations, Language language) {
        Map<String, String> shapes = new TreeMap<>();
        // Matches only "{0}" to "{9}" and "{n}", so "{10}" would not count as a placeholder.
        Pattern placeholder = Pattern.compile("\\{[0-9n]}");
        for (String key : translations.getKeys(language)) {
            String text = translations.getRaw(language, key);
            // A sorted set makes order and repeats irrelevant: "{1} of {0}, {0}" gives "[{0},
            // {1}]".
            TreeSet<String> found = new TreeSet<>();
            Matcher matcher = placeholder.matcher(text);
            while (matcher.find()) {
                found.add(matcher.group());
            }
            // A plural text with one placeholder maps to "[{0}]|". A key missing from a language,
            // or an extra one, changes the map.
            shapes.put(key, found + (text.contains("|") ? "|" : ""));
        }
        return shapes;
    }
}
