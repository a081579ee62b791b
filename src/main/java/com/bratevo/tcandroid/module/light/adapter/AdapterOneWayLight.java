/*
 * Drives the one-way light list: each row shows a light's name plus dim, brighten, on and off
 * buttons, and turns touches on them into calls to LightMainModule.selectedLightItem. getView
 * builds or recycles a row, sizes it to a fraction of the list height, and attaches touch
 * listeners bound to that row's light. Press state is shared with the module through pMain.isDown
 * and pMain.listLight: a button press sets isDown and disables the list, and a release clears
 * isDown and enables it again. The per-button down flags belong to the adapter, so every row's
 * listeners read and write the same flags.
 */
package com.bratevo.tcandroid.module.light.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.ClassMSGViewInfo;
import com.bratevo.tcandroid.module.light.LightMainModule;
import com.bratevo.tcandroid.module.light.data.ClassOneWayLightInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class AdapterOneWayLight extends ArrayAdapter<ClassOneWayLightInfo>
{
    private static final Logger log                 = new Logger("AdapterOneWayLight", Logger.Levels.INFO);
	/**
	 * Button codes passed to btnDownEvent as nBtn and read by btnHandler from arg1; cases 1 to 4
	 * are dim, brighten, on and off, and BTN_TVNAME (0) matches no case in either switch.
	 */
	static int			BTN_TVNAME				=	0;
	static int			BTN_DIM					=	1;
	static int			BTN_BRIGHT				=	2;
	static int			BTN_ON					=	3;
	static int			BTN_OFF					=	4;
	private	Context					context		=	null;
	private LightMainModule			pMain		=	null;
	private ArrayList<ClassOneWayLightInfo>	items		=	null;
	private Typeface				face		=	null;
	/**
	 * Each flag goes true on ACTION_DOWN of its button kind and false on MOVE, CANCEL or UP; a
	 * forward to the module happens only while the flag is still true.
	 */
	boolean					m_bDimDown		=	false;
	boolean					m_bBrightenDown	=	false;
	boolean					m_bOnDown		=	false;
	boolean					m_bOffDown		=	false;
	boolean					m_btvNameDown	=	false;
	/**
	 * Cleared in btnHandler's finally block and only logged in btnDownEvent.
	 */
	boolean					m_bProcess		=	false;
	
	/**
	 * Counts ACTION_MOVE events on a name since its last ACTION_DOWN; a count of three or more
	 * ends the name press.
	 */
	int						m_nMoveCnt		=	0;
    
    /**
     * Replaced on each getView call when the parent has a height, so it holds the params given to
     * the most recently bound row.
     */
    public LinearLayout.LayoutParams listHeightparam = null;

	public AdapterOneWayLight(Context pContext, int nRowResourceId,	ArrayList<ClassOneWayLightInfo> objects, LightMainModule pMain) {
		super(pContext, nRowResourceId, objects);
		context  = pContext;
		items    = objects;
		face     = ClassCommon.getFont(pContext.getApplicationContext());
		this.pMain = pMain;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent){
		View row = convertView;
		// A recycled row keeps its holder in the tag, so the view lookups, fonts and text sizes
		// below run only once for each inflated row.
		if(row == null){
			LayoutInflater inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.light_module_lights_row, null);

			ViewHolderOneWayLightInfo holder = new ViewHolderOneWayLightInfo();
			holder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);
			holder.tvName = (TextView) row.findViewById(R.id.tv_light_name);
			holder.tvName.setTypeface(face);
			holder.tvName.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_white));
			holder.tvName.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.light_list_row_title))));
			holder.btnDim = (Button) row.findViewById(R.id.btn_dim);
			holder.btnBrighten = (Button) row.findViewById(R.id.btn_brighten);
			holder.btnOn = (Button) row.findViewById(R.id.btn_on);
			holder.btnOn.setText("On");
			holder.btnOn.setTypeface(face);
			holder.btnOn.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_white));
			holder.btnOn.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.light_list_row_title))));
			holder.btnOff = (Button) row.findViewById(R.id.btn_off);
			holder.btnOff.setText("Off");
			holder.btnOff.setTypeface(face);
			holder.btnOff.setTextColor(context.getApplicationContext().getResources().getColor(R.color.j_white));
			holder.btnOff.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.light_list_row_title))));

			row.setTag(holder);
		}
		
		final ClassOneWayLightInfo	info   = (ClassOneWayLightInfo)items.get(position);
		final ViewHolderOneWayLightInfo	holder = (ViewHolderOneWayLightInfo)row.getTag();
		if(info != null){
		    // Before the list is laid out its height is 0, so the inflated height is kept;
		    // otherwise rows take a third (landscape) or a fifth (portrait), e.g. a 1000 px
		    // portrait list gives 200 px rows, five filling the view.
		    if(parent.getHeight() > 0 ) {
	            int nHeight = parent.getHeight();
	            if(TCApp.isOrientationLandscape()) nHeight = nHeight / 3;
	            else nHeight = nHeight / 5;
	            listHeightparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nHeight);
	            holder.llBg.setLayoutParams(listHeightparam);
		    }
		    
			// INVISIBLE rather than GONE keeps the space of the dim and brighten buttons, so On
			// and Off sit at the same place in switch rows and dimmer rows.
			if(info.isLightSwitch()){
				holder.btnDim.setVisibility(View.INVISIBLE);
				holder.btnBrighten.setVisibility(View.INVISIBLE);
			}else{
				holder.btnDim.setVisibility(View.VISIBLE);
				holder.btnBrighten.setVisibility(View.VISIBLE);
			}
			holder.tvName.setText(info.getName());
			// Listeners are attached again on every bind so they capture this position's info and
			// holder after the row has been recycled.
			holder.tvName.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// DOWN clears any earlier press through releaseDownEvent(v, false), which also
					// resets the name to end-ellipsis.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_btvNameDown = true;
						m_nMoveCnt = 0;
						releaseDownEvent(v, false);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_btvNameDown = false;
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						m_nMoveCnt++;
						// More than two moves count as a scroll, not a tap on the name.
						if(m_nMoveCnt > 2){
							m_btvNameDown = false;
						}
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						m_btvNameDown = false;
						// On UP the release runs only if the module still holds a press and the
						// finger barely moved; the name is then selected with marquee ellipsis in
						// every case, because a TextView marquee scrolls only while the view is
						// selected.
						if(pMain.isDown && m_nMoveCnt < 3){
							releaseDownEvent(v, false);
						}
						
						holder.tvName.setSelected(true);
						holder.tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					}
					// Returning true consumes the event, so the rest of the gesture keeps coming
					// to this listener.
					return true;
				}
			});
			holder.btnDim.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Sequence for each button: DOWN presses the view, locks the list and forwards
					// the DOWN event; MOVE only clears the flag; CANCEL forwards the cancel event
					// whatever the flag says; UP forwards only while pMain.isDown is true, after
					// unpressing the view and unlocking the list.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_bDimDown = true;
						btnDownEvent(v, event, info, BTN_DIM);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_bDimDown = false;
						pMain.selectedLightItem(v, event, info);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						m_bDimDown = false;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						m_bDimDown = false;
						if(pMain.isDown) {
							releaseDownEvent(v, true);
							pMain.selectedLightItem(v, event, info);
						}
					}
					return true;
				}
			});
			// Same sequence as the dim button, using m_bBrightenDown and BTN_BRIGHT.
			holder.btnBrighten.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_bBrightenDown = true;
						btnDownEvent(v, event, info, BTN_BRIGHT);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_bBrightenDown = false;
						pMain.selectedLightItem(v, event, info);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						m_bBrightenDown = false;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						m_bBrightenDown = false;
						if(pMain.isDown) {
							releaseDownEvent(v, true);
							pMain.selectedLightItem(v, event, info);
						}
					}
					return true;
				}
			});
			// Same sequence, using m_bOnDown and BTN_ON.
			holder.btnOn.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_bOnDown = true;
						btnDownEvent(v, event, info, BTN_ON);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_bOnDown = false;
						pMain.selectedLightItem(v, event, info);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						m_bOnDown = false;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						m_bOnDown = false;
						if(pMain.isDown) {
							releaseDownEvent(v, true);
							pMain.selectedLightItem(v, event, info);
						}
					}
					return true;
				}
			});
			// Same sequence, using m_bOffDown and BTN_OFF.
			holder.btnOff.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_bOffDown = true;
						btnDownEvent(v, event, info, BTN_OFF);
					}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
						m_bOffDown = false;
						pMain.selectedLightItem(v, event, info);
					}else if(event.getAction() == MotionEvent.ACTION_MOVE){
						m_bOffDown = false;
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						m_bOffDown = false;
						if(pMain.isDown) {
							releaseDownEvent(v, true);
							pMain.selectedLightItem(v, event, info);
						}
					}
					return true;
				}
			});
		}
		return row;
	}
	
    /**
     * Handles what == 0 messages that carry a ClassMSGViewInfo: it marks the module as pressed,
     * locks the list, unpresses the view, and forwards the stored event only if the matching down
     * flag is still set when the message runs.
     */
    Handler btnHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try{
			    log.print("btnHandler : " + msg.what);
				if(msg.what == 0){
					ClassMSGViewInfo	msgVoInfo = (ClassMSGViewInfo)msg.obj;
					pMain.isDown = true;
	                pMain.listLight.setEnabled(false);

	                // arg1 uses the same codes 1 to 4 as btnDownEvent's nBtn.
	                switch(msg.arg1){
					case 1:
						msgVoInfo.view.setPressed(false);
						if(m_bDimDown){
							pMain.selectedLightItem(msgVoInfo.view, msgVoInfo.event, (ClassOneWayLightInfo)msgVoInfo.info);
						}
						break;
					case 2:
					    msgVoInfo.view.setPressed(false);
						if(m_bBrightenDown){
							pMain.selectedLightItem(msgVoInfo.view, msgVoInfo.event, (ClassOneWayLightInfo)msgVoInfo.info);
						}
						break;
					case 3:
					    msgVoInfo.view.setPressed(false);
						if(m_bOnDown){
							pMain.selectedLightItem(msgVoInfo.view, msgVoInfo.event, (ClassOneWayLightInfo)msgVoInfo.info);
						}
						break;
					case 4:
					    msgVoInfo.view.setPressed(false);
						if(m_bOffDown){
							pMain.selectedLightItem(msgVoInfo.view, msgVoInfo.event, (ClassOneWayLightInfo)msgVoInfo.info);
						}
						break;
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				// In finally, so the flag is cleared even when a cast or a module call throws.
				m_bProcess = false;
			}
		}
    	
    };
	/**
	 * The release call first clears any press left over from an earlier gesture, then the press is
	 * set again; the flag checks pass because each listener sets its own flag just before calling.
	 */
	private void btnDownEvent(final View v, final MotionEvent event, ClassOneWayLightInfo info, int nBtn){
	    log.print("btnDownEvent : " + m_bProcess);
		try{
			releaseDownEvent(v, true);
            v.setPressed(true);
            pMain.isDown = true;
            pMain.listLight.setEnabled(false);

			switch(nBtn){
			case 1:
				if(m_bDimDown){
					pMain.selectedLightItem(v, event, info);
				}
				break;
			case 2:
				if(m_bBrightenDown){
					pMain.selectedLightItem(v, event, info);
				}
				break;
			case 3:
				if(m_bOnDown){
					pMain.selectedLightItem(v, event, info);
				}
				break;
			case 4:
				if(m_bOffDown){
					pMain.selectedLightItem(v, event, info);
				}
				break;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With bBtn false the view is cast to TextView, so only the name view may be passed that way.
	 */
	private void releaseDownEvent(View v, boolean bBtn){
	    pMain.isDown = false;
        pMain.listLight.setEnabled(true);
	    if(bBtn) v.setPressed(false);
	    else {
	        v.setSelected(false);
	        ((TextView)v).setEllipsize(TextUtils.TruncateAt.END);
	    }
	}
	
	/**
	 * Caches a row's views in its tag so that binding a recycled row needs no findViewById calls.
	 */
	class ViewHolderOneWayLightInfo{
	    LinearLayout            llBg                = null;
		TextView				tvName				=	null;
		Button					btnDim				=	null;
		Button					btnBrighten			=	null;
		Button					btnOn				=	null;
		Button					btnOff				=	null;
	}
}
