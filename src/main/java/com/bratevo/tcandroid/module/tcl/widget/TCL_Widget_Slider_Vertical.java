/*
 * Vertical slider widget that draws a background bitmap and a thumb bitmap inside a rectangle
 * taken from its EtcData, with the rectangle scaled by the global width and height rates in
 * TCLMainModule. setLayout turns data.pos into a scaled rect, absolute layout params and the
 * horizontal offsets that onDraw uses, and onDraw calls setLayout again on every pass so later
 * changes to data.pos take effect. The thumb is placed by the progress value out of PROGRESS_MAX,
 * where 0 is at the bottom and 100 at the top. setValue routes property updates into EtcData, and
 * the listener forwards the base class's progress and touch-tracking callbacks.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.EtcData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

public class TCL_Widget_Slider_Vertical extends AbsVerticalSeekBar {
	/**
	 * Added to the thumb's top edge in setThumbY, so getThumbY reports a position offset by the
	 * height passed to the constructor.
	 */
	private int m_nMinusHeight;
	private int m_iThumby;
	private int m_iThumbheight;
	
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * Left edge of the background when the thumb is wider than the view; it is zero otherwise.
	 */
	private int offX = 0;
	/**
	 * Left edge of the thumb, which centres it when the view is wider than the thumb.
	 */
	private int offXProg = 0;
	private int posWidth = 0;
	/**
	 * Thumb width in pixels, derived in setLayout from the view width and the thumb-to-background
	 * image width ratio.
	 */
	int prgWidth = 0;
	private final int PROGRESS_MAX = 100;
	private TCLMap.RECT m_Rect = null;
	private OnSeekBarChangeListener mOnSeekBarChangeListener;

	private TCL_Widget_List_Vertical vList = null;
	
	public EtcData data;
		
    private TCL_BitmapControl tcl_bmap = null;
	private boolean bScrollbar = false;
	private double defaultWidth = 0.0d;
	private double defaultHeight = 0.0d;


	
	public TCL_Widget_Slider_Vertical(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public TCL_Widget_Slider_Vertical(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	@Override
	void onProgressRefresh(float scale, boolean fromUser) {
		super.onProgressRefresh(scale, fromUser);
		
		// The listener is optional, so progress changes are only forwarded when one has been set.
		if(mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	public interface OnSeekBarChangeListener {
        void onProgressChanged(TCL_Widget_Slider_Vertical VPSeekBar, int progress, boolean fromUser);
        
        void onStartTrackingTouch(TCL_Widget_Slider_Vertical VPSeekBar);
  
        void onStopTrackingTouch(TCL_Widget_Slider_Vertical VPSeekBar);
    }
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		this.mOnSeekBarChangeListener = l;
    }
	
	@Override
	void onStartTrackingTouch() {
		if(mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onStartTrackingTouch(this);
		}
	}
	
	@Override
	void onStopTrackingTouch() {
		if(mOnSeekBarChangeListener != null) {
			mOnSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}
	
	/**
	 * Slider 표시
	 */
	public void showDisplay() {
		setLayout(data.pos);
		setVisible(-1, data.bIsVisible);
	}
	
	/**
	 * Background 또는 Thumb const nPROGRESS high를 return 한다.
	 * @param bIsbgImg true이면 Background, false이면 Thumb
	 */
	int getBackHeight(boolean bIsbgImg) {

		int nPROGRESS = 0;
		Bitmap bMap = null;
		String tempName = null;
		
		if(bIsbgImg == true) {
			tempName = data.strBgImgName;
		}
		else {
			tempName = data.strStateImgName;
		}
		
		if(tempName != null && tempName.length() > 2) {
			bMap = this.tcl_bmap.LoadForStream(tempName);
			
			if(bMap != null) {
				nPROGRESS = bMap.getHeight();
			}
		}
		

		return nPROGRESS;
	}
	
	/**
	 * Background 또는 Thumb nPROGRESS width return 한다</br>
	 * @param bIsbgImg true이면 Background, false이면 Thumb
	 */
	int getBackWidth(boolean bIsbgImg) {

		int nPROGRESS = 0;
		Bitmap bMap = null;
		String tempName = null;

		if(bIsbgImg == true) {
			tempName = data.strBgImgName;
		}
		else {
			tempName = data.strStateImgName;
		}
		
		if(tempName != null && tempName.length() > 2) {
			bMap = this.tcl_bmap.LoadForStream(tempName);
			
			if(bMap != null) {
				nPROGRESS = bMap.getWidth();
			}
		}
		

		
		return nPROGRESS;
	}

	/**
	 * VSlider p_Width, p_Height Setting</br>
	 * @param p_Rect
	 */
	public void setLayout(TCLMap.RECT p_Rect) {
		
		AbsoluteLayout.LayoutParams lParam = null;
		
		try {
			
			m_Rect = new TCLMap.RECT();
			m_Rect.left = p_Rect.left;
			m_Rect.right = p_Rect.right;
			m_Rect.top = p_Rect.top;
			m_Rect.bottom = p_Rect.bottom;
			
			setRect(m_Rect);
			
			viewWidth = (int) (m_Rect.right - m_Rect.left);
			viewHeight = (int) (m_Rect.bottom - m_Rect.top);
			
			posWidth = viewWidth;
			
			int positionX = (int) m_Rect.left;
			int positionY = (int) m_Rect.top;

			// Returning here also keeps the background width, used as a divisor below, nonzero and
			// leaves the previous layout params in place.
			if (getBackHeight(false) < 0 || getBackHeight(true) <= 0) {    // 0이면 이미지를 가져 오지 못한 경우
				Util.Log("Slider Vetical setLayout Image is null");
				return;
			}
			
			// Thumb width: view width scaled by the Thumb/Background image width ratio
			prgWidth = ((posWidth*getBackWidth(false))/getBackWidth(true))  ; 
		    					   
		    if (viewWidth <= prgWidth) {
		    	viewWidth = prgWidth;
		    	offX = viewWidth/3;   
		    	offXProg = 0;
		    }
		    else if (viewWidth > prgWidth) {
		    	offX = 0;
		    	offXProg = (viewWidth - prgWidth)/2; 
		    }
		    lParam = new AbsoluteLayout.LayoutParams(viewWidth, viewHeight, positionX, positionY);
		    
			setLayoutParams(lParam);
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 객체 활성화, 비활성화(Visible/Position/Image) Setting</br>
	 * @param type
	 * @param m_sVal
	 * @param m_iVal
	 */
	public void setValue(Rui.RUI_SET_PROPERTIES type, String m_sVal, int m_iVal) {
		// A null type is ignored, and property types not listed fall through without effect.
		if(type != null)
		{
			switch (type)
			{
				case PVISIBLE:
					// Passing false means a value of -1 hides the slider.
					setVisible(m_iVal, false);	
					break;
				case PPOSITION:
					setPosition(m_sVal);
					break;	
				case PIMAGE_NORMAL:
				case PIMAGE_BACKGROUND:
				case PIMAGE:
					setBackgroundImage(m_sVal);
					break;
				case PIMAGE_ITEM:
					setStateImage(m_sVal);
					break;
				case PPROGRESS:
					setProgressRate(m_iVal);
					break;
				case PRECTSIZE:
					setRectSize(m_sVal);
					break;
			default:
					break;
				
			}
		}
	}
	
	/**
	 * 객체 볼 수 있게 or 보더라도 보이지 않게 한다.</br>
	 * @param m_iVal -1이면 m_bScroll 값을 따른다, 0이면 숨김, 1이면 표시
	 * @param m_bScroll
	 */
	void setVisible(int m_iVal, boolean m_bScroll) {
		
		boolean m_bVal = false;
		
		try {

			if (m_iVal == -1) {
				if (m_bScroll == false) {
					setVisibility(View.INVISIBLE);
				} else {
					setVisibility(View.VISIBLE);
					m_bVal = true;
				}
			} else if (m_iVal == 0) {
				setVisibility(View.INVISIBLE);
			} else if (m_iVal == 1) {
				setVisibility(View.VISIBLE);
				m_bVal = true;
			}
			data.bIsVisible = m_bVal;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 객체의 위치 설정</br>
	 * @param p_Postion
	 */
	void setPosition(String p_Postion) {
		
		int D_Left = 0;
		int D_Top = 0;
		
		try {
			// An empty string throws in charAt and the exception is caught below, so the position
			// stays as it was.
			if(p_Postion.charAt(0) != '\0') {
				String [] sTemp = p_Postion.split(":");
				D_Left = Integer.parseInt(sTemp[0]);
				D_Top = Integer.parseInt(sTemp[1]);
				
				if(D_Left > 0 && D_Left < 2048) {
					setRect(D_Left, true);
				}
				if(D_Top > 0 && D_Top <2048) {
					setRect(D_Top, false);
				}	
			}
			
			// Shifts the rectangle while keeping its size. For example, pos 10,20–50,80 with
			// "30:40" gives right 70 and bottom 100.
			data.pos.right += D_Left - data.pos.left;
			data.pos.bottom += D_Top - data.pos.top;
			
			data.pos.left = D_Left;
			data.pos.top = D_Top;
			
			// Rebuilds the scaled layout from the updated unscaled data.pos.
			setLayout(data.pos);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Background Image Setting</br>
	 * @param strImgName
	 */
	void setBackgroundImage(String strImgName) {
		
		try {
			data.strBgImgName = strImgName;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			invalidate();
		}
	}
	
	/**
	 * State Image Setting</br>
	 * @param strImgName
	 */
	void setStateImage(String strImgName) {
		
		try {
			data.strStateImgName = strImgName;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			invalidate();
		}
	}
	
	/**
	 * PROGRESS Rate Setting
	 * @param nPosValue
	 */
	public void setProgressRate(int nPosValue) {
		
		// The value is stored in data before setProgress, so later draws and getPosValue read the
		// same number.
		try {
			data.nPosValue = nPosValue;
		}
		catch(Exception e) {
			data.nPosValue = 0;
			e.printStackTrace();
		}
		finally {
			setProgress(data.nPosValue);	
		}
	}
	
	/**
	 * Progress Setting</br>
	 * @param nPosValue
	 */
	public void setProg(int nPosValue) {
		try {
			data.nPosValue = nPosValue;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * PROGRESS Size Setting</br>
	 * @param p_SizeStr
	 */
	void setRectSize(String p_SizeStr) {
		
		int D_Width = 0;
		int D_Height = 0;
		int nWidth = 0;   // Rate 연산된 Width
		int nHeight = 0;  // Rate 연산된 Height
		
		try {
			
			// The size string is "width:height" in unscaled units. Each part is scaled only when
			// it lies between 1 and 2047; otherwise its scaled size stays 0.
			if(p_SizeStr.charAt(0) != '\0') {
				String [] sTemp = p_SizeStr.split(":");
				D_Width = Integer.parseInt(sTemp[0]);
				D_Height = Integer.parseInt(sTemp[1]);
				
				if(D_Width > 0 && D_Width < 2048) {
					nWidth = setRect(D_Width, true);
				}
				if(D_Height > 0 && D_Height <2048) {
					nHeight = this.setRect(D_Height, false);
				}
			}
			
			// data.pos keeps the unscaled size, while the view and m_Rect get the scaled size.
			data.pos.right = (int) data.pos.left + D_Width;
			data.pos.bottom = (int) data.pos.top + D_Height;
			
			viewWidth = nWidth;
			viewHeight = nHeight;

			m_Rect.right = (int) m_Rect.left + nWidth;
			m_Rect.bottom = (int) m_Rect.top + nHeight;
			
		    // onDraw calls setLayout(data.pos), so these params are rebuilt from data.pos on the
		    // next draw.
		    AbsoluteLayout.LayoutParams lParam = new AbsoluteLayout.LayoutParams(nWidth, nHeight, (int) m_Rect.left, (int) m_Rect.top);
			
			setLayoutParams(lParam);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TCL_Widget_Slider_Vertical(Context ctx, EtcData item, boolean bScrollbar, TCL_BitmapControl tcl_bmap, int nH, double defaultW, double defaultH)
	{
		// tcl_bmap and data must be assigned before showDisplay, because setLayout reads image
		// sizes through them. setMax runs before the stored progress is applied so that the
		// progress is measured against the 100 maximum.
		super(ctx);
		data = item; 
		this.bScrollbar = bScrollbar;
		this.tcl_bmap = tcl_bmap;
		this.setMax(PROGRESS_MAX);
		this.setProgressRate(item.nPosValue);
		this.m_nMinusHeight = nH;
		this.defaultWidth = defaultW;
		this.defaultHeight = defaultH;
		showDisplay();
	}
	
	public TCL_Widget_List_Vertical getvList() {
		return vList;
	}

	public void setvList(TCL_Widget_List_Vertical vList) {
		this.vList = vList;
	}
	
	public void setPosValue(int m_sPos) {
		data.nPosValue = m_sPos;
	}

	public int getPosValue() {
		return data.nPosValue;
	}
	
	/**
	 * Requires setvList to have been called with a list whose adapter is a TCL_Adpater_List.
	 */
	public TCL_Adpater_List getAdapter() {
		return (TCL_Adpater_List) vList.getAdapter();
	}
	
	public void isScrollbar(boolean bbar) {
		bScrollbar = bbar;
	}

	void setImage() {
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) 
	{
		Rect r =null;
		int r_w=0, r_h=0; // Real Image Width, Real Image Height
		Bitmap bMap = null;
		int D_Height = 0;
		int bi_Warp = 0;
		
		setLayout(data.pos);

		try {
			String bImg = data.strBgImgName;
			String sImg = data.strStateImgName;
			int D_Height_Thumb = 0;
			// Distance from the top in progress units, used by scrollbar mode.
			int newPostion = getMax() - getProgress();
			if (bImg != null && bImg.length() > 2) {
				bMap = this.tcl_bmap.LoadForStream(bImg);
			    if(bMap != null) {
				    if(offX != 0) {
				    	// When the view was widened for the thumb, the background starts at offX
				    	// minus a third of the scaled rect width. For example, a rect width of 60
				    	// and a prgWidth of 120 give offX 40, bi_Warp 20 and a left edge of 20.
				    	bi_Warp = (int) (m_Rect.right - m_Rect.left)/3;
				    }
				    r = new Rect(offX - bi_Warp, 0, (int) (m_Rect.right - m_Rect.left), (int) (m_Rect.bottom - m_Rect.top));
				    canvas.drawBitmap(bMap, null, r, null);
			    }
			    else
			    	return;
			}
		if (sImg != null && sImg.length() > 2) {
			bMap = this.tcl_bmap.LoadForStream(sImg);
			if(bMap != null) {
			    r_h = viewHeight;
			    if (bScrollbar) {
		    		// Thumb height keeps the thumb-to-background image height ratio. Example: a
		    		// view height of 200 with a 20 px thumb on a 100 px background gives 40. At
		    		// progress 25 the top is (200-40)*75/100 = 120.
		    		D_Height_Thumb = (r_h * getBackHeight(false)) / getBackHeight(true) ;
	    			D_Height = (r_h - D_Height_Thumb)* newPostion / getMax();
	    			r_w = this.prgWidth;
			    	if (getProgress() >= 0)
			    		r = new Rect(offXProg, D_Height, offXProg + r_w, D_Height + D_Height_Thumb);
			    	else
			    		r = null;
			    }
			    else {
		    		// Measured from the bottom instead. With the same numbers, D_Height is
		    		// 160*25/100 = 40 and the top is 200-40-40 = 120, so both modes agree apart
		    		// from integer rounding. Only this mode records the thumb's position and
		    		// height.
		    		D_Height_Thumb = ((r_h*getBackHeight(false)) / getBackHeight(true))  ;
	    			D_Height = (r_h - D_Height_Thumb)* getProgress() / getMax();
	    			r_w = this.prgWidth;
			    	if (getProgress() >= 0) {
		    			bi_Warp = r_h - D_Height - D_Height_Thumb;
    					r = new Rect(offXProg, bi_Warp, offXProg + r_w, bi_Warp + D_Height_Thumb);
    					setThumbY(bi_Warp);
    					setThumbHeight(D_Height_Thumb);
			    	}
			    	else
			    		r = null;
			    }
			    canvas.drawBitmap(bMap, null, r, null);
			}
			else
				return;
	    }
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Receives the thumb top in view pixels and stores it shifted by m_nMinusHeight.
	 */
	private void setThumbY(int height) {
		m_iThumby = height + m_nMinusHeight;
	}
	
	private void setThumbHeight(int height) {
		m_iThumbheight = height;
	}
	
	public int getThumbY() {
		return m_iThumby;
	}
	
	public int getThumbHeight() {
		return m_iThumbheight;
	}

	/**
	 * Rect Setting</br>
	 * Resource Width, Height를 본체 Width, Height Rate 연산</br>
	 * @param p_Rect
	 */
	private void setRect(TCLMap.RECT p_Rect) {
		double dWidth = TCLMainModule.m_dTCLWidthRate;
		double dHeight = TCLMainModule.m_dTCLHeightRate;
		
		p_Rect.left *= dWidth;
		p_Rect.right *= dWidth;
		p_Rect.top *= dHeight;
		p_Rect.bottom *= dHeight;
	}
	
	/**
	 * Rect(Size/Position) Parsing</br>
	 * Widget(Size/Position) 그리기 위해 Resource Width, Height를 본체 Width, Height Rate 연산</br>
	 * @param p_Val
	 * @param p_bPlag true이면 Width Rate, false이면 Height Rate
	 * @return
	 */
	private int setRect(int p_Val, boolean p_bPlag) {
		int nRet = 0;
		double dWidth = TCLMainModule.m_dTCLWidthRate;
		double dHeight = TCLMainModule.m_dTCLHeightRate;
		
		if(p_bPlag) {
			nRet = (int) (p_Val * dWidth);
		}
		else {
			nRet = (int) (p_Val * dHeight);
		}
		
		return nRet;
	}

	
}
