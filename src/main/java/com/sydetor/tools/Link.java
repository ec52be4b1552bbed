package com.sydetor.tools;

import java.net.URI;

/** The address of a tool server and the bearer token its calls present. */
public record Link(URI uri, String token) {
}
