/*
 * Redirects request URLs to an override server named by a system property, replacing only the
 * scheme and authority.
 */
package com.velvato.common.net;

/**
 * Points every request at the server that the system property {@code velvato.server} names
 * (e.g. http://127.0.0.1:8080): scheme and host of the given URL are replaced by it.
 * Without the property, URLs are left as they are.
 */
public final class ServerUrl {
    public static final String PROPERTY = "velvato.server";

    private ServerUrl() {
    }

    public static String rewrite(String url) {
        // Read on every call, so setting or clearing the property takes effect on the next URL.
        String base = System.getProperty(PROPERTY);
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", base.replaceAll("/+$", ""));
    }
}
