package com.sydetor.tools;

import java.net.URI;

/** A link with a title. */
public record Link(URI uri, String title) {
}
