/*
 * Top-level holder for a list of rooms, each with its devices.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

import java.util.List;

public class ShortcutJson {
	public List<ShortcutRoom> rooms;
}
