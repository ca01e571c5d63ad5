/*
 * Opens the URL over the network through java.net and returns the response stream. Any failure,
 * including timeouts, is logged and turned into null.
 */
package cz.dorvezo.content.scheme;

import cz.dorvezo.ali.Log;
import cz.dorvezo.content.URL;

import java.io.InputStream;
import java.net.URLConnection;

/**
 * Scheme for downloading content from HTTP.
 */
public class HttpScheme extends IStreamScheme {
    private static final Log.Tag TAG = new Log.Tag(HttpScheme.class);

    @Override
    public InputStream open(URL url) {
        try {
            // We need exact Java class here.
            java.net.URL website = new java.net.URL(url.toSecureString());

            URLConnection connection = website.openConnection();
            // 10 seconds per read, 15 seconds to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            return connection.getInputStream();
        }
        catch (Exception e) {
            Log.error(TAG, "Downloading URL <%s> failed: %s", url, e);
            return null;
        }
    }
}
