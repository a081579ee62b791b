/*
 * Shows one of several buttons at a time, chosen by a state index, inside an AbsoluteLayout. The
 * constructor places this view from data.pos scaled by the screen rates and records the starting
 * state. The child TCL_Widget_Button objects are built only when setOnTouchListener is called, one
 * per ButtonData. That call must therefore come before any setValue or setBackground that indexes
 * arrBtn; otherwise the lookup throws and is caught. Only the current-state button is fully built
 * at first, and the others are initialized through init, guarded by bInited, the first time a
 * change reaches them.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.data.ButtonData;
import com.bratevo.tcandroid.module.tcl.data.MultiButtonData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

import java.util.ArrayList;

public class TCL_Widget_MultiButton extends View{

		private Context context;
		private AbsoluteLayout layout;
		private int height;
		private int width;
		private View.OnTouchListener onTouchListener;
		private String widgetId;
		private MultiButtonData data;
		/**
		 * Index i here is the widget for data.arrBtn.get(i), so the state and nb indices used by
		 * setValue address both lists at once.
		 */
		private ArrayList<TCL_Widget_Button> arrBtn = new ArrayList<TCL_Widget_Button>();

		private TCL_BitmapControl tcl_bmap = null;
		/**
		 * Mirrors data.nStateIndex; it is set in the constructor and again whenever PSTATE is
		 * applied.
		 */
		private int state			= 0;

		private TCLMap.RECT m_Rect = null;			//위젯 영역.
		private double defaultWidth = 0f;
		private double defaultHeight = 0f;
		
		private int m_nMinusHeight = 0;
		
		public TCL_Widget_MultiButton(	Context context,
										MultiButtonData data,
										AbsoluteLayout layout,
										TCL_BitmapControl tcl_bmap,
										int nMinusHeight,
										double defaultWidth,
										double defaultHeight) {
			super(context);
			this.context = context;
			this.tcl_bmap = tcl_bmap;
			this.data = data;
			this.layout = layout;
			state = this.data.nStateIndex;
			m_nMinusHeight = nMinusHeight;
			this.defaultWidth = defaultWidth;
			this.defaultHeight = defaultHeight;
			
			showDisplay();
			setVisible();
			// Runs while arrBtn is still empty, so the PSTATE branch only records the starting
			// index in data.nStateIndex and state.
			setValue(-1, -1, Rui.RUI_SET_PROPERTIES.PSTATE, "", data.nStateIndex);
		}

		/**
		 * The listener is stored first because every button built below receives it. Each call
		 * appends a full new set of buttons to arrBtn.
		 */
		@Override
		public void setOnTouchListener(View.OnTouchListener onTouchListener) {
			this.onTouchListener = onTouchListener;
			showStateButtonDisplay();
		}

		void setVisible() {
			if(data.bIsVisible == true) {
				setVisibility(VISIBLE);
			} else {
				setVisibility(INVISIBLE);
			}
		}

		void showDisplay() {
			setLayout(data.pos);
		}

		void showStateButtonDisplay() {
			for(int i=0; i < data.arrBtn.size(); i++) {
				TCL_Widget_Button btn = null;
				// Only the button for the current state is built fully here; the others use the
				// short constructor and are finished later through init when bInited is false.
				if(i == data.nStateIndex) {
					btn = new TCL_Widget_Button(context, data.arrBtn.get(i), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
				} else {
					btn = new TCL_Widget_Button(context, layout, tcl_bmap);
				}
				
				// Elevation 설정.
				if(TCLMainModule.m_bElevation)
					ViewCompat.setElevation(btn, TCLMainModule.fElevation);
				
				btn.setOnTouchListener(this.onTouchListener);
				arrBtn.add(btn);
			}
			arrBtn.get(data.nStateIndex).setBackground(); 
		}

		void setLayout(TCLMap.RECT rect) {
			try {
				// A fresh copy is scaled, so data.pos stays in unscaled units and repeated calls
				// never compound the scaling.
				m_Rect = new TCLMap.RECT();
				
				// 멀티버튼의 Rect 자체의 Top, Left 좌표.
				m_Rect.left	 = rect.left; 
				m_Rect.right = rect.right;
				m_Rect.top	 = rect.top;
				m_Rect.bottom= rect.bottom;
				
				// 실제 위치 및 크기 설정할 때는 Rate를 곱해서 처리함.
				setRect(m_Rect);
				// Example: rect 10,20 to 110,60 with width rate 2 and height rate 1.5 gives x 20,
				// y 30, width 200 and height 60; the int casts drop any fraction.
				int x, y;
				x 		= (int) (m_Rect.left);
				y 		= (int) (m_Rect.top);
				width 	= (int) (m_Rect.right - m_Rect.left);
				height 	= (int) (m_Rect.bottom - m_Rect.top);
				
				// X, Y, Width, Height 위치/크기로 Layout Param 설정.
				AbsoluteLayout.LayoutParams lParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
				setLayoutParams(lParams);

			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * nb selects a button index, where -1 means every button or, for PVISIBLE, the current
		 * one. ni is passed unchanged to the button's own setValue, and strValue or iValue carries
		 * the new value depending on prop. A failure such as an index outside arrBtn is caught and
		 * printed, and the rest of the change is skipped.
		 */
		public void setValue(int nb, int ni, Rui.RUI_SET_PROPERTIES prop, String strValue, int iValue) {
			try {
		 		if(prop != null) {
					switch (prop) {
					case PVISIBLE:
					{
							if(!arrBtn.get(state).bInited) {
								arrBtn.get(state).init(data.arrBtn.get(state), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
								
							}
							
							// With nb -1 the change reaches the current button and each of its
							// items, and this view itself is shown only when iValue is 1.
							if(nb == -1) {
								arrBtn.get(state).setValue(ni, prop, strValue, iValue);
								for(int i=0; i < arrBtn.get(state).arrBtnItem.size(); i++) {
									arrBtn.get(state).arrBtnItem.get(i).setValue(ni, prop, strValue, iValue);
								}
								data.bIsVisible = (iValue == 1) ? true : false;
								setVisible();
							} else {
								// Targeting the current button changes only that button and leaves
								// its items as they are.
								if(nb == state) {
									arrBtn.get(state).setValue(ni, prop, strValue, iValue);
								} else {
									// 현재 state가 아닌 버튼은 버튼과 아이템 모두 GONE 처리.
									arrBtn.get(nb).setValue(ni, prop, strValue, iValue);
									arrBtn.get(nb).setVisibility(GONE);
									for(int i=0; i < arrBtn.get(nb).arrBtnItem.size(); i++) {
										arrBtn.get(nb).arrBtnItem.get(i).setVisibility(GONE);
									}
								}
							}
					} break;
						case PTEXT:
						case PIMAGE_NORMAL:
						case PIMAGE_PRESSED:
						case POFFSET:
						case PHALIGN:
						case PVALIGN:
						case PFONT_SIZE:
						case PBOLD:
						case PITALICS:
						case PFONT_COLOR:
						case PDROPSHADOW_ACTIVATE:
						case PDROPSHADOW_COLOR:{
							if(nb == -1) {	// 모든 버튼들에 대해서 설정.
								// Every button receives the change here, including ones not yet
								// initialized.
								for(int i=0; i < arrBtn.size(); i++) {
									arrBtn.get(i).setValue(ni, prop, strValue, iValue);
								}
							} else {	// nb 버튼에 대해서 설정.
								// The target button is initialized first with the same arguments
								// the current-state button got in its constructor.
								if(!arrBtn.get(nb).bInited) {
									arrBtn.get(nb).init(data.arrBtn.get(nb), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
								}
								arrBtn.get(nb).setValue(ni, prop, strValue, iValue);
							}
						} break;
						case PPOSITION:
						case PRECTSIZE:{
							if(nb == -1) {
								for(int i=0; i < arrBtn.size(); i++) {
									arrBtn.get(i).setValue(ni, prop, strValue, iValue);
								}
							} else {
								if(!arrBtn.get(nb).bInited) {
									arrBtn.get(nb).init(data.arrBtn.get(nb), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
								}
								arrBtn.get(nb).setValue(ni, prop, strValue, iValue);
							}
						} break;
						case PSTATE:{
							// 실제로 '설정된' 상태 번호를 변경하는 경우.
							for(int i=0; i < arrBtn.size(); i++) {
								arrBtn.get(i).setVisibility(GONE);
								for(int j=0; j < arrBtn.get(i).arrBtnItem.size(); j++) {
									arrBtn.get(i).arrBtnItem.get(j).setVisibility(GONE);
								}
							}

							if(iValue < arrBtn.size()) {
								if(!arrBtn.get(iValue).bInited) {
									arrBtn.get(iValue).init(data.arrBtn.get(iValue), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
								}
								
								arrBtn.get(iValue).showDisplay();	// 버튼도 Visible true.
								for(int i=0; i < arrBtn.get(iValue).arrBtnItem.size(); i++) {
									arrBtn.get(iValue).arrBtnItem.get(i).data.bIsVisible = true;
									arrBtn.get(iValue).arrBtnItem.get(i).showDisplay();
								}

							}
							data.nStateIndex = iValue;
							state = this.data.nStateIndex;
							// The current button gets showDisplay again; for every other index,
							// this view's own background is set to transparent.
							for(int i=0; i < arrBtn.size(); i++) {
								if(i == data.nStateIndex) {
									arrBtn.get(i).showDisplay();
								} else {
									String strBgImg = "";
									ButtonData btnData = null;
									btnData = data.arrBtn.get(i);

									if(btnData.arrBgImg.get(btnData.getnState()) != null && btnData.arrBgImg.get(btnData.getnState()).length() > 2) {
										strBgImg = btnData.arrBgImg.get(btnData.getnState());
									} else if(btnData.arrBgImg.get(0) != null && btnData.arrBgImg.get(0).length() > 2) {
										strBgImg = btnData.arrBgImg.get(0);
									}

									setBackgroundColor(0x00000000);
								}
							}
						} break;
						default:
							break;
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The argument is not a multi-button state: it is forwarded to setState of the
		 * current-state button, which is initialized first if needed.
		 */
		public void setBackground(int nStateIndex) {
			if(!arrBtn.get(state).bInited) {
				arrBtn.get(state).init(data.arrBtn.get(state), layout, tcl_bmap, true, m_nMinusHeight, defaultWidth, defaultHeight);
			}
			arrBtn.get(state).setState(nStateIndex);
		}

		/**
		 * Scales in place, with left and right by the width rate and top and bottom by the height
		 * rate; for example, left 100 at rate 1.5 becomes 150.
		 */
		private void setRect(TCLMap.RECT rect) {
			double x = TCLMainModule.m_dTCLWidthRate;
			double y = TCLMainModule.m_dTCLHeightRate;
			rect.left   *= x;
			rect.right  *= x;
			rect.top    *= y;
			rect.bottom *= y;
		}
}
