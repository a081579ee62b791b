/*
 * A room, with its id and the list of devices it contains.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

import java.util.List;

public class ShortcutRoom {
	public List<ShortcutDevice> devices;
	public int id;
}
