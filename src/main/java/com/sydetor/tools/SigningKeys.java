package com.sydetor.tools;

/**
 * The public key for the announcement signatures.
 */
public final class SigningKeys {

    /** Base64-encoded X.509 Ed25519 public key. */
    public static final String publicKey =
            "MCowBQYDK2VwAyEAMorI1FEy8aXeqOSyM/065UhriTONbuLoygQhl87rFjw=";

    private SigningKeys() {
    }
}
