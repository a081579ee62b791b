/*
 * Root holder for the apps data: a list of pages of app entries.
 */
package com.bratevo.tcandroid.module.shortcuts.json;

import java.util.List;

public class AppsJson {
    public List<ShortcutAppPage> pages;
}
