/*
 * Places a vertical ListView on an AbsoluteLayout, sized from the template rows in a ListData and
 * scaled by the module-wide width and height rates in TCLMainModule. The constructor lays the view
 * out and applies visibility. setValue then routes each property command, keyed by row index nNum
 * and text index nSubNum, to a helper. Each helper changes data.arrBtn or its texts and notifies
 * the adapter so the rows redraw. data.nTopIndex is the first visible row; it is kept with
 * setSelection and reported through adapter.pMain.onListViewUpdated. Most helpers catch exceptions
 * and print them, so a bad index or malformed string is ignored rather than thrown.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.ListControl;
import com.bratevo.tcandroid.module.tcl.data.ListData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

public class TCL_Widget_List_Vertical extends ListView {
	public ListData data;
	private TCL_Adpater_List adapter;
	private TCL_Widget_Slider_Vertical scrollbar = null;
	/**
	 * Returned and stored only through its getter and setter; -1 until a caller sets it.
	 */
	private int visibleItemCnt = -1;

	/**
	 * Scaled on-screen rectangle; null until setLayout succeeds, and setRectSize reads its left
	 * and top.
	 */
	private TCLMap.RECT m_Rect = null;
	private double defaultWidth = 0;
	private double defaultHeight = 0;
	private int m_nMinusHeight = 0;
	private int x,y,width,height;
	/**
	 * Number of rows shown at once, copied from data.nDisplayRowNum; it drives the view height and
	 * the scroll window in setListTop.
	 */
	private int mSize;
	
	/**
	 * Fields are assigned before showDisplay because setLayout reads data. The last step applies
	 * data.bIsVisible, since -1 means the flag decides.
	 */
	public TCL_Widget_List_Vertical(Context context, ListData data, TCL_Adpater_List adapter, int nMinusHeight, double defaultWidth, double defaultHeight) {
		super(context);
		this.data = data;
		this.adapter = adapter;
		this.mSize = data.nDisplayRowNum;
		this.m_nMinusHeight = nMinusHeight;
		this.defaultWidth = defaultWidth ;
		this.defaultHeight = defaultHeight ;
		showDisplay();
		setVisible(-1, data.bIsVisible);
	}
	
	public int getDisplayRowNum(){
		return data.nDisplayRowNum;
	}

	public void showDisplay() {
		setLayout(data.pos);
	}
	
	/**
	 * Position and width come from the first entry of data.arrTempBtn. Its bounds are copied into
	 * a new rect because setRect scales in place, so the template keeps its design-unit values. If
	 * arrTempBtn is empty, the exception is caught and no layout params are set.
	 */
	public void setLayout(TCLMap.RECT rtPos) {
		try {
			m_Rect = new TCLMap.RECT();
			m_Rect.left = data.arrTempBtn.get(0).pos.left;
			m_Rect.right = data.arrTempBtn.get(0).pos.right;
			m_Rect.top = data.arrTempBtn.get(0).pos.top;
			m_Rect.bottom = data.arrTempBtn.get(0).pos.bottom;
			
			setRect(m_Rect);

			mSize = data.nDisplayRowNum;
			width = (int) (m_Rect.right - m_Rect.left) ;
			
			// Item height and row spacing are taken from the first two template rows
			int nItemHeight = (int) (m_Rect.bottom - m_Rect.top);
			int marginHeight = 0;
			// Only the first pair of template rows with different tops is measured. If every
			// template shares one top, as a single row does, the item height stays the first
			// row's and the margin 0.
			for(int i=0;i<data.arrTempBtn.size()-1;i++){
				if(data.arrTempBtn.get(i).pos.top != data.arrTempBtn.get(i+1).pos.top ) {
					TCLMap.RECT pos1 = new TCLMap.RECT();
					TCLMap.RECT pos2 = new TCLMap.RECT();
					
					pos1.left = data.arrTempBtn.get(i+1).pos.left;
					pos1.right = data.arrTempBtn.get(i+1).pos.right;
					pos1.top = data.arrTempBtn.get(i+1).pos.top;
					pos1.bottom = data.arrTempBtn.get(i+1).pos.bottom;
				
					pos2.left = data.arrTempBtn.get(i).pos.left;
					pos2.right = data.arrTempBtn.get(i).pos.right;
					pos2.top = data.arrTempBtn.get(i).pos.top;
					pos2.bottom = data.arrTempBtn.get(i).pos.bottom;
					
					setRect(pos1);
					setRect(pos2);
					
					marginHeight = (int) (pos1.top - pos2.bottom);
					nItemHeight = (int) (pos1.bottom - pos1.top);
					
					// Overlapping rows are folded into the item height. With the first template
					// spanning 0..40 and the next starting at 30, margin is -10, item height
					// becomes 40-10=30, and margin becomes 0.
					if( marginHeight < 0 ) {
						nItemHeight = nItemHeight + marginHeight;
						marginHeight = 0;
					}
					
					break;
				}
			}

			x = (int) m_Rect.left;
			y = (int) m_Rect.top;
			// Example at rate 1: rows 0..40 and 50..90 give item 40 and margin 10; with mSize 5,
			// height = 40*5 + 10*4 = 240.
			height = (int)((nItemHeight * mSize) + (marginHeight* (mSize -1)));
			
			// With the divider drawable removed, the divider height only leaves a blank gap equal
			// to the template margin between rows.
			setDivider(null);
			setDividerHeight(marginHeight);
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setPosition(int nTopIndex){
		data.nTopIndex = nTopIndex;
	}
	
	public int getPosition(){
		return data.nTopIndex;
	}

	public TCL_Widget_Slider_Vertical getScrollbar() {
		return scrollbar;
	}

	public void setScrollbar(TCL_Widget_Slider_Vertical scrollbar) {
		this.scrollbar = scrollbar;
	}

	public int getVisibleItemCnt() {
		return visibleItemCnt;
	}

	public void setVisibleItemCnt(int visibleItemCnt) {
		this.visibleItemCnt = visibleItemCnt;
	}

	/**
	 * Only the layout is recomputed from the new list; the adapter's items are left as they are.
	 */
	public void setValue(ListData list) {
		data = list;
		showDisplay();
	}

	/**
	 * nNum is a row index, or -1 for the whole widget; nSubNum is a text index within that row, or
	 * -1 for the row itself. A null type does nothing.
	 */
	public void setValue(int nNum, int nSubNum, Rui.RUI_SET_PROPERTIES type,
			String strText, int nValue) {
		if(type == null)
			return;
		
		switch (type) {
		case PTEXT:
			setChildText(nNum, nSubNum, strText);
			break;
		case PVISIBLE:
			boolean visible = (nValue == 1 ? true : false);
			if(nNum == -1) { // entire widget
				// nValue 0 or 1 is applied directly; the false flag is read only when nValue is
				// -1.
				setVisible(nValue, false);
			}
			else {	
				if(nSubNum == -1) { // button
					// Hiding or showing a row also applies the same flag to every text in it.
					data.arrBtn.get(nNum).bIsVisible = visible;
					for( int i = 0; i < data.arrBtn.get(nNum).arrText.size(); i++)
						data.arrBtn.get(nNum).arrText.get(i).bIsVisible = visible;
				}
				else { // text
					data.arrBtn.get(nNum).arrText.get(nSubNum).bIsVisible = visible;
				}
				adapter.notifyDataSetInvalidated();
			}
			break;
		case PPOSITION:
			if(nNum == -1) // entire widget
				setPosition(strText);
			break;
		case PIMAGE_NORMAL:
			setNormalState(nNum, strText);
			break;
		case PIMAGE_PRESSED:
			setPressedState(nNum, strText);
			break;
		case PRECTSIZE:
			// A row-level size (nSubNum -1 with nNum set) matches neither branch and is ignored.
			if(nNum == -1) { // entire widget
				setRectSize(strText);
			}
			else if(nSubNum != -1) { // text
				setChildRectSize(nNum, nSubNum, strText);
			}
			break;
		case POFFSET:
			setChildOffset(nNum, nSubNum, strText);
			break;
		case PHALIGN:
			setChildHAlign(nNum, nSubNum, nValue);
			break;
		case PVALIGN:
			setChildVAlign(nNum, nSubNum, nValue);
			break;
		case PNORMAL_STATE:
			setNormalState(nNum);
			break;
		case PHIGHLIGHT_STATE:
			setHighLightState(nNum);
			break;
		case PDISABLED_STATE:
			setDisabledState(nNum);
			break;
		case PFONT_SIZE:
			setChildFontSize(nNum, nSubNum, nValue);
			break;
		case PBOLD:
			setChildBold(nNum, nSubNum, nValue);
			break;
		case PITALICS:
			setChildItalic(nNum, nSubNum, nValue);
			break;
		case PFONT_COLOR:
			setChildFont_color(nNum, nSubNum, nValue);
			break;
		case PDROPSHADOW_ACTIVATE:
			setChildDropShadow_activate(nNum, nSubNum, nValue);
			break;
		case PDROPSHADOW_COLOR:
			setChildDropShadow_color(nNum, nSubNum, nValue);
			break;
		case PLISTDATAPRINT:
			// Scrolls to nValue and reports the new top. The adapter is loaded with data.arrBtn
			// only when it holds no items yet.
			setListPrint(nValue);
			adapter.pMain.onListViewUpdated(null, data.strId, data.nTopIndex, 0);
			if(adapter.getCount() == 0) {
				adapter.setItems(data.arrBtn);
				adapter.notifyDataSetChanged();
			}
			break;
		case PSELECTED_CHILD:
			try {
				if(nValue < 0)
					nValue = 0;
				
				// Example: nTopIndex 4 and nValue 2 select row 6, clamped to the last adapter
				// item. With an empty adapter the index becomes -1, and the get throws into the
				// catch.
				int selectedIndex = data.nTopIndex + nValue;
				
				if(selectedIndex <0)
					selectedIndex = 0;
				else if(selectedIndex >  adapter.getCount() - 1)
					selectedIndex = adapter.getCount() - 1;
		
				data.arrBtn.get(selectedIndex).bDisableState = false;
				int size = data.arrBtn.size();
				// Every row is reset to normal first, so only the selected row is highlighted.
				for(int i = 0; i < size; i++) 
					data.arrBtn.get(i).setnState(0); // normal
				data.arrBtn.get(selectedIndex).setnState(3); // highlighted
				setListTop(selectedIndex);
				
				// Computed after setListTop may have moved nTopIndex, so it is the row's offset
				// within the visible window.
				int offset = selectedIndex - data.nTopIndex ;
				adapter.pMain.onListViewUpdated(null, data.strId, data.nTopIndex, offset);
				adapter.notifyDataSetInvalidated();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PLISTCLEAR:
			clearList();
			break;
		case PEND:
			// Only nValue 1 or 0 reaches ListControl.update and the adapter refresh; any other
			// value breaks out with nothing changed.
			ListControl listControl = new ListControl(data);
			if (nValue == 1) {
				listControl.update(nNum, true);
			} else if (nValue == 0) {
				listControl.update(nNum, false);
			} else {
				break;
			}
			adapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * nValue -1 takes visibility from isDisplayAtWidget. For values other than -1, 0 or 1 the
	 * view's visibility is untouched, but data.bIsVisible is still set false.
	 */
	void setVisible(int nValue, boolean isDisplayAtWidget) {
		try {
			boolean visible = false; // true : VISIBLE, false : INVISIBLE
			if(nValue == -1) {
				if(isDisplayAtWidget == false) {
					setVisibility(INVISIBLE);
				} else {
					setVisibility(VISIBLE);
					visible = true;
				} 
			} else if(nValue == 0){
				setVisibility(INVISIBLE);
			} else if(nValue == 1) {
				setVisibility(VISIBLE);
				visible = true;
			}
			data.bIsVisible = visible;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * strText is "x:y" in design units. data.pos keeps the raw values and its original width and
	 * height, while the view is placed at the scaled coordinates. Example: "100:50" at rate 1.5
	 * places the view at 150,75. A coordinate outside 1..2047 is placed at 0 on screen but still
	 * stored raw in data.pos.
	 */
	void setPosition(String strText) {
		try {
			
			int xPos = 0;
			int yPos = 0;
			int x = 0;
			int y = 0;

			// A leading NUL character skips parsing and moves the widget to 0,0.
			if ((char) strText.charAt(0) != 0) {
				String list[] = strText.split(":");
				xPos = Integer.parseInt(list[0]);
				yPos = Integer.parseInt(list[1]);
				
				if( xPos > 0 && xPos < 2048 ) 
					x = (int) setRect( xPos, true );
				if( yPos > 0 && yPos < 2048 ) 
					y = (int) setRect( yPos, false );
				
			}
			// The right and bottom edges are shifted before left and top are overwritten, so the
			// old span is still readable.
			data.pos.right = xPos + (data.pos.right - data.pos.left);
			data.pos.bottom = yPos + (data.pos.bottom - data.pos.top);
			data.pos.left = xPos;
			data.pos.top = yPos;
			
			m_Rect = new TCLMap.RECT();
			m_Rect.left = x;
			m_Rect.top = y;
			m_Rect.right = x + width ;
			m_Rect.bottom = y + height ;
			
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Slot 0 of arrBgImg holds the normal image; setPressedState writes slot 1.
	 */
	void setNormalState(int nSubNum, String strImgName) {
		try {
			data.arrBtn.get(nSubNum).arrBgImg.set(0, strImgName);
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setPressedState(int nSubNum, String strImgName) {
		try {
			data.arrBtn.get(nSubNum).arrBgImg.set(1, strImgName);
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setNormalState(int nSubNum) {
		try {
			data.arrBtn.get(nSubNum).bDisableState = false;
			data.arrBtn.get(nSubNum).setnState(0); // normal
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same state reset as PSELECTED_CHILD, without scrolling or reporting.
	 */
	void setHighLightState(int nSubNum) {
		try {
			data.arrBtn.get(nSubNum).bDisableState = false;
			int size = data.arrBtn.size();
			for(int i = 0; i < size; i++) 
				data.arrBtn.get(i).setnState(0); // normal
			data.arrBtn.get(nSubNum).setnState(3); // highlighted
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setDisabledState(int nSubNum) {
		try {
			// State 2 plus bDisableState true; the normal and highlight setters clear that flag.
			data.arrBtn.get(nSubNum).setnState(2); // disabled
			data.arrBtn.get(nSubNum).bDisableState = true;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * strText is "width:height" in design units. The view size is scaled, but data.pos keeps the
	 * raw values. A value outside 1..2047 gives a scaled size of 0, and the view keeps its current
	 * scaled origin from m_Rect.
	 */
	void setRectSize(String strText) {
		try {
			int leftWidth = 0;
			int topHeight = 0;
			int left = 0;
			int top = 0;

			if ((char) strText.charAt(0) != 0) {
				String list[] = strText.split(":");
				leftWidth = Integer.parseInt(list[0]);
				topHeight = Integer.parseInt(list[1]);

				if( leftWidth > 0 && leftWidth < 2048 ) 
					left = (int) setRect( leftWidth, true );
				if( topHeight > 0 && topHeight < 2048 ) 
					top = (int) setRect( topHeight, false );
			}
			width = left;
			height = top;
			
			m_Rect.right = (int) m_Rect.left + left;
			m_Rect.bottom = (int) m_Rect.top + top;
			
			data.pos.right = (int) data.pos.left + leftWidth;
			data.pos.bottom = (int) data.pos.top + topHeight;
			
			setLayoutParams(new AbsoluteLayout.LayoutParams(left, top, (int)m_Rect.left, (int)m_Rect.top));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setChildRectSize(int nSubNum, int nText, String strText) {
		try {
			int leftWidth = 0;
			int topHeight = 0;

			if ((char) strText.charAt(0) != 0) {
				String list[] = strText.split(":");
				leftWidth = Integer.parseInt(list[0]);
				topHeight = Integer.parseInt(list[1]);

				// Unlike the widget-level setters, out-of-range child values are zeroed before
				// storing, and they stay unscaled.
				if( leftWidth <= 0 || leftWidth >= 2048 ) 
					leftWidth = 0;
				if( topHeight <= 0 || topHeight >= 2048 ) 
					topHeight = 0;
			}
			
			data.arrBtn.get(nSubNum).arrText.get(nText).pos.right = (int) data.arrBtn.get(nSubNum).arrText.get(nText).pos.left + leftWidth;
			data.arrBtn.get(nSubNum).arrText.get(nText).pos.bottom =  (int) data.arrBtn.get(nSubNum).arrText.get(nText).pos.top + topHeight;
			
			adapter.notifyDataSetInvalidated();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setChildText(int nSubNum, int nText, String strText) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).strText = strText;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setChildOffset(int nSubNum, int nText, String strText) {
		try {
			int xPos = 0;
			int yPos = 0;

			if ((char) strText.charAt(0) != 0) {
				String list[] = strText.split(":");
				xPos = Integer.parseInt(list[0]);
				yPos = Integer.parseInt(list[1]);

				// Offsets outside 1..2047, including negatives, become 0.
				if( xPos <= 0 || xPos >= 2048 ) 
					xPos = 0;
				if( yPos <= 0 || yPos >= 2048 ) 
					yPos = 0;
			}
			
			data.arrBtn.get(nSubNum).arrText.get(nText).nOffsetX = xPos;
			data.arrBtn.get(nSubNum).arrText.get(nText).nOffsetY = yPos;
			
			adapter.notifyDataSetInvalidated();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void setChildHAlign(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).nHAlign = nValue;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void setChildVAlign(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).nVAlign = nValue;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setChildFontSize(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).nSize = nValue;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scrolls the list and records nValue as the new top without clamping it.
	 */
	void setListPrint(int nValue) {
		try {
			setSelection(nValue);
			data.nTopIndex = nValue;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The window spans nTopIndex to nTopIndex+mSize-1. Example: top 0, mSize 5, target 7: since
	 * 0+4<7, the top becomes 3 and row 7 is last visible. A target above the top becomes the top,
	 * and a target inside the window causes no scroll.
	 */
	void setListTop(int nValue){
		int visiblecnt = mSize - 1;
		Util.Log("123 data.nTopIndex " + data.nTopIndex +", visiblecnt " + visiblecnt + ", selectedIndex " + nValue );
		if(data.nTopIndex + visiblecnt < nValue ){
			int index = nValue - visiblecnt;
			setSelection(index);
			data.nTopIndex = index;
		} else if(data.nTopIndex > nValue){
			setSelection(nValue);
			data.nTopIndex = nValue;
		}
	}
	
	void setChildBold(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).bIsBold = nValue == 1 ? true : false;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setChildItalic(int nSubNum, int nText, int nValue) {
		try {
			// Both the font's italic byte and the boolean flag are kept in step.
			data.arrBtn.get(nSubNum).arrText.get(nText).font.btItalic = (byte) nValue;
			data.arrBtn.get(nSubNum).arrText.get(nText).bIsItalic = nValue == 1 ? true : false;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setChildFont_color(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).nTextCol = nValue;
			adapter.notifyDataSetInvalidated();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setChildDropShadow_activate(int nSubNum, int nText, int nValue) {
		try {
			boolean uiDropActivate = false;
			// Only 1 turns the shadow on; 0 and every other value turn it off.
			if(nValue != 0)
				uiDropActivate = nValue == 1 ? true : false;
			
			data.arrBtn.get(nSubNum).arrText.get(nText).bIsShadowActive = uiDropActivate;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void setChildDropShadow_color(int nSubNum, int nText, int nValue) {
		try {
			data.arrBtn.get(nSubNum).arrText.get(nText).nShadowCol = nValue;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void clearList() {
		try {
			// ListControl first drops its base data, and then the rows are cleared. The scrollbar,
			// if any, is reset to 100, and bInitItem marks the list for re-initialisation.
			ListControl listControl = new ListControl(data);
			listControl.removeBaseData();
			
			data.arrBtn.clear();
			adapter.notifyDataSetChanged();

			if (getScrollbar() != null) {
				getScrollbar().setProgressRate(100);
			}
			data.bInitItem = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales all four edges in place, truncating toward zero; at rate 1.5, a left of 101 becomes
	 * 151.
	 */
	private void setRect(TCLMap.RECT rPos) {
		double dWidthRate = TCLMainModule.m_dTCLWidthRate;
		double dHeightRate = TCLMainModule.m_dTCLHeightRate;
		
		rPos.left = (long)(rPos.left * dWidthRate);
		rPos.right = (long)(rPos.right * dWidthRate);
		rPos.top = (long)(rPos.top * dHeightRate);
		rPos.bottom = (long)(rPos.bottom * dHeightRate);
	}
	
	/**
	 * Same scaling for a single coordinate: the width rate when isLeft is true, otherwise the
	 * height rate.
	 */
	private int setRect(int position, boolean isLeft) {
		double dWidthRate = TCLMainModule.m_dTCLWidthRate;
		double dHeightRate = TCLMainModule.m_dTCLHeightRate;
		
		if( isLeft )
			return (int)(position * dWidthRate);
		else 
			return (int)(position * dHeightRate);
		
	}
}
