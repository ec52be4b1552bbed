package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Optional;
import java.util.function.IntConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads an update's jar, checks it and installs it into the mods folder, keeping the previous jar.
 */
public final class ModUpdater implements UpdateManager.Downloader {

    /** Any sydetor or voxelwright jar name, case-insensitive. */
    private static final Pattern JAR_PATTERN = Pattern.compile("^(?:craftai|voxelwright)-.+\\.jar$", Pattern.CASE_INSENSITIVE);
    /** A jar name carrying a plain three-part version. */
    private static final Pattern VERSIONED_JAR_PATTERN = Pattern.compile("^(?:craftai|voxelwright)-(\\d{1,4}\\.\\d{1,4}\\.\\d{1,4})\\.jar$");
    /** A jar staged in the mods folder, waiting to be swapped in; group 2 is its version. */
    private static final Pattern STAGED_PATTERN = Pattern.compile("^((?:craftai|voxelwright)-(.+)\\.jar)\\.update$");

    /**
     * Whatever jar the mod runs from; the mods folder is its parent, and download refuses to work
     * unless it is a regular .jar file.
     */
    private final Path currentJar;
    private final Path updateDir;
    /**
     * When true, the new jar is only staged and the swapper replaces the running jar later; this
     * path needs a non-null swapper.
     */
    private final boolean restartOnExit;
    private final UpdateSwapper swapper;

    public ModUpdater(Path currentJar, Path updateDir, boolean restartOnExit, UpdateSwapper swapper) {
        this.currentJar = currentJar;
        this.updateDir = updateDir;
        this.restartOnExit = restartOnExit;
        this.swapper = swapper;
    }

    /** Whether the path is a regular file whose name ends in .jar. */
    public static boolean isJarFile(Path path) {
        return path != null && Files.isRegularFile(path)
                && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar");
    }

    /**
     * Order matters: the name is checked against the version before any file is written, the
     * download is verified before older jars are deleted, and the finally block always removes the
     * staging copies.
     */
    @Override
    public Path download(UpdateManifest manifest, IntConsumer progress) throws UpdateException {
        if (!isJarFile(currentJar)) {
            throw new UpdateException("the mod is not running from a jar that can be replaced");
        }
        // The parent of the absolute path, so a bare relative file name still yields the mods
        // folder.
        Path modsDir = currentJar.toAbsolutePath().getParent();
        String rawJarName = manifest.jar().fileName();
        Matcher nameMatcher = VERSIONED_JAR_PATTERN.matcher(rawJarName);
        // The file name must carry exactly the announced version, e.g. "voxelwright-1.4.2.jar" for
        // version 1.4.2, so the file on disk says what it holds.
        if (!nameMatcher.matches()
                || !nameMatcher.group(1).equals(manifest.version().toString())) {
            throw new UpdateException("the update has a file name this mod does not install");
        }

        // The downloader is given updateDir and the same name, so this is where its file lands;
        // verifyJar reads it from here.
        Path staging = updateDir.resolve(rawJarName);
        Path staged = modsDir.resolve(rawJarName + ".new");
        try {
            Files.createDirectories(updateDir);
            ModelDownloader downloader = new ModelDownloader(updateDir, rawJarName,
                    manifest.jar().url(),
                    manifest.jar().size(), manifest.jar().sha256());
            downloader.download(progress);
            // Older jars are deleted only after this check passes, so a bad download leaves the
            // mods folder as it was.
            verifyJar(staging, manifest.version());
            Path jarPrevDir = updateDir.resolve("previous");
            Path targetJar = modsDir.resolve(rawJarName);

            // Remove older jars of this mod before the new one is installed.
            deleteOlderJars(modsDir, targetJar, manifest.version());

            if (restartOnExit) {
                // The new jar waits under a separate name until the swapper puts it in place.
                Path updateJar = modsDir.resolve(rawJarName + ".update");
                if (swapper == null) {
                    throw new UpdateException("this system needs the swap to wait for the game to exit");
                }
                // Drop jars left staged by an earlier attempt.
                deleteStagedUpdates(modsDir);
                // The staged name ends in ".update", which STAGED_PATTERN picks up again at the
                // next start if the swap never ran.
                Files.copy(staging, updateJar, StandardCopyOption.REPLACE_EXISTING);
                try {
                    swapper.swap(currentJar, updateJar, targetJar, jarPrevDir);
                } catch (IOException | RuntimeException failure) {
                    // The swap could not be scheduled: the staged jar goes again.
                    Files.deleteIfExists(updateJar);
                    throw failure;
                }
                return updateJar;
            }

            // Copy into the mods folder under a separate name first, then move it into place.
            Files.copy(staging, staged, StandardCopyOption.REPLACE_EXISTING);
            // A missing target cannot be the running jar; the exists check also keeps isSameFile
            // from failing on a missing path.
            if (Files.exists(targetJar) && Files.isSameFile(currentJar, targetJar)) {
                // The running jar already has the target name: keep a copy of it, then replace it.
                Files.createDirectories(jarPrevDir);
                // The copy is kept before the move, because the move overwrites the only other
                // copy of the running jar.
                Files.copy(currentJar, jarPrevDir.resolve(currentJar.getFileName().toString()),
                        StandardCopyOption.REPLACE_EXISTING);
                FileMover.moveFile(staged, targetJar);
                return targetJar;
            }
            // From here on two jars of the mod are in the folder until the running one is moved
            // aside.
            FileMover.moveFile(staged, targetJar);

            // The running jar has another name: move it aside; if that fails, the new jar goes again.
            try {
                Files.createDirectories(jarPrevDir);
                moveReplacing(currentJar, jarPrevDir.resolve(currentJar.getFileName().toString()));
            } catch (IOException onDisk) {
                // Leaves the old jar as the only one again, so a failed move never leaves two
                // copies of the mod loaded.
                Files.deleteIfExists(targetJar);
                throw onDisk;
            }
            return targetJar;
        } catch (VoiceException failure) {
            throw new UpdateException("the update could not be downloaded: " + failure.getMessage(), failure);
        } catch (IOException failure) {
            throw new UpdateException("the update could not be installed: " + failure.getMessage(), failure);
        } finally {
            // A failure here is swallowed so it cannot hide the result or the exception of the try
            // block.
            try {
                Files.deleteIfExists(staging);
                Files.deleteIfExists(staged);
            } catch (IOException ignored) {
                // leftover files are ignored
            }
        }
    }

    /**
     * Looks in the mods folder for a staged jar newer than the given version and, if a valid one is
     * found, has the swapper put it in place. Other staged jars are deleted.
     *
     * @param currentVersion version the staged jar must be newer than
     * @return the version handed to the swapper, or nothing if there is none or the folder caused trouble
     */
    public Optional<Version> findPendingUpdate(Version currentVersion) {
        // Only the deferred-swap setup can have staged jars to finish.
        if (!restartOnExit || swapper == null || !isJarFile(currentJar)) {
            return Optional.empty();
        }
        Path modsDir = currentJar.toAbsolutePath().getParent();
        Version newest = null;
        Path newestStaged = null;
        try (Stream<Path> entries = Files.list(modsDir)) {
            // The listing is taken in full first, so deleting entries does not disturb the stream
            // being walked.
            for (Path entry : entries.toList()) {
                Matcher matcher = STAGED_PATTERN.matcher(entry.getFileName().toString());
                if (!matcher.matches()) {
                    continue;
                }
                Optional<Version> version = Version.parse(matcher.group(2));
                // Only a valid staged jar newer than the running version is kept.
                boolean usable = version.isPresent()
                        && version.get().isNewerThan(currentVersion)
                        && isValidDownload(entry, version.get());
                if (!usable) {
                    Files.deleteIfExists(entry);
                } else if (newest == null || version.get().isNewerThan(newest)) {
                    if (newestStaged != null) {
                        // Only the newest staged jar is kept.
                        Files.deleteIfExists(newestStaged);
                    }
                    newest = version.get();
                    newestStaged = entry;
                } else {
                    Files.deleteIfExists(entry);
                }
            }
            if (newest == null) {
                return Optional.empty();
            }
            // The staged jar goes in under its name without the ".update" ending.
            String pendingName = newestStaged.getFileName().toString();
            // Strips the suffix, e.g. "sydetor-2.0.1.jar.update" becomes "sydetor-2.0.1.jar".
            String liveName = pendingName.substring(0, pendingName.length() - ".update".length());
            swapper.swap(currentJar, newestStaged, modsDir.resolve(liveName),
                    updateDir.resolve("previous"));
            return Optional.of(newest);
        } catch (IOException | RuntimeException broken) {
            // Any failure counts as no pending update.
            return Optional.empty();
        }
    }

    /**
     * verifyJar as a yes/no answer for the startup scan.
     */
    private static boolean isValidDownload(Path file, Version version) {
        try {
            verifyJar(file, version);
            return true;
        } catch (UpdateException notClean) {
            return false;
        }
    }

    private static void deleteStagedUpdates(Path modsDir) throws IOException {
        try (Stream<Path> entries = Files.list(modsDir)) {
            for (Path entry : entries.toList()) {
                if (STAGED_PATTERN.matcher(entry.getFileName().toString()).matches()) {
                    Files.deleteIfExists(entry);
                }
            }
        }
    }

    /**
     * Deletes jars of this mod from the mods folder unless their version is newer than the given one.
     * The running jar and the target jar stay, and so does any jar whose mod description cannot be read
     * or does not carry one of this mod's ids.
     */
    private void deleteOlderJars(Path modsDir, Path targetJar, Version current) throws IOException {
        try (Stream<Path> entries = Files.list(modsDir)) {
            for (Path entry : entries.toList()) {
                String name = entry.getFileName().toString();
                // Also skips directories whose names look like jars.
                if (!JAR_PATTERN.matcher(name).matches() || !Files.isRegularFile(entry)) {
                    continue;
                }
                // The running jar and the target jar stay.
                if (isSamePath(entry, currentJar) || isSamePath(entry, targetJar)) {
                    continue;
                }
                Optional<String> found = readModVersion(entry);
                // A jar of this mod goes unless its version parses and is newer.
                boolean older = found.isPresent()
                        && !Version.parse(found.get()).map(v -> v.isNewerThan(current)).orElse(false);
                if (older) {
                    // Unlike the other deletes this one throws if the file vanished meanwhile,
                    // which aborts the install.
                    Files.delete(entry);
                }
            }
        }
    }

    private static boolean isSamePath(Path candidate, Path file) {
        try {
            // Compared as the same file where the second one exists, else by absolute path.
            return Files.exists(file) ? Files.isSameFile(candidate, file)
                    : candidate.toAbsolutePath().equals(file.toAbsolutePath());
        } catch (IOException noPermission) {
            return candidate.toAbsolutePath().equals(file.toAbsolutePath());
        }
    }

    /**
     * Reads the version from a jar's fabric.mod.json if it declares one of this mod's ids; an empty
     * string when it names no version.
     */
    private static Optional<String> readModVersion(Path jar) {
        // A missing id or a non-object JSON throws a RuntimeException and counts as not this mod.
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null) {
                return Optional.empty();
            }
            try (InputStream stream = zip.getInputStream(entry)) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!UpdateManifest.KNOWN_MOD_IDS.contains(mod.get("id").getAsString())) {
                    return Optional.empty();
                }
                return Optional.of(mod.has("version") ? mod.get("version").getAsString() : "");
            }
        } catch (IOException | RuntimeException broken) {
            return Optional.empty();
        }
    }

    /** Moves a file atomically, replacing the target; falls back to copy and delete. */
    private static void moveReplacing(Path from, Path to) throws IOException {
        try {
            // A move across file systems cannot be atomic and throws, so copy and delete take
            // over.
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException otherDisk) {
            Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            // If this delete fails, the copy already exists in the target folder.
            Files.delete(from);
        }
    }

    /**
     * Checks that the jar carries a fabric.mod.json that declares one of this mod's ids and the
     * announced version.
     */
    private static void verifyJar(Path file, Version announced) throws UpdateException {
        // Each failure becomes an UpdateException, so callers only need to handle that one type.
        try (ZipFile zip = new ZipFile(file.toFile())) {
            ZipEntry entry = zip.getEntry("fabric.mod.json");
            if (entry == null) {
                throw new UpdateException("the downloaded file is not a mod");
            }
            try (InputStream stream = zip.getInputStream(entry)) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                String id = mod.get("id").getAsString();
                if (!UpdateManifest.KNOWN_MOD_IDS.contains(id)) {
                    throw new UpdateException("the downloaded file is not Voxelwright AI");
                }
                Optional<Version> found = Version.parse(mod.get("version").getAsString());
                // Compared as normalised strings; a version that does not parse becomes "" and
                // never equals the announced one.
                if (!announced.toString().equals(found.map(Version::toString).orElse(""))) {
                    throw new UpdateException("the downloaded file is not the announced version");
                }
            }
        } catch (IOException | RuntimeException broken) {
            // An UpdateException thrown inside passes through unchanged so its message is kept.
            if (broken instanceof UpdateException refuse) {
                throw refuse;
            }
            throw new UpdateException("the downloaded file is not a readable mod", broken);
        }
    }
}
