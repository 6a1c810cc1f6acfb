package com.mathworks.wizard.model;

/**
 * Stand-in for the wizard framework: how the rows of a table panel are shown, column by column,
 * with a name for each cell that screen readers read.
 */
public interface AccessibleTableFormat<T> {
    int getColumnCount();

    String getColumnName(int column);

    Object getColumnValue(T row, int column);

    String getAccessibleName(T row, int column);
}
