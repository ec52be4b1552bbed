package com.sydetor.tools;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version of the program: major, minor and patch number.
 */
public record Version(int major, int minor, int patch) implements Comparable {

    /** Two or three dot-separated numbers of up to four digits each. */
    private static final Pattern VERSION_PATTERN =
            Pattern.compile("^(\\d{1,4})\\.(\\d{1,4})(?:\\.(\\d{1,4}))?$");

    /** Parses a version; a missing patch number counts as zero ("1.2" is "1.2.0"). */
    public static Optional<Version> parse(String name) {
        if (name == null) return Optional.empty();
        // Surrounding whitespace is ignored; anything else around the numbers makes the result
        // empty.
        Matcher matcher = VERSION_PATTERN.matcher(name.strip());
        if (!matcher.matches()) return Optional.empty();
        return Optional.of(new Version(
                Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)),
                matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3))
        ));
    }

    /** Whether it is bigger than {@code other}. */
    public boolean isNewerThan(Version other) {
        // Equal versions are not newer, so an equal manifest never offers an update.
        return compareVersions(other) > 0;
    }

    public int compareVersions(Version that) {
        int result = Integer.compare(this.major, that.major);
        if (result == 0) result = Integer.compare(this.minor, that.minor);
        if (result == 0) result = Integer.compare(this.patch, that.patch);
        return result;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when given anything but a Version.
        return compareVersions((Version) o);
    }
}
