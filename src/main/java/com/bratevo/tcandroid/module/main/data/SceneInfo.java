package com.bratevo.tcandroid.module.main.data;

import android.graphics.drawable.Drawable;

/**
 * One scene of the room's scene page. Type 0 has one state; other types also have a pressed
 * name and icon, and type 2 follows the global variable var_id (var_value != 0 shows the
 * pressed state).
 */
public class SceneInfo {
	private int id 			= -1;
	private int type 		= 0;
	private int var_id 		= -1;
	private int var_value 	= 0;
	private String name 		= null;
	private String pressName 	= null;
	private Drawable icon 		= null;
	private Drawable pressIcon 	= null;
	private int color 		= 0;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getVar_id() {
		return var_id;
	}
	public void setVar_id(int var_id) {
		this.var_id = var_id;
	}
	public int getVar_value() {
		return var_value;
	}
	public void setVar_value(int var_value) {
		this.var_value = var_value;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPressName() {
		return pressName;
	}
	public void setPressName(String pressName) {
		this.pressName = pressName;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public Drawable getPressIcon() {
		return pressIcon;
	}
	public void setPressIcon(Drawable pressIcon) {
		this.pressIcon = pressIcon;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
}
