/*
 * A page that groups app entries, listed under AppsJson.pages.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

import java.util.List;

public class ShortcutAppPage {
    public List<ShortcutApp> apps;
}
