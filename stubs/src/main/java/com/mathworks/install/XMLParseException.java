package com.mathworks.install;

/**
 * Small working replacement of the install engine's failure to parse installation data. Never
 * thrown here: the install record is plain text, and a record that cannot be read gives an
 * IOException.
 */
public class XMLParseException extends Exception {
}
