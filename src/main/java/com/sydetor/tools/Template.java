/*
 * Template entry identified by its slug, whose display texts come from message keys of the form
 * "template.<slug>.title", ".subtitle" and ".prompt".
 */
package com.sydetor.tools;

public record Template(String slug, TemplateCategory category) {
    public String getTitle() {
        return Messages.translate("template." + slug + ".title");
    }

    public String getSubtitle() {
        return Messages.translate("template." + slug + ".subtitle");
    }

    public String getPrompt() {
        return Messages.translate("template." + slug + ".prompt");
    }

    /**
     * The local variants format a key for a given Language rather than the current one; there is
     * no local prompt.
     */
    public String localTitle(Language language) {
        return Messages.getTranslations().format(language, "template." + slug + ".title");
    }

    public String localSubtitle(Language language) {
        return Messages.getTranslations().format(language, "template." + slug + ".subtitle");
    }

    public String getSlug() {
        return slug;
    }

    public TemplateCategory getCategory() {
        return category;
    }
}
