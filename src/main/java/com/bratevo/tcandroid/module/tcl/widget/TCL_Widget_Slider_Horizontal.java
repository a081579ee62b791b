/*
 * Draws a horizontal slider as two images: a background stretched over the widget rectangle, and a
 * thumb image slid along it by the seek bar's progress out of 100. Positions and sizes come from
 * data.pos in design units and are scaled by the global width and height rates of TCLMainModule
 * each time setLayout runs. setValue applies property changes to the shared EtcData and then
 * invalidates. onDraw rebuilds the layout from data.pos before painting, so edits to data.pos or
 * the image names show on the next draw.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.AbsoluteLayout;

import com.bratevo.tcandroid.custom.CustomSeekBar;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

public class TCL_Widget_Slider_Horizontal extends CustomSeekBar {
	/**
	 * Fixed maximum set in the constructor; onDraw divides by getMax(), so the thumb position is a
	 * fraction of this.
	 */
	private final int PROGRESS_MAX = 100;
	private TCL_Widget_List_Horizontal hList = null;
	private TCL_BitmapControl tcl_bmap = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Height of the scaled widget rectangle, kept apart from viewHeight because the view may grow
	 * to fit a thumb taller than the rectangle.
	 */
	private int posHeight = 0;
	/**
	 * Scaled copy of data.pos; data.pos itself stays in design units.
	 */
	private TCLMap.RECT m_Rect = null;
	/**
	 * Half of the grown view height when the thumb is taller than the rectangle, else 0; onDraw
	 * uses a nonzero value to center the background.
	 */
	private int offY = 0;
	/**
	 * Top of the thumb inside the view, centering a thumb shorter than the rectangle; 0 when the
	 * view grew.
	 */
	private int offYProg = 0;
	public Context context;
	public EtcData data;
	public int x = 0, y = 0;
	int prgHeight = 0;
	private int m_iThumbx = 0;
	private int m_iThumbwidth = 0;
	private double defaultWidth = 0;
	private double defaultHeight = 0;
	private int m_nMinusHeight = 0;
	double displayRateWidth;
	double displayRateHeight;

	public TCL_Widget_Slider_Horizontal(Context context, EtcData data,
			TCL_BitmapControl b, int nMinusHeight, double dDefaultWidth,
			double dDefaultHeight) {
		super(context, null);
		this.context = context;
		this.data = data;
		tcl_bmap = b;
		setMax(PROGRESS_MAX);
		setProgressRate(data.nPosValue);
		m_nMinusHeight = nMinusHeight;
		defaultWidth = dDefaultWidth;
		defaultHeight = dDefaultHeight;
		showDisplay();
	}

	void showDisplay() {
		setLayout(data.pos);
		setVisible(-1, data.bIsVisible);
	}

	/**
	 * Returns the height of the background image when isBg is true, else of the thumb image,
	 * loaded by name; 0 when the name is null, two characters or shorter, or the load returns
	 * null.
	 */
	int getBackHeight(boolean isBg) {
		int nHeight = 0;
		String strBgImgName = data.strStateImgName;
		String strStateImgName = data.strStateImgName;
		if (isBg == true)
			strBgImgName = data.strBgImgName;
		else
			strBgImgName = data.strStateImgName;

		if (strBgImgName != null && strBgImgName.length() > 2) {

			Bitmap bitmap = null;
			bitmap = tcl_bmap.LoadForStream(strBgImgName);
			if (bitmap != null) {
				nHeight = bitmap.getHeight();
			}
		}

		return nHeight;
	}

	int getBackWidth(boolean isBg) {
		int nWidth = 0;
		String strBgImgName = data.strStateImgName;
		String strStateImgName = data.strStateImgName;
		if (isBg == true)
			strBgImgName = data.strBgImgName;
		else
			strBgImgName = data.strStateImgName;

		if (strBgImgName != null && strBgImgName.length() > 2) {

			Bitmap bitmap = null;
			bitmap = tcl_bmap.LoadForStream(strBgImgName);
			if (bitmap != null) {
				nWidth = bitmap.getWidth();
			}
		}

		return nWidth;
	}

	/**
	 * Copies pos before scaling so data.pos keeps design units across the repeated calls from
	 * onDraw.
	 */
	void setLayout(TCLMap.RECT pos) {
		try {
			m_Rect = new TCLMap.RECT();

			m_Rect.left = pos.left;
			m_Rect.right = pos.right;
			m_Rect.top = pos.top;
			m_Rect.bottom = pos.bottom;

			setRect(m_Rect);
			viewWidth = (int) (m_Rect.right - m_Rect.left);
			viewHeight = (int) (m_Rect.bottom - m_Rect.top);
			posHeight = viewHeight;

			x = (int) m_Rect.left;
			y = (int) m_Rect.top;

			// Without a background height the ratio below would divide by zero, so the layout
			// params are left unchanged.
			if (getBackHeight(false) < 0 || getBackHeight(true) == 0) {
				Util.Log("Slider Horz setLayout Image is null");
				return;
			}

			// Thumb height scaled by the same factor that maps the background image onto the
			// rectangle, e.g. posHeight 20, background 10 px and thumb 30 px give 60.
			prgHeight = posHeight * getBackHeight(false) / getBackHeight(true);

			// A thumb at least as tall as the rectangle makes the view that tall and moves y up by
			// half the extra, keeping the rectangle centered: with 20 and 60, viewHeight becomes
			// 60, offY 30, and y moves up 20.
			if (posHeight <= prgHeight) {
				viewHeight = prgHeight;
				offY = viewHeight / 2;
				offYProg = 0;
				y -= (viewHeight - posHeight) / 2;
			} else {
				// posHeight > prgHeight
				if (viewHeight > prgHeight) {
					offY = 0;
					// Centers a shorter thumb, e.g. posHeight 40 and prgHeight 20 give offYProg
					// 10.
					offYProg = (viewHeight - prgHeight) / 2;
				}
			}

			setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth,
					viewHeight, x, y));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The invalidate afterwards triggers onDraw, which reloads the images and recomputes the
	 * layout. A null property does nothing.
	 */
	public void setValue(Rui.RUI_SET_PROPERTIES rui_property, String strVal, int nVal) {
		if (rui_property != null) {
			switch (rui_property) {
			case PPOSITION:
				setPosition(strVal);
				break;
			case PIMAGE_BACKGROUND:
			case PIMAGE:
			case PIMAGE_NORMAL:
				setBackgroundImage(strVal);
				break;
			case PIMAGE_ITEM:
				setStateImage(strVal);
				break;
			case PPROGRESS:
				setProgressRate(nVal);
				break;
			case PVISIBLE:
				// PVISIBLE passes false as the flag, so nVal -1 hides the slider.
				setVisible(nVal, false);
				break;
			case PRECTSIZE:
				setRectSize(strVal);
				break;
			default:
				break;
			}

			invalidate();
		}
	}

	/**
	 * -1 follows bFlag, and 0 and 1 set visibility directly. Any other value leaves the view as it
	 * is but records it as hidden.
	 */
	void setVisible(int nVal, boolean bFlag) {
		boolean bIsVisible = false;
		try {
			if (nVal == -1) {
				// Visibility follows the flag
				if (bFlag == true) {
					setVisibility(VISIBLE);
					bIsVisible = true;
				} else
					setVisibility(INVISIBLE);

			} else if (nVal == 0) {
				setVisibility(INVISIBLE);
				bIsVisible = false;
			} else if (nVal == 1) {
				setVisibility(VISIBLE);
				bIsVisible = true;
			}

			data.bIsVisible = bIsVisible;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects "x:y" in design units; data.pos takes the raw values and keeps its width and height,
	 * so pos 10..110 with "50:20" gives left 50, right 150. A leading NUL character skips parsing
	 * and moves the rectangle to 0,0; an empty or malformed string throws before data.pos changes
	 * and is caught.
	 */
	void setPosition(String strVal) {
		int nNum1 = 0;
		int nNum2 = 0;

		try {
			if (strVal.charAt(0) != 0) {
				String[] strArray = strVal.split(":");
				nNum1 = Integer.parseInt(strArray[0]);
				nNum2 = Integer.parseInt(strArray[1]);

				if (nNum1 > 0 && nNum1 < 2048)
					setRect(nNum1, true);
				if (nNum2 > 0 && nNum2 < 2048)
					setRect(nNum2, false);
			}

			data.pos.right = (data.pos.right - data.pos.left) + nNum1;
			data.pos.bottom = (data.pos.bottom - data.pos.top) + nNum2;

			data.pos.left = nNum1;
			data.pos.top = nNum2;

			setLayout(data.pos);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only records the name; the bitmap is loaded on the next draw.
	 */
	void setBackgroundImage(String strVal) {
		try {
			data.strBgImgName = strVal;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setStateImage(String strVal) {
		try {
			data.strStateImgName = strVal;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike setProg and setPosValue, this also pushes the value into the seek bar, and onDraw
	 * places the thumb from getProgress(), not data.nPosValue. setProgress is in finally so it
	 * runs even if storing failed.
	 */
	public void setProgressRate(int nProg) {
		try {
			data.nPosValue = nProg;

		} catch (Exception e) {
			data.nPosValue = 0;
			e.printStackTrace();
		} finally {
			setProgress(data.nPosValue);
		}
	}

	/**
	 * Stores only values from 0 to 100 and ignores others; it does not call setProgress, so the
	 * drawn thumb does not move.
	 */
	public void setProg(int nProg) {
		try {
			if (nProg < 0 || nProg > 100)
				return;
			data.nPosValue = nProg;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects "width:height" in design units. data.pos gets the raw sizes, while viewWidth,
	 * viewHeight and m_Rect get scaled sizes, 0 for a value outside 1..2047. The next onDraw
	 * rebuilds these from data.pos through setLayout.
	 */
	void setRectSize(String strVal) {
		int nWidth = 0;
		int nHeight = 0;
		int nWidthSrc = 0;
		int nHeightSrc = 0;
		try {
			if (strVal.charAt(0) != 0) {
				String[] strArray = strVal.split(":");
				nWidthSrc = Integer.parseInt(strArray[0]);
				nHeightSrc = Integer.parseInt(strArray[1]);

				if (nWidthSrc > 0 && nWidthSrc < 2048) {
					nWidth = setRect(nWidthSrc, true);
				}

				if (nHeightSrc > 0 && nHeightSrc < 2048) {
					nHeight = setRect(nHeightSrc, false);
				}
			}

			data.pos.right = (int) (data.pos.left) + nWidthSrc;
			data.pos.bottom = (int) (data.pos.top) + nHeightSrc;

			viewWidth = nWidth;
			viewHeight = nHeight;

			m_Rect.right = (int) (m_Rect.left) + nWidth;
			m_Rect.bottom = (int) (m_Rect.top) + nHeight;

			setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth,
					viewHeight, (int) m_Rect.left, (int) m_Rect.top));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TCL_Widget_List_Horizontal gethList() {
		return hList;
	}

	public void sethList(TCL_Widget_List_Horizontal hList) {
		this.hList = hList;
	}

	public void setPosValue(int value) {
		if (value < 0 || value > 100)
			return;
		data.nPosValue = value;
	}

	public int getPosValue() {
		return data.nPosValue;
	}

	/**
	 * Requires sethList to have been called with a list whose adapter is a TCL_Adpater_List;
	 * otherwise the call throws.
	 */
	public TCL_Adpater_List getAdapter() {
		TCL_Adpater_List singerAdapter = null;
		singerAdapter = (TCL_Adpater_List) hList.getAdapter();
		return singerAdapter;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		try {
			setLayout(data.pos);
			String strBg = data.strBgImgName;
			String strState = data.strStateImgName;

			if (strBg != null && strBg.length() > 2) {
				Bitmap bitmap = null;
				bitmap = tcl_bmap.LoadForStream(strBg);
				if (bitmap != null) {
					int nRectHeight = (int) (m_Rect.bottom - m_Rect.top);
					Rect r = null;
					// Nonzero offY means the view grew for a tall thumb, so the background goes in
					// the middle band: viewHeight 60 and posHeight 20 give nCh 20 and a rectangle
					// from 20 to 40.
					if (offY != 0) {
						int nH = posHeight / 2;
						int nCh = offY - nH;

						if (viewHeight - nCh > nRectHeight)
							r = new Rect(0, offY - nH, (int) (m_Rect.right - m_Rect.left),
									offY - nH + (int) (m_Rect.bottom - m_Rect.top));
						else
							r = new Rect(0, nCh, (int) (m_Rect.right - m_Rect.left),
									posHeight + nCh);

					} else {
						if (posHeight > nRectHeight) {
							int nTop = (int) (m_Rect.bottom - m_Rect.top
									- nRectHeight) / 2;
							r = new Rect(0, nTop, (int) (m_Rect.right - m_Rect.left),
									(int) (m_Rect.bottom - m_Rect.top));
						} else {
							r = new Rect(0, 0, (int) (m_Rect.right - m_Rect.left),
									(int) (m_Rect.bottom - m_Rect.top));
						}
					}

					canvas.drawBitmap(bitmap, null, r, null);
				}
			}

			if (strState != null && strState.length() > 2) {
				Bitmap bitmap = null;
				bitmap = tcl_bmap.LoadForStream(strState);
				if (bitmap != null) {
					// Thumb width and height use the same image-to-rectangle ratios as setLayout.
					int nProgressWidth = (int) (m_Rect.right - m_Rect.left)
							* getBackWidth(false) / getBackWidth(true);
					int nProgressHeight = posHeight * getBackHeight(false)
							/ getBackHeight(true);
					// The thumb travels from 0 to viewWidth minus its width: width 200 with a 20
					// px thumb at progress 50 gives x 90.
					int nThumbX = (viewWidth - nProgressWidth) * getProgress()
							/ getMax();
					if (getProgress() >= 0) {
						int nThumbHeight = nProgressHeight;

						Rect rectProgress = new Rect(nThumbX, offYProg,
								nThumbX + nProgressWidth, offYProg + nThumbHeight);
						canvas.drawBitmap(bitmap, null, rectProgress, null);

						// Saved so getThumbX and getThumbWidth report the last drawn thumb.
						setThumbX(nThumbX);
						setThumbWidth(nProgressWidth);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setThumbX(int value) {
		m_iThumbx = value;
	}

	private void setThumbWidth(int value) {
		m_iThumbwidth = value;
	}

	public int getThumbX() {
		return m_iThumbx;
	}

	public int getThumbWidth() {
		return m_iThumbwidth;
	}

	/**
	 * Scales the rectangle in place by the global rates, so it must only be given a copy, as
	 * setLayout does.
	 */
	private void setRect(TCLMap.RECT rect) {
		double dWidth = TCLMainModule.m_dTCLWidthRate;
		double dHeight = TCLMainModule.m_dTCLHeightRate;

		rect.left *= dWidth;
		rect.right *= dWidth;
		rect.top *= dHeight;
		rect.bottom *= dHeight;
	}

	/**
	 * Scales one value by the width or height rate and truncates, e.g. 100 at rate 1.5 gives 150.
	 */
	private int setRect(int rect, boolean isWidth) {
		int nRect = 0;

		double dWidth = TCLMainModule.m_dTCLWidthRate;
		double dHeight = TCLMainModule.m_dTCLHeightRate;

		if (isWidth)
			nRect = (int) (rect * dWidth);
		else
			nRect = (int) (rect * dHeight);

		return nRect;
	}
}
