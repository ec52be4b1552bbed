package com.sydetor.tools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Checking of Ed25519 signatures with the JDK alone.
 */
public final class SignatureVerifier {

    private SignatureVerifier() {
    }

    /**
     * Parses base64-encoded X.509 keys. Keys that cannot be read are skipped.
     * Line breaks in the encoding are tolerated.
     */
    public static List<PublicKey> parsePublicKeys(String... encoded) {
        // May come back empty; verifySignature then always returns false.
        List<PublicKey> keys = new ArrayList<>();
        for (String key : encoded) {
            try {
                // The MIME decoder skips line breaks; strip removes outer whitespace first.
                keys.add(KeyFactory.getInstance("Ed25519")
                        .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key.strip()))));
            } catch (Exception ignored) {
                // a defective or unknown key simply does not count as trustworthy
            }
        }
        return keys;
    }

    /**
     * Checks the base64-encoded signature of a message against the keys; line breaks in the encoding
     * are tolerated. True as soon as one key verifies it.
     */
    public static boolean verifySignature(byte[] message, byte[] encodedSignature, List<PublicKey> keys) {
        if (message == null || encodedSignature == null || keys == null) {
            return false;
        }
        byte[] signature;
        try {
            signature = Base64.getMimeDecoder().decode(
                    new String(encodedSignature, StandardCharsets.US_ASCII).strip());
        } catch (IllegalArgumentException contains) {
            return false;
        }
        // An Ed25519 signature is always 64 bytes, so other lengths are rejected before any key is
        // tried.
        if (signature.length != 64) {
            return false;
        }
        for (PublicKey key : keys) {
            try {
                // A new Signature object per key, since one instance holds state between
                // initVerify and verify.
                java.security.Signature check = java.security.Signature.getInstance("Ed25519");
                check.initVerify(key);
                check.update(message);
                if (check.verify(signature)) {
                    return true;
                }
            } catch (Exception ignored) {
                // this key does not fit - the next one may
            }
        }
        return false;
    }
}
