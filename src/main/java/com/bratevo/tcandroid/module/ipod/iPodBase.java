/*
 * Base fragment for iPod screens: subclasses supply the artwork bytes, the title type and the
 * button state for overlay or normal display. closeOption closes the control bar's popup only when
 * a subclass has set ctrlBar. onResume records an "iPod Show" timing mark.
 */
package com.bratevo.tcandroid.module.ipod;

import android.view.MotionEvent;

import com.bratevo.tcandroid.module.ipod.widget.CustomIPodCtrlBar;
import com.bratevo.tcandroid.utils.TimeCheck;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

public abstract class iPodBase extends DefaultFragment {
	
	public CustomIPodCtrlBar ctrlBar = null;
	
	public iPodBase(){
	}
	
	public iPodBase(ViewType preId, ActionType preActionId){
		super(preId, preActionId);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		TimeCheck.print("iPod Show");
	}
	
	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}
	
	public abstract void setArtwork(byte[] img);
	
	public abstract void setTitle(int type);
	
	
	public void closeOption(){
		if(ctrlBar != null)
			ctrlBar.closeCtrlBarPopup();
	}
	
	public abstract void setThisButton(boolean isOverlay);
}
