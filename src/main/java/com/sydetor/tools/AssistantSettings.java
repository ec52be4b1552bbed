/*
 * Read and write access to four assistant settings: the model name, the detail level, the language
 * choice and an integer limit.
 */
package com.sydetor.tools;

public interface AssistantSettings {
    String getModel();

    void setModel(String model);

    DetailLevel getDetail();

    void setDetail(DetailLevel detail);

    LanguageChoice getLanguage();

    void setLanguage(LanguageChoice language);

    int getLimit();

    void setLimit(int limit);
}
