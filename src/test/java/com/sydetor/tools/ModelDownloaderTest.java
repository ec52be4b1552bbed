/*
 * Tests ModelDownloader against an HttpServer on the loopback interface, which serves byte arrays
 * from the served map by request path. The first test splits the voice test model into two parts
 * and checks the joined file, the progress values and that only the final file remains. It then
 * changes one byte to show that a part failing its SHA-256 check leaves the folder empty. The
 * second test shows that a short body, a 404 and a redirect are each refused with a MODEL_DOWNLOAD
 * error whose message names the cause.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The voice model download checks, against a server on 127.0.0.1. */
class ModelDownloaderTest {

    /**
     * Read by the server's handler while the tests fill it, so a concurrent map is used.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpServer server;

    @TempDir
    Path dir;

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system pick a free port; part and the redirect read it back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/elsewhere")) {
                // Redirects to /one under the name localhost, while the part names the numeric
                // loopback address, so the downloader sees another address and refuses it.
                exchange.getResponseHeaders().add("Location", "http://localhost:" + server.getAddress().getPort() + "/one");
                exchange.sendResponseHeaders(302, -1);
            } else if (!served.containsKey(path)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The length header is the array's size, so a part declared with more bytes than
                // are served gets a short body.
                exchange.sendResponseHeaders(200, served.get(path).length);
                exchange.getResponseBody().write(served.get(path));
            }
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void thePartsAreJoinedWithProgressAndABadPartLeavesNothing() throws Exception {
        byte[] model = Files.readAllBytes(VoiceSessionTest.MODEL);
        // Splits the model at 300000 bytes; both parts must arrive and join in order to match the
        // whole model.
        byte[] one = Arrays.copyOf(model, 300_000);
        byte[] two = Arrays.copyOfRange(model, 300_000, model.length);
        served.putAll(Map.of("/one", one, "/two", two));
        List<ModelDownloader.Part> parts = List.of(part("/one", one), part("/two", two));
        List<Integer> progress = new ArrayList<>();
        ModelDownloader downloader =
                new ModelDownloader(dir.resolve("a"), "model.bin", parts, model.length, VoiceSessionTest.SHA);
        assertFalse(downloader.isReady());
        downloader.download(progress::add);
        assertTrue(downloader.isReady());
        assertArrayEquals(model, Files.readAllBytes(downloader.getPath()));
        // Progress must rise strictly with no repeats, and 99 must be the last report before 100.
        assertEquals(100, progress.getLast());
        assertEquals(99, progress.get(progress.size() - 2));
        assertEquals(progress.stream().sorted().distinct().toList(), progress);
        assertEquals(List.of(downloader.getPath()), Files.list(dir.resolve("a")).toList());

        // A part served with other bytes than its fingerprint is refused, and no work file stays.
        two[0]++;
        ModelDownloader spoiled =
                new ModelDownloader(dir.resolve("b"), "model.bin", parts, model.length, VoiceSessionTest.SHA);
        VoiceException refused = assertThrows(VoiceException.class, () -> spoiled.download(percent -> {}));
        assertEquals(VoiceSession.ErrorKind.MODEL_DOWNLOAD, refused.getKind());
        assertTrue(refused.getMessage().contains("fingerprint"), refused.getMessage());
        assertEquals(List.of(), Files.list(dir.resolve("b")).toList());
    }

    @Test
    void aShortBodyAnErrorAndARedirectElsewhereAreRefused() throws Exception {
        byte[] one = {1, 2, 3};
        served.put("/one", one);
        // Each part is paired with text its error must contain: the first claims 4 bytes where 3
        // are served, the second names a path that is not served, and the third is redirected.
        Map<ModelDownloader.Part, String> reasons = Map.of(part("/one", new byte[4]), "expected 4",
                part("/missing", one), "HTTP 404", part("/elsewhere", one), "another address");
        for (ModelDownloader.Part part : reasons.keySet()) {
            // Size and fingerprint come from the part itself, so only the listed cause can make
            // the download fail.
            ModelDownloader downloader = new ModelDownloader(dir, "m.bin", List.of(part), part.size(), part.sha256());
            VoiceException refused = assertThrows(VoiceException.class, () -> downloader.download(percent -> {}));
            assertEquals(VoiceSession.ErrorKind.MODEL_DOWNLOAD, refused.getKind());
            assertTrue(refused.getMessage().contains(reasons.get(part)), refused.getMessage());
            assertFalse(downloader.isReady());
        }
        // Plain http only to this machine.
        assertThrows(IllegalArgumentException.class,
                () -> new ModelDownloader(dir, "m.bin", URI.create("http://192.0.2.1/m.bin"), 3, "00"));
    }

    /** A part at {@code path} on the test server, with the size and fingerprint of {@code bytes}. */
    private ModelDownloader.Part part(String path, byte[] bytes) throws Exception {
        return new ModelDownloader.Part(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path),
                bytes.length, HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
    }
}
