/*
 * Orders CAppsInfo entries by item name, ignoring case; as a raw Comparator it casts both
 * arguments, so other types throw ClassCastException.
 */
package com.bratevo.tcandroid.module.shortcuts;

import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;

import java.util.Comparator;

public class AppNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return ((CAppsInfo) o1).getItemName().compareToIgnoreCase(((CAppsInfo) o2).getItemName());
    }
}
