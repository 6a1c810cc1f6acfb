package com.mathworks.instutil;

import com.mathworks.webproxy.ProxyConfiguration;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Small working replacement for the install utilities: copies what a URL holds into a file.
 */
public interface Downloader {
    /**
     * Downloads the URL into the file, telling the observer each chunk's size, checks the MD5
     * checksum when one is given, and returns the number of bytes. Throws FileNotFoundException
     * when the URL names nothing.
     */
    long download(ProxyConfiguration proxyConfiguration, URL url, File destination, String md5,
                  IOObserver observer) throws IOException, InterruptedException;
}
