/*
 * Replaces the image scaling of an image button with a fixed target size of 60x50 reference units.
 * The size is scaled by screen width in landscape and by screen height in portrait, and the image
 * is centred within the padded view. It acts only when the scale type is MATRIX and a drawable is
 * set.
 */
package com.bratevo.tcandroid.module.normal_device.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.bratevo.tcandroid.TCApp;

public class NormalDevicesImageButton extends ImageButton {
	private static final String TAG = "NormalDevicesImageButto";
	
    public NormalDevicesImageButton(Context context) {
        super(context);
    }

    public NormalDevicesImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalDevicesImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The layout change is done first so that getWidth and getHeight below return the new
        // frame size.
        boolean changed = super.setFrame(l, t, r, b);

        if (ScaleType.MATRIX != getScaleType()) return changed;

        Matrix m = null;
        int width = 0;
        int height = 0;
        
        Drawable d = getDrawable();
        if (d == null) return changed;
        
		// Example: in landscape with a screen width of twice REFERENCE_WIDTH, the target is
		// 120x100 pixels.
		if(TCApp.isOrientationLandscape()){		//가로
			width = (int) (60 * (double)TCApp.getWidth()/TCApp.REFERENCE_WIDTH);
    		height = (int) (50 * (double)TCApp.getWidth()/TCApp.REFERENCE_WIDTH);
		}
    	else{
    		width = (int) (60 * (double)TCApp.getHeight()/TCApp.REFERENCE_HEIGHT);
    		height = (int) (50 * (double)TCApp.getHeight()/TCApp.REFERENCE_HEIGHT);
    	}
        
        Log.i(TAG,String.format("setImageDrawable, width : %d, height : %d", width, height));
        Log.i(TAG,String.format("setImageDrawable, d.width : %d, d.height : %d", d.getIntrinsicWidth(), d.getIntrinsicHeight()));

        float dwidth = d.getIntrinsicWidth();
        float dheight = d.getIntrinsicHeight();
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();
        
        Log.i(TAG,String.format("setImageDrawable, vwidth : %d, vheight : %d", vwidth, vheight));
        float dx = 0, dy = 0;
        
        m = new Matrix();
        
        // Each axis is scaled independently, so the target size may change the drawable's aspect
        // ratio.
        float scaleX = (float) width / d.getIntrinsicWidth();
        float scaleY = (float) height / d.getIntrinsicHeight();
        
        // The offset centres the scaled image, with +0.5 rounding. For a 200x150 content area and
        // a 120x100 image, dx = 40.5 truncated to 40 and dy = 25.5 truncated to 25.
        dx = (int) ((vwidth - dwidth * scaleX) * 0.5f + 0.5f);
        dy = (int) ((vheight - dheight * scaleY) * 0.5f + 0.5f);
        
        Log.i(TAG,String.format("setImageDrawable, scaleX : %f, scaleY : %f", scaleX, scaleY));
        Log.i(TAG,String.format("setImageDrawable, dx : %f, dy : %f", dx, dy));
        
        // Scaling comes first and translation second, so the offsets are in view pixels and are
        // not scaled.
        m.setScale(scaleX,scaleY);
	    m.postTranslate(dx, dy);
	    
	    setImageMatrix(m);
        
        return changed;
    }

}
