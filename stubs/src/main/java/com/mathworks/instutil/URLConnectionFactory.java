package com.mathworks.instutil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Small working replacement for the install utilities: opens the connections that downloads
 * read from.
 */
public interface URLConnectionFactory {
    URLConnection createURLConnection(URL url) throws IOException;
}
