package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: a plain holder of one value; empty (null) unless given one.
 */
public class ModelImpl<T> implements Model<T> {
    private volatile T value;

    public ModelImpl() {
        this(null);
    }

    public ModelImpl(final T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public void set(final T value) {
        this.value = value;
    }
}
