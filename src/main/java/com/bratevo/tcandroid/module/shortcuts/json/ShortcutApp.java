/*
 * One app entry: its display name, package name, icon reference and position.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

public class ShortcutApp {
    public String itemName = null;
    public String packageName = null;
    public String icon = null;
    public int position;
}
