/*
 * Supplies the three-column layout for the entitlements table: column headers come from resource
 * strings, and each cell is read from an MWAEntitlement by column index. Every column reports
 * String as its class and has no comparator, and each row's accessible name is its license number.
 */
package com.mathworks.installwizard.model;

import com.mathworks.installwizard.resources.ResourceKeys;
import com.mathworks.internal.mwaws.client.v5.MWAEntitlement;
import com.mathworks.wizard.model.AccessibleTableFormat;

import java.util.Comparator;

public final class EntitlementTableFormatImpl implements
        AccessibleTableFormat<MWAEntitlement> {

    public int getColumnCount() {
        return 3;
    }

    public String getColumnName(final int iColumn) {
        // An index outside 0 to 2 gives an empty header instead of an error.
        switch (iColumn) {
            case 0:
                return ResourceKeys.ENTITLEMENT_TABLE_HEADER_LICENSE.getString();
            case 1:
                return ResourceKeys.ENTITLEMENT_TABLE_HEADER_LABEL.getString();
            case 2:
                return ResourceKeys.ENTITLEMENT_TABLE_HEADER_OPTION.getString();
            default:
                return "";
        }
    }

    public Object getColumnValue(final MWAEntitlement entitlement,
                                 final int iColumn) {
        // Uses the same index-to-column mapping as getColumnName; an out-of-range index gives an
        // empty string.
        switch (iColumn) {
            case 0:
                return getLicenseColumnValue(entitlement);
            case 1:
                return getLabelColumnValue(entitlement);
            case 2:
                return getLicenseOptionColumnValue(entitlement);
            default:
                return "";
        }
    }

    private static Object getLabelColumnValue(final MWAEntitlement entitlement) {
        return entitlement.getUserDefinedLabel();
    }

    private static Object getLicenseColumnValue(final MWAEntitlement entitlement) {
        // An entitlement whose type id equals "288", ignoring case, shows its entitlement id
        // instead of a license number. Putting the constant first also treats a null type id as
        // not matching.
        if ("288".equalsIgnoreCase(entitlement.getEntitlementTypeId()) ) {
            return entitlement.getId();
        } else {
            return entitlement.getLicenseNumber();
        }
    }

    private static Object getLicenseOptionColumnValue(final MWAEntitlement entitlement) {
        String technicalOption = entitlement.getLicenseOption();
        // The option and the activation type go into one resource format, so the cell shows them
        // together.
        return ResourceKeys.ENTITLEMENT_TABLE_LICENSE_OPTION.getString(
                technicalOption,
                entitlement.getActivationType());
    }

    public Class<?> getColumnClass(final int columnIndex) {
        return String.class;
    }

    public Comparator<?> getColumnComparator(final int columnIndex) {
        // Null means no column supplies a comparator.
        return null;
    }

    public String getAccessibleName(final MWAEntitlement entitlement,
                                    final int column) {
        // The accessible name is the license number even for the "288" rows that show an id in
        // column 0.
        return entitlement.getLicenseNumber();

    }


}
