package com.sydetor.tools;

import java.io.IOException;

/**
 * Fetches the update announcement.
 */
public interface ManifestFetcher {

    /**
     * Fetches the announcement.
     *
     * @param etag tag of the announcement already held
     * @return the outcome of the fetch
     */
    FetchResult fetch(String etag) throws IOException;

    /**
     * Outcome of a fetch: a flag, the bytes, their signature and the tag.
     */
    record FetchResult(boolean notModified, byte[] body, byte[] signature, String etag) {

        /** A result with the flag set and no bytes, signature or tag. */
        public static FetchResult unchanged() {
            // Marks unchanged with no body, so a caller must check body for null before using it.
            return new FetchResult(true, null, null, null);
        }

        /** Whether the source answered that the announcement is unchanged since the given tag. */
        public boolean isNotModified() {
            return notModified;
        }
    }
}
