/*
 * Draws a horizontal progress bar from two images: a background stretched over the widget rect,
 * and a state image sized in proportion to it and placed by the progress out of 100. setLayout
 * scales data.pos by the screen rates and derives the view size and the vertical offsets from both
 * images' heights. onDraw calls setLayout again on each draw, so changes to data.pos or the image
 * names take effect at the next redraw. setValue routes changes to setters that mostly update the
 * shared EtcData, then invalidates. bIsBackOnTop decides whether the background goes under or over
 * the bar, and btStateType picks one moving image or a tiled fill.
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

public class TCL_Widget_Progress_Horizontal extends ProgressBar {

	private final int PROGRESS_MAX = 100;
	
	private TCL_BitmapControl tcl_bmap	= null;

	private int viewWidth				= 0;
	private int viewHeight				= 0;
	/**
	 * Scaled height of data.pos; viewHeight can grow past it when the bar image is proportionally
	 * taller than the background.
	 */
	private int posHeight				= 0;
	private TCLMap.RECT m_Rect			= null;
	/**
	 * Non-zero only when the view grew to fit the bar; it is then half the enlarged view height,
	 * and onDraw uses it to centre the background.
	 */
	private int offY					= 0;
	/**
	 * Top of the bar image inside the view; it centres the bar when the bar is no taller than
	 * posHeight.
	 */
	private int offYProg				= 0;
	private EtcData data;
	
	private double defaultWidth = 0f;
	private double defaultHeight = 0f;
	
	public TCL_Widget_Progress_Horizontal(Context context, AttributeSet attrs, int defStyleAttr, EtcData data, TCL_BitmapControl tcl_bmap, double defWidth, double defHeight) {
		super(context, attrs, defStyleAttr);

		this.data = data;
		this.tcl_bmap = tcl_bmap;
		setMax(PROGRESS_MAX);
		setProgressRate(data.nPosValue);

		this.defaultWidth = defWidth;
		this.defaultHeight = defHeight;
		
		showDisplay();
	}

	void showDisplay() {
		setLayout(this.data.pos);
		setVisible(-1, data.bIsVisible);
	}

	int prgHeight = 0;
	/**
	 * bBg true reads the background image and false the state (bar) image. A null name, a name of
	 * two characters or fewer, or a failed load all give 0. Each call loads the bitmap through
	 * tcl_bmap.
	 */
	int getBackHeight(boolean bBg) {
		String strImgName;
		strImgName = (bBg==true ? data.strBgImgName:data.strStateImgName);
		if(strImgName != null && strImgName.length() > 2) {
			Bitmap bmp = tcl_bmap.LoadForStream(strImgName);
			if(bmp != null)
				return bmp.getHeight();
			else
				return 0;
		} else {
			return 0;
		}
	}
	
	/**
	 * Same rules as getBackHeight, but returns the width.
	 */
	int getBackWidth(boolean bBg) {
		String strImgName;
		strImgName = (bBg==true ? data.strBgImgName:data.strStateImgName);
		if(strImgName != null && strImgName.length() > 2) {
			Bitmap bmp = tcl_bmap.LoadForStream(strImgName);
			if(bmp != null)
				return bmp.getWidth();
			else 
				return 0;
		} else {
			return 0;
		}
	}
	
	void setLayout(TCLMap.RECT rect) {
		try {
			// m_Rect is reused, and since values are copied into it, scaling never touches
			// data.pos.
			if(m_Rect == null)
				m_Rect = new TCLMap.RECT();
			m_Rect.left	  = rect.left;
			m_Rect.right  = rect.right;
			m_Rect.top    = rect.top;
			m_Rect.bottom = rect.bottom;
			setRect(m_Rect);
			viewWidth 	= (int) (m_Rect.right - m_Rect.left);
			viewHeight 	= (int) (m_Rect.bottom - m_Rect.top);
			posHeight	= viewHeight;

			int x, y;
			x = (int) (m_Rect.left);
			y = (int) (m_Rect.top);

			// Without a background height, the ratio below would divide by zero, so the layout
			// params are left as they were.
			if(getBackHeight(false) < 0 || getBackHeight(true) == 0) {
				Util.Log("Progress Horz setLayout Image is null");
				return;
			}
			// The bar is scaled by the ratio the background is stretched by to fit posHeight.
			// Example: posHeight 40, background 20 tall and bar 30 tall give prgHeight 60, so the
			// view grows to 60, offY is 30 and y moves up 10 to stay centred. A bar 10 tall gives
			// prgHeight 20 and offYProg 10.
			prgHeight = (int)(posHeight * getBackHeight(false) / getBackHeight(true));
			if(posHeight < prgHeight) {
				viewHeight = prgHeight;
				offY = viewHeight/2;
				offYProg = 0;
				y = y - (int)((viewHeight-posHeight)/2);
			} else {
				offY = 0;
				offYProg = (int)((viewHeight-prgHeight)/2);
			}

			AbsoluteLayout.LayoutParams lParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, x, y);
			setLayoutParams(lParams);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setValue(Rui.RUI_SET_PROPERTIES prop, final String strValue, int iValue) {
		if(prop != null) {
			switch (prop) {
			case PVISIBLE:
				setVisible(iValue, false);
				break;
			case PPOSITION:
				setPosition(strValue);
				break;
			case PIMAGE_NORMAL:
			case PIMAGE:
			case PIMAGE_BACKGROUND:
				setBackgroundImage(strValue);
				break;
			case PIMAGE_ITEM:
				setStateImage(strValue);
				break;
			case PPROGRESS:
				setProgressRate(iValue);
				break;
			case PRECTSIZE:{
				setRectSize(strValue);
			} break;
			case PMODE:
				setMode(iValue);
				break;
			case PBACKONTOP:
				setBackOnTop(iValue);
				break;
			default:
				break;
			}
			// Runs for every non-null prop, even unhandled ones, so the next onDraw rebuilds the
			// layout from data.
			this.invalidate();
		}
	}

	/**
	 * nIndex -1 uses bShow, 0 hides and 1 shows. Any other nIndex leaves visibility as it is but
	 * still stores false in data.bIsVisible. Hiding uses INVISIBLE, so the view keeps its place in
	 * the layout.
	 */
	void setVisible(final int nIndex, boolean bShow) {
		try {
			boolean bIsVisible = false;
			if(nIndex == -1) {
				bIsVisible = bShow;
				if(bShow) setVisibility(VISIBLE);
				else	  setVisibility(INVISIBLE);
			} else if(nIndex == 0) {
				bIsVisible = false;
				setVisibility(INVISIBLE);
			} else if(nIndex == 1) {
				bIsVisible = true;
				setVisibility(VISIBLE);
			}
			data.bIsVisible = bIsVisible;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * strXY is "x:y" in unscaled units, and the rect keeps its width and height; for example, left
	 * 10 and right 110 moved to x 50 gives left 50 and right 150. An empty string throws at charAt
	 * and is caught, leaving data.pos unchanged.
	 */
	void setPosition(final String strXY) {
		try {
			int x = 0, y = 0;
			if(strXY.charAt(0) != '\0') {
				String pos[] = strXY.split(":");
				x = Integer.parseInt(pos[0]);
				y = Integer.parseInt(pos[1]);
				if(x > 0 && x < 2048)
					setRect(x, true);
				if(y > 0 && y < 2048)
					setRect(y, false);
			}
			data.pos.right		= (data.pos.right-data.pos.left)  + x;
			data.pos.bottom	= (data.pos.bottom-data.pos.top) + y;
			data.pos.left		= (int)x;
			data.pos.top		= (int)y;

			setLayout(data.pos);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	void setBackgroundImage(final String strBgImgName) {
		try {
				data.strBgImgName = strBgImgName;
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}
	void setStateImage(final String strStateImgName) {
		try {
				data.strStateImgName = strStateImgName;
		}catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * The finally block pushes data.nPosValue to the ProgressBar even if the assignment failed.
	 */
	void setProgressRate(int nPercent) {
		try {
			data.nPosValue = nPercent;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			setProgress(data.nPosValue);
		}
	}

	/**
	 * strRectInfo is "w:h". data.pos keeps the unscaled size while the layout params use the
	 * scaled one; for example, "200:40" with rates 1.5 and 2 gives 300 by 80. A value outside 1 to
	 * 2047 gives a scaled size of 0 but is still stored in data.pos.
	 */
	void setRectSize(final String strRectInfo) {
		try {
			int w = 0, h = 0;
			int vw = 0, vh = 0;
			if(strRectInfo.charAt(0) != '\0') {
				String rect[] = strRectInfo.split(":");
				w = Integer.parseInt(rect[0]);
				h = Integer.parseInt(rect[1]);
				if(w > 0 && w < 2048) {
					vw = setRect(w, true);
				}
				if(h > 0 && h < 2048) {
					vh = setRect(h, false);
				}
			}

			data.pos.right = (int)data.pos.left + w;
			data.pos.bottom = (int)data.pos.top + h;

			// This is the plain scaled height; the offsets for a taller bar are recomputed by
			// setLayout at the next onDraw.
			viewWidth  = vw;
			viewHeight = vh;
			m_Rect.right = (int)m_Rect.left + vw;
			m_Rect.bottom = (int)m_Rect.top + vh;

			AbsoluteLayout.LayoutParams lParams = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, (int)m_Rect.left, (int)m_Rect.top);

			setLayoutParams(lParams);

		}catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	void setMode(int nMode) {
		try {
			// Only 0 (anim) and 1 (fill) are accepted; any other value keeps the current mode.
			if(nMode == 0 || nMode == 1)
				data.btStateType = (byte) nMode;

		}catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}
	void setBackOnTop(int nBackOnTop) {
		try {
			// Values other than 0 and 1 are ignored.
			if(nBackOnTop == 0)
				data.bIsBackOnTop = false;
			else if(nBackOnTop == 1)
				data.bIsBackOnTop = true;

		}catch(Exception e) {
			e.printStackTrace();
		} finally {
		}
	}
	/**
	 * Draw order is background (unless back-on-top), then bar, then background if back-on-top.
	 * setLayout first refreshes m_Rect, posHeight, viewHeight and both offsets.
	 */
	@Override
	synchronized protected void onDraw(Canvas canvas) {
		try {
			setLayout(this.data.pos);
			String strBgImgName = data.strBgImgName;
			String strStateImgName = data.strStateImgName;
			Bitmap bmap = null;

			if(!data.bIsBackOnTop) {
				if(strBgImgName != null && strBgImgName.length() > 2) {
					bmap = tcl_bmap.LoadForStream(strBgImgName);
					if (bmap != null) {
						Rect d;
						// When the view was enlarged for a tall bar, the background is drawn about
						// posHeight tall starting offY - posHeight/2 down, which centres it; for
						// example, viewHeight 60 and posHeight 40 give offY 30 and a top of 10.
						if (offY != 0) {
							int halfH = posHeight / 2;
							int offY2 = offY - halfH;
							if (viewHeight - offY2 <= (int) (m_Rect.bottom - m_Rect.top)) {
								d = new Rect(0, offY2 , (int)(m_Rect.right - m_Rect.left), offY2 + posHeight);
							} else {
								d = new Rect(0, (offY - halfH) , (int)(m_Rect.right - m_Rect.left), ((offY) - halfH) + (int)(m_Rect.bottom - m_Rect.top));
							}
						} else if (posHeight > (int) (m_Rect.bottom - m_Rect.top)) {
							d = new Rect(0, (int) ((int) (m_Rect.bottom - m_Rect.top - (int) (m_Rect.bottom - m_Rect.top)) / 2), (int)(m_Rect.right - m_Rect.left), (int)(m_Rect.bottom - m_Rect.top));
						} else {
							d = new Rect(0, 0, (int)(m_Rect.right - m_Rect.left), (int)(m_Rect.bottom - m_Rect.top));
						}
						canvas.drawBitmap(bmap, null, d, null);
					}
				}
			}
			if(strStateImgName != null && strStateImgName.length() > 2) {
				bmap = tcl_bmap.LoadForStream(strStateImgName);
				if (bmap != null) {

					int bh = getBackHeight(false);
					int bw = getBackWidth(false);

					int b2h = getBackHeight(true);
					int b2w = getBackWidth(true);

					// The bar width uses the same ratio as the background stretched across the
					// rect width. If the background image is missing, b2w is 0, the division
					// throws and the catch ends this draw.
					bw = (int)(m_Rect.right - m_Rect.left) * bw / b2w;

					// At least 1, so the fill loop's modulo never divides by zero.
					if(bw <= 0) bw = 1;
					bh = posHeight * bh / b2h;
					// sx is the bar's left edge, moving across viewWidth - bw so that at 100 the
					// bar ends at the right edge; for example, viewWidth 300, bw 20 and progress
					// 50 give 140.
					int sx = (viewWidth - bw) * getProgress() / getMax();
					//0 == anim
					//1 == Fill
					//2 == Off-On
					if(data.btStateType == 0) {//Anim
						if (getProgress()> 0) {
							canvas.drawBitmap(bmap, null, new Rect(sx, offYProg, sx + bw, offYProg + bh), null);
						}
					} else if(data.btStateType == 1) {//Fill
							int n = 0;
						// Tiles the bar from 0 up to sx: with sx 140 and bw 20, i hits 0, 20 and
						// so on up to 140, drawing 8 tiles, the last ending at 160. Nothing is
						// drawn at progress 0.
						for(int i=0; i<sx+1; i++) {
							if(i % bw == 0) {
								int x = 0;
								x = n * bw + x;
								if (getProgress() > 0) {
									canvas.drawBitmap(bmap, null, new Rect(x, offYProg, x + bw, offYProg + bh), null);
									n++;
								}
							}
						}
					} else if(data.btStateType == 2) {//Off-On
					}
				}
			}

			// Same placement as the first background pass, but drawn over the bar.
			if(data.bIsBackOnTop) {
				strBgImgName = data.strBgImgName;

				if(strBgImgName != null && strBgImgName.length() > 2) {
					bmap = tcl_bmap.LoadForStream(strBgImgName);
					if (bmap != null) {
						Rect d;
						if (offY != 0) {
							int halfH = posHeight / 2;
							int offY2 = offY - halfH;
							if (viewHeight - offY2 <= (int) (m_Rect.bottom - m_Rect.top)) {
								d = new Rect(0, offY2 , (int)(m_Rect.right - m_Rect.left), offY2 + posHeight);
							} else {
								d = new Rect(0, (offY - halfH) , (int)(m_Rect.right - m_Rect.left), ((offY) - halfH) + (int)(m_Rect.bottom - m_Rect.top));
							}
						} else if (posHeight > (int) (m_Rect.bottom - m_Rect.top)) {
							d = new Rect(0, (int) ((int) (m_Rect.bottom - m_Rect.top - (int) (m_Rect.bottom - m_Rect.top)) / 2), (int)(m_Rect.right - m_Rect.left), (int)(m_Rect.bottom - m_Rect.top));
						} else {
							d = new Rect(0, 0, (int)(m_Rect.right - m_Rect.left), (int)(m_Rect.bottom - m_Rect.top));
						}
						canvas.drawBitmap(bmap, null, d, null);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales in place, with the width rate applied horizontally and the height rate vertically.
	 */
	private void setRect(TCLMap.RECT rect) {
		double x = TCLMainModule.m_dTCLWidthRate;
		double y = TCLMainModule.m_dTCLHeightRate;
		rect.left   *= x;
		rect.right  *= x;
		rect.top    *= y;
		rect.bottom *= y;
	}
	
	// Rate를 곱해서 최종 Position 값을 반환.
	private int setRect(int rect, boolean bIsLeft) {
		// Example: 100 at rate 1.5 gives 150, with any fraction truncated by the int cast.
		int result = 0;
		double x = TCLMainModule.m_dTCLWidthRate;
		double y = TCLMainModule.m_dTCLHeightRate;
		if(bIsLeft) {
			result = (int) (rect * x);
		}else {
			result = (int) (rect * y);
		}
		
		return result;
	}
}
