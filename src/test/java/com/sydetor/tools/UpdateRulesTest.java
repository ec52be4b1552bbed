/*
 * Tests which manifest contents UpdateManifest.parse accepts, by changing one member of a valid
 * fixture at a time and expecting ManifestException. It also tests which fetched manifests a
 * single check believes. check() builds a fresh manager whose fetch lambda returns the given body
 * and signature with no network, a null updater and an empty listener. Within a test these
 * managers share one stamp file in the temp directory.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a manifest may say, and which manifests a check believes. */
class UpdateRulesTest {

    private static final String JAR_URL = "https://www.cubeworks.example/downloads/craftai-1.2.0.jar";
    /**
     * The tests below show this filter refusing plain http and a port other than the default for
     * this host.
     */
    private static final Predicate<URI> SITE = UpdateManifest.siteDownloadFilter("www.cubeworks.example");

    @TempDir
    Path dir;

    @Test
    void aManifestWithAnImplausibleMemberIsRefused() throws Exception {
        byte[] jar = UpdateFixtures.jar("1.2.0");
        JsonObject loose = UpdateFixtures.manifest(JAR_URL, jar);
        // Strings are stripped, "1.2" is "1.2.0" and a schema of 1.5 truncates to 1.
        loose.addProperty("version", " 1.2 ");
        loose.addProperty("schema", 1.5);
        // Shows loose but acceptable values still parsing to 1.2.0.
        assertEquals(Version.parse("1.2.0").get(), UpdateManifest.parse(UpdateFixtures.bytes(loose), SITE).getVersion());
        // Each change breaks one rule. The size 67,108,865 is one byte over 64 MiB (67,108,864);
        // "eng" is not a notes language key, and "n 1" puts a space in the notice id.
        List<Consumer<JsonObject>> breaks = List.of(
                m -> m.addProperty("schema", 2),
                m -> m.addProperty("version", "1.2.0-beta"),
                m -> m.addProperty("published", 1_700_000_000),
                m -> jar(m).addProperty("url", "http://www.cubeworks.example/downloads/craftai-1.2.0.jar"),
                m -> jar(m).addProperty("url", "https://www.cubeworks.example:8443/downloads/craftai-1.2.0.jar"),
                m -> jar(m).addProperty("url", "https://www.cubeworks.example/downloads/craftai-1.3.0.jar"),
                m -> jar(m).addProperty("url", "https://www.cubeworks.example/downloads/sydetor-1.2.0.jar"),
                m -> jar(m).addProperty("sha256", "AB".repeat(32)),
                m -> jar(m).addProperty("size", 67_108_865),
                m -> m.remove("notes"),
                m -> m.getAsJsonObject("notes").addProperty("eng", "Fixes"),
                m -> m.getAsJsonObject("notice").addProperty("id", "n 1"),
                m -> m.getAsJsonArray("models").get(0).getAsJsonObject().addProperty("id", "gpt-5"));
        for (Consumer<JsonObject> change : breaks) {
            // A new manifest for each change, so one change never carries over into the next case.
            JsonObject manifest = UpdateFixtures.manifest(JAR_URL, jar);
            change.accept(manifest);
            // The manifest text is the lazy failure message, so an accepted case shows what it
            // held.
            assertThrows(ManifestException.class,
                    () -> UpdateManifest.parse(UpdateFixtures.bytes(manifest), SITE), manifest::toString);
        }
        // An all-zero body of 65,537 bytes, one over 64 KiB, is refused as well.
        assertThrows(ManifestException.class, () -> UpdateManifest.parse(new byte[65_537], SITE));
    }

    @Test
    void aCheckBelievesOnlyASignedStableManifestNoOlderThanTheLastOne() throws Exception {
        JsonObject manifest = UpdateFixtures.manifest(JAR_URL, UpdateFixtures.jar("1.2.0"));
        byte[] body = UpdateFixtures.bytes(manifest);
        assertEquals(UpdateManager.State.AVAILABLE, check(body, UpdateFixtures.sign(body)).getState());
        // A signature of other bytes, or not 64 bytes long, is refused before anything is parsed.
        byte[] shorter = Arrays.copyOf(body, body.length - 1);
        // The signature covers the body minus its last byte, so it does not match.
        assertEquals(UpdateManager.Problem.SIGNATURE, check(body, UpdateFixtures.sign(shorter)).getProblem());
        // 63 bytes is one short of the 64 an Ed25519 signature has.
        assertEquals(UpdateManager.Problem.SIGNATURE,
                check(body, Base64.getEncoder().encode(new byte[63])).getProblem());

        // Published two days in the future is a MANIFEST problem, not a signature one.
        manifest.addProperty("published", Instant.now().plus(Duration.ofDays(2)).toString());
        assertEquals(UpdateManager.Problem.MANIFEST, checkSigned(manifest).getProblem());
        manifest.addProperty("published", Instant.now().toString());
        manifest.addProperty("channel", "beta");
        // A correctly signed manifest on the beta channel is not counted as checked.
        assertFalse(checkSigned(manifest).isChecked());
        manifest.addProperty("channel", "stable");
        // The stamp now records a time 60 s ahead, so a manifest published now is older than it
        // and is not believed.
        new UpdateStamp(dir.resolve("sydetor-update.json")).save(Instant.now().plusSeconds(60), null);
        assertFalse(checkSigned(manifest).isChecked());
    }

    private UpdateManager.Status checkSigned(JsonObject manifest) throws Exception {
        byte[] body = UpdateFixtures.bytes(manifest);
        return check(body, UpdateFixtures.sign(body));
    }

    /** One check by a fresh manager of version 1.0.0 that trusts the test key. */
    private UpdateManager.Status check(byte[] body, byte[] signature) {
        // The fetch ignores the tag it is given and always returns the same body and signature.
        return new UpdateManager(Version.parse("1.0.0").get(),
                etag -> new ManifestFetcher.FetchResult(false, body, signature, null),
                UpdateFixtures.trustedKeys(), SITE, null, Runnable::run,
                new UpdateStamp(dir.resolve("sydetor-update.json")), new UpdateManager.Listener() {}).checkNow();
    }

    private static JsonObject jar(JsonObject manifest) {
        return manifest.getAsJsonObject("jar");
    }
}
