package com.mathworks.wizard;

/**
 * Stand-in for the wizard framework: looks up a resource string by key and fills its {0}-style placeholders.
 */
public interface ResourceRetriever {
    String getResource(String key, Object... arguments);
}
