/*
 * Shows a row of transport buttons (skip back, stop, pause, play, skip ahead, rewind, forward)
 * plus a progress spinner, and decides which of them are visible and enabled. setLayout turns a
 * mode number into a layout code and setTransportLayout applies that arrangement. setPlayStatus
 * then swaps the play, pause and stop buttons for the current play state, and
 * showTransportProgress temporarily replaces them with a spinner, restoring them from the cached
 * play state. The show* methods enable or disable single buttons and keep flags that onTouch
 * checks before passing a touch to the NowPlayingBase from setLayout.
 */
package com.bratevo.tcandroid.module.snp2.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.snp2.NowPlayingBase;
import com.bratevo.tcandroid.utils.Logger;

public class CustomTransportPlayBar extends LinearLayout implements View.OnTouchListener {
	
	private static final Logger log = new Logger(CustomTransportPlayBar.class.getSimpleName(), Logger.Levels.INFO);
	
	/**
	 * Play states for setPlayStatus; PLAY_MENU_GONE matches no case there, so none of play, pause
	 * or stop_1 is shown.
	 */
	public static final int PLAY_MENU_PAUSED = 0x00;
    public static final int PLAY_MENU_PLAY = 0x01;
    public static final int PLAY_MENU_STOP = 0x02;
    public static final int PLAY_MENU_GONE = 0x03;
    public static final int PLAY_MENU_REWIND = 0x04;
    public static final int PLAY_MENU_FORWARD = 0x05;

    /**
     * Arguments to the show* methods; IMAGE_PRESSED matches no case and changes nothing.
     */
    public static final int IMAGE_NORMAL = 0;
    public static final int IMAGE_PRESSED = 1;
    public static final int IMAGE_DISABLED = 2;
    
    private Context context;
    /**
     * Layout code chosen by setLayout for setTransportLayout; keeps its previous value, 0 at
     * first, when the mode matches no case.
     */
    private int mVisibleTransportCnt = 0;
    
    private int mType = -1;

	/**
	 * Last drawn play state; -1 makes setPlayStatus redraw for any value, and
	 * showTransportProgress restores buttons from it.
	 */
	private int iPlayStatus = -1;
	
	private NowPlayingBase mNowPlayingBase;
	
	/**
	 * Flags that mirror setEnabled on each button so the show* methods can skip repeated calls;
	 * the forward and rewind flags also gate onTouch.
	 */
	private boolean m_bSkipBackNormalStatus = true;
	private boolean m_bSkipAheadNormalStatus = true;
	private boolean m_bRewindNormalStatus = true;
	private boolean m_bForwardNormalStatus = true;
	

	public CustomTransportPlayBar(Context _context) {
		super(_context);
		context = _context;
		init();
	}

	public CustomTransportPlayBar(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		context = _context;
		init();
	}
	
	private void init() {
		// Inflates into this view so the ids looked up later are its children; all eight buttons
		// get their listener once here.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.snp2_module_tp_play_bar, this);
		
		registerEvent();
	}
	
	public void setLayout(NowPlayingBase _nowPlayingBase, int _type) {
		iPlayStatus = -1;
		LinearLayout statusBtnGroup = (LinearLayout)findViewById(R.id.play_btn_group);
		mNowPlayingBase = _nowPlayingBase;
		mType = _type;
		// Example: modes 0 and 1 give code 4; modes 2, 5, 6 and 9 give code 3; mode 3 gives 121;
		// modes 4 and 10 give 122; mode 7 gives 1; mode 8 gives 141. Code 0 is reached only if no
		// mode has matched yet.
		switch (mType) {
		case 0 :
		case 1 :
			mVisibleTransportCnt = 4;
			break;
		case 2:
		case 9:
			mVisibleTransportCnt = 3;
			break;
		case 3 :
            mVisibleTransportCnt = 121;
			break;
		case 4:
		case 10:
			mVisibleTransportCnt = 122;
			break;	
		case 5:
			mVisibleTransportCnt = 3;
			break;	
		case 6:
			mVisibleTransportCnt = 3;
			break;
		case 7:
			mVisibleTransportCnt = 1;
			break;
		case 8:
			mVisibleTransportCnt = 141;
			break;
		default:
			break;
		}
		
		setTransportLayout(mVisibleTransportCnt);
	}
	
	// btnCnt selects one of the preset transport button arrangements
	private void setTransportLayout(int btnCnt) {
		log.print("3412 setTransportLayout btnCnt = " + btnCnt);
		ImageButton ibtnSkipBack = (ImageButton) findViewById(R.id.ibtn_skip_back);
		ImageButton ibtnStop = (ImageButton) findViewById(R.id.ibtn_stop);
		ImageButton ibtnStop_1 = (ImageButton) findViewById(R.id.ibtn_stop_1);
		ImageButton ibtnPause = (ImageButton) findViewById(R.id.ibtn_pause);
		ImageButton ibtnPlay = (ImageButton) findViewById(R.id.ibtn_play);
		ImageButton ibtnSkipAhead = (ImageButton) findViewById(R.id.ibtn_skip_ahead);
		ImageButton ibtnRewind = (ImageButton) findViewById(R.id.ibtn_rewind);
		ImageButton ibtnForward = (ImageButton) findViewById(R.id.ibtn_forward);	
        TextView tv_blank3 = (TextView) findViewById(R.id.tv_black_3);
        TextView tv_blank = (TextView) findViewById(R.id.tv_black);
        TextView tv_blank1 = (TextView) findViewById(R.id.tv_black_1);
        // These params are later assigned to tv_blank1 as well, so both blanks share one params
        // object and are sized alike.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tv_blank.getLayoutParams();

		// Landscape uses the third blank instead of tv_blank; codes 121, 122 and 3 switch back to
		// tv_blank whatever the orientation, and the check at the end shows tv_blank in portrait
		// for every code.
		if (TCApp.isOrientationLandscape()) {
        	tv_blank3.setVisibility(View.VISIBLE);
        	tv_blank.setVisibility(View.GONE);
        }
		// Attached on every layout, which undoes the removal made by code 122 when the bar is set
		// up again.
		ibtnSkipBack.setOnTouchListener(this);
		switch (btnCnt) {
		case 0:
			ibtnSkipBack.setVisibility(View.INVISIBLE);
			ibtnStop.setVisibility(View.INVISIBLE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.INVISIBLE);
			ibtnPlay.setVisibility(View.GONE);
			ibtnSkipAhead.setVisibility(View.INVISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			break;
			
		case 1:
			ibtnSkipBack.setVisibility(View.INVISIBLE);
			ibtnStop.setVisibility(View.VISIBLE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.INVISIBLE);
			ibtnPlay.setVisibility(View.GONE);
			ibtnSkipAhead.setVisibility(View.INVISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			if(!TCApp.isOrientationLandscape()){
				tv_blank3.setVisibility(View.GONE);
				tv_blank.setVisibility(View.VISIBLE);
				tv_blank.setLayoutParams(layoutParams);
				tv_blank1.setLayoutParams(layoutParams);
			}
			break;
			
		case 121:
			ibtnSkipBack.setVisibility(View.VISIBLE);
			// Skip back starts disabled in codes 121 and 122. Other codes leave the flag as it
			// was, and only showSkipMinus(IMAGE_NORMAL) turns it back on, which never happens in
			// mode 4 because showSkipMinus returns early there.
			m_bSkipBackNormalStatus = false;
			ibtnSkipBack.setEnabled(m_bSkipBackNormalStatus);
			ibtnStop.setVisibility(View.VISIBLE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.GONE);
			ibtnPlay.setVisibility(View.GONE);
			ibtnSkipAhead.setVisibility(View.VISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			tv_blank3.setVisibility(View.GONE);
			tv_blank.setVisibility(View.VISIBLE);
			tv_blank.setLayoutParams(layoutParams);
			tv_blank1.setLayoutParams(layoutParams);
			break;
			
		case 122:
			ibtnSkipBack.setVisibility(View.VISIBLE);
			m_bSkipBackNormalStatus = false;
			ibtnSkipBack.setEnabled(m_bSkipBackNormalStatus);
			// Only layout 122 removes this listener. Other layouts and showSkipMinus(IMAGE_NORMAL)
			// attach it again.
			ibtnSkipBack.setOnTouchListener(null);
			ibtnStop.setVisibility(View.GONE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.VISIBLE);
			ibtnPlay.setVisibility(View.GONE);
			ibtnSkipAhead.setVisibility(View.VISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			tv_blank3.setVisibility(View.GONE);
			tv_blank.setVisibility(View.VISIBLE);
			tv_blank.setLayoutParams(layoutParams);
			tv_blank1.setLayoutParams(layoutParams);
			break;
			
		case 141:
			ibtnSkipBack.setVisibility(View.GONE);
			ibtnStop.setVisibility(View.VISIBLE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.GONE);
			ibtnPlay.setVisibility(View.VISIBLE);
			ibtnSkipAhead.setVisibility(View.GONE);
			ibtnRewind.setVisibility(View.VISIBLE);
			ibtnForward.setVisibility(View.VISIBLE);
			break;
		
		case 3:
			ibtnSkipBack.setVisibility(View.VISIBLE);
			ibtnStop.setVisibility(View.GONE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.GONE);
			ibtnPlay.setVisibility(View.VISIBLE);
			ibtnSkipAhead.setVisibility(View.VISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			
			tv_blank3.setVisibility(View.GONE);
			tv_blank.setVisibility(View.VISIBLE);
			tv_blank.setLayoutParams(layoutParams);
			tv_blank1.setLayoutParams(layoutParams);
			break;
			
		case 4:
			ibtnSkipBack.setVisibility(View.VISIBLE);
			ibtnStop.setVisibility(View.VISIBLE);
			ibtnStop_1.setVisibility(View.GONE);
			ibtnPause.setVisibility(View.GONE);
			ibtnPlay.setVisibility(View.VISIBLE);
			ibtnSkipAhead.setVisibility(View.VISIBLE);
			ibtnRewind.setVisibility(View.GONE);
			ibtnForward.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		if(!TCApp.isOrientationLandscape())
			tv_blank.setVisibility(View.VISIBLE);
	}
	
	private void registerEvent() {
		ImageButton ibtnSkipBack = (ImageButton) findViewById(R.id.ibtn_skip_back);
		ImageButton ibtnStop = (ImageButton) findViewById(R.id.ibtn_stop);
		ImageButton ibtnStop_1 = (ImageButton) findViewById(R.id.ibtn_stop_1);
		ImageButton ibtnPause = (ImageButton) findViewById(R.id.ibtn_pause);
		ImageButton ibtnPlay = (ImageButton) findViewById(R.id.ibtn_play);
		ImageButton ibtnSkipAhead = (ImageButton) findViewById(R.id.ibtn_skip_ahead);
		ImageButton ibtnRewind = (ImageButton) findViewById(R.id.ibtn_rewind);
		ImageButton ibtnForward = (ImageButton) findViewById(R.id.ibtn_forward);	
		
		ibtnSkipBack.setOnTouchListener(this);
		ibtnStop.setOnTouchListener(this);
		ibtnStop_1.setOnTouchListener(this);
		ibtnPause.setOnTouchListener(this);
		ibtnPlay.setOnTouchListener(this);
		ibtnSkipAhead.setOnTouchListener(this);
		ibtnRewind.setOnTouchListener(this);
		ibtnForward.setOnTouchListener(this);
	}
	
	public void setPlayStatus(int playStatus) {
		log.print("setPlayStatus() iPlayStatus : " + iPlayStatus + "  playStatus : " + playStatus);
		if(iPlayStatus == playStatus) return;
		ImageButton ibtnPause	= (ImageButton) findViewById(R.id.ibtn_pause);
		ImageButton ibtnPlay =	(ImageButton) findViewById(R.id.ibtn_play);
		ImageButton ibtnStop	= (ImageButton) findViewById(R.id.ibtn_stop);
        ImageButton ibtnStop_1 = (ImageButton)findViewById(R.id.ibtn_stop_1);
		
		// All four play-state buttons are hidden first so only the ones picked below end up
		// visible, overriding what setTransportLayout chose for them.
		ibtnPause.setVisibility(View.GONE);
		ibtnPlay.setVisibility(View.GONE);
		ibtnStop.setVisibility(View.GONE);
        ibtnStop_1.setVisibility(View.GONE);
		
        // Modes 0, 1 and 8 keep stop visible next to the play-state button; the empty default
        // leaves stop hidden in all other modes.
        switch (mType) {
	        case 0 :
			case 1 :
			case 8 :
				ibtnStop.setVisibility(View.VISIBLE);
	        default:
        }
		
		switch (playStatus) {
			case PLAY_MENU_PAUSED:
				log.print("setPlayStatus() PLAY_MENU_PAUSED ");
				ibtnPlay.setVisibility(View.VISIBLE);
				break;
			// Example: mode 7 while playing shows only stop_1; mode 0 while playing shows stop and
			// pause.
			case PLAY_MENU_PLAY:
				if(mType == 3) {
					ibtnPause.setVisibility(View.VISIBLE);
				}
				else if(mType == 7){
					ibtnStop_1.setVisibility(View.VISIBLE);
				}
				else {
					ibtnPause.setVisibility(View.VISIBLE);
				}
				break;
			case PLAY_MENU_STOP:
				ibtnPlay.setVisibility(View.VISIBLE);
				break;
			case PLAY_MENU_REWIND:
			case PLAY_MENU_FORWARD:
				ibtnPlay.setVisibility(View.VISIBLE);
				break;
		}
		
		iPlayStatus = playStatus;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		event.getAction();
		ImageButton button = (ImageButton) v;
		// Forward and rewind touches are dropped while their flags are false; touches on the other
		// buttons are always forwarded.
		switch(button.getId()) {
		case R.id.ibtn_forward:
			if(!m_bForwardNormalStatus)
				return false;
			break;
		case R.id.ibtn_rewind:
			if(!m_bRewindNormalStatus)
				return false;
			break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		mNowPlayingBase.onTouch(v, event);
		return false;
	}
	
	public void showTransportProgress(boolean bShow) {
		LinearLayout transProgressArea	= (LinearLayout) findViewById(R.id.trans_progress_area);
		ImageButton ibtnPause = (ImageButton) findViewById(R.id.ibtn_pause);
		ImageButton ibtnPlay =	(ImageButton) findViewById(R.id.ibtn_play);
		ImageButton ibtnTemp =	(ImageButton) findViewById(R.id.ibtn_temp);
		if(bShow) {
			transProgressArea.setVisibility(View.VISIBLE);
			ibtnPause.setVisibility(View.GONE);
			ibtnPlay.setVisibility(View.GONE);
			ibtnTemp.setVisibility(View.GONE);

			ProgressBar 	transProgress 	= (ProgressBar)findViewById(R.id.trans_progress);
	        // Width and height take the same getViewWidth(70) value, so the spinner is square.
	        transProgress.getLayoutParams().width = TCApp.getInstance().getViewWidth(70);
	        transProgress.getLayoutParams().height = TCApp.getInstance().getViewWidth(70);
		}
		else {
			transProgressArea.setVisibility(View.GONE);
			// Restores from the cached state instead of a parameter: paused shows play, playing
			// shows pause (stop_1 in mode 7), and stop, rewind, forward or the -1 reset show
			// ibtn_temp instead.
			switch(iPlayStatus) {
			case PLAY_MENU_PAUSED :
				ibtnPlay.setVisibility(View.VISIBLE);
				break;
			case PLAY_MENU_PLAY :
				if(mType == 7)
					((ImageButton) findViewById(R.id.ibtn_stop_1)).setVisibility(View.VISIBLE);
				else
					ibtnPause.setVisibility(View.VISIBLE);
				break;
			default :
				ibtnTemp.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	public void showSkipMinus(int type) {
		// Mode 4 is ignored entirely, so its skip back keeps the disabled state set by code 122.
		if(mType == 4) return;
		ImageButton ibtnSkipBackNormal = (ImageButton) findViewById(R.id.ibtn_skip_back);

		switch(type) {
			case IMAGE_NORMAL :
				// The early return means the listener is re-attached only on a real change from
				// disabled to enabled.
				if(m_bSkipBackNormalStatus) return;
				m_bSkipBackNormalStatus = true;
				ibtnSkipBackNormal.setEnabled(m_bSkipBackNormalStatus);
				ibtnSkipBackNormal.setOnTouchListener(this);
				break;
			case IMAGE_DISABLED :
				if(!m_bSkipBackNormalStatus) return;
				m_bSkipBackNormalStatus = false;
				ibtnSkipBackNormal.setEnabled(m_bSkipBackNormalStatus);
				break;
		}
	}
	
	public void showSkipPlus(int type) {
		// Same pattern as showSkipMinus but without the mode check and without touching the
		// listener; the flag affects only setEnabled.
		ImageButton ibtnSkipAheadNormal = (ImageButton) findViewById(R.id.ibtn_skip_ahead);

		switch(type) {
			case IMAGE_NORMAL :
				if(m_bSkipAheadNormalStatus) return;
				m_bSkipAheadNormalStatus = true;
				ibtnSkipAheadNormal.setEnabled(m_bSkipAheadNormalStatus);
				break;
			case IMAGE_DISABLED :
				if(!m_bSkipAheadNormalStatus) return;
				m_bSkipAheadNormalStatus = false;
				ibtnSkipAheadNormal.setEnabled(m_bSkipAheadNormalStatus);
				break;
		}
	}
	
	public void showRewind(int type) {
		// The flag set here also makes onTouch drop rewind touches while rewind is disabled.
		ImageButton ibtnRewindNormal = (ImageButton) findViewById(R.id.ibtn_rewind);

		switch(type) {
			case IMAGE_NORMAL :
				if(m_bRewindNormalStatus) return;
				m_bRewindNormalStatus = true;
				ibtnRewindNormal.setEnabled(m_bRewindNormalStatus);
				break;
			case IMAGE_DISABLED :
				if(!m_bRewindNormalStatus) return;
				m_bRewindNormalStatus = false;
				ibtnRewindNormal.setEnabled(m_bRewindNormalStatus);
				break;
		}
	}
	
	public void showForward(int type) {
		// As with showRewind, the flag also makes onTouch drop forward touches while forward is
		// disabled.
		ImageButton ibtnForwardNormal = (ImageButton) findViewById(R.id.ibtn_forward);

		switch(type) {
			case IMAGE_NORMAL :
				if(m_bForwardNormalStatus) return;
				m_bForwardNormalStatus = true;
				ibtnForwardNormal.setEnabled(m_bForwardNormalStatus);
				break;
			case IMAGE_DISABLED :
				if(!m_bForwardNormalStatus) return;
				m_bForwardNormalStatus = false;
				ibtnForwardNormal.setEnabled(m_bForwardNormalStatus);
				break;
		}
	}
}
