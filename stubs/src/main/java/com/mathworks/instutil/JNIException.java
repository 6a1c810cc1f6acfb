package com.mathworks.instutil;

/**
 * Small working replacement for the install utilities: the failure to load a native library.
 * There is no native code here, so nothing in these utilities throws it.
 */
public class JNIException extends Exception {
}
