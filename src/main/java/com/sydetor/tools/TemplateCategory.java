/*
 * Six template categories, each with a key that forms the message key "category.<key>" of its
 * translated label.
 */
package com.sydetor.tools;

public enum TemplateCategory {
    HABITATIONS("habitations"),
    FORTERESSES("fortresses"),
    VILLAGES("villages"),
    NATURE("nature"),
    FANTASY("fantasy"),
    MONUMENTS("monuments");

    private final String key;

    TemplateCategory(String key) {
        this.key = key;
    }

    public String getLabel() {
        return Messages.translate("category." + key);
    }
}
