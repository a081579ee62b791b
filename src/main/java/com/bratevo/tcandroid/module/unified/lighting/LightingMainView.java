/*
 * Builds a container that inflates the lighting list layout into itself and paints the black panel
 * background. Every constructor calls the same setup, so the view looks the same whether it is
 * created from XML or from code.
 */
package com.bratevo.tcandroid.module.unified.lighting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;

public class LightingMainView extends RelativeLayout{
	
	public LightingMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public LightingMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LightingMainView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context _context)
	{
		LayoutInflater mLayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with a null parent, so the XML root's layout params are not
		// applied. addView then gives it default ones.
		View mView = mLayoutInflater.inflate(R.layout.lighting_list_layout, null, false);
		
		this.addView(mView);
		this.setBackgroundResource(R.drawable.blackpanel);
	}
}
