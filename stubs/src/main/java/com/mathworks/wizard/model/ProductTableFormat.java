package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: the table format of a product selection panel.
 */
public interface ProductTableFormat<T> extends AccessibleTableFormat<T> {
}
