package com.mathworks.instutil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Small working replacement for the install utilities: opens connections with
 * URL.openConnection, so file: and http: URLs both work.
 */
public class URLConnectionFactoryImpl implements URLConnectionFactory {

    public URLConnection createURLConnection(final URL url) throws IOException {
        return url.openConnection();
    }
}
