package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: a model that also knows the value it started from.
 */
public interface DefaultedModel<T> extends Model<T> {
    T getDefault();
}
