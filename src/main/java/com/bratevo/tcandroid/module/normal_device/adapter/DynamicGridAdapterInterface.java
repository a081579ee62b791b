/*
 * Lets a grid move an item between positions and read its column count.
 */
package com.bratevo.tcandroid.module.normal_device.adapter;

public interface DynamicGridAdapterInterface {

    public void reorderItems(int originalPosition, int newPosition);

    public int getColumnCount();

}
