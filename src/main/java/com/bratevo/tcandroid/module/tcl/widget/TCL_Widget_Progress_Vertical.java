/*
 * A vertical progress bar that draws its own bitmaps: a background image and a fill ("state")
 * image, loaded by name through the bitmap control and sized by the global width and height rates.
 * The constructor and setLayout copy the unscaled rectangle in data.pos, scale it into m_Rect and
 * set absolute layout params. setValue routes property changes to setters that update the shared
 * data record and usually invalidate. Each onDraw reruns setLayout from data.pos, then draws the
 * background below or above the fill, with the fill drawn as one piece or as stacked tiles
 * depending on the mode.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

public class TCL_Widget_Progress_Vertical extends ProgressBar {

	/**
	 * Shared state record: unscaled position, image names, visibility, progress value, mode and
	 * back-on-top flag; the setters write here and onDraw reads it.
	 */
	private EtcData data = null;
	private final int PROGRESS_MAX = 100;

	private TCL_BitmapControl tcl_bmap = null;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int posWidth = 0;
	private int x = 0;
	private int y = 0;
	/**
	 * Scaled copy of data.pos, rebuilt on every setLayout call.
	 */
	private TCLMap.RECT m_Rect = null;
	private int offX = 0;
	private int offXProg = 0;
	/**
	 * Drawn width of the fill image, derived in setLayout from the ratio of the fill and
	 * background image widths.
	 */
	int prgWidth = 0;
	private double defaultWidth = 0;
	private double defaultHeight = 0;
	private int m_nMinusHeight = 0;

	public TCL_Widget_Progress_Vertical(Context context, AttributeSet attrs, int defStyle, EtcData res, TCL_BitmapControl tcl_bmap, double defaultWidth, double defaultHeight) {
		super(context, attrs, defStyle);

		this.data = res;
		this.tcl_bmap = tcl_bmap;

		setMax(PROGRESS_MAX);
		// Runs after setMax, so the stored value is applied against the 0..100 range.
		setProgressRate(res.nPosValue);
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		// Needs data and tcl_bmap assigned first, because setLayout loads both bitmaps to size the
		// view.
		showDisplay();
	}

	void showDisplay()
	{
		setLayout(data.pos);
		setVisible(-1, data.bIsVisible);
	}


	/**
	 * Returns the pixel height of the background (true) or fill (false) bitmap, or 0 when the name
	 * is null, has fewer than three characters or fails to load.
	 */
	int getBackHeight(boolean background)
	{
		String strStateImgName = data.strStateImgName;
		if (background)
			strStateImgName = data.strBgImgName;
		else
			strStateImgName = data.strStateImgName;

		Bitmap bm = null;
		int height = 0;

		if (strStateImgName != null && strStateImgName.length() > 2) {
			bm = tcl_bmap.LoadForStream(strStateImgName);
			if (bm != null) {
				height = bm.getHeight();
			}
		}
		return height;
	}

	/**
	 * Same lookup as getBackHeight but returns the width, 0 on a missing or unloadable image.
	 */
	int getBackWidth(boolean background)
	{
		String strStateImgName = data.strStateImgName;
		if (background)
			strStateImgName = data.strBgImgName;
		else
			strStateImgName = data.strStateImgName;

		Bitmap bm = null;
		int width = 0;

		if (strStateImgName != null && strStateImgName.length() > 2) {
			bm = tcl_bmap.LoadForStream(strStateImgName);
			if (bm != null) {
				width = bm.getWidth();
			}
		}
		return width;
	}

	public void setLayout(TCLMap.RECT rect)
	{
		int l, t;
		try {

			// Copied so that scaling in setRect leaves data.pos in unscaled units.
			m_Rect = new TCLMap.RECT();
			m_Rect.left =  rect.left;
			m_Rect.right = rect.right;
			m_Rect.top = rect.top;
			m_Rect.bottom = rect.bottom;

			setRect(m_Rect);
			viewWidth = (int) (m_Rect.right - m_Rect.left);
			viewHeight = (int) (m_Rect.bottom - m_Rect.top);
			posWidth = viewWidth;

			l = (int) (m_Rect.left);
			t = (int) (m_Rect.top);

			// If either image is missing, only a log line is written, and the previous layout
			// params and prgWidth stay in place.
			if(getBackHeight(false) <= 0 || getBackHeight(true) <= 0) {
				Util.Log("Slider Vetical setLayout Image is null");

			} else {
				// Example: view width 40, fill image 20 wide, background 40 wide gives prgWidth
				// 20; 40 > 20, so offXProg = 10 centres the fill. A fill 80 wide gives prgWidth
				// 80, widens the view to 80 and sets offX to 40.
				prgWidth = posWidth * getBackWidth(false) / getBackWidth(true);
				if (viewWidth <= prgWidth) {
					viewWidth = prgWidth;
					offX =  viewWidth / 2;
					offXProg = 0;
				} else if (viewWidth > prgWidth) {
					offX = 0;
					offXProg = (viewWidth - prgWidth) / 2;
				}

				AbsoluteLayout.LayoutParams objLayoutParams =
					new AbsoluteLayout.LayoutParams(viewWidth,viewHeight,l,t);
				setLayoutParams(objLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Property 설정에 따라 해당 항모 처리
	public void setValue(Rui.RUI_SET_PROPERTIES nProperty,
			String strValue, int value) {
		// A null property is ignored.
		if (nProperty == null) return;

		switch (nProperty) {
		case PVISIBLE: {
			setVisible(value, false);
			break;
		}

		case PPOSITION: {
			setPosition(strValue);
			break;
		}
		case PIMAGE_NORMAL:
		case PIMAGE:
		case PIMAGE_BACKGROUND: {
			setBackgroundImage(strValue);
			break;
		}

		case PIMAGE_ITEM: {
			setStateImage(strValue);
			break;
		}

		case PPROGRESS: {
			setProgressRate(value);
			break;
		}

		case PRECTSIZE: {
			setRectSize(strValue);
			break;
		}

		case PMODE: {
			setMode(value);
			break;
		}
		case PBACKONTOP: {
			setBackOnTop(value);
			break;
		}
		default:

			break;
		}
	}

	/**
	 * 이미지 slider 표시/비표시 설정하는 함수
	 *
	 * @param state
	 *            표시/비표시 상태
	 */
	void setVisible(int state, boolean b) {
		boolean visible = false;
		try {
			// State -1 takes visibility from b (showDisplay passes data.bIsVisible); 0 hides, 1
			// shows. Any other state changes no visibility but stores false. INVISIBLE keeps the
			// view's layout space.
			if (state == -1) {
				if (!b) {
					setVisibility(INVISIBLE);
				} else {
					setVisibility(VISIBLE);
					visible = true;
				}
			} else if (state == 0) {
				setVisibility(INVISIBLE);
			} else if (state == 1) {
				setVisibility(VISIBLE);
				visible = true;
			}
			data.bIsVisible = visible;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// slider 위치 변경하는 함수
	void setPosition(String strValue) {
		int l, t;
		l = t = 0;
		try {
			// Expects "left:top" in unscaled units, such as "120:45"; a leading NUL char means
			// 0:0. A non-numeric value or a missing part throws before data.pos changes.
			if (strValue.charAt(0) == 0) {
				l = t = 0;
			} else {

				String[] position = new String[2];
				position = strValue.split(":");
				l = Integer.parseInt(position[0]);
				t = Integer.parseInt(position[1]);
			}

			// 절대 위치 설정 0 ~ 2048 값
			if (l > 0 && l < 2048)
				setRect(l, true);

			if (t > 0 && t < 2048)
				setRect(t, false);

			// Moves while keeping the size: right 300, left 100, new left 50 gives right 250.
			data.pos.right = (long) ((data.pos.right - data.pos.left) + l);
			data.pos.bottom = (long) ((data.pos.bottom - data.pos.top) + t);

			data.pos.left = l;
			data.pos.top = t;
			// Rescales and reapplies layout params from the updated unscaled position.
			setLayout(data.pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 배경 이미지 변경하는 함수
	void setBackgroundImage(String strValue) {
		try {
			// Only the name is stored; sizes derived from the image are recomputed when onDraw
			// calls setLayout.
			data.strBgImgName = strValue;
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// progress사용조각 이미지 변경하는 함수
	void setStateImage(String strValue) {
		try {
			data.strStateImgName = strValue;
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setProgressRate(int value) {
		try {
			// data keeps the raw value, while ProgressBar clamps its own progress to 0..max.
			data.nPosValue = value;
			setProgress(data.nPosValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	void setRectSize(String strValue)
	{
		int nWidth, nHeight;
		int nViewWidth, nViewHeight;
		nWidth = nHeight = 0;
		nViewWidth = nViewHeight = 0;
		try {
			// Expects "width:height" in unscaled units; a part outside 1..2047 gives a scaled size
			// of 0.
			if (strValue.charAt(0) == 0) {
				nWidth = nHeight =  0;
			} else {

				String[] position = new String[2];
				position = strValue.split(":");
				nWidth = Integer.parseInt(position[0]);
				nHeight = Integer.parseInt(position[1]);
			}

			// 절대 위치 설정 0 ~ 2048 값
			if (nWidth > 0 && nWidth < 2048)
				nViewWidth = setRect(nWidth, true);
			else
				nViewWidth = 0;
			if (nHeight > 0 && nHeight < 2048)
				nViewHeight = setRect(nHeight, false);
			else
				nViewHeight = 0;

			// data.pos keeps unscaled values, m_Rect keeps scaled ones
			data.pos.right = (int)data.pos.left + nWidth;
			data.pos.bottom = (int)data.pos.top + nHeight;

			viewWidth = nViewWidth;
			viewHeight = nViewHeight;

			// Keeps the scaled rectangle's origin and applies the new scaled size at once, without
			// waiting for the next setLayout.
			m_Rect.right = (int)m_Rect.left + nViewWidth;
			m_Rect.bottom = (int)m_Rect.top + nViewHeight;
			AbsoluteLayout.LayoutParams objLayoutParams =
				new AbsoluteLayout.LayoutParams(viewWidth,viewHeight,(int)m_Rect.left,(int)m_Rect.top);
			setLayoutParams(objLayoutParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 이미지 slider level 모드 설정하는 함수
	 *
	 * @param value
	 *            level 모드 변경
	 */
	void setMode(int value) {
		try {
			// Only modes 0 and 1 are stored; other values keep the old mode, but the finally block
			// still redraws.
			if (value==0 || value==1)
				data.btStateType = (byte) value;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			invalidate();
		}
	}


	/**
	 * 배경 이미지를 progress 이미지 위에 그릴지 설정하는 함수
	 *
	 * @param value
	 *            0: 배경을 아래에, 1: 배경을 위에
	 */
	void setBackOnTop(int value) {
		try {
			// Values other than 0 and 1 leave the flag unchanged but still trigger a redraw.
			if (value == 0)
				data.bIsBackOnTop = (false);
			else if (value == 1)
				data.bIsBackOnTop = true;

			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		Bitmap bm = null;

		// Layout is rebuilt from data.pos on every draw, so image and position changes take effect
		// here.
		setLayout(data.pos);

		try {
			String strBgImgName = data.strBgImgName;
			String strStateImgName = data.strStateImgName;

			if (!data.bIsBackOnTop)
			{
				if (strBgImgName != null && strBgImgName.length() > 2) {
					bm = tcl_bmap.LoadForStream(strBgImgName);

					if (bm != null) {
						// background image
						int inc = 0;
						// When the fill is wider than the rectangle, the background starts at offX
						// minus half the scaled width. Example: width 40, offX 40 gives a
						// background drawn from x 20 to x 40.
						if (offX != 0)
							inc = ( (int) (m_Rect.right - m_Rect.left)) / 2;
						Rect destsrc = new Rect(offX - inc, 0, (int) (m_Rect.right - m_Rect.left), (int) (m_Rect.bottom - m_Rect.top));
						canvas.drawBitmap(bm, null, destsrc, null);
					} else {
						// no image
					}
				}
			}
			if (strStateImgName != null && strStateImgName.length() > 2) {
				bm = tcl_bmap.LoadForStream(strStateImgName);
				if (bm != null) {
					Rect destsrc = null;
					// Height of one fill piece: view height times fill height over background
					// height, so 200 * 20 / 200 = 20. It is clamped to 1, which keeps tiles
					// non-empty and the modulo below nonzero.
					int nBkWidth = viewHeight * getBackHeight(false) / getBackHeight(true);
					if(nBkWidth <= 0)
						nBkWidth = 1;
					// Travel of the fill: (200 - 20) * 50 / 100 = 90 at progress 50.
					int nImgHeight = (viewHeight - nBkWidth) * getProgress() / getMax();

					// Mode 0 draws one piece, raised from the bottom by nImgHeight: top = 200 - 90
					// - 20 = 90, bottom 110. Nothing is drawn at progress 0.
					if (data.btStateType == 0)
					{
						nImgHeight = (viewHeight - nBkWidth) * getProgress() / getMax();
						if(getProgress() > 0) {
							int value = (viewHeight - nImgHeight - nBkWidth);
							destsrc = new Rect(offXProg, value, offXProg + prgWidth, value + nBkWidth);
							canvas.drawBitmap(bm, null, destsrc, null);
						}
					}
					else if (data.btStateType == 1)
					{
						int nAdd = 0;
						// Mode 1 stacks pieces from the bottom at each multiple of nBkWidth from 0
						// through nImgHeight. With 90 and 20 that gives i = 0, 20, 40, 60, 80, so
						// five tiles with tops at 180, 160, 140, 120 and 100.
						for(int i=0; i < nImgHeight + 1; i ++) {
							if ((i % nBkWidth == 0)) {
								int y = 0 + nAdd*nBkWidth;
								if(getProgress() > 0)
								{
									int value = (viewHeight - y - nBkWidth);
									destsrc = new Rect(offXProg, value, offXProg + prgWidth, value + nBkWidth);
									canvas.drawBitmap(bm, null, destsrc, null);
									nAdd ++;
								}
							}
						}
					}
					else if (data.btStateType == 2)
					{

					}

				} else {
					// no image
				}
			}

			// Back-on-top draws the background after the fill so that it overlays it.
			if (data.bIsBackOnTop && strBgImgName != null && strBgImgName.length() > 2) {
				bm = tcl_bmap.LoadForStream(strBgImgName);

				if (bm != null) {
					// background image
					int inc = 0;
					if (offX != 0)
						inc = ( (int) (m_Rect.right - m_Rect.left)) / 2;
					Rect destsrc = new Rect(offX - inc, 0, (int) (m_Rect.right - m_Rect.left), (int) (m_Rect.bottom - m_Rect.top));
					canvas.drawBitmap(bm, null, destsrc, null);

				} else {
					// no image
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales the rectangle in place by the global rates, truncating each edge to long.
	 */
	private void setRect(TCLMap.RECT rect) {
		double xRate = TCLMainModule.m_dTCLWidthRate;
		double yRate = TCLMainModule.m_dTCLHeightRate;

		rect.left = (long) (xRate * (double) rect.left);
		rect.right = (long) (xRate * (double) rect.right);
		rect.top = (long) (yRate * (double) rect.top);
		rect.bottom = (long) (yRate * (double) rect.bottom);
	}

	/**
	 * Scales one value with the width rate when xFlag is true and the height rate otherwise,
	 * truncating: a rate of 1.5 turns 101 into 151.
	 */
	private int setRect(int value, boolean xFlag) {
		int result = 0;
		double xRate = TCLMainModule.m_dTCLWidthRate;
		double yRate = TCLMainModule.m_dTCLHeightRate;

		if (xFlag) {
			result = (int) (xRate * (double) value);
		} else {
			result = (int) (yRate * (double) value);
		}

		return result;
	}
}
