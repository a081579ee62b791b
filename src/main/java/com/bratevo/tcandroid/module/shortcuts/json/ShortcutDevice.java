/*
 * A device entry within a room, with its id and position.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

public class ShortcutDevice {
    public int id;
    public int position;
}
