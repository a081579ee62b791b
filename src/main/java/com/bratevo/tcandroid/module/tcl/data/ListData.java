/*
 * Holds a list widget's shown rows, its row templates, the count that template indices cycle over,
 * and a once-only seeding flag.
 */
package com.bratevo.tcandroid.module.tcl.data;

import java.util.ArrayList;

public class ListData extends TCLMap.WidgetComData{
	public ArrayList<ButtonData> arrBtn = new ArrayList<ButtonData>();
	public ArrayList<ButtonData> arrTempBtn = new ArrayList<ButtonData>();
	public int nTopIndex = 0;
	public boolean bIsHorz = false;
	public int nDisplayRowNum;
	public boolean bInitItem = false;
}
