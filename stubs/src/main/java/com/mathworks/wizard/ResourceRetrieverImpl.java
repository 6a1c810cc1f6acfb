package com.mathworks.wizard;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the wizard framework: reads the resource bundles named by their base names, the first bundle holding a key wins.
 */
public final class ResourceRetrieverImpl implements ResourceRetriever {
    private final String[] baseNames;

    public ResourceRetrieverImpl(final String... baseNames) {
        this.baseNames = baseNames;
    }

    @Override
    public String getResource(final String key, final Object... arguments) {
        for (final String baseName : baseNames) {
            final ResourceBundle bundle = ResourceBundle.getBundle(baseName);
            if (bundle.containsKey(key)) {
                return MessageFormat.format(bundle.getString(key), arguments);
            }
        }
        throw new MissingResourceException("No resource for key " + key, baseNames[0], key);
    }
}
