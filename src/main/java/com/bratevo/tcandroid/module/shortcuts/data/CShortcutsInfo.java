package com.bratevo.tcandroid.module.shortcuts.data;

import android.graphics.drawable.Drawable;

import com.bratevo.tcandroid.data.TC_CoreModel;

import java.util.List;

/**
 * One shortcut slot of a room. An empty slot keeps item id -1; a filled one holds the item's id
 * and name, its icon (or the name of a custom image file), the macro it runs (null for the
 * built-in items) and whether it is selected.
 */
public class CShortcutsInfo {
	private int itemId = -1;
	private String itemName = null;
	private Drawable imgItemIcon = null;
	private String imageName = null;
	private List<TC_CoreModel.Macro> arrMacro = null;
	private boolean selected = false;

	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public Drawable getImgItemIcon() {
		return imgItemIcon;
	}
	public void setImgItemIcon(Drawable imgItemIcon) {
		this.imgItemIcon = imgItemIcon;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public List<TC_CoreModel.Macro> getArrMacro() {
		return arrMacro;
	}
	public void setArrMacro(List<TC_CoreModel.Macro> arrMacro) {
		this.arrMacro = arrMacro;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
