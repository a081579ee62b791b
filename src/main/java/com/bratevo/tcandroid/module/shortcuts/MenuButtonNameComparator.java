/*
 * Orders TC_CoreModel.MenuButton objects by name, ignoring case; both arguments are cast, so other
 * types throw ClassCastException.
 */
package com.bratevo.tcandroid.module.shortcuts;

import com.bratevo.tcandroid.data.TC_CoreModel;

import java.util.Comparator;

public class MenuButtonNameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return ((TC_CoreModel.MenuButton)o1).name.compareToIgnoreCase(((TC_CoreModel.MenuButton)o2).name);
    }
}
