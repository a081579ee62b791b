/*
 * Holds a multi-button widget's buttons, a state index, and a display row count that defaults to
 * five.
 */
package com.bratevo.tcandroid.module.tcl.data;

import java.util.ArrayList;

public class MultiButtonData extends TCLMap.WidgetComData{
	public ArrayList<ButtonData> arrBtn = new ArrayList<ButtonData>();
	public int nStateIndex = 0;
	public int nDisplayRowNum = 5;
}
