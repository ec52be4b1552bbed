/*
 * Downloads a model into a directory and gives it its final name only once every check has passed.
 * The constructor validates the file name, the url schemes and the part sizes. download takes each
 * part through fetch, which follows redirects by hand, and streams it with downloadPart under a
 * watchdog that closes the body after the timeout of silence; several parts are then joined by
 * concatParts. Progress is one percentage over all parts, at most 99 while data arrives and 100
 * after the move, and any failure deletes the temporary files.
 */
package com.sydetor.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntConsumer;

/**
 * Downloads a model, in one file or in several parts that are joined afterwards.
 *
 * <p>Only https is accepted (plain http only for the local machine), redirects are followed only
 * to the same host, and every part is checked against its size and SHA-256 fingerprint. A download
 * during which nothing arrives for the timeout is aborted.</p>
 */
public final class ModelDownloader implements ModelSource {

    /** One file of the model: where it comes from, its size and its SHA-256 fingerprint. */
    public record Part(URI url, long size, String sha256) {}

    private final Path directory;
    private final String fileName;
    private final List<Part> parts;
    /**
     * This is the sum of the part sizes, as the constructor enforces; isReady and the progress
     * percentage both use it.
     */
    private final long totalSize;
    private final String expectedSha256;
    /**
     * This is the longest silence allowed while a body is read, checked by the watchdog in
     * downloadPart.
     */
    private final Duration timeout;

    /** A model in one file, with the default timeout. */
    public ModelDownloader(Path directory, String fileName, URI url, long size, String sha256) {
        this(directory, fileName, url, size, sha256, Duration.ofSeconds(30));
    }

    public ModelDownloader(Path directory, String fileName, URI url, long size, String sha256,
            Duration timeout) {
        this(directory, fileName, List.of(new Part(url, size, sha256)), size, sha256, timeout);
    }

    public ModelDownloader(Path directory, String fileName, List<Part> parts, long totalSize,
            String sha256) {
        this(directory, fileName, parts, totalSize, sha256, Duration.ofSeconds(30));
    }

    public ModelDownloader(Path directory, String fileName, List<Part> parts, long totalSize,
            String expectedSha256, Duration timeout) {
        // Any name containing a slash, a backslash or '..', or one made only of whitespace, is
        // refused: 'model.bin' passes, while 'a/model.bin' and 'x..bin' do not.
        if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("..")
                || fileName.isBlank()) {
            throw new IllegalArgumentException("not a plain file name: " + fileName);
        }
        if (parts.isEmpty()) {
            throw new IllegalArgumentException("a model has at least one file");
        }
        long sum = 0;
        for (Part part : parts) {
            // Plain http is allowed only for the local machine.
            String scheme = part.url().getScheme() == null ? "" : part.url().getScheme().toLowerCase(Locale.ROOT);
            // A missing scheme becomes the empty string and is refused; http passes only when the
            // host resolves to a loopback address.
            if (!scheme.equals("https") && !(scheme.equals("http") && isLoopback(part.url().getHost()))) {
                throw new IllegalArgumentException("the model comes over https only: " + part.url());
            }
            // The sizes are summed and compared with totalSize below; with parts of 100 and 50
            // bytes, 150 is the only accepted total.
            sum += part.size();
        }
        if (sum != totalSize) {
            throw new IllegalArgumentException("the parts add up to " + sum
                    + " bytes, not " + totalSize);
        }
        this.directory = directory;
        this.fileName = fileName;
        this.parts = List.copyOf(parts);
        this.totalSize = totalSize;
        this.expectedSha256 = expectedSha256.toLowerCase(Locale.ROOT);
        this.timeout = timeout;
    }

    /** Whether the host resolves to a loopback address. */
    private static boolean isLoopback(String host) {
        try {
            // A null host, as in a url without authority, counts as not loopback, and a name that
            // cannot be resolved gives false through the catch.
            return host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Path getPath() {
        return directory.resolve(fileName);
    }

    @Override
    public boolean isReady() {
        try {
            // Only the length is compared, not the fingerprint, so a file of the right size counts
            // as ready without being read.
            return Files.isRegularFile(getPath()) && Files.size(getPath()) == totalSize;
        } catch (IOException ignored) {
            return false;
        }
    }

    @Override
    public void download(IntConsumer progress) throws VoiceException {
        // Downloaded under a temporary name and moved into place only when complete.
        Path partial = directory.resolve(fileName + ".part");
        List<Path> pieces = new ArrayList<>();
        try {
            Files.createDirectories(directory);
            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NEVER) // redirects are checked in fetch
                    .connectTimeout(Duration.ofSeconds(15))
                    .build();
            // This is the last percentage sent to progress, held in an array so downloadPart can
            // update it across parts; -1 makes the first value, even 0, be reported.
            int[] shown = {-1};
            if (parts.size() == 1) {
                Part part = parts.get(0);
                downloadPart(client, part, partial, 0, progress, shown);
                // The fingerprint of the single part must also be the one of the whole model.
                if (!part.sha256().toLowerCase(Locale.ROOT).equals(expectedSha256)) {
                    throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                            "the downloaded model is not the expected one (fingerprint)");
                }
            } else {
                long done = 0;
                for (int i = 0; i < parts.size(); i++) {
                    // Each part gets its own numbered file, such as model.bin.part1, and is added
                    // to pieces before it is downloaded so that a failure midway still deletes it.
                    Path piece = directory.resolve(fileName + ".part" + (i + 1));
                    pieces.add(piece);
                    // done is the byte count of the earlier parts, so the percentage runs across
                    // the whole model instead of restarting at 0 for each part.
                    downloadPart(client, parts.get(i), piece, done, progress, shown);
                    done += parts.get(i).size();
                }
                concatParts(partial, pieces);
            }
            // This is reached only after every size and fingerprint check has passed.
            FileMover.moveFile(partial, getPath());
            progress.accept(100);
        } catch (VoiceException exception) {
            // Any failure removes the .part file and every numbered piece before the exception
            // goes on.
            deleteAll(partial, pieces);
            throw exception;
        } catch (IOException | InterruptedException exception) {
            deleteAll(partial, pieces);
            // Catching InterruptedException clears the thread's flag, so it is set again here for
            // callers to see.
            if (exception instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                    exception.getClass().getSimpleName() + ": " + exception.getMessage(), exception);
        } catch (NoSuchAlgorithmException exception) {
            deleteAll(partial, pieces);
            // SHA-256 is an algorithm every Java platform must provide, so its absence is treated
            // as a broken runtime, not as a failed download.
            throw new IllegalStateException(exception);
        }
    }

    /** Downloads one part into the given file and checks its size and fingerprint. */
    private void downloadPart(HttpClient client, Part part, Path piece, long before,
            IntConsumer progress, int[] shown) throws IOException, InterruptedException,
            VoiceException, NoSuchAlgorithmException {
        HttpResponse<InputStream> response = fetch(client, part.url());
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long received = 0;

        // A watchdog closes the stream when nothing has arrived for the timeout.
        AtomicLong lastActivity = new AtomicLong(System.nanoTime());
        // This lets the read loop tell a close by the watchdog apart from an ordinary I/O error.
        AtomicBoolean stalled = new AtomicBoolean();
        ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sydetor-model-download-watchdog");
            thread.setDaemon(true);
            return thread;
        });

        try (InputStream body = response.body();
                OutputStream output = Files.newOutputStream(piece)) {
            long limit = timeout.toNanos();
            // Every 200 ms the time since the last chunk is compared with the timeout, so with 30
            // s the body is closed after 30 to about 30.2 s of silence; an IOException from the
            // read after that is reported as a stall.
            watchdog.scheduleWithFixedDelay(() -> {
                if (System.nanoTime() - lastActivity.get() > limit) {
                    stalled.set(true);
                    try {
                        body.close();
                    } catch (IOException ignored) {
                    }
                }
            }, 200, 200, TimeUnit.MILLISECONDS);

            byte[] buffer = new byte[65536];
            int count;
            try {
                while ((count = body.read(buffer)) > 0) {
                    lastActivity.set(System.nanoTime());
                    output.write(buffer, 0, count);
                    digest.update(buffer, 0, count);
                    received += count;
                    // This is checked after each chunk, so an oversized body is stopped as soon as
                    // it passes the expected size instead of being read to its end.
                    if (received > part.size()) {
                        throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                                "the download is larger than the expected " + part.size() + " bytes");
                    }
                    // The bytes of the earlier parts plus those received, times 100, are divided
                    // by totalSize and capped at 99: 50 MB done of 200 MB gives 25. Math.max keeps
                    // a zero total from dividing by zero.
                    int percent = (int) Math.min(99, (before + received) * 100 / Math.max(1, totalSize));
                    if (percent != shown[0]) {
                        shown[0] = percent;
                        progress.accept(percent);
                    }
                }
            } catch (IOException exception) {
                if (stalled.get()) {
                    throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                            "the download stalled: nothing arrived for " + timeout.toSeconds()
                                    + " s", exception);
                }
                throw exception;
            }
        } finally {
            watchdog.shutdownNow();
        }

        // A body that ended early is caught here, while one that ran long was already stopped in
        // the loop.
        if (received != part.size()) {
            throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                    "the model is " + received + " bytes, expected " + part.size());
        }
        // The fingerprint is compared in lower-case hex, the form HexFormat.of() produces, so a
        // part given in upper case still matches.
        if (!HexFormat.of().formatHex(digest.digest())
                .equals(part.sha256().toLowerCase(Locale.ROOT))) {
            throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                    "the downloaded model is not the expected one (fingerprint)");
        }
    }

    /**
     * Joins the parts into one file, deleting each part after it is copied, and checks the size
     * and fingerprint of the result.
     */
    private void concatParts(Path partial, List<Path> pieces) throws IOException,
            NoSuchAlgorithmException, VoiceException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long total = 0;
        byte[] buffer = new byte[262144];
        try (OutputStream output = Files.newOutputStream(partial)) {
            for (Path piece : pieces) {
                try (InputStream input = Files.newInputStream(piece)) {
                    int count;
                    while ((count = input.read(buffer)) > 0) {
                        output.write(buffer, 0, count);
                        digest.update(buffer, 0, count);
                        total += count;
                    }
                }
                // Deleting each piece right after it is copied keeps disk use near the size of the
                // model plus one piece.
                Files.delete(piece);
            }
        }
        // The joined file is checked as a whole against totalSize and the model's fingerprint, on
        // top of the checks each part already passed.
        if (total != totalSize || !HexFormat.of().formatHex(digest.digest()).equals(expectedSha256)) {
            throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                    "the parts do not make the expected model (fingerprint)");
        }
    }

    /**
     * Sends the request and follows at most four redirects, each only to the host of the original
     * address; returns the response once it answers 200.
     */
    private HttpResponse<InputStream> fetch(HttpClient client, URI url)
            throws IOException, InterruptedException, VoiceException {
        URI next = url;
        // Each pass sends one request, so at most four are sent, the original and three redirect
        // targets; a redirect from the fourth ends the loop with 'too many redirects'.
        for (int hop = 0; hop < 4; hop++) {
            HttpResponse<InputStream> response = client.send(
                    HttpRequest.newBuilder(next).timeout(Duration.ofSeconds(60)).GET().build(),
                    HttpResponse.BodyHandlers.ofInputStream());
            int code = response.statusCode();
            if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                String location = response.headers().firstValue("Location").orElse(null);
                // The redirect's body is closed at once, before its destination is checked.
                response.body().close();
                if (location == null) {
                    throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                            "the site sent a redirect without a destination");
                }
                // A relative Location such as '/files/model.bin' is resolved against the current
                // address.
                URI target = next.resolve(location);
                String targetScheme = target.getScheme() == null ? "" : target.getScheme().toLowerCase(Locale.ROOT);
                // Same host as the original address, over https (plain http only for the local machine).
                boolean sameHost = target.getHost() != null
                        && target.getHost().equalsIgnoreCase(url.getHost())
                        && (targetScheme.equals("https")
                        || (targetScheme.equals("http") && isLoopback(target.getHost())));
                if (!sameHost) {
                    throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                            "the site sent the download to another address (" + target.getHost() + "): refused");
                }
                next = target;
                continue;
            }
            // Any other code, including other 2xx codes, is an error, and its body is closed.
            if (code != 200) {
                response.body().close();
                throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD,
                        "the site answered HTTP " + code);
            }
            return response;
        }
        throw new VoiceException(VoiceSession.ErrorKind.MODEL_DOWNLOAD, "too many redirects");
    }

    /** Removes the temporary files of a failed download. */
    private static void deleteAll(Path partial, List<Path> pieces) {
        // Pieces go first, then the .part file; a missing file is not an error, and a file that
        // cannot be deleted is left in place.
        for (Path piece : pieces) deleteQuietly(piece);
        deleteQuietly(partial);
    }

    private static void deleteQuietly(Path file) {
        try {
            Files.deleteIfExists(file);
        } catch (IOException ignored) {
        }
    }
}
