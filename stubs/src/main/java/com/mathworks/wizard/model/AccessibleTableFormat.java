package com.mathworks.wizard.model;

import java.util.Comparator;

/**
 * Stand-in for the wizard framework: how the rows of a table panel are shown, column by column,
 * with a name for each cell that screen readers read.
 */
public interface AccessibleTableFormat<T> {
    int getColumnCount();

    String getColumnName(int column);

    Object getColumnValue(T row, int column);

    Class<?> getColumnClass(int column);

    Comparator<?> getColumnComparator(int column);

    String getAccessibleName(T row, int column);
}
