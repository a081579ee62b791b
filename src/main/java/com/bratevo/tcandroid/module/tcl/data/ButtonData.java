/*
 * Holds button widget settings: background type, images and colors, text entries, and a state
 * value.
 */
package com.bratevo.tcandroid.module.tcl.data;

import java.util.ArrayList;

public class ButtonData extends TCLMap.WidgetComData {
	public boolean bIsListRow = false;
	public int nBgType = 0;
	public int nBgImgType = 2;
	public boolean bIsBgInvert = false;
	public ArrayList<String> arrBgImg = new ArrayList<String>();
	/**
	 * Four color slots, each set to 0 by the constructor.
	 */
	public int arrBgColor[] = new int[4];
	public ArrayList<TCLMap.TEXT> arrText = new ArrayList<TCLMap.TEXT>();
	private int nState = 0;
	
	public boolean bDisableState = false;
	
	public ButtonData(){
		for( int i=0; i<4; i++ ){
			arrBgColor[i] = 0;
		}
	}
	
	public int getnState() {
		return nState;
	}
	
	/**
	 * While bDisableState is true the call is ignored and the current state stays.
	 */
	public void setnState( int nState ) {
		if( !bDisableState ){
			this.nState = nState;
		}
	}
}
