/*
 * Builds and edits the rows of a list widget by deep-copying template buttons held in a ListData.
 * copyData seeds an empty row list once with placeholder rows tagged "tempData", and on later
 * calls removes those placeholders again. update() turns each string row of arr2Str into a new
 * button, cycling through the templates, and then appends or prepends the whole batch according to
 * mode. update(int, boolean) inserts one blank row or removes one row. The ListData must be
 * supplied, through the first constructor or a setter, before any of these methods run. buttonTemp
 * and buttonInfo are scratch fields that are overwritten for every row, so initTempButtonInfo must
 * run before initAddData.
 */
package com.bratevo.tcandroid.module.tcl.data;

import com.bratevo.tcandroid.module.tcl.Util;

import java.util.ArrayList;

public class ListControl {
	private ListData data;
	/**
	 * Scratch copy of a template, rebuilt by initTempButtonInfo for each row. update(int, boolean)
	 * puts this very object into the list.
	 */
	private ButtonData buttonTemp = null;
	/**
	 * Second copy, made from buttonTemp by initAddData. update() writes its texts and adds it to
	 * the batch.
	 */
	private ButtonData buttonInfo = null;

	private String widgetID = null;
	/**
	 * 0 makes update() append the new rows to the end of the list; any other value puts them at
	 * the front.
	 */
	private int mode = 0;
	/**
	 * One inner list per new row; the k-th string of a row goes into that row's k-th text slot.
	 */
	private ArrayList<ArrayList<String>> arr2Str = null;
	
	/**
	 * Batch built by update() and consumed by addItemToList or insertItemToList; it stays null
	 * until update() first runs.
	 */
	private ArrayList<ButtonData>  arrAddData = null;

	public ListControl(ListData data) {
		this.data = data;
	}

	/**
	 * This form leaves data null, so setWidgetComData or setListData must be called before
	 * update().
	 */
	public ListControl(String id, int val, ArrayList<ArrayList<String>> arrStr) {
		this.widgetID = id;
		this.mode = val;
		this.arr2Str = arrStr;
	}



	/**
	 * Returns false for null, or for an object that is not a ListData; the failed cast is caught
	 * and the current data is kept.
	 */
	public boolean setWidgetComData(TCLMap.WidgetComData comData) {
		boolean isSuccess = false;
		if (comData != null) {
			try {
				data = (ListData) comData;
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	public void setListData(ListData objData) {
		data = objData;
	}
	
	public ArrayList<ButtonData> getListData() {
		return this.data.arrBtn;
	}
	
	public void copyData() {
		copyData(false);
	}

	/**
	 * On the first call it seeds an empty list with one placeholder per template and marks the
	 * data initialised, even when the list was not empty. On later calls, unless forced, it
	 * removes the placeholders if the first row is one. A forced later call changes nothing.
	 */
	public void copyData(boolean bForceCopy) {
		
		int nTemplateSize = data.arrTempBtn.size();

		Util.Log("[ListControl:copyData]   arrTempBtn size is  " + nTemplateSize + ", data.arrBtn = " + data.arrBtn.size());
		
		if (data.bInitItem == true) //only run once 
		{
			// Nothing to clean up on an empty list.
			if (data.arrBtn.size() == 0)
			{
				return;
			}
			
			if(bForceCopy == false)
			{
				// Only the first row is checked; if that row is not a placeholder, none are
				// removed, even if placeholders remain further down.
				if (data.arrBtn.get(0).strId.equals("tempData")) 
				{
					//if data has tempData, remove, because need to reset it
					Util.Log("2322 arrTempBtn removeBaseData()");
					removeBaseData();
				}
			}
		} 
		else 
		{
			
			// Seeding happens only into an empty list; rows already present are left as they are.
			if (data.arrBtn.size() == 0) /*mean no item on list */
			{	
			
				// Called in index order, which lets the placement rule in copyListData keep the
				// template order.
				for (int i = 0; i < nTemplateSize; i++)	{ 
					copyListData( i);
				}
			
			}

			data.bInitItem = true; // means copyData is called one time
		}

	}


	/**
	 * Returns true if at least one row with id "tempData" was removed.
	 */
	public boolean removeBaseData() {
		boolean isSuccess = false;
		
		// Holds the monitor of the list while scanning; other code that touches arrBtn without
		// taking the same lock is not blocked.
		synchronized (data.arrBtn)
		{
			int lastIndex = data.arrBtn.size() - 1;
			// Walks from the end, so each removal does not shift indices still to be visited; a
			// forward loop would skip the row that follows each removal.
			for (int i = lastIndex; i > -1; i--) {
				if (data.arrBtn.get(i).strId.equals("tempData")) {
					Util.Log("124 remove");
					data.arrBtn.remove(i);
					isSuccess = true;
				}
			}
		}
		
		return isSuccess;
	}
	
	

	/**
	 * Builds every new row first and touches data.arrBtn only afterwards, so an exception while
	 * building leaves the list unchanged. A null arr2Str or data, or an nDisplayRowNum of zero,
	 * ends in a caught and printed exception with nothing added.
	 */
	public void update() {
		try {

			// A fresh batch on each call, so rows from an earlier update() are not added twice.
			arrAddData = new ArrayList<ButtonData>();
			

			for (int i = 0; i < arr2Str.size(); i++) {

				// Row i uses template i % nDisplayRowNum; with three display rows, rows 0 to 4 use
				// templates 0, 1, 2, 0, 1.
				initTempButtonInfo(i);
				// Copies the buttonTemp just built, so this call must follow initTempButtonInfo.
				initAddData();
				
				
				ArrayList<String> arrStr = new ArrayList<String>();
				arrStr = arr2Str.get(i);
				// stop once the template has no more text slots
				for (int k = 0; k < arrStr.size() && buttonInfo.arrText.size() != k; k++) {
					// Copies as many texts as the smaller count allows: a row of four strings on a
					// two-slot template fills slots 0 and 1. Slots beyond the strings keep the
					// template's text.
					buttonInfo.arrText.get(k).strText = arrStr.get(k);
				}

				// Each row is its own object, because initAddData allocates a new buttonInfo on
				// every iteration.
				arrAddData.add(buttonInfo);
				
			}

			Util.Log("1313 arrAdddata size is " + arrAddData.size());
			

			boolean isNext = false; // true 往后 , false 往前
			if (mode == 0) {
				isNext = true;
			}
			Util.Log("1313 ListAdd isNext is " + mode);
			// isNext true 在list最后增加, false 在list前面增加
			if (isNext) {
				addItemToList();
			} else {
				insertItemToList();
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With bInsert true, puts a blank row built from template 0 at position nLine, which may range
	 * from 0 to size. With false, removes the row at nLine, which may range from 0 to size-1. An
	 * out-of-range nLine throws inside the try, the exception is printed, and the list stays
	 * unchanged.
	 */
	public void update(int nLine, boolean bInsert) {
		try {

			boolean isNext = bInsert; // true 往后 , false 往前
			
			if (isNext == true ) { 

				initTempButtonInfo(0);
				// Clears every text so the inserted row shows nothing, while it keeps the
				// template's layout and fonts.
				for (int j = 0; j < buttonTemp.arrText.size(); j++) {
					buttonTemp.arrText.get(j).strText = "";
				}

				// The list keeps buttonTemp itself; later calls do not alter it, because
				// initTempButtonInfo replaces the field with a new object.
				data.arrBtn.add(nLine, buttonTemp);
			} else {
				data.arrBtn.remove(nLine);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the batch in its original order; it needs update() to have built arrAddData,
	 * otherwise the null is caught and printed.
	 */
	public void addItemToList() {
		try {
			if (arrAddData.size() > 0) {
				int index = 0;
				for (int i = index; i < arrAddData.size(); i++) {
					data.arrBtn.add(arrAddData.get(i));
				}
				Util.Log("1313 addItemToList added");
				Util.Log("1313 addItemToList size is " + data.arrBtn.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts each batch element at index 0, from last to first, so the batch ends up at the front
	 * in its original order. For example, list [X] with batch [A,B] becomes [B,X] and then
	 * [A,B,X].
	 */
	public void insertItemToList() {
		try {
			if (arrAddData.size() > 0) {
				int index = 0;
				for (int i = arrAddData.size() -1; i >= index ; i--) {
					data.arrBtn.add(index, arrAddData.get(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Deep-copies template index % nDisplayRowNum into a new buttonTemp. The position, the text
	 * entries and their fonts and positions all get fresh objects, and the background image list
	 * is a new list holding the same elements. The id, type and visibility are not taken from the
	 * template; they are reset to empty, 0 and visible.
	 */
	void initTempButtonInfo(int index) {

	    
		int templateIndex = index % data.nDisplayRowNum; /* because index may beyond nDisplayRowNum, so mod it */
		
        //initial temp button 
		buttonTemp = new ButtonData();
		
		
		TCLMap.RECT pos = new TCLMap.RECT();
		ArrayList arrBgImg = new ArrayList();
		// Starts as four zeros; the template's colours overwrite the slots in order.
		int[] arrBgColor = { 0, 0, 0, 0 };
		ArrayList<TCLMap.TEXT> arrText = new ArrayList<TCLMap.TEXT>();

		pos.bottom = data.arrTempBtn.get(templateIndex).pos.bottom;
		pos.left = data.arrTempBtn.get(templateIndex).pos.left;
		pos.top = data.arrTempBtn.get(templateIndex).pos.top;
		pos.right = data.arrTempBtn.get(templateIndex).pos.right;

		String pageId = data.arrTempBtn.get(templateIndex).strPageId;
		boolean isListRow = data.arrTempBtn.get(templateIndex).bIsListRow;
		int bgType = data.arrTempBtn.get(templateIndex).nBgType;
		int bgImgType = data.arrTempBtn.get(templateIndex).nBgImgType;
		boolean isBgInvert = data.arrTempBtn.get(templateIndex).bIsBgInvert;

		for (int k = 0; k < data.arrTempBtn.get(templateIndex).arrBgImg.size(); k++) {
			arrBgImg.add(data.arrTempBtn.get(templateIndex).arrBgImg.get(k));
		}

		for (int k = 0; k < data.arrTempBtn.get(templateIndex).arrBgColor.length; k++) {
			arrBgColor[k] = data.arrTempBtn.get(templateIndex).arrBgColor[k];
		}

		// Creates fresh TEXT, FONT and RECT objects for each entry, so writing strText on the
		// copy, as update() does, never changes the template.
		for (int j = 0; j < data.arrTempBtn.get(templateIndex).arrText.size(); j++) {
			TCLMap.TEXT p = new TCLMap.TEXT();

			p.bIsBold = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsBold;
			p.bIsItalic = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsItalic;
			p.bIsShadowActive = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsShadowActive;
			p.bIsVisible = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsVisible;
			p.nAttrType = data.arrTempBtn.get(templateIndex).arrText.get(j).nAttrType;
			p.nHAlign = data.arrTempBtn.get(templateIndex).arrText.get(j).nHAlign;
			p.nLineSpacing = data.arrTempBtn.get(templateIndex).arrText.get(j).nLineSpacing;
			p.nOffsetX = data.arrTempBtn.get(templateIndex).arrText.get(j).nOffsetX;
			p.nOffsetY = data.arrTempBtn.get(templateIndex).arrText.get(j).nOffsetY;
			p.nShadowCol = data.arrTempBtn.get(templateIndex).arrText.get(j).nShadowCol;
			p.nSize = data.arrTempBtn.get(templateIndex).arrText.get(j).nSize;
			p.nTextCol = data.arrTempBtn.get(templateIndex).arrText.get(j).nTextCol;
			p.nVAlign = data.arrTempBtn.get(templateIndex).arrText.get(j).nVAlign;
			p.strAttrFmt = data.arrTempBtn.get(templateIndex).arrText.get(j).strAttrFmt;
			p.strFontName = data.arrTempBtn.get(templateIndex).arrText.get(j).strFontName;
			p.strText = data.arrTempBtn.get(templateIndex).arrText.get(j).strText;

			TCLMap.FONT font = new TCLMap.FONT();
			font.btCharSet = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btCharSet;
			font.btClipPercision = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btClipPercision;
			font.btItalic = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btItalic;
			font.btOutPercision = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btOutPercision;
			font.btPitchAndFamily = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btPitchAndFamily;
			font.btQuality = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btQuality;
			font.btStrikeOut = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btStrikeOut;
			font.btUnderline = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btUnderline;
			font.nEscapement = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nEscapement;
			font.nHeight = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nHeight;
			font.nOrientation = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nOrientation;
			font.nWeight = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nWeight;
			font.nWidth = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nWidth;
			font.strFaceName = data.arrTempBtn.get(templateIndex).arrText.get(j).font.strFaceName;

			TCLMap.RECT posText = new TCLMap.RECT();
			posText.bottom = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.bottom;
			posText.left = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.left;
			posText.top = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.top;
			posText.right = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.right;

			p.font = font;
			p.pos = posText;

			arrText.add(p);

		}

		int nState = data.arrTempBtn.get(templateIndex).getnState();

		buttonTemp.strId = "";
		buttonTemp.nType = 0;
		buttonTemp.bIsVisible = true;
		buttonTemp.pos = pos;
		buttonTemp.strPageId = pageId;
		buttonTemp.bIsListRow = isListRow;
		buttonTemp.nBgType = bgType;
		buttonTemp.nBgImgType = bgImgType;
		buttonTemp.bIsBgInvert = isBgInvert;
		buttonTemp.arrBgImg = arrBgImg;
		buttonTemp.arrBgColor = arrBgColor;
		buttonTemp.arrText = arrText;
		buttonTemp.setnState(nState);

		// initial temp button end

	}

	/**
	 * Makes buttonInfo a second deep copy of buttonTemp, with the same fields and the same resets
	 * as initTempButtonInfo. It reads buttonTemp, so initTempButtonInfo must run first for the
	 * intended template.
	 */
	void initAddData() {
		buttonInfo = new ButtonData();
		
		
		//copy temp to buttonInfo
		
		TCLMap.RECT pos = new TCLMap.RECT();
		ArrayList arrBgImg = new ArrayList();
		int[] arrBgColor = { 0, 0, 0, 0 };
		ArrayList<TCLMap.TEXT> arrText = new ArrayList<TCLMap.TEXT>();

		pos.bottom = buttonTemp.pos.bottom;
		pos.left = buttonTemp.pos.left;
		pos.top = buttonTemp.pos.top;
		pos.right = buttonTemp.pos.right;

		String pageId = buttonTemp.strPageId;
		boolean isListRow = buttonTemp.bIsListRow;
		int bgType = buttonTemp.nBgType;
		int bgImgType = buttonTemp.nBgImgType;
		boolean isBgInvert = buttonTemp.bIsBgInvert;

		for (int k = 0; k < buttonTemp.arrBgImg.size(); k++) {
			arrBgImg.add(buttonTemp.arrBgImg.get(k));
		}

		for (int k = 0; k < buttonTemp.arrBgColor.length; k++) {
			arrBgColor[k] = buttonTemp.arrBgColor[k];
		}

		for (int j = 0; j < buttonTemp.arrText.size(); j++) {
			TCLMap.TEXT p = new TCLMap.TEXT();

			p.bIsBold = buttonTemp.arrText.get(j).bIsBold;
			p.bIsItalic = buttonTemp.arrText.get(j).bIsItalic;
			p.bIsShadowActive = buttonTemp.arrText.get(j).bIsShadowActive;
			p.bIsVisible = buttonTemp.arrText.get(j).bIsVisible;
			p.nAttrType = buttonTemp.arrText.get(j).nAttrType;
			p.nHAlign = buttonTemp.arrText.get(j).nHAlign;
			p.nLineSpacing = buttonTemp.arrText.get(j).nLineSpacing;
			p.nOffsetX = buttonTemp.arrText.get(j).nOffsetX;
			p.nOffsetY = buttonTemp.arrText.get(j).nOffsetY;
			p.nShadowCol = buttonTemp.arrText.get(j).nShadowCol;
			p.nSize = buttonTemp.arrText.get(j).nSize;
			p.nTextCol = buttonTemp.arrText.get(j).nTextCol;
			p.nVAlign = buttonTemp.arrText.get(j).nVAlign;
			p.strAttrFmt = buttonTemp.arrText.get(j).strAttrFmt;
			p.strFontName = buttonTemp.arrText.get(j).strFontName;
			p.strText = buttonTemp.arrText.get(j).strText;

			TCLMap.FONT font = new TCLMap.FONT();
			font.btCharSet = buttonTemp.arrText.get(j).font.btCharSet;
			font.btClipPercision = buttonTemp.arrText.get(j).font.btClipPercision;
			font.btItalic = buttonTemp.arrText.get(j).font.btItalic;
			font.btOutPercision = buttonTemp.arrText.get(j).font.btOutPercision;
			font.btPitchAndFamily = buttonTemp.arrText.get(j).font.btPitchAndFamily;
			font.btQuality = buttonTemp.arrText.get(j).font.btQuality;
			font.btStrikeOut = buttonTemp.arrText.get(j).font.btStrikeOut;
			font.btUnderline = buttonTemp.arrText.get(j).font.btUnderline;
			font.nEscapement = buttonTemp.arrText.get(j).font.nEscapement;
			font.nHeight = buttonTemp.arrText.get(j).font.nHeight;
			font.nOrientation = buttonTemp.arrText.get(j).font.nOrientation;
			font.nWeight = buttonTemp.arrText.get(j).font.nWeight;
			font.nWidth = buttonTemp.arrText.get(j).font.nWidth;
			font.strFaceName = buttonTemp.arrText.get(j).font.strFaceName;

			TCLMap.RECT posText = new TCLMap.RECT();
			posText.bottom = buttonTemp.arrText.get(j).pos.bottom;
			posText.left = buttonTemp.arrText.get(j).pos.left;
			posText.top = buttonTemp.arrText.get(j).pos.top;
			posText.right = buttonTemp.arrText.get(j).pos.right;

			p.font = font;
			p.pos = posText;

			arrText.add(p);

		}

		int nState = buttonTemp.getnState();

		buttonInfo.strId = "";
		buttonInfo.nType = 0;
		buttonInfo.bIsVisible = true;
		buttonInfo.pos = pos;
		buttonInfo.strPageId = pageId;
		buttonInfo.bIsListRow = isListRow;
		buttonInfo.nBgType = bgType;
		buttonInfo.nBgImgType = bgImgType;
		buttonInfo.bIsBgInvert = isBgInvert;
		buttonInfo.arrBgImg = arrBgImg;
		buttonInfo.arrBgColor = arrBgColor;
		buttonInfo.arrText = arrText;
		buttonInfo.setnState(nState);

		// end copy temp to buttonInfo
		
	}

	/**
	 * Deep-copies template templateIndex into a new row tagged "tempData", the id that copyData
	 * and removeBaseData look for, and adds it to arrBtn. Unlike initTempButtonInfo, it uses the
	 * index directly, so the index must be below arrTempBtn.size().
	 */
	void copyListData(int templateIndex) {
		
		ButtonData copyButtonData = new ButtonData();
		
		
		TCLMap.RECT pos = new TCLMap.RECT();
		ArrayList arrBgImg = new ArrayList();
		int[] arrBgColor = { 0, 0, 0, 0 };
		ArrayList<TCLMap.TEXT> arrText = new ArrayList<TCLMap.TEXT>();

		pos.bottom = data.arrTempBtn.get(templateIndex).pos.bottom;
		pos.left = data.arrTempBtn.get(templateIndex).pos.left;
		pos.top = data.arrTempBtn.get(templateIndex).pos.top;
		pos.right = data.arrTempBtn.get(templateIndex).pos.right;

		String pageId = data.arrTempBtn.get(templateIndex).strPageId;
		boolean isListRow = data.arrTempBtn.get(templateIndex).bIsListRow;
		int bgType = data.arrTempBtn.get(templateIndex).nBgType;
		int bgImgType = data.arrTempBtn.get(templateIndex).nBgImgType;
		boolean isBgInvert = data.arrTempBtn.get(templateIndex).bIsBgInvert;

		for (int k = 0; k < data.arrTempBtn.get(templateIndex).arrBgImg.size(); k++) {
			arrBgImg.add(data.arrTempBtn.get(templateIndex).arrBgImg.get(k));
		}

		for (int k = 0; k < data.arrTempBtn.get(templateIndex).arrBgColor.length; k++) {
			arrBgColor[k] = data.arrTempBtn.get(templateIndex).arrBgColor[k];
		}

		for (int j = 0; j < data.arrTempBtn.get(templateIndex).arrText.size(); j++) {
			TCLMap.TEXT p = new TCLMap.TEXT();

			p.bIsBold = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsBold;
			p.bIsItalic = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsItalic;
			p.bIsShadowActive = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsShadowActive;
			p.bIsVisible = data.arrTempBtn.get(templateIndex).arrText.get(j).bIsVisible;
			p.nAttrType = data.arrTempBtn.get(templateIndex).arrText.get(j).nAttrType;
			p.nHAlign = data.arrTempBtn.get(templateIndex).arrText.get(j).nHAlign;
			p.nLineSpacing = data.arrTempBtn.get(templateIndex).arrText.get(j).nLineSpacing;
			p.nOffsetX = data.arrTempBtn.get(templateIndex).arrText.get(j).nOffsetX;
			p.nOffsetY = data.arrTempBtn.get(templateIndex).arrText.get(j).nOffsetY;
			p.nShadowCol = data.arrTempBtn.get(templateIndex).arrText.get(j).nShadowCol;
			p.nSize = data.arrTempBtn.get(templateIndex).arrText.get(j).nSize;
			p.nTextCol = data.arrTempBtn.get(templateIndex).arrText.get(j).nTextCol;
			p.nVAlign = data.arrTempBtn.get(templateIndex).arrText.get(j).nVAlign;
			p.strAttrFmt = data.arrTempBtn.get(templateIndex).arrText.get(j).strAttrFmt;
			p.strFontName = data.arrTempBtn.get(templateIndex).arrText.get(j).strFontName;
			p.strText = data.arrTempBtn.get(templateIndex).arrText.get(j).strText;

			TCLMap.FONT font = new TCLMap.FONT();
			font.btCharSet = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btCharSet;
			font.btClipPercision = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btClipPercision;
			font.btItalic = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btItalic;
			font.btOutPercision = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btOutPercision;
			font.btPitchAndFamily = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btPitchAndFamily;
			font.btQuality = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btQuality;
			font.btStrikeOut = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btStrikeOut;
			font.btUnderline = data.arrTempBtn.get(templateIndex).arrText.get(j).font.btUnderline;
			font.nEscapement = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nEscapement;
			font.nHeight = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nHeight;
			font.nOrientation = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nOrientation;
			font.nWeight = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nWeight;
			font.nWidth = data.arrTempBtn.get(templateIndex).arrText.get(j).font.nWidth;
			font.strFaceName = data.arrTempBtn.get(templateIndex).arrText.get(j).font.strFaceName;

			TCLMap.RECT posText = new TCLMap.RECT();
			posText.bottom = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.bottom;
			posText.left = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.left;
			posText.top = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.top;
			posText.right = data.arrTempBtn.get(templateIndex).arrText.get(j).pos.right;

			p.font = font;
			p.pos = posText;
			Util.Log("2322 text.strText is "+p.strText);
			
			arrText.add(p);

		}

		int nState = data.arrTempBtn.get(templateIndex).getnState();

		copyButtonData.strId = "tempData";
		copyButtonData.nType = 0;
		copyButtonData.bIsVisible = true;
		copyButtonData.pos = pos;
		copyButtonData.strPageId = pageId;
		copyButtonData.bIsListRow = isListRow;
		copyButtonData.nBgType = bgType;
		copyButtonData.nBgImgType = bgImgType;
		copyButtonData.bIsBgInvert = isBgInvert;
		copyButtonData.arrBgImg = arrBgImg;
		copyButtonData.arrBgColor = arrBgColor;
		copyButtonData.arrText = arrText;
		copyButtonData.setnState(nState);
		
		
		//copy from template button data
		
		
		if(data.arrBtn.size()== 0 || data.arrBtn.size() == 1)
		{
			data.arrBtn.add(copyButtonData);
		}
		else
		{
			if(templateIndex == 0 || templateIndex == 1)
			{
				// add to arrBtn 0 or 1	
				data.arrBtn.add(templateIndex,copyButtonData);
			}
			else
			{
				data.arrBtn.add(copyButtonData);
			}
		}
		
		// end copy from template button data

	}

}
