/*
 * Shows one room's volume as a row with a name label, a mute indicator and a seek bar, and turns
 * the user's drags and taps into volume events. After the constructor, init must run once: it
 * stores the owning ExeVolume (which reaches the volume manager), inflates the layout, sizes the
 * children from the screen width and frame height, and wires the listeners. During a drag, changes
 * are sent as throttled intermediate events, and one final event goes out on release. The
 * VolumeInfo tracking flag makes updateView skip refreshes mid-drag. mFromUser, mProgress and
 * mProgressDistance are shared by the listeners.
 */
package com.bratevo.tcandroid.module.volume.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.NoSkipSeekBar;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;
import com.bratevo.tcandroid.utils.Logger;

public class TwoWay extends FrameLayout {
	private static final Logger log = new Logger("TwoWay", Logger.Levels.INFO);
	private Typeface typeFace = null;
	
	private int roomid;
	/**
	 * Set by any user-driven progress change and cleared when the drag ends; it decides whether a
	 * final event is sent.
	 */
	private boolean mFromUser = false;
	/**
	 * Last progress sent to the volume manager; the next intermediate send is measured from it.
	 */
	private int mProgress = 0;
	/**
	 * Minimum progress change before another intermediate event is sent: 5% of the max, e.g. max
	 * 100 gives 5. A max below 20 gives 0, so every change is sent.
	 */
	private int mProgressDistance = 0;
	private int mHeight;
	/*Class definition*/
	private TCApp mApp = TCApp.getInstance();
	private ExeVolume pMain;
	/*View definition*/
	private TextView id_volume_module_room_name;
	private NoSkipSeekBar  id_volume_module_two_way_seekbar;
	private ImageButton id_volume_module_two_way_mute;
	
	/**
	 * Thumb edge length in pixels, derived from mHeight, e.g. a 300 px frame in portrait gives 48.
	 */
	private int mSeek_height;
	private Drawable mThumb;
	private Drawable mMuteThumb;
	
	public TwoWay(Context context) {
		this(context, null);
	}
	
	public TwoWay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TwoWay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		typeFace = ClassCommon.getFont(mApp);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Relies on init having set pMain. Clears the room's tracking flag so later updateView
		// calls are not skipped for a drag this view can no longer finish.
		VolumeInfo vi = this.pMain.pMain.volumeManager.getVolumeInfo(this.roomid);
		if(vi!=null)vi.setTracking(false);
	}

	public void init(ExeVolume pMain, int roomid, int iFrameHeight) {
		log.print("init");
		this.pMain = pMain;
		this.roomid = roomid;
		this.mHeight = iFrameHeight;
		
		View topView = (View)inflate(mApp, R.layout.volume_module_twoway, this);
		// Any touch on the row restarts the owner's timeout, and a release expands the panel.
		// Returning true consumes the touch.
		topView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pMain.resetTimeout();
				
				final int action = event.getAction();
				log.print("action "+action);
				switch (action) {
				case MotionEvent.ACTION_UP:
					pMain.doExpand();
					break;
				}
				return true;
			}
		});
		
		this.id_volume_module_room_name = (TextView)topView.findViewById(R.id.id_volume_module_room_name);
		this.id_volume_module_room_name.setTypeface(typeFace);
		this.id_volume_module_two_way_seekbar = (NoSkipSeekBar)topView.findViewById(R.id.id_volume_module_two_way_seekbar);
		this.id_volume_module_two_way_mute = (ImageButton)topView.findViewById(R.id.id_volume_module_two_way_mute);
		
		setLayoutinit();
	}
	
	private void setLayoutinit() {
		if (this.id_volume_module_room_name!=null) {
			ViewGroup.LayoutParams params = this.id_volume_module_room_name.getLayoutParams();
			// Scales the reference 32 px to the current width, e.g. a screen twice REFERENCE_WIDTH
			// gives 64 px.
			int height = (int) (32.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH);
			if (params!=null) {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = height;
			} else {
				this.id_volume_module_room_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			}
			// set text size
			double defaultFontsize = 31.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH;
			// Net size is 31 × 0.68 × 1.08 ≈ 22.77 px at the reference width, scaled linearly with
			// screen width.
			float fWeight = (float) 0.68;
			defaultFontsize = (float) (defaultFontsize*fWeight);
			defaultFontsize = defaultFontsize + defaultFontsize*0.08;
			
			this.id_volume_module_room_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) defaultFontsize);

			this.id_volume_module_room_name.setOnTouchListener(new View.OnTouchListener() {			
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					pMain.resetTimeout();					
					final int action = event.getAction();
					log.print("action "+action);
					switch (action) {
					case MotionEvent.ACTION_UP:
						pMain.doExpand();
						break;
					}
					return true;
				}
			});
		}
		
		if (this.id_volume_module_two_way_mute!=null) {
			ViewGroup.LayoutParams params = this.id_volume_module_two_way_mute.getLayoutParams();
			// Square mute button, 58 px at the reference width.
			int width = (int) (58.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH);
			int height = (int) (58.0 * TCApp.getWidth() / TCApp.REFERENCE_WIDTH);
			if (params!=null) {
				params.width = width;
				params.height = height;
			} else {
				this.id_volume_module_two_way_mute.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			}
			this.id_volume_module_two_way_mute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends cmd 2 for this room only after the owner's updateMute3rdParty has run,
					// so the visuals change before the event is dispatched.
					log.print("[SetVolume] updateMute3rdParty setOnClickListener");
					pMain.resetTimeout();
					ITCData.EventInfo eInfo = new ITCData.EventInfo();
					eInfo.cmd = 2;
					eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
					eInfo.arg1 = roomid;
					pMain.updateMute3rdParty();
					pMain.pMain.volumeManager.DoVolumeEvent(eInfo);
				}
			});
		}
		
		if (this.id_volume_module_two_way_seekbar!=null) {
			// Example: a 300 px frame in landscape gives mSeek_height 54 and a bar 108 px tall.
			// The width adds one thumb size to the chosen share of the volume bar width.
			float height_ratio = TCApp.isOrientationLandscape()?(float)0.18:(float)0.16;
			this.mSeek_height = (int) (mHeight * height_ratio);
			float width_ratio = TCApp.isCoreBtnBarLarge()?(float)0.90:(float)0.60;
			int width = (int) (TCApp.getVolumeBarWidth() * width_ratio) + mSeek_height;
			ViewGroup.LayoutParams params = this.id_volume_module_two_way_seekbar.getLayoutParams();
			if (params!=null) {
				params.width = width;
				params.height = mSeek_height*2;
			} else {
				this.id_volume_module_two_way_seekbar.setLayoutParams(new ViewGroup.LayoutParams(width, mSeek_height*2));
			}

			Resources res = getResources();
			// Both thumbs are scaled to a square of mSeek_height. The mute thumb's bounds copy the
			// normal thumb's size, so swapping them keeps the thumb the same size.
			Bitmap bm = ((BitmapDrawable)res.getDrawable(R.drawable.sliderthumb)).getBitmap();
			bm = Bitmap.createScaledBitmap(bm, mSeek_height, mSeek_height, true);
			mThumb = new BitmapDrawable(res, bm);
			
			bm = ((BitmapDrawable)res.getDrawable(R.drawable.sliderthumb_m)).getBitmap();
			bm = Bitmap.createScaledBitmap(bm, mSeek_height, mSeek_height, true);
			mMuteThumb = new BitmapDrawable(res, bm);
				
			mMuteThumb.setBounds(0, 0, mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
			// A half-thumb offset lets the thumb centre reach both ends of the track.
			id_volume_module_two_way_seekbar.setThumbOffset(mSeek_height/2);
			id_volume_module_two_way_seekbar.setMinimumHeight(mSeek_height);
			
			this.id_volume_module_two_way_seekbar.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP: {
						pMain.notifyStopTracking();
						break;
					}
					}
					
					// Returning false leaves the touch to the SeekBar itself; this listener only
					// reports the end of a gesture.
					return false; // event passed to objects should return false
				}
			});
			this.id_volume_module_two_way_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if(fromUser) {
						pMain.resetTimeout();
						
						// Throttles sends: from mProgress 40 with distance 5, progress 44 is not
						// sent and 45 is.
						if (Math.abs(mProgress-progress) >= mProgressDistance) {
							log.print("onProgressChanged : "+progress);
							mProgress = progress;
						
							ITCData.EventInfo eInfo = new ITCData.EventInfo();
							eInfo.cmd = 3;
							eInfo.arg1 = roomid;
							eInfo.arg2 = mProgress;
							eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
							// true marks this as an intermediate value; the release paths send
							// false through DoVolumeEventLast.
							eInfo.obj = true;
							pMain.pMain.volumeManager.DoVolumeEvent(eInfo);
						}
						
						mFromUser = true;
					}
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					log.print("onStartTrackingTouch : ");
					pMain.startTracking();
					pMain.doExpand();
					
					VolumeInfo vi = pMain.pMain.volumeManager.getVolumeInfo(roomid);
					// Expects a VolumeInfo for the room. Starting from the stored current volume
					// means the first throttled step is measured from the real level.
					mProgressDistance = (int)(vi.getiMaxVolValue()*0.05);
					mProgress = vi.getiCurrentVolValue();
					vi.setTracking(true);
				}
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					log.print("[trace] onStopTrackingTouch : ");
					pMain.stopTracking();
					// The final value is read from the bar, and the last event goes out only if
					// the user actually moved it.
					mProgress = seekBar.getProgress();
					if(mFromUser) {
						ITCData.EventInfo eInfo = new ITCData.EventInfo();
						eInfo.cmd = 3;
						eInfo.arg1 = roomid;
						eInfo.arg2 = mProgress;
						eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
						eInfo.obj = false;
						pMain.pMain.volumeManager.DoVolumeEventLast(eInfo);	
					}
					mFromUser = false;
				}
			});
			this.id_volume_module_two_way_seekbar.setOnEventListener(new com.bratevo.tcandroid.custom.NoSkipSeekBar.onSeekBarEvent() {
				@Override
				public void SeekBarEventDetected(View view, int event) {
					// Events 1 and 3 end the drag like onStopTrackingTouch and also expand the
					// panel. With no user change no final event is sent, so the tracking flag is
					// cleared here directly. Event 0 only starts tracking.
					switch (event) {
					case 1:
					case 3:
						pMain.stopTracking();
						mProgress = id_volume_module_two_way_seekbar.getProgress();
						if(mFromUser) {
							ITCData.EventInfo eInfo = new ITCData.EventInfo();
							eInfo.cmd = 3;
							eInfo.arg1 = roomid;
							eInfo.arg2 = mProgress;
							eInfo.module = ITCData.ModuleID.MODULE_VOLUME;
							eInfo.obj = false;
							pMain.pMain.volumeManager.DoVolumeEventLast(eInfo);
						} else {
							VolumeInfo vi = pMain.pMain.volumeManager.getVolumeInfo(roomid);
							vi.setTracking(false);
						}
						mFromUser = false;
						pMain.doExpand();
						break;
					case 0:
						pMain.startTracking();
						break;
					}

				}
			});

			initSeekBar();
		}
		updateView(roomid);
	}
	
	/**
	 * Picks the thumb and track drawables from the room's current mute state. It needs mThumb and
	 * mMuteThumb from setLayoutinit.
	 */
	private void initSeekBar() {
		VolumeInfo vi = pMain.pMain.volumeManager.getVolumeInfo(roomid);
		Resources res = getResources();
		id_volume_module_two_way_seekbar.setThumb(vi.isMute()?mMuteThumb:mThumb);
		id_volume_module_two_way_seekbar.setProgressDrawable(res.getDrawable(vi.isMute()?R.drawable.custom_slider_m:R.drawable.custom_slider));
		
		// Horizontal padding of one thumb size and vertical padding of half, inside a bar 2 ×
		// mSeek_height tall, leave mSeek_height for the track.
		id_volume_module_two_way_seekbar.setPadding(mSeek_height, mSeek_height/2, mSeek_height, mSeek_height/2);
	}
	
	/**
	 * Rebinds the view to roomid and refreshes it from that room's VolumeInfo. It does nothing
	 * when there is no VolumeInfo.
	 */
	public void updateView(int roomid) {
		log.print("updateView");
		this.roomid = roomid;
		VolumeInfo vi = pMain.pMain.volumeManager.getVolumeInfo(this.roomid);
		if(vi != null) {
			// while tracking, skip the update except for room 1000
			if(vi.isTracking()) {
				// Mid-drag refreshes are skipped so the bar is not pulled away from the finger;
				// room 1000 is always refreshed.
				if(this.roomid != 1000 ) {
					log.e("updateView isTracking == true");
					return;
				}
			}
			if (vi.isMute()) {
				// The mute icon is shown only for rooms other than the core's running room. For
				// the running room a muted state leaves the visibility as it was.
				if(this.roomid != this.pMain.pMain.mCore.m_nRunRoomID) {
					this.id_volume_module_two_way_mute.setVisibility(View.VISIBLE);
				}
			} else {
				this.id_volume_module_two_way_mute.setVisibility(View.GONE);
			}
			initSeekBar();
			
			// The max is set before the progress so the new value is not clamped to an old max.
			this.id_volume_module_two_way_seekbar.setMax(vi.getiMaxVolValue());
			this.id_volume_module_two_way_seekbar.setProgress(vi.getiCurrentVolValue());
			this.id_volume_module_room_name.setText(vi.getStrRoomName());
		}
	}
	
	/**
	 * Only for volume type 1. It shows the mute visuals when the stored state is unmuted and the
	 * normal ones when it is muted, so the row shows the opposite of the current VolumeInfo state.
	 */
	public void updateMute3rdParty() {
		log.print("[SetVolume] twoWay updateMute3rdParty");
		VolumeInfo vi = pMain.pMain.volumeManager.getVolumeInfo(this.roomid);
		if(vi!=null &&vi.getVolumeType()==1) {
			Resources res = getResources();
			if (vi.isMute()==false) {
				if(this.roomid != this.pMain.pMain.mCore.m_nRunRoomID) {
					this.id_volume_module_two_way_mute.setVisibility(View.VISIBLE);
				}
				this.id_volume_module_two_way_seekbar.setThumb(mMuteThumb);
				this.id_volume_module_two_way_seekbar.setProgressDrawable(res.getDrawable(R.drawable.custom_slider_m));
			} else {
				this.id_volume_module_two_way_mute.setVisibility(View.GONE);
				this.id_volume_module_two_way_seekbar.setThumb(mThumb);
				this.id_volume_module_two_way_seekbar.setProgressDrawable(res.getDrawable(R.drawable.custom_slider));
				
			}
		}
	}

	/**
	 * True between the first user-driven change of a drag and its end.
	 */
	public boolean isFromUser() {
		return this.mFromUser;
	}
	
}
