/*
 * Holds the display data for one menu category: its id, name, icon, colors, a hidden-text flag,
 * and its device and macro lists. Most members are plain getters and setters. The name setter
 * clips the text, and the color getter rebuilds the stored color as fully opaque. Fields stay at
 * -1 or null until they are set.
 */
package com.bratevo.tcandroid.module.main.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.utils.Logger;

import java.util.List;

public class CatagoryInfo {
	private static final Logger log = new Logger("CatagoryInfo", Logger.Levels.ERROR);
	private int menuId 			= -1;
	private String menuName 	= null;
	private String menuIconPath = null;
	private Drawable menuIcon 	= null;
	private List <DeviceInfo> arrDevInfo 		= null;
	private List<TC_CoreModel.Macro> arrMacro 	= null;
	private int color 	= -1;
	private int textcolor 	= -1;
	/**
	 * The widgets treat a value of 1 as "hide the name label"; the default of -1 shows it.
	 */
	private int hidden_text 	= -1;
	
	public int getMenuId() {
		return menuId;
	}
	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
		// Keeps only the first 17 characters, so a 20-character name stores characters 0 to 16. A
		// null or empty name is stored unchanged.
		if(!TextUtils.isEmpty(this.menuName) && this.menuName.length() > 17) {
			this.menuName = this.menuName.substring(0, 17);
		}
	}
	public String getMenuIconPath() {
		return menuIconPath;
	}
	public void setMenuIconPath(String menuIconPath) {
		this.menuIconPath = menuIconPath;
	}
	public Drawable getMenuIcon() {
		return menuIcon;
	}
	public void setMenuIcon(Drawable menuIcon) {
		this.menuIcon = menuIcon;
	}
	public List <DeviceInfo> getArrDevInfo() {
		return arrDevInfo;
	}
	public void setArrDevInfo(List <DeviceInfo> arrDevInfo) {
		this.arrDevInfo = arrDevInfo;
	}
	public List<TC_CoreModel.Macro> getArrMacro() {
		return arrMacro;
	}
	public void setArrMacro(List<TC_CoreModel.Macro> arrMacro) {
		this.arrMacro = arrMacro;
	}
	public int getColor() {
		
		// Color.rgb always sets alpha to 0xFF, so a stored 0x80FF0000 is returned as 0xFFFF0000.
		// The default -1 (0xFFFFFFFF) comes back as -1, the same value as opaque white.
		int iRed = Color.red(color);
		int iGreen = Color.green(color);
		int iBlue = Color.blue(color);
		log.print("red : " + iRed + " green : " + iGreen + " blue : " + iBlue);
		
		return Color.rgb(iRed, iGreen, iBlue);
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getTextColor() {
		return textcolor;
	}
	public void setTextColor(int textcolor) {
		this.textcolor = textcolor;
	}
	public int getHiddenText() {
		return hidden_text;
	}
	public void setHiddenText(int hidden_text) {
		this.hidden_text = hidden_text;
	}
}
