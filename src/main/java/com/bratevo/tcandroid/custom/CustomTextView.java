package com.bratevo.tcandroid.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ITCData;

/**
 * Button label whose position and size come from layout params computed against either the panel
 * image size or a 1024x600 reference.
 */
public class CustomTextView extends TextView {

	public ITCData.CButtonData data = null;
    TCCore m_pMain;
	private boolean bInited = false;

    private int panelWidth = 0;
    private int panelHeight = 0;
    private int layoutWidth = 0;
    private int layoutHeight = 0;
	private Context context;

	public CustomTextView(Context context, ITCData.CButtonData d)
	{
		super(context);
		
		this.context = context;
		data = d;
		// Dropping font padding keeps the text box to the font's own extent, so short labels fit
		// the computed height.
		setIncludeFontPadding(false);
		showDisplay();
	}

    /**
     * Until this is called, panelWidth stays 0 and landscape layout returns early, leaving the
     * view unpositioned.
     */
    public void setlayout(int panelWidth, int panelHeight, int imgWidth, int imgHeight) {
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
        this.layoutWidth = imgWidth;
        this.layoutHeight = imgHeight;
        showDisplay();
    }

    void showDisplay()
	{
	    // m_pMain must be set before setLayout, which reads isCCC.
	    m_pMain = TCApp.getInstance().getTCCore();
		// set position
		setLayout();
	}

	// /////////////////////////////////////////////////////////////////////////
	// Name: setLayout
	// Output:
	// Description: set CustomTextView position
	// /////////////////////////////////////////////////////////////////////////
    void setLayout() {
        ITCData.tagRect rect = data.m_pLCDButtonData.m_rcButton;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Portrait scales against a 1024x600 reference. On a 2048x1200 device dw and dh are 2, so
        // a 100-wide rect becomes 100 * 0.815 * 2 = 163 px.
        double dw = TCApp.getDeviceWidth() / 1024;
        double dh = TCApp.getDeviceHeight() / 600;

        if (TCApp.isOrientationLandscape()) {
            // This guards the division by panelWidth. Returning here also skips the ellipsis setup
            // and keeps the previous layout params.
            if (panelWidth == 0) return;

            // Rect coordinates map from panel space to the scaled image, e.g. 200 * 800 / 1000 =
            // 160 px.
            layoutParams.width = (int) ((rect.right - rect.left) * layoutWidth / panelWidth);
            layoutParams.height = (int) ((rect.bottom - rect.top) * layoutHeight / panelHeight);
            layoutParams.leftMargin = (int) (rect.left * layoutWidth / panelWidth);
            layoutParams.topMargin = (int) (rect.top * layoutHeight / panelHeight);
        } else {
            layoutParams.width = (int) ((rect.right - rect.left) * 0.815 * dw);
            layoutParams.height = (int) ((rect.bottom - rect.top) * 0.3 * dh);
            layoutParams.leftMargin = (int) (rect.left * 0.815 * dw);
            layoutParams.topMargin = (int) (rect.top * 0.3 * dh);
        }


        // without CCC, limit the text to two lines ending with an ellipsis
        if(!m_pMain.isCCC()){
            setEllipsize(TextUtils.TruncateAt.END);
            setMaxLines(2);
        }

        setLayoutParams(layoutParams);
    }
	
	// /////////////////////////////////////////////////////////////////////////
	// Name: setLabelColor 
	// Input: ITCData.CGraphicData g: pointer to the button Graphic Data 
	// Output: 
	// Description: Change label color
	// /////////////////////////////////////////////////////////////////////////
    private void setLabelColor( ITCData.CGraphicData g )
    {
		try
        {
            // ITCData.CGraphicData.m_colText is a COLORREF, a DWORD holding the color bytes,
            // while android's setTextColor takes (Alpha, R, G, B); the label is drawn white.
            int colText =  g.m_colText;
            int r = (colText&0x00FF0000) / 65536 /*BGR*/;
            int grn = (colText&0x0000FF00) / 256;
            setTextColor( Color.WHITE );
        }
        catch ( Exception ex )
        { 
            ex.printStackTrace();
        }
		
		return;
    }

    // /////////////////////////////////////////////////////////////////////////
	// Name: setText
	// Output: 
	// Description: Change Touch Panel text 
	// /////////////////////////////////////////////////////////////////////////
    public void setText( boolean longText )
    {
		ITCData.CGraphicData g = longText ? data.m_pLCDButtonData.m_pGraphicData1 : data.m_pLCDButtonData.m_pGraphicData2;
	    if (g.m_byIsDisplayText == (byte)0) {
	    	setText("");
	    	return;
	    }
	
		if ( g.m_strText != null )
		{
			SpannableString spannableString = new SpannableString(g.m_strText);
			
			// Font style: italic
			if (g.m_font.lfItalic == 1) {
	             spannableString.setSpan(new StyleSpan(Typeface.ITALIC),
	            		 0, spannableString.length(), 0);
			}
			
			// Font style: strike
			if (g.m_font.lfStrikeOut == 1) {
				// The strike flag is added here and cleared below for text without strike-out.
				setPaintFlags( getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
			} else {
				setPaintFlags( getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG );
			}
			
			// Font style: underline
			if (g.m_font.lfUnderline == 1) {
				spannableString.setSpan( new UnderlineSpan(), 0, spannableString.length(), 0 );
			}           
	        
	        // Set text
	        setText(spannableString);
	        
			// Set text color
			setLabelColor( g );
			setLabelOffset( g );
			setLabelSize( g );
			setLabelGravity( g );
		}
		
		// Layout here runs at most once per view. bInited is set before the landscape early
		// return, so if layoutWidth is 0 on the first call, later calls never lay out.
		if (bInited == false) {
			bInited = true;

            ITCData.tagRect rect = data.m_pLCDButtonData.m_rcButton;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            double dw = TCApp.getDeviceWidth() / 1024;
            double dh = TCApp.getDeviceHeight() / 600;

            if (TCApp.isOrientationLandscape()) {
                if (layoutWidth == 0) return;

                lp.width = (int) ((rect.right - rect.left) * layoutWidth / panelWidth);
                lp.height = (int) ((rect.bottom - rect.top) * layoutHeight / panelHeight);
                // The label offsets are added to the rect origin before scaling. This is where
                // setLabelOffset's positioning actually happens.
                lp.leftMargin = (int) ((rect.left + g.m_nOffsetX) * layoutWidth / panelWidth);
                lp.topMargin = (int) ((rect.top + g.m_nOffsetY) * layoutHeight / panelHeight);
            } else {
                lp.width = (int) ((rect.right - rect.left) * 0.815 * dw);
                lp.height = (int) ((rect.bottom - rect.top) * 0.3 * dh);
                lp.leftMargin = (int) ((rect.left + g.m_nOffsetX) * 0.815 * dw);
                lp.topMargin = (int) ((rect.top + g.m_nOffsetY) * 0.3 * dh);
            }

            if(m_pMain.isCCC()){
                // Text with an explicit newline keeps wrapping, while everything else is forced to
                // one line.
                if(!g.m_strText.contains("\n")){
                    setSingleLine(true);
                }
                Paint paint = getPaint();
                float textLen=paint.measureText(getText().toString());

                // The box widens to the measured text and shifts left by half the overflow,
                // keeping the label centered. Width 100 and text 140 give width 140 and the margin
                // moves 20 left.
                if(textLen > lp.width){
                    float count=textLen - lp.width;

                    lp.width=(int)textLen;
                    lp.leftMargin-=(int)count/2;
                }
                // The height is never less than one line.
                if(getLineHeight()>lp.height){
                    lp.height=getLineHeight();
                }
            }

            setLayoutParams(lp);
		}
	}

    // /////////////////////////////////////////////////////////////////////////
	// Name: setLabelOffset
	// Input: ITCData.CGraphicData g: pointer to the button Graphic Data 
	// Output: 
	// Description: label position hook; the offsets are applied in setText
	// /////////////////////////////////////////////////////////////////////////
    private void setLabelOffset( ITCData.CGraphicData g )
    {
    }
	
	// /////////////////////////////////////////////////////////////////////////
	// Name: setLabelSize
	// Input: ITCData.CGraphicData g: pointer to the button Graphic Data 
	// Output: 
	// Description: Change label size
	// /////////////////////////////////////////////////////////////////////////
    private void setLabelSize(ITCData.CGraphicData g)
    {
    	try
		{
			// lfHeight / 17 is scaled by the 0.8 factor. 34 gives 1.6, while 30 gives about
			// 1.41.
			float r = (float) (((int) g.m_font.lfHeight / 17.0) * 0.8);
    		setTextSize( ClassCommon.getScaleTextSize( context, r ) );
			
		}
		catch ( Exception e)
		{
			 e.printStackTrace();
		}
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Name: setLabelGravity
	// Input: ITCData.CGraphicData g: pointer to the button Graphic Data 
	// Output: 
	// Description: Change label gravity
	// 
	// Gravity: 
	// TOP               0x30  // set Vertical Gravity to top
	// BOTTOM            0x50  // set Vertical Gravity to bottom
	// CENTER_VERTICAL   0x10  // set Vertical Gravity to center vertical
	// CLIP_VERTICAL     0x80  // clip the object's top and/or bottom edges to its container
	// 
	// LEFT              0x03  // set Horizontal Gravity to Left
	// RIGHT             0x05  // set Horizontal Gravity to right
	// CENTER_HORIZONTAL 0x01  // set Horizontal Gravity to center horizontal
	// CLIP_HORIZONTAL   0x08  // clip the object's left and/or right edges to its container
	// 
	// CENTER            0x11
	// FILL              0x77
	// FILL_VERTICAL     0x70
	// FILL_HORIZONTAL   0x07
	// START             0x00800003
	// END               0x00800005 
	// /////////////////////////////////////////////////////////////////////////
    void setLabelGravity( ITCData.CGraphicData g )
    {
    	// Recognized values are horz 0, 1, 2, 6 and vert 1, 2, 4. Any other pair leaves the
    	// current gravity unchanged, and horz 6 behaves like 1.
    	int horz = g.m_byTextHorzAlign;
    	int vert = g.m_byTextVertAlign;
    	
    	try
		{
    		// Horizontal
    		switch (horz)
			{
			case 0: // left
				if (vert == 1) { // top
					setGravity(Gravity.TOP|Gravity.LEFT);
					
				} else if (vert == 2) { // bottom
					setGravity(Gravity.BOTTOM|Gravity.LEFT);
					
				} else if (vert == 4) { // middle
					setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
				break;
				
			case 1: // center
				if (vert == 1) { // top
					setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					
				} else if (vert == 2) { // bottom
					setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					
				} else if (vert == 4) { // middle
					setGravity(Gravity.CENTER);
				}
				break;
				
			case 2: // right
				if (vert == 1) { // top
					setGravity(Gravity.TOP|Gravity.RIGHT);
					
				} else if (vert == 2) { // bottom
					setGravity(Gravity.BOTTOM|Gravity.RIGHT);
					
				} else if (vert == 4) { // middle
					setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				}
				break;
				
			case 6: // center
				if (vert == 1) { // top
					setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
					
				} else if (vert == 2) { // bottom
					setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					
				} else if (vert == 4) { // middle
					setGravity(Gravity.CENTER);
				}
				break;
			}
		}
    	catch ( Exception e )
    	{
    		e.printStackTrace();
    	}
    }
}
