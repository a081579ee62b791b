/*
 * A Button whose text is rendered by a CustomTextView built from a CButtonData. Touch handling
 * switches that text between its pressed and normal form and restores the normal background.
 * setlayout must run before setData, because the panel and layout sizes are copied into the text
 * view only when it is first created.
 */
package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bratevo.tcandroid.data.ITCData;

public class CustomButtonView extends Button {
	private Context context = null;
	public ITCData.CButtonData data = null;
	private Drawable dImageNormal = null;
	private Drawable dImagePressed = null;
	private Drawable dImageInvert = null;
	private Bitmap bitmap = null;
	private int nBackColorNormal = -1;
	private int nBackColorPressed = -1;
	private boolean nHiddenNormalBackground = false;
	private boolean nHiddenPressBackground = false;
	public CustomTextView cTextView = null;

	private int panelWidth = 0;
	private int panelHeight = 0;
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	public CustomButtonView(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Stores the data and builds the text view in its normal state right away, so the button ID
	 * and text come from this data.
	 */
	public void setData(ITCData.CButtonData data){
		this.data = data;
		init();
	}
	
	public void setlayout(int panelWidth, int panelHeight, int layoutWidth, int layoutHeight){
		this.panelWidth = panelWidth;
		this.panelHeight = panelHeight;
		this.layoutWidth = layoutWidth;
		this.layoutHeight = layoutHeight;		
	}
	
	private void init(){
		setText(true);
		setBackgroundImage();
	}
	public int getButtonId()
	{
		return data.m_nButtonID;
	}	
	public boolean setParams(){
		return false;
	}
	
	private void setBackgroundImage(){
		bitmap = null;
	}
	
	
	/**
	 * The text view is created lazily, once, with the sizes given to setlayout. The flag is passed
	 * straight to CustomTextView.setText, with true on release and false on press. Any exception
	 * is printed and swallowed.
	 */
	private void setText(boolean normal){
		try{
			if(cTextView == null){
				cTextView = new CustomTextView(context, data);
				cTextView.setlayout(panelWidth, panelHeight, layoutWidth, layoutHeight);
			}
			
			cTextView.setText(normal);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * This two-argument method does not override View.onTouchEvent(MotionEvent), so it runs only
	 * when called explicitly, for example from a touch listener. It always returns false, leaving
	 * the event unconsumed.
	 */
	public boolean onTouchEvent(View view, MotionEvent event) {
		int evt = event.getAction();
		if (evt == MotionEvent.ACTION_DOWN) {
			if(nHiddenPressBackground){
				setBackgroundDrawable(null);
			} else {
				setText(false);
			}			
		} 
		else if (1 == evt) {	
			if(nHiddenNormalBackground){
				setBackgroundDrawable(null);
			} else {
				if (dImageNormal != null) {
					setBackgroundDrawable(dImageNormal);
				} else if (nBackColorNormal != -1) {
					setBackColor(nBackColorNormal, true);
				}
			}
			setText(true);
		} 
		else {
			if(nHiddenNormalBackground){
				setBackgroundDrawable(null);
			} else {
				if (dImageNormal != null) {
					setBackgroundDrawable(dImageNormal);
				} else if (nBackColorNormal != -1) {
					setBackColor(nBackColorNormal, true);
				}
			}
			setText(true);
		}
		return false;
	}
    /**
     * Bitmap를 Invert Filter로 Return 한다.
     * @param src
     * @return Bitmap
     */	
    public Bitmap doInvert(Bitmap src){
    	Bitmap bitmap = null;
    	try{
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
			int j = src.getHeight();
            int k = src.getWidth();

            for(int l = 0; l < j; l++) {
                for(int i1 = 0; i1 < k; i1++) {
                    int j1 = src.getPixel(i1, l);
                    bitmap.setPixel(i1, l, Color.argb(Color.alpha(j1), 255-Color.red(j1), 255-Color.green(j1), 255-Color.blue(j1)));
                }
            }
        }
		catch(Exception e) {
			e.printStackTrace();
		}
        return bitmap;    	
    }
	/**
	 * Reads the int as 0xBBGGRR and swaps red and blue into Android order, giving an opaque color.
	 * With 0x0000FF, nB=255 and nR=0, so Color.rgb(255, 0, 0) gives red. When layout is false
	 * nothing is applied.
	 */
	void setBackColor(int color, boolean layout){
		try{
			int nR = (color & 0x00FF0000) / 0x10000;
			int nG = (color & 0x0000FF00) / 0x100;
			int nB = color & 0x000000FF;
			if(layout)
				setBackgroundColor(Color.rgb(nB, nG, nR));		
		} catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same per-channel inversion as the bitmap version, applied to one color: 0xFF102030 becomes
	 * 0xFFEFDFCF.
	 */
	public int doInvert(int color) {
		return Color.argb(Color.alpha(color), 255-Color.red(color), 255-Color.green(color), 255-Color.blue(color));
	}	
}
