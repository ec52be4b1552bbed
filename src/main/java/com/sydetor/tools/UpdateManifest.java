/*
 * Turns raw announcement bytes into an immutable record, or throws ManifestException at the first
 * problem. parse checks the byte count and the JSON shape first, then requires schema 1, and then
 * reads each member through requireString, requireLong and requireObject, which enforce type and
 * length. Text maps go through parseNotes and are later looked up with resolveText, so notes and
 * notices share one fallback rule. The two filter factories build the predicate that parse uses to
 * accept the jar address. The download path is checked again inside parse, so the version check
 * holds whichever predicate is passed in.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parsed and checked version announcement. Anything unknown or implausible in it is rejected.
 */
public record UpdateManifest(
        String channel,
        Version version,
        Instant published,
        Version minimum,
        JarInfo jar,
        Map<String, String> notes,
        NoticeInfo notice,
        List<Lookup.ModelEntry> models) {

    /** Largest accepted announcement, in bytes. */
    public static final int MAX_MANIFEST_BYTES = 64 * 1024;

    /**
     * Equals 67,108,864 bytes; parse accepts a jar size from 1 up to this.
     */
    private static final long MAX_JAR_BYTES = 64L * 1024 * 1024;
    /**
     * Counted in String length, that is UTF-16 units, per language text.
     */
    private static final int MAX_NOTE_LENGTH = 2000;
    /**
     * A longer models list rejects the whole manifest rather than being cut short.
     */
    private static final int MAX_MODELS = 30;
    /**
     * Only lowercase hex passes, so an uppercase fingerprint is rejected.
     */
    private static final Pattern SHA256_PATTERN = Pattern.compile("^[0-9a-f]{64}$");

    /** The mod ids this mod's own jars carry. */
    public static final List<String> KNOWN_MOD_IDS =
            List.of("sydetor", "voxelwright");

    /**
     * Group 1 is the three-part version, each part 1 to 4 digits;
     * "/downloads/voxelwright-2.0.1.jar" yields "2.0.1".
     */
    private static final Pattern DOWNLOAD_PATH_PATTERN =
            Pattern.compile("^/downloads/(?:craftai|voxelwright)-(\\d{1,4}\\.\\d{1,4}\\.\\d{1,4})\\.jar$");
    /**
     * After the fixed prefix come two to seven hyphen-separated lowercase alphanumeric segments.
     */
    private static final Pattern MODEL_ID_PATTERN =
            Pattern.compile("^claude-[a-z0-9]+(?:-[a-z0-9]+){1,6}$");
    /** A model family: one capitalised word of letters. */
    private static final Pattern FAMILY_PATTERN = Pattern.compile("^[A-Z][A-Za-z]{2,11}$");
    /**
     * Matches "4" or "4.10"; the longest form, "12.34", fits the 5-character limit that parse
     * applies first.
     */
    private static final Pattern MODEL_VERSION_PATTERN = Pattern.compile("^\\d{1,2}(?:\\.\\d{1,2})?$");
    /**
     * Exactly two lowercase letters, so a key like "en-US" is rejected.
     */
    private static final Pattern LANGUAGE_PATTERN = Pattern.compile("^[a-z]{2}$");
    /**
     * Letters, digits, dot, underscore and hyphen only, 1 to 64 of them.
     */
    private static final Pattern NOTICE_ID_PATTERN = Pattern.compile("^[A-Za-z0-9._-]{1,64}$");

    /**
     * Bean-style accessors that return the record components as they are.
     */
    public String getChannel() { return channel; }
    public Version getVersion() { return version; }
    public Instant getPublished() { return published; }
    /** The lowest version still supported; {@code null} when the manifest names none. */
    public Version getMinimum() { return minimum; }
    /** {@code null} when the manifest carries no notice. */
    public NoticeInfo getNotice() { return notice; }
    public List<Lookup.ModelEntry> getModels() { return models; }

    /** The notes in the given language, with fallback. */
    public String localize(String lang) {
        // Uses the same fallback as NoticeInfo.localize.
        return resolveText(notes, lang);
    }

    /** Picks the text for a language: the language itself, else English, else any text, else empty. */
    static String resolveText(Map<String, String> texts, String lang) {
        // A null language counts as English. For {de, en} with "fr" this gives the en text, and
        // for {de} alone it gives the de text; for an empty map it gives "". The "any text" case
        // takes the first value the map iterates, which has no set order for a Map.copyOf result.
        String text = texts.get(lang == null ? "en" : lang);
        return text != null ? text : texts.getOrDefault("en",
                texts.isEmpty() ? "" : texts.values().iterator().next());
    }

    /** Accepts an https address on the given host without port, user info, query or fragment, whose
     * path names a versioned jar under /downloads. */
    public static Predicate<URI> siteDownloadFilter(String siteHost) {
        // getPort() is -1 only when no port is written, so even an explicit ":443" is refused. A
        // URI without a raw path is tested as "", which fails the pattern.
        return url -> url != null
                && "https".equals(url.getScheme())
                && siteHost.equals(url.getHost())
                && url.getPort() == -1
                && url.getUserInfo() == null
                && url.getRawQuery() == null
                && url.getRawFragment() == null
                && DOWNLOAD_PATH_PATTERN.matcher(url.getRawPath() == null ? "" : url.getRawPath()).matches();
    }

    /** Accepts an http address on 127.0.0.1 at the given port without user info or query, whose path
     * names a versioned jar under /downloads. */
    public static Predicate<URI> localDownloadFilter(int port) {
        return url -> url != null
                && "http".equals(url.getScheme())
                && "127.0.0.1".equals(url.getHost())
                && url.getPort() == port
                && url.getUserInfo() == null
                && url.getRawQuery() == null
                && DOWNLOAD_PATH_PATTERN.matcher(url.getRawPath() == null ? "" : url.getRawPath()).matches();
    }

    /**
     * Parses the bytes that are claimed to be an announcement. Everything unusable - from broken JSON
     * to an implausible version - is {@link ManifestException}.
     *
     * @param isAcceptedJarUrl decides which jar addresses the announcement may name
     */
    public static UpdateManifest parse(byte[] content, Predicate<URI> isAcceptedJarUrl) throws ManifestException {
        // The bound is checked on the raw bytes before any decoding, so at most 65,536 bytes are
        // accepted.
        if (content == null || content.length == 0 || content.length > MAX_MANIFEST_BYTES) {
            throw new ManifestException("the manifest is empty or too big");
        }
        JsonObject root;
        try {
            // Malformed UTF-8 decodes to replacement characters instead of failing, and the JSON
            // parse then decides.
            JsonElement element = JsonParser.parseString(new String(content, StandardCharsets.UTF_8));
            if (!element.isJsonObject()) {
                throw new ManifestException("the manifest is not an object");
            }
            root = element.getAsJsonObject();
        } catch (RuntimeException broken) {
            throw new ManifestException("the manifest is not JSON");
        }
        // The schema must be exactly 1; a missing or non-numeric value fails in requireLong first.
        if (requireLong(root, "schema") != 1) {
            throw new ManifestException("this mod does not understand that manifest format");
        }
        String channel = requireString(root, "channel", 32);
        // The string is limited to 16 characters after stripping, before Version.parse sees it.
        Version version = Version.parse(requireString(root, "version", 16))
                .orElseThrow(() -> new ManifestException("the version is not a version"));
        Instant published;
        try {
            // The value must be an ISO-8601 instant as Instant.parse reads it.
            published = Instant.parse(requireString(root, "published", 40));
        } catch (DateTimeParseException broken) {
            throw new ManifestException("the publication date is not a date");
        }

        Version minimum = null;
        // The minimum is optional, but if the key is present it must hold a valid version string;
        // a JSON null reports it as missing.
        if (root.has("minimum")) {
            minimum = Version.parse(requireString(root, "minimum", 16))
                    .orElseThrow(() -> new ManifestException("the minimum is not a version"));
        }

        JsonObject jarObject = requireObject(root, "jar");
        URI jarUrl;
        try {
            // URI.create rejects bad syntax only, so a relative address gets through here and is
            // left to the predicate.
            jarUrl = URI.create(requireString(jarObject, "url", 300));
        } catch (IllegalArgumentException broken) {
            throw new ManifestException("the jar address is not an address");
        }
        if (!isAcceptedJarUrl.test(jarUrl)) {
            throw new ManifestException("the jar address is not the site's");
        }
        // The path is matched again here so that the version is checked whatever predicate was
        // supplied. The comparison is textual: version 2.0.1 with ".../voxelwright-2.0.2.jar" is
        // rejected.
        Matcher pathMatcher = DOWNLOAD_PATH_PATTERN.matcher(
                jarUrl.getRawPath() == null ? "" : jarUrl.getRawPath());
        // The jar address must name the announced version.
        if (!pathMatcher.matches() || !pathMatcher.group(1).equals(version.toString())) {
            throw new ManifestException("the jar address is not the one of this version");
        }
        // After stripping, the value may be at most 64 characters, and the pattern then requires
        // exactly 64 lowercase hex characters.
        String sha256 = requireString(jarObject, "sha256", 64);
        if (!SHA256_PATTERN.matcher(sha256).matches()) {
            throw new ManifestException("the jar fingerprint is not a SHA-256");
        }
        long size = requireLong(jarObject, "size");
        if (size <= 0 || size > MAX_JAR_BYTES) {
            throw new ManifestException("the jar size is not plausible");
        }

        // Notes are required, but an empty object is allowed and makes localize return "".
        Map<String, String> notes = parseNotes(requireObject(root, "notes"));

        // The notice stays null when the key is absent, which getNotice documents.
        NoticeInfo notice = null;
        if (root.has("notice")) {
            JsonObject noticeObject = requireObject(root, "notice");
            String noticeId = requireString(noticeObject, "id", 64);
            if (!NOTICE_ID_PATTERN.matcher(noticeId).matches()) {
                throw new ManifestException("the notice id is not plain");
            }
            // Notice texts obey the same language and length rules as notes.
            notice = new NoticeInfo(noticeId, parseNotes(requireObject(noticeObject, "text")));
        }

        // An absent models key yields an empty list.
        List<Lookup.ModelEntry> models = new ArrayList<>();
        if (root.has("models")) {
            if (!root.get("models").isJsonArray()) {
                throw new ManifestException("the models are not a list");
            }
            JsonArray array = root.getAsJsonArray("models");
            // The count is checked before any element is read.
            if (array.size() > MAX_MODELS) {
                throw new ManifestException("too many models");
            }
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    throw new ManifestException("a model is not an object");
                }
                JsonObject modelObject = element.getAsJsonObject();
                String id = requireString(modelObject, "id", 64);
                String family = requireString(modelObject, "family", 12);
                String modelVersion = requireString(modelObject, "version", 5);
                if (!MODEL_ID_PATTERN.matcher(id).matches()
                        || !FAMILY_PATTERN.matcher(family).matches()
                        || !MODEL_VERSION_PATTERN.matcher(modelVersion).matches()) {
                    throw new ManifestException("a model does not look like a model");
                }
                models.add(new Lookup.ModelEntry(id, family, modelVersion));
            }
        }

        // List.copyOf makes the models list unmodifiable; notes were already copied in parseNotes.
        return new UpdateManifest(channel, version, published,
                minimum, new JarInfo(jarUrl, sha256, size), notes, notice, List.copyOf(models));
    }

    /**
     * Any single bad entry rejects the whole manifest. Map.copyOf does not keep the LinkedHashMap
     * insertion order.
     */
    private static Map<String, String> parseNotes(JsonObject object) throws ManifestException {
        Map<String, String> notes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // The isString test excludes numbers and booleans, which getAsString would otherwise
            // turn into text.
            if (!LANGUAGE_PATTERN.matcher(entry.getKey()).matches()
                    || !entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isString()) {
                throw new ManifestException("a text is not a language and a string");
            }
            String text = entry.getValue().getAsString();
            // Unlike requireString, the text is not stripped, and its length includes surrounding
            // whitespace.
            if (text.length() > MAX_NOTE_LENGTH) {
                throw new ManifestException("a text is too long");
            }
            notes.put(entry.getKey(), text);
        }
        return Map.copyOf(notes);
    }

    private static JsonObject requireObject(JsonObject root, String member) throws ManifestException {
        JsonElement element = root.get(member);
        // A missing key and a non-object value give the same "missing" message.
        if (element == null || !element.isJsonObject()) {
            throw new ManifestException("\"" + member + "\" is missing");
        }
        return element.getAsJsonObject();
    }

    private static String requireString(JsonObject root, String member, int maxLength) throws ManifestException {
        JsonElement element = root.get(member);
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new ManifestException("\"" + member + "\" is missing");
        }
        // The value is stripped before the emptiness and length checks, and the stripped value is
        // returned: " 2.0.1 " becomes "2.0.1", and "   " counts as empty.
        String value = element.getAsString().strip();
        if (value.isEmpty() || value.length() > maxLength) {
            throw new ManifestException("\"" + member + "\" is empty or too long");
        }
        return value;
    }

    private static long requireLong(JsonObject root, String member) throws ManifestException {
        JsonElement element = root.get(member);
        // Only the JSON type is checked here; callers apply their own ranges.
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new ManifestException("\"" + member + "\" is missing");
        }
        return element.getAsLong();
    }

    /** Where the jar is fetched from, its SHA-256 and its size. */
    public record JarInfo(URI url, String sha256, long size) {

        /** The last segment of the address path: the jar's file name. */
        public String fileName() {
            // "/downloads/voxelwright-2.0.1.jar" gives "voxelwright-2.0.1.jar". A path without a
            // slash is returned whole, and a trailing slash gives "".
            String path = url.getRawPath() == null ? "" : url.getRawPath();
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /** An extra notice with its id and texts by language. */
    public record NoticeInfo(String id, Map<String, String> texts) {

        /** The notice text in the given language, with fallback. */
        public String localize(String lang) {
            // Shares resolveText, so the fallback order matches the manifest notes.
            return resolveText(texts, lang);
        }
    }
}
