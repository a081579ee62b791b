package com.bratevo.tcandroid.module.normal_device.adapter;

import java.util.List;

public class DynamicGridUtils {
    /**
     * Moves the item at indexFrom to indexTo; the items between shift by one toward indexFrom.
     */
    @SuppressWarnings("unchecked")
    public static void reorder(List list, int indexFrom, int indexTo) {
        Object obj = list.remove(indexFrom);
        list.add(indexTo, obj);
    }
}
