/*
 * Bundles a view, the touch event on it and optional extras into one object to pass as a message.
 * The extras are a resource id, a pressed-state resource id, a position and an arbitrary payload.
 * Every constructor goes through init, and any int it does not receive is set to -1.
 */
package com.bratevo.tcandroid.data;

import android.view.MotionEvent;
import android.view.View;

public class ClassMSGViewInfo {

	public View	view			= null;
	public MotionEvent event 	= null;
	public int 		resId 		= -1;
	public int		pressResId 	= -1;
	public int		position 	= -1;
	public Object	info		= null;
	
	/**
	 * Example: this form leaves pressResId at -1 and info null, with rid and pos stored as given.
	 */
	public ClassMSGViewInfo(View v, MotionEvent e, int rid, int pos)
	{
		init(v, e, rid, -1, pos, null);
	}	
	
	public ClassMSGViewInfo(View v, MotionEvent e, int resId, int pressResId, int pos, Object setNewData)
	{
		init(v, e, resId, pressResId, pos, setNewData);
	}	
	
	public ClassMSGViewInfo(View v, MotionEvent e, int resId, int pos, Object setNewData)
	{
		init(v, e, resId, -1, pos, setNewData);
	}	
	
	/**
	 * Position is not taken here, so it is stored as -1.
	 */
	public ClassMSGViewInfo(View v, MotionEvent e, int rid, Object setNewData)
	{
		init(v, e, rid, -1, -1, setNewData);
	}

	
	public ClassMSGViewInfo(View v, MotionEvent e, Object setNewData)
	{
		init(v, e, -1, -1, -1, setNewData);
	}

	private void init(View v, MotionEvent e, int resId, int pressResId, int pos, Object setNewData)
	{
		this.view = v;
		this.event = e;
		this.resId = resId;
		this.pressResId = pressResId;
		this.position = pos;
		this.info = setNewData;
	}
}
