package com.mathworks.install;

/**
 * Small working replacement of the install engine's base option: holds the name, type, selection
 * and context; subclasses give the commands.
 */
public abstract class AbstractInstallOption implements InstallOption {
    private final String name;
    private final InstallOptionType type;
    private final String defaultContext;
    private volatile boolean selected;
    private volatile String context;

    public AbstractInstallOption(final String name, final boolean selected, final InstallOptionType type) {
        this(name, selected, type, null);
    }

    /**
     * The context starts as the default context.
     */
    protected AbstractInstallOption(final String name, final boolean selected, final InstallOptionType type,
                                    final String defaultContext) {
        this.name = name;
        this.selected = selected;
        this.type = type;
        this.defaultContext = defaultContext;
        this.context = defaultContext;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InstallOptionType getType() {
        return type;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public void setContext(final String context) {
        this.context = context;
    }

    @Override
    public String getDefaultContext() {
        return defaultContext;
    }
}
