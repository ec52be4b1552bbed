/*
 * Fixed catalog of 24 templates, four in each of the six categories, with lookup by category, by
 * slug and by free-text search. The list is immutable, and its order is the order every lookup
 * returns. search normalizes the query and each template's texts with TextNormalizer, and ranks
 * templates whose titles contain every term ahead of the others.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class TemplateCatalog {
    private static final List<Template> TEMPLATES = List.of(
            create("cottage", TemplateCategory.HABITATIONS),
            create("villa", TemplateCategory.HABITATIONS),
            create("treehouse", TemplateCategory.HABITATIONS),
            create("farm", TemplateCategory.HABITATIONS),
            create("castle", TemplateCategory.FORTERESSES),
            create("wizard-tower", TemplateCategory.FORTERESSES),
            create("lighthouse", TemplateCategory.FORTERESSES),
            create("cathedral", TemplateCategory.FORTERESSES),
            create("village", TemplateCategory.VILLAGES),
            create("harbor", TemplateCategory.VILLAGES),
            create("japanese-temple", TemplateCategory.VILLAGES),
            create("windmill", TemplateCategory.VILLAGES),
            create("great-tree", TemplateCategory.NATURE),
            create("french-garden", TemplateCategory.NATURE),
            create("waterfall", TemplateCategory.NATURE),
            create("floating-island", TemplateCategory.NATURE),
            create("dragon", TemplateCategory.FANTASY),
            create("spaceship", TemplateCategory.FANTASY),
            create("steam-lab", TemplateCategory.FANTASY),
            create("witch-hut", TemplateCategory.FANTASY),
            create("bridge", TemplateCategory.MONUMENTS),
            create("fountain", TemplateCategory.MONUMENTS),
            create("pyramid", TemplateCategory.MONUMENTS),
            create("airship", TemplateCategory.MONUMENTS)
    );

    private TemplateCatalog() {
    }

    private static Template create(String slug, TemplateCategory category) {
        return new Template(slug, category);
    }

    /**
     * The immutable catalog list itself, not a copy.
     */
    public static List<Template> all() {
        return TEMPLATES;
    }

    /**
     * A new mutable list in catalog order; empty for a null category.
     */
    public static List<Template> inCategory(TemplateCategory category) {
        List<Template> result = new ArrayList<>();
        for (Template template : TEMPLATES) {
            if (template.getCategory() == category) {
                result.add(template);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive comparison; a null slug finds nothing, since equals(null) is false.
     */
    public static Optional<Template> findBySlug(String slug) {
        for (Template template : TEMPLATES) {
            if (template.getSlug().equals(slug)) {
                return Optional.of(template);
            }
        }
        return Optional.empty();
    }

    // Templates matching every term; those matching in a title come first.
    public static List<Template> search(String query) {
        String normalized = TextNormalizer.normalize(query);
        // A blank query returns the whole immutable catalog, while other queries return a fresh
        // mutable list.
        if (normalized.isBlank()) {
            return TEMPLATES;
        }
        String[] terms = normalized.split("\\s+");
        List<Template> primary = new ArrayList<>();
        List<Template> secondary = new ArrayList<>();
        for (Template template : TEMPLATES) {
            // Title text combines the title in the current language with the title in every
            // Language, so a term typed in another supported language still ranks as a title
            // match.
            StringBuilder titleBuffer = new StringBuilder(TextNormalizer.normalize(template.getTitle()));
            for (Language language : Language.values()) {
                titleBuffer.append(' ').append(TextNormalizer.normalize(template.localTitle(language)));
            }
            String titleHaystack = titleBuffer.toString();
            // Everything searchable: the titles again, the subtitle, category label and prompt,
            // plus each language's subtitle.
            StringBuilder allBuffer = new StringBuilder(titleHaystack).append(' ')
                    .append(TextNormalizer.normalize(template.getSubtitle()))
                    .append(' ').append(TextNormalizer.normalize(template.getCategory().getLabel()))
                    .append(' ').append(TextNormalizer.normalize(template.getPrompt()));
            for (Language language : Language.values()) {
                allBuffer.append(' ').append(TextNormalizer.normalize(template.localTitle(language)))
                        .append(' ').append(TextNormalizer.normalize(template.localSubtitle(language)));
            }
            String haystack = allBuffer.toString();
            boolean matchesAll = true;
            boolean inTitle = true;
            // Terms match as substrings, so a term can match inside a longer word; the loop stops
            // at the first missing term, and a template goes to secondary once any term appears
            // only outside its titles.
            for (String term : terms) {
                if (!haystack.contains(term)) {
                    matchesAll = false;
                    break;
                }
                if (!titleHaystack.contains(term)) {
                    inTitle = false;
                }
            }
            if (matchesAll) {
                (inTitle ? primary : secondary).add(template);
            }
        }
        // Title matches come first, and each group stays in catalog order.
        primary.addAll(secondary);
        return primary;
    }
}
