package com.sydetor.tools;

/** The tab labels are translation keys, for they are drawn in the screen's language. */
public enum Tab {
  /**
   * Declaration order is the tab order: next, previous and fromNumber all go by ordinal, so
   * reordering changes navigation and number keys.
   */
  CREATE("create"), TEMPLATES("templates"), HISTORY("history"), SETTINGS("settings");

  private final String key;

  Tab(String key) {
    this.key = key;
  }

  /** @return this tab's label in the language the screen runs in */
  public String label() {
    return Messages.translate("tab." + key);
  }

  /** @return the following tab, wrapping around. */
  public Tab next() {
    Tab[] all = values();
    return all[(ordinal() + 1) % all.length];
  }

  /** @return the previous tab, wrapping around. */
  public Tab previous() {
    Tab[] all = values();
    // Adding the length before the modulo keeps the index non-negative for the first tab, which
    // wraps to the last.
    return all[(ordinal() + all.length - 1) % all.length];
  }

  /**
   * Resolves a 1-based tab number.
   *
   * @param number which tab, counting from 1
   * @return the tab, or {@code null} when that number names no tab
   */
  public static Tab fromNumber(int number) {
    Tab[] all = values();
    // Any number outside 1..length, including zero and negatives, gives null, so callers must
    // check.
    return number >= 1 && number <= all.length ? all[number - 1] : null;
  }
}
