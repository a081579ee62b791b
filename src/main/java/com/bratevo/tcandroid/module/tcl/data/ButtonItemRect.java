/*
 * Mutable holder for a button item's integer position and size, plus double default dimensions.
 */
package com.bratevo.tcandroid.module.tcl.data;

public class ButtonItemRect {

    public int width = 0;
    public int height = 0;
    public int x = 0;
    public int y = 0;
    public double defaultWidth = 0;
    public double defaultHeight = 0;
    public int m_nMinusHeight = 0;

}
