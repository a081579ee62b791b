/*
 * Shows a popup that lists the devices of the main module's current category. onCreateView reads
 * pMain.mCurCatagoryInfo and builds one Device widget per DeviceInfo, tinted with the category
 * colour, under a title set to the category's menu name. setLayoutSize then scales the title,
 * close button and list frame from reference dimensions, choosing the axis by orientation. The
 * popup fades in on creation. A close-button click or a touch-up on the surrounding area starts a
 * single fade-out that ends in quit().
 */
package com.bratevo.tcandroid.module.main;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.main.data.DeviceInfo;
import com.bratevo.tcandroid.module.main.widget.Device;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class MainDeviceList extends DefaultFragment{
	
	private ScrollView id_main_device_list;
	private TextView id_main_device_list_name;
	private ImageButton id_main_device_list_close;
	private LinearLayout id_main_device_list_items;
	private View id_main_device_list_border;
	
	/**
	 * Supplies the current category that onCreateView and setLayoutSize read. The no-argument
	 * constructor leaves it unset.
	 */
	private MainModule 	pMain;
	private View		mRoot;
	/**
	 * Set once a fade-out has started, so the close button and outside touches cannot start a
	 * second fade-out or call quit() twice. Cleared whenever the view is created or destroyed.
	 */
	private boolean bAnimationFadeOut = false;
	
	
	public MainDeviceList()
	{
		
	}
	/**
	 * onCreateView dereferences pMain.mCurCatagoryInfo, so this is the constructor that gives the
	 * fragment its data.
	 */
	public MainDeviceList(MainModule pMain)
	{
		this.pMain = pMain;
	}
	@Override
	public void updateView(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRoot = inflater.inflate(R.layout.main_module_device_list, container, false);
		
		// Touching outside the list closes it
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event is consumed by returning true. Only the lift of the finger starts
				// the fade-out, so a press alone does nothing.
				if(event.getAction() == MotionEvent.ACTION_UP)
					startAnimationFadeOut();
				return true;
			}
		});
		
		// A re-created view must be able to close again even if the previous one had faded out.
		bAnimationFadeOut = false;
		
		id_main_device_list_border = mRoot.findViewById(R.id.id_main_device_list_border);
		// Swallow clicks on the list itself so they don't reach the root
		id_main_device_list_border.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				
			}
		});
		
		View id_main_device_list_body = mRoot.findViewById(R.id.id_main_device_list_body);
		id_main_device_list_body.setBackgroundColor(pMain.mCurCatagoryInfo.getColor());
		
		id_main_device_list = (ScrollView)mRoot.findViewById(R.id.id_main_device_list);
		id_main_device_list_items = (LinearLayout)mRoot.findViewById(R.id.id_main_device_list_items);
		
		// Each device gets its own widget, tinted like the body so the rows blend into the list
		// background.
		for(DeviceInfo deviceInfo : pMain.mCurCatagoryInfo.getArrDevInfo())
		{
			Device device = new Device(getActivity());
			device.init(pMain, deviceInfo);
			device.setBackgroundColor(pMain.mCurCatagoryInfo.getColor());
			id_main_device_list_items.addView(device);
		}
		
		id_main_device_list_close = (ImageButton)mRoot.findViewById(R.id.id_main_device_list_close);
		id_main_device_list_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				mCore.PlayHapticBeep();
				startAnimationFadeOut();
			}
		});
		
		id_main_device_list_name = (TextView)mRoot.findViewById(R.id.id_main_device_list_name);
		
		id_main_device_list_name.setTypeface(mFontNormal);
		id_main_device_list_name.setText(pMain.mCurCatagoryInfo.getMenuName());
		
		// Runs after the close button and title are looked up, because setLayoutSize sizes those
		// fields and sets the title's text size.
		setLayoutSize(mRoot);
		
		startAnimationFadeIn();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Drops the Device widgets so that the next onCreateView starts from an empty container
		// and does not duplicate rows.
		id_main_device_list_items.removeAllViews();
		bAnimationFadeOut = false;
	}
	
	private void setLayoutSize(View v)
	{
		int tmp;
		View id_main_device_list_title_container = v.findViewById(R.id.id_main_device_list_title_container);
		if(id_main_device_list_title_container != null)
		{
			ViewGroup.LayoutParams lp = id_main_device_list_title_container.getLayoutParams();		
			if(lp != null)
			{
				// The 58-unit size is measured against width in landscape and height in portrait.
				// For example, on a screen exactly REFERENCE_WIDTH wide in landscape this gives 58
				// px.
				if(TCApp.isOrientationLandscape()) 
					tmp = (int)( TCApp.getWidth() *  58.0 / TCApp.REFERENCE_WIDTH );
				else
					tmp = (int) (TCApp.getHeight() *  58.0 / TCApp.REFERENCE_HEIGHT );
				
				log.print("id_main_device_list_title_container height : " +tmp);
				lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height=tmp;
				id_main_device_list_title_container.setLayoutParams(lp);
			}
			// Consumes touches on the title bar so they do not reach the root's listener and close
			// the popup.
			id_main_device_list_title_container.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
		
		if(id_main_device_list_close != null)
		{
			ViewGroup.LayoutParams lp = id_main_device_list_close.getLayoutParams();	
			if(lp != null)
			{
				if(TCApp.isOrientationLandscape()) 
					tmp = (int)( TCApp.getWidth() *  58.0 / TCApp.REFERENCE_WIDTH );
				else
					tmp = (int) (TCApp.getHeight() *  58.0 / TCApp.REFERENCE_HEIGHT );
				
				log.print("id_main_device_list_close height : " +tmp);
				lp.width=tmp;
				lp.height=tmp;				
				id_main_device_list_close.setLayoutParams(lp);
			}
		}
		
		if(TCApp.isOrientationLandscape()) 
			tmp = (int)( TCApp.getWidth() *  58.0 / TCApp.REFERENCE_WIDTH );
		else
			tmp = (int) (TCApp.getHeight() *  58.0 / TCApp.REFERENCE_HEIGHT );
			
		// The title text is half the title-bar height. A 58 px bar gives 29 px text.
		id_main_device_list_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (tmp * 0.5 ));
		
		if(id_main_device_list_border != null)
		{
			ViewGroup.LayoutParams lp = id_main_device_list_border.getLayoutParams();
			int titleheight = 0 , itemheight = 0, bottommargin = 0;
			
			if(TCApp.isOrientationLandscape()) 
			{
				itemheight= (int)(TCApp.getWidth() * 74.0 / TCApp.REFERENCE_WIDTH );
				titleheight = (int)(TCApp.getWidth() * 58.0 / TCApp.REFERENCE_WIDTH );
			}
			else
			{
				itemheight= (int)(TCApp.getHeight() * 74.0 / TCApp.REFERENCE_HEIGHT );
				titleheight = (int)(TCApp.getHeight() * 58.0 / TCApp.REFERENCE_HEIGHT );
			}
			bottommargin = (int)(ClassCommon.dpChangeToPx(1.2F) * 2.0F);
			// At least two item rows are reserved
			int totalHeight	= (titleheight + ( itemheight * (( pMain.mCurCatagoryInfo.getArrDevInfo().size() > 2 ? pMain.mCurCatagoryInfo.getArrDevInfo().size() : 2) ) ) + bottommargin );
			
			// The frame is capped at the screen height. The ScrollView inside it handles any rows
			// that do not fit.
			if( totalHeight > TCApp.getHeight() )
				totalHeight = TCApp.getHeight();
			
			if(lp != null)
			{	
				 // The frame width is always 404 units on the width axis, whatever the
				 // orientation.
				 tmp=(int)( TCApp.getWidth() *  404.0 / TCApp.REFERENCE_WIDTH);			
				ViewGroup.LayoutParams params = id_main_device_list_border.getLayoutParams();
				if(params != null)
				{
					params.width  = tmp;
					params.height = totalHeight;
				}
				else
					id_main_device_list_border.setLayoutParams(new ViewGroup.LayoutParams(tmp,totalHeight));
			}			
		}
		
	}
	
	
	/**
	 * Fades the root from transparent to opaque over 400 ms. The listener keeps the root INVISIBLE
	 * until the animation ends, then makes it VISIBLE.
	 */
	private void startAnimationFadeIn() 
	{
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(400L);
        fadeInAnimation.setAnimationListener( new Animation.AnimationListener() 
        {
        	@Override
            public void onAnimationStart(Animation animation) 
        	{
        		mRoot.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) 
            {
    			log.print("onAnimationRepeat()");
            }
            @Override
            public void onAnimationEnd(Animation animation) 
            {
            	mRoot.setVisibility(View.VISIBLE);
            }
        });
        mRoot.setAnimation(fadeInAnimation);
        mRoot.startAnimation(fadeInAnimation);        
    }	
	
	/**
	 * Fades the root out over 400 ms. When the animation ends it hides the root and calls quit(),
	 * so the fragment closes only after the fade completes.
	 */
	private void startAnimationFadeOut() 
	{
		if(bAnimationFadeOut)
			return;		
		
		bAnimationFadeOut = true;
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(400L);
        fadeOutAnimation.setAnimationListener( new Animation.AnimationListener() 
        {
        	@Override
            public void onAnimationStart(Animation animation) 
        	{
        		mRoot.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) 
            {
    			log.print("onAnimationRepeat()");
            }
            @Override
            public void onAnimationEnd(Animation animation) 
            {               	
            	mRoot.setVisibility(View.INVISIBLE);
				quit();
            }
        });
        mRoot.setAnimation(fadeOutAnimation);
        mRoot.startAnimation(fadeOutAnimation);        
    }	
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) {}
}
