/*
 * Image widget settings: image type, invert flag, background image name and a list of text
 * entries.
 */
package com.bratevo.tcandroid.module.tcl.data;

import java.util.ArrayList;

public class ImageData extends TCLMap.WidgetComData {
	public int nImgType = 2;
	public boolean bIsInvert = false;
	public String strBgImg = "";
	public ArrayList<TCLMap.TEXT> arrText = new ArrayList<TCLMap.TEXT>();
}
