package com.sydetor.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The update manifest over the web, from one address.
 *
 * <p>https only, except plain http to a loopback host. The signature is fetched right after the
 * manifest, from the same address with {@code .sig} appended.
 *
 * <p><b>Threads:</b> {@link #fetch} blocks and must be called off the render thread.
 */
public final class HttpManifestSource implements ManifestFetcher {

  private static final int SIGNATURE_LIMIT = 1024;

  private final URI uri;
  private final HttpClient client;
  private final Duration timeout;

  /**
   * @param uri where the signed manifest is published
   * @throws IllegalArgumentException when the address is neither https nor http to a loopback host
   */
  public HttpManifestSource(URI uri) {
    this(uri, Duration.ofSeconds(15));
  }

  HttpManifestSource(URI uri, Duration timeout) {
    // Redirects are never followed, so the manifest and its signature are only read from the
    // configured address; any 3xx ends as an error below.
    this.client = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NEVER)
        .connectTimeout(Duration.ofSeconds(8))
        .build();
    this.timeout = timeout;
    // The scheme is compared case-insensitively; a missing scheme becomes empty and is refused.
    String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
    boolean loopbackHttp = "http".equals(scheme)
        && uri.getHost() != null
        && isLoopbackHost(uri.getHost());
    if (!"https".equals(scheme) && !loopbackHttp) {
      throw new IllegalArgumentException("updates come over https only: " + uri);
    }
    this.uri = uri;
  }

  private static boolean isLoopbackHost(String host) {
    try {
      // Resolving the name may do a DNS lookup; a host that does not resolve is treated as not
      // loopback and refused for plain http.
      return InetAddress.getByName(host).isLoopbackAddress();
    } catch (IOException unresolvable) {
      return false;
    }
  }

  @Override
  public FetchResult fetch(String etag) throws IOException {
    HttpRequest.Builder manifestRequest = HttpRequest.newBuilder(uri)
        .timeout(Duration.ofSeconds(10))
        .header("Accept", "application/json");
    if (etag != null && !etag.isBlank()) {
      manifestRequest.header("If-None-Match", etag);
    }
    HttpResponse<InputStream> first = send(manifestRequest.GET().build());
    // The manifest body is held open across the signature request and closed on every exit,
    // including the 304 and error paths.
    try (InputStream manifestBody = first.body()) {
      if (first.statusCode() == 304) {
        return FetchResult.unchanged(); // unchanged since the given etag
      }
      if (first.statusCode() != 200) {
        throw new IOException("the site answered HTTP " + first.statusCode());
      }
      // The manifest is capped at 64 KiB and the signature at 1 KiB.
      byte[] manifestBytes = readWithTimeout(manifestBody, UpdateManifest.MAX_MANIFEST_BYTES, timeout);
      String newEtag = first.headers().firstValue("ETag").orElse(null);
      // The signature request carries no etag, so it is fetched in full every time the manifest
      // changes.
      HttpResponse<InputStream> signature = send(HttpRequest.newBuilder(URI.create(uri + ".sig"))
          .timeout(Duration.ofSeconds(10))
          .GET()
          .build());
      try (InputStream signatureBody = signature.body()) {
        if (signature.statusCode() != 200) {
          throw new IOException("the signature answered HTTP " + signature.statusCode());
        }
        return new FetchResult(false, manifestBytes,
            readWithTimeout(signatureBody, SIGNATURE_LIMIT, timeout), newEtag);
      }
    }
  }

  private HttpResponse<InputStream> send(HttpRequest request) throws IOException {
    try {
      return client.send(request, HttpResponse.BodyHandlers.ofInputStream());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException("interrupted", e);
    }
  }

  /**
   * Reads with a wall-clock bound: the client's timeouts apply to the connection and to each
   * single read, not to the whole body, and a site dribbling a byte per read must not stall the
   * background check indefinitely. An answer longer than {@code limit} bytes is refused.
   */
  private static byte[] readWithTimeout(InputStream input, int limit, Duration deadline) throws IOException {
    CompletableFuture<byte[]> bounded = new CompletableFuture<>();
    Thread reader = new Thread(() -> {
      try {
        // One byte beyond the limit is read, so an answer of exactly limit bytes passes and a
        // longer one is detected without reading it all.
        bounded.complete(input.readNBytes(limit + 1));
      } catch (IOException | RuntimeException e) {
        bounded.completeExceptionally(e);
      }
    }, "sydetor-update-read");
    // Daemon so a reader still stuck after the timeout cannot keep the JVM alive.
    reader.setDaemon(true);
    reader.start();
    byte[] bytes;
    try {
      bytes = bounded.get(deadline.toMillis(), TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      try {
        input.close(); // unblocks the reader
      } catch (IOException ignored) {
        // best effort
      }
      throw new IOException("the site was too slow to answer");
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IOException("interrupted", e);
    } catch (ExecutionException e) {
      // An IOException from the reader is rethrown unchanged; anything else is wrapped.
      throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause());
    }
    if (bytes.length > limit) {
      throw new IOException("the answer is bigger than a manifest can be");
    }
    return bytes;
  }
}
