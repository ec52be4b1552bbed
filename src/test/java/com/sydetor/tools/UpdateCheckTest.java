/*
 * Runs update check, download and install end to end against a loopback HttpServer that serves a
 * signed manifest, its .sig and a jar, then asserts what reaches the chat and the disk. Each test
 * must call install() first: it clears the chat sink, writes the running jar, starts the server
 * stored in server, and registers the manager with Assistant. stop() shuts that server afterwards.
 * The handler answers 304 to any request carrying the tag "m1", otherwise 200 with that tag, and
 * records every tag it receives in tagsSent.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check, download and install against a manifest server this test starts on 127.0.0.1. */
class UpdateCheckTest {

    /**
     * The server's handler thread adds to this list while the test thread reads it, so a
     * copy-on-write list is used.
     */
    private final List<String> tagsSent = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void platform(@TempDir Path config) {
        AssistantScreenTest.installPlatform(config);
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void aSignedManifestIsFoundOnceAndItsJarInstalledWithTheOldOneKept() throws Exception {
        UpdateManager manager = install(UpdateFixtures.trustedKeys(), "1.2.0");
        UpdateManager.Status found = manager.checkNow();
        assertEquals(UpdateManager.State.AVAILABLE, found.getState());
        // Required because the fixture manifest's minimum, 1.1.0, is above the running 1.0.0.
        assertTrue(found.isRequired());
        // The manifest's models list makes this id a known model.
        assertTrue(Lookup.isKnownModel("claude-opus-9-1"));
        // The second check sends the tag and the site answers 304: nothing changes or repeats.
        assertEquals(UpdateManager.State.AVAILABLE, manager.checkNow().getState());
        // Exactly one request carried a tag: the second manifest fetch, which got 304.
        assertEquals(List.of("\"m1\""), tagsSent);
        // After a restart the stamp keeps the notice from being told again.
        new UpdateManager(Version.parse("1.0.0").get(), manifestSource(), UpdateFixtures.trustedKeys(),
                UpdateManifest.localDownloadFilter(server.getAddress().getPort()), null, Runnable::run,
                new UpdateStamp(dir.resolve("config/sydetor-update.json")), Assistant.createUpdaterListener()).checkNow();
        // Across three checks, two of them by different managers, the 1.2.0 news and the notice
        // "Hello" each appear once.
        assertEquals(1, chatCount(Messages.translate("update.news", "1.2.0")));
        assertEquals(1, chatCount("Hello"));

        // With Runnable::run as the executor the download finishes inside this call, so READY can
        // be read right away.
        manager.startDownload();
        UpdateManager.Status ready = manager.getStatus();
        assertEquals(UpdateManager.State.READY, ready.getState());
        // The new jar is named after its URL's file name, not after the running jar.
        assertEquals(dir.resolve("mods/craftai-1.2.0.jar"), ready.getArchive());
        assertTrue(Files.isRegularFile(ready.getArchive()));
        // The running jar leaves mods and is kept under previous/ with its contents unchanged.
        assertFalse(Files.exists(dir.resolve("mods/sydetor-1.0.0.jar")));
        assertEquals("the running jar",
                Files.readString(dir.resolve("config/sydetor-update/previous/sydetor-1.0.0.jar")));
        assertTrue(Files.readString(dir.resolve("config/sydetor-update.json")).contains("\"notice\":\"n-1\""));
        assertEquals(1, chatCount(Messages.translate("update.ready", "1.2.0")));
    }

    @Test
    void aJarOfAnotherVersionIsRefusedAndTheFailureShown() throws Exception {
        // The served jar declares 1.1.0, while the manifest announces 1.2.0.
        UpdateManager manager = install(UpdateFixtures.trustedKeys(), "1.1.0");
        manager.checkNow();
        manager.startDownload();

        UpdateManager.Status failed = manager.getStatus();
        // The failed install falls back to AVAILABLE with the INSTALL problem, and one chat line
        // describes it.
        assertEquals(UpdateManager.State.AVAILABLE, failed.getState());
        assertEquals(UpdateManager.Problem.INSTALL, failed.getProblem());
        assertEquals(1, chatCount(UpdateMessages.describe(failed, manager.getInstalled())));
        // Only the running jar is left in mods; no other jar remains.
        assertEquals(List.of(dir.resolve("mods/sydetor-1.0.0.jar")), Files.list(dir.resolve("mods")).toList());
    }

    @Test
    void updateCheckRefusesTheManifestWithTheProductionKey() throws Exception {
        // The fixtures sign with a key made in the test, so the production key cannot verify the
        // manifest.
        install(SignatureVerifier.parsePublicKeys(SigningKeys.publicKey), "1.2.0");
        Assistant.getSession().submit("/update check");
        String refusal = Messages.translate("update.problem.signature");
        // Waits up to 500 × 10 ms = 5 s for the refusal to show up in the chat.
        for (int i = 0; i < 500 && chatCount(refusal) == 0; i++) Thread.sleep(10);
        assertEquals(1, chatCount(refusal));
        // The refused manifest leaves no update announced.
        assertEquals(UpdateState.NONE, Assistant.getUpdateAvailability());
    }

    /**
     * The game's manager, of version 1.0.0 running from mods/sydetor-1.0.0.jar, whose site serves a
     * signed manifest of 1.2.0 and a jar that says it is {@code jarVersion}; the chat starts empty.
     */
    private UpdateManager install(List<PublicKey> trusted, String jarVersion) throws Exception {
        Assistant.getChatSink().clear();
        Path running = Files.createDirectories(dir.resolve("mods")).resolve("sydetor-1.0.0.jar");
        Files.writeString(running, "the running jar");
        // Port 0 lets the system pick a free port, which the manifest's jar URL then embeds.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int port = server.getAddress().getPort();
        byte[] jar = UpdateFixtures.jar(jarVersion);
        byte[] manifest = UpdateFixtures.bytes(UpdateFixtures.manifest(
                "http://127.0.0.1:" + port + "/downloads/craftai-1.2.0.jar", jar));
        Map<String, byte[]> files = Map.of("/updates/v2/stable.json", manifest,
                "/updates/v2/stable.json.sig", UpdateFixtures.sign(manifest), "/downloads/craftai-1.2.0.jar", jar);
        server.createContext("/", exchange -> {
            String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
            if (tag != null) tagsSent.add(tag);
            // Any path with this tag gets 304, and every 200 carries the same tag, whichever file
            // it serves.
            if ("\"m1\"".equals(tag)) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                byte[] body = files.get(exchange.getRequestURI().getPath());
                exchange.getResponseHeaders().add("ETag", "\"m1\"");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        UpdateManager manager = new UpdateManager(Version.parse("1.0.0").get(), manifestSource(), trusted,
                UpdateManifest.localDownloadFilter(port),
                new ModUpdater(running, dir.resolve("config/sydetor-update"), false, null),
                Runnable::run, new UpdateStamp(dir.resolve("config/sydetor-update.json")),
                Assistant.createUpdaterListener());
        Assistant.setUpdater(manager);
        return manager;
    }

    /**
     * Builds the manifest URL from the current server's port, so it must be called after install()
     * has started the server.
     */
    private HttpManifestSource manifestSource() {
        return new HttpManifestSource(URI.create(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/updates/v2/stable.json"));
    }

    private static long chatCount(String text) {
        // Counts exact text matches, so a notice told twice gives 2.
        return Assistant.getChatSink().getMessages().stream().filter(m -> text.equals(m.text())).count();
    }
}
