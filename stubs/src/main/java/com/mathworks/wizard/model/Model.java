package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: a value that panels and steps share.
 */
public interface Model<T> {
    T get();

    void set(T value);
}
