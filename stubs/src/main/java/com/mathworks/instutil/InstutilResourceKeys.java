package com.mathworks.instutil;

import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.ResourceRetrieverImpl;

/**
 * Small working replacement for the install utilities: the texts of the utilities, read from
 * com/mathworks/instutil/RES_instutil.properties.
 */
public enum InstutilResourceKeys {
    RELEASE("release"),
    MATLABVERSION("matlabversion"),
    X86_ARCH("x86.arch"),
    ERROR_LICENSEFILE_TITLE("error.licensefile.title"),
    ERROR_LICENSEFILE_FOLDER("error.licensefile.folder"),
    ERROR_LICENSEFILE_EXCEPTION("error.licensefile.exception");

    private static final ResourceRetriever RETRIEVER = new ResourceRetrieverImpl("com.mathworks.instutil.RES_instutil");

    private final String key;

    InstutilResourceKeys(final String key) {
        this.key = key;
    }

    public String getString(final Object... args) {
        return RETRIEVER.getResource(key, args);
    }
}
