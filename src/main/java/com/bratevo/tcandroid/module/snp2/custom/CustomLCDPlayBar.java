/*
 * Shows two status icon buttons whose images depend on a mode number given to setLayout and on the
 * repeat, shuffle, thumbs, go-to-live and don't-play-again states pushed in by the setters.
 * setLayout must run first: it looks up the two buttons, resets the cached states, attaches the
 * touch listeners again and draws the starting images for the mode. Each state setter compares
 * with its cached value, skips the call when nothing changed, and draws only in the modes whose
 * images it owns. Every touch on either button is passed on to the NowPlayingBase given to
 * setLayout.
 */
package com.bratevo.tcandroid.module.snp2.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.snp2.NowPlayingBase;

public class CustomLCDPlayBar extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * Values for setRepeatStatus; any other value leaves status1's image alone but is still
	 * cached.
	 */
	public static final int STATUS_REPEAT_OFF = 0x00;
    public static final int STATUS_REPEAT_ONCE = 0x01;
    public static final int STATUS_REPEAT_ALL = 0x02;
    
    /**
     * Values for setThumbsStatus, which only draws them in mode 4.
     */
    public static final int STATUS_THUMBS_BASIC = 0x00;
    public static final int STATUS_THUMBS_DOWN = 0x01;
    public static final int STATUS_THUMBS_UP = 0x02;
    
    /**
     * Assigned in setLayout; before that mType is -1, so the status setters take no branch that
     * uses these buttons.
     */
    private ImageButton status1 = null;
    private ImageButton status2 = null;

    /**
     * Mode number from setLayout, -1 until the first call.
     */
    private int mType = -1;
	
	private TCApp mTcApp;
	
	/**
	 * Last drawn states, used to skip repeated values. setLayout resets repeat and thumbs to -1 so
	 * the next value always redraws, and shuffle to false because setLayout already draws shuffle
	 * off.
	 */
	private boolean bShuffleOn = false;
	private int iRepeat = -1;
	private int iThumbs = -1;
	
	private NowPlayingBase mNowPlayingBase;

	public CustomLCDPlayBar(Context _context) {
		super(_context);
		init();
	}

	public CustomLCDPlayBar(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		init();
	}
	
	private void init() {
		mTcApp = TCApp.getInstance();
		// Inflates into this view itself, so every id looked up later is a child of this bar.
		LayoutInflater layoutInflater = (LayoutInflater) mTcApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.snp2_module_lcd_play_bar, this);
		
		// Attaches this as the touch listener of both status buttons straight after inflation.
		registerEvent();	
	}
	
	public void setLayout(NowPlayingBase _nowPlayingBase, int _type) {
		iThumbs = -1;
		iRepeat = -1;
		bShuffleOn = false;
		LinearLayout statusBtnGroup = (LinearLayout)findViewById(R.id.status_btn_group);
        status1 = (ImageButton) findViewById(R.id.ibtn_status1);
		status2 = (ImageButton) findViewById(R.id.ibtn_status2);
		status1.setVisibility(View.VISIBLE);
		status2.setVisibility(View.VISIBLE);
		// Needed because mode 3 removes the listeners; without this call a bar reused after mode 3
		// would stop reporting touches.
		registerEvent();

		mNowPlayingBase = _nowPlayingBase;
		mType = _type;
		
		switch (mType) {
            case 0:
            case 1:
            case 2:
            case 9:
                status1.setImageResource(R.drawable.indicator_repeat_off);
                status2.setImageResource(R.drawable.indicator_shuffle_off);
                break;
            case 3:
                status1.setImageResource(R.drawable.snp2_repeat_off_disabled);
                status2.setImageResource(R.drawable.snp2_shuffle_off_disabled);
                // Only the listeners are removed. They are attached again when setLayout is
                // later called with another type.
                status1.setOnTouchListener(null);
                status2.setOnTouchListener(null);
                break;
            case 4:
                // In landscape the thumbs swap places, status1 showing thumbs up and status2
                // thumbs down; setThumbsStatus keeps the same placement.
                if (TCApp.isOrientationLandscape()) {
                	status2.setImageResource(R.drawable.thumbs_dn_off);
                	status1.setImageResource(R.drawable.thumbs_up_off);
                }
                else {
                	status1.setImageResource(R.drawable.thumbs_dn_off);
                	status2.setImageResource(R.drawable.thumbs_up_off);
            	}
                break;
            case 5:
                status1.setImageResource(R.drawable.indicator_categoriesoff);
                status2.setImageResource(R.drawable.indicator_gotolive);
                break;
            case 6:
                status1.setVisibility(View.INVISIBLE);
                status2.setVisibility(View.INVISIBLE);
                break;
            case 7:
            case 8:
                status1.setVisibility(View.INVISIBLE);
                status2.setVisibility(View.INVISIBLE);
                break;
            case 10:
                ((TextView) this.findViewById(R.id.tv_blank)).setVisibility(View.GONE);
                status2.setVisibility(View.GONE);
                status1.setImageResource(R.drawable.indicator_dont_normal);
                break;

        }
	}
	
	private void registerEvent() {
		ImageButton ibtnStatus1	= (ImageButton) findViewById(R.id.ibtn_status1);
		ImageButton ibtnStatus2	= (ImageButton) findViewById(R.id.ibtn_status2);

		ibtnStatus1.setOnTouchListener(this);
		ibtnStatus2.setOnTouchListener(this);
	}
	
	public void setShuffleStatus(boolean bOn) {
		if(bShuffleOn == bOn) return;
		
		switch (mType) {
        case 0:
        case 1:
        case 2:
        case 9:
            if (bOn) {
                status2.setImageResource(R.drawable.indicator_shuffle_on);
            } else {
                status2.setImageResource(R.drawable.indicator_shuffle_off);
            }
            break;
        default:
            break;
		}
		
		// Cached even when the mode draws no shuffle icon; only setLayout's reset forces a redraw
		// after a mode change.
		bShuffleOn = bOn;
	}
	
	public void setRepeatStatus(int iStatus) {
		if(iRepeat == iStatus) return;
		
		switch (mType) {
        case 0:
        case 1:
        case 2:
        case 9:
            switch (iStatus) {
                case STATUS_REPEAT_OFF:
                    status1.setImageResource(R.drawable.indicator_repeat_off);
                    break;
                case STATUS_REPEAT_ONCE:
                    status1.setImageResource(R.drawable.indicator_repeat_once);
                    break;
                case STATUS_REPEAT_ALL:
                    status1.setImageResource(R.drawable.indicator_repeat_all);
                    break;
            }
            break;
        default:
            break;
		}
		 
		// Example: in mode 5, setRepeatStatus(STATUS_REPEAT_ALL) changes no image but stores 2, so
		// a second identical call returns at once.
		iRepeat = iStatus;
	}
	
	public void setThumbsStatus(int iStatus) {
		if(iThumbs == iStatus) return;
		
		// Example: STATUS_THUMBS_UP in portrait lights status2 and turns status1 off; in landscape
		// it lights status1 and turns status2 off.
		if (mType == 4) {
			switch (iStatus) {
	        case STATUS_THUMBS_BASIC:
	        	if (TCApp.isOrientationLandscape()) {
	        		status2.setImageResource(R.drawable.thumbs_dn_off);
	        		status1.setImageResource(R.drawable.thumbs_up_off);        		
	        	}
	        	else {
	        		status1.setImageResource(R.drawable.thumbs_dn_off);
	        		status2.setImageResource(R.drawable.thumbs_up_off);
	        	}
	            break;
	        case STATUS_THUMBS_DOWN:
	        	if (TCApp.isOrientationLandscape()) {
	        		status2.setImageResource(R.drawable.thumbs_dn_on);
	        		status1.setImageResource(R.drawable.thumbs_up_off);        		
	        	}
	        	else {
	        		status1.setImageResource(R.drawable.thumbs_dn_on);
	        		status2.setImageResource(R.drawable.thumbs_up_off);
	        	}
	            break;
	        case STATUS_THUMBS_UP:
	        	if (TCApp.isOrientationLandscape()) {
	        		status2.setImageResource(R.drawable.thumbs_dn_off);
	        		status1.setImageResource(R.drawable.thumbs_up_on);
	        	}
	        	else {
		        	status1.setImageResource(R.drawable.thumbs_dn_off);
		        	status2.setImageResource(R.drawable.thumbs_up_on);
	        	}
	            break;
			}
		}
		
		iThumbs = iStatus;
	}
	
	public void setGoToLiveStatus(boolean bEnabled){
		// Looked up by id rather than through status2, so this works whether or not setLayout has
		// run; mode 5 is the mode that starts with the go-to-live icon.
		ImageButton status_2= (ImageButton) findViewById(R.id.ibtn_status2);
		if(bEnabled)
			status_2.setImageResource(R.drawable.indicator_gotolive);
		else
			status_2.setImageResource(R.drawable.indicator_gotolive_disabled);
	}
	
	public void setDontPlayAgain(boolean bEnabled){
		// Looked up by id like setGoToLiveStatus; mode 10 is the mode that starts with this
		// button's normal image.
		ImageButton status1= (ImageButton) findViewById(R.id.ibtn_status1);
		if(bEnabled)
			status1.setImageResource(R.drawable.indicator_dont_press);
		else
			status1.setImageResource(R.drawable.indicator_dont_disabled);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// mNowPlayingBase is only set by setLayout. Returning false leaves the event unconsumed,
		// so the button's own touch handling still runs.
		mNowPlayingBase.onTouch(v, event);
		
		return false;
	}
}
