/*
 * Derives the update-manifest and voice-download addresses from one base host, so changing HOST
 * moves both.
 */
package com.sydetor.tools;

public final class Urls {
    public static final String HOST = "www.modsite.example";
    public static final String BASE_URL = "https://" + HOST;
    public static final String STABLE_UPDATE_URL = BASE_URL + "/updates/v2/stable.json";
    public static final String VOICE_DOWNLOAD_URL = BASE_URL + "/downloads/voice/";

    private Urls() {}
}
