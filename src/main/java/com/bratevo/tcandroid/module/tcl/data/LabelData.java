/*
 * Label widget settings: a scrollable flag and one text entry, created non-null.
 */
package com.bratevo.tcandroid.module.tcl.data;

public class LabelData extends TCLMap.WidgetComData {
	public boolean byIsScrollable = false;
	public TCLMap.TEXT  text = new TCLMap.TEXT();
}
