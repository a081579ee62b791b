/*
 * Drives the one-way scene list: each row is a single title that turns a tap into
 * LightMainModule.selectedSceneItem calls and swaps its background to show the press. ACTION_DOWN
 * is forwarded after a 150 ms delay through btnHandler, and ACTION_UP is forwarded 150 ms after
 * the release through a posted Runnable, both only while m_bBtnDown is still set. pMain.isDown is
 * shared with the module: it is set true when the delayed DOWN is forwarded and cleared by
 * releaseDownEvent.
 */
package com.bratevo.tcandroid.module.light.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.module.light.LightMainModule;
import com.bratevo.tcandroid.module.light.data.ClassOneWaySceneInfo;

import java.util.ArrayList;

public class AdapterOneWayScene extends ArrayAdapter<ClassOneWaySceneInfo> {
	private Context					context		=	null;
	private LightMainModule			pMain		=	null;
	private ArrayList<ClassOneWaySceneInfo>	items		=	null;
	private Typeface				face		=	null;
	/**
	 * One flag for all rows: true from DOWN until CANCEL or until the delayed UP runnable has run.
	 */
	boolean					m_bBtnDown		=	false;	// button(name) pressed when click
	
	/**
	 * Reset on DOWN; no branch in this adapter increments it.
	 */
	int						m_nMoveCnt		=	0;

	public AdapterOneWayScene(Context pContext, int nRowResourceId,	ArrayList<ClassOneWaySceneInfo> objects, LightMainModule pMain) {
		super(pContext, nRowResourceId, objects);
		context  = pContext;
		items    = objects;
		face     = ClassCommon.getFont(pContext.getApplicationContext());
		this.pMain = pMain;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View row = convertView;
		// Inflation and styling run once for each new row; recycled rows reuse the holder kept in
		// the tag.
		if(row == null){
			LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.light_module_scenes_row, null);

			ViewHolderItemTypeBasic1 holder = new ViewHolderItemTypeBasic1();
			holder.tvTitle = (TextView)row.findViewById(R.id.tv_title);
			holder.tvTitle.setTypeface(face);
			holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_white));
			holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.j_list_row_title))));
			holder.llBg = (LinearLayout)row.findViewById(R.id.ll_one_way_light_scene);
			row.setTag(holder);
		}
		
		final ClassOneWaySceneInfo	info   = (ClassOneWaySceneInfo)items.get(position);
		final ViewHolderItemTypeBasic1 holder = (ViewHolderItemTypeBasic1)row.getTag();
		if(info != null){
		    // Title height is the list height divided by the configured row count, minus the
		    // padding converted from dp to px; e.g. a 600 px list with a count of 5 and 10 dp
		    // padding at density 2 gives 120 - 20 = 100 px.
		    if(parent.getHeight() > 0) {
                final int nPopUpItemHeight = parent.getHeight() / context.getResources().getInteger(R.integer.layout_popup_list_count);
                final float fItmePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,context.getResources().getInteger(R.integer.layout_popup_list_padding), context.getResources().getDisplayMetrics());
                holder.tvTitle.getLayoutParams().height = (int)(nPopUpItemHeight - fItmePadding);
		    }
			
			holder.tvTitle.setText(info.getName());
		    
			holder.tvTitle.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(final View v, final MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_nMoveCnt = 0;
						m_bBtnDown = true;
						btnDownEvent(v, event, info);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_bBtnDown = false;
						if(pMain.isDown) {
						    v.setBackgroundResource(R.drawable.list_button);
	                        pMain.selectedSceneItem(v, event, info);
						}
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.setBackgroundResource(R.drawable.list_button_press);
						if(pMain.isDown && m_nMoveCnt < 3){
							releaseDownEvent(v);
						}
						// A copy is taken because the delayed Runnable needs the event after this
						// dispatch has finished with the original.
						final MotionEvent upEvent = MotionEvent.obtain(event);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
					        public void run() {
					        	if(m_bBtnDown){
					        		v.setBackgroundResource(R.drawable.list_button);
					        		upEvent.setAction(MotionEvent.ACTION_UP);
					        		pMain.selectedSceneItem(v, upEvent, info);
					        	}
								m_bBtnDown = false;
					        }
					    }, 150);
					}
					return true;
				}
			});
		}
		return row;
	}
	
	/**
	 * Clears any earlier press state, then queues a copy of the DOWN event with the pressed
	 * drawable for 150 ms.
	 */
	private void btnDownEvent(View v, MotionEvent event, ClassOneWaySceneInfo info){
		releaseDownEvent(v);

		ClassMSGViewInfo	msgVoInfo = new ClassMSGViewInfo(v, MotionEvent.obtain(event), R.drawable.list_button_press, info);
		Message msg = Message.obtain(btnHandler, 0, msgVoInfo);
		btnHandler.sendMessageDelayed(msg, 150);
		
	}

	Handler btnHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				ClassMSGViewInfo	msgVoInfo = (ClassMSGViewInfo)msg.obj;
				
				// If the finger is still down, the row shows as pressed and the DOWN is forwarded;
				// isDown then lets the UP branch run releaseDownEvent.
				if(m_bBtnDown){
					msgVoInfo.view.setBackgroundResource(msgVoInfo.resId);
					pMain.selectedSceneItem(msgVoInfo.view, msgVoInfo.event, (ClassOneWaySceneInfo)msgVoInfo.info);
					pMain.isDown = true;
				}else 
					msgVoInfo.view.setBackgroundResource(R.drawable.list_button);
			}
				
		}
	};
	
	/**
	 * Resets the module's press state and shows the normal background.
	 */
	private void releaseDownEvent(View v){
		pMain.isDown = false;
		//Released
		v.setBackgroundResource(R.drawable.list_button);
	}
	
	class ViewHolderItemTypeBasic1{
	    public LinearLayout llBg                 =  null;
		public TextView				tvTitle				=	null;
	}
}
