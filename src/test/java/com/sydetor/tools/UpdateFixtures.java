package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The key, manifest and jar of the update tests: the key is made here, never the production one. */
final class UpdateFixtures {

    /**
     * One key pair per test run, made when the class loads; sign and trustedKeys always use the
     * same pair.
     */
    private static final KeyPair KEYS = keyPair();

    private UpdateFixtures() {}

    /** The test key as the update check reads keys. */
    static List<PublicKey> trustedKeys() {
        // getEncoded gives the public key in X.509 form, which is base64-encoded here as the
        // update check reads keys.
        return SignatureVerifier.parsePublicKeys(Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded()));
    }

    /** The {@code .sig} body for the exact bytes of a manifest. */
    static byte[] sign(byte[] body) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(KEYS.getPrivate());
        // The signature covers these exact bytes, so the served manifest must be the same bytes,
        // not a re-serialized copy.
        signer.update(body);
        // The .sig body is the base64 text of the raw signature.
        return Base64.getEncoder().encode(signer.sign());
    }

    /** A mod jar holding only a fabric.mod.json of id sydetor and the given version. */
    static byte[] jar(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("fabric.mod.json"));
            zip.write(("{\"id\":\"sydetor\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A manifest of version 1.2.0, published an hour ago, whose jar is served at {@code jarUrl}. */
    static JsonObject manifest(String jarUrl, byte[] jar) throws GeneralSecurityException {
        // sha256 and size are computed from the jar passed in, so they match the served bytes;
        // minimum 1.1.0 makes a 1.0.0 install required.
        return JsonParser.parseString("{\"schema\":1,\"channel\":\"stable\",\"version\":\"1.2.0\",\"published\":\""
                + Instant.now().minusSeconds(3600) + "\",\"minimum\":\"1.1.0\",\"jar\":{\"url\":\"" + jarUrl
                + "\",\"sha256\":\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar))
                + "\",\"size\":" + jar.length + "},\"notes\":{\"en\":\"Fixes\"},"
                + "\"notice\":{\"id\":\"n-1\",\"text\":{\"en\":\"Hello\"}},"
                + "\"models\":[{\"id\":\"claude-opus-9-1\",\"family\":\"Opus\",\"version\":\"9.1\"}]}").getAsJsonObject();
    }

    static byte[] bytes(JsonObject manifest) {
        // Called once per manifest, and the result is both served and signed.
        return manifest.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static KeyPair keyPair() {
        try {
            return KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
