package com.bratevo.tcandroid.module.shortcuts.data;

import android.graphics.drawable.Drawable;

/**
 * One Android app of the favourite apps list: its label, package name, icon and whether it is
 * selected.
 */
public class CAppsInfo {
	private String itemName = null;
	private String packageName = null;
	private Drawable imgItemIcon = null;
	private boolean selected = false;

	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public Drawable getImgItemIcon() {
		return imgItemIcon;
	}
	public void setImgItemIcon(Drawable imgItemIcon) {
		this.imgItemIcon = imgItemIcon;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
