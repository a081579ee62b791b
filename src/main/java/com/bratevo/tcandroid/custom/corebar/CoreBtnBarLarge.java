/*
 * A large button bar with volume down, volume up, a mute/unmute pair, shortcuts, main and power
 * buttons. init inflates the layout, sizes each button from the screen dimensions, registers this
 * view as every button's touch listener and hides buttons according to kiosk settings. Touches
 * arrive in onTouch(View, MotionEvent), are mapped to numeric button ids and go either to the TCL
 * module or to onTouch(int, int), which drives the volume manager, the module manager and the
 * power timer. The isPowerSend flag is shared between the power release path and the message
 * handler so that a single press powers off at most once.
 */
package com.bratevo.tcandroid.custom.corebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.main.MainModule;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.volume.data.VolumeInfo;

public class CoreBtnBarLarge extends CoreBtnBar implements View.OnTouchListener
{
	private ImageButton iBtnVolMinus;	// Core 버튼바(large) - 볼륨 다운
	private ImageButton iBtnVolPlus;		// Core 버튼바(large) - 볼륨 업
	private ImageButton iBtnShortcuts;	// Core 버튼바(large) - Shortcuts
	private TextView iBtnMain;			// Core 버튼바(large) - Main
	private ImageButton iBtnPower;		// Core 버튼바(large) - Power

	/**
	 * iBtnMute and iBtnMuted sit in one group and are shown one at a time: iBtnMuted while the
	 * room is muted, iBtnMute otherwise. Both map to the same mute id.
	 */
	private TextView iBtnMute;			// Core 버튼바(large) - 볼륨 뮤트
	private ImageButton iBtnMuted;		// Core 버튼바(large) - 볼륨 뮤트 해제

	@Override
	public void handleUIMessage(Message msg)
	{
		// The message codes match the UI timer ids used in this class: 1 for the power hold timer
		// set on touch down, 2 for the refresh set by updateView.
		switch(msg.what)
		{
			case 1:		// power button timer
				// Holding power until the timer fires takes this path with true. Releasing earlier
				// takes the ACTION_UP path with false. Whichever runs first sets isPowerSend, so
				// the other does nothing.
				if(!isPowerSend)
				{
					mModuleManager.closeIntercomModuleWithoutPopup();

					isPowerSend = true;
					CurRoomPowerOff(true);
				}
				break;

			case 2:		// volume mute/unmute change
				try
				{
					// The visibility change is posted to this view's UI thread, and any exception
					// from posting is swallowed.
					post(new Runnable()
					{
						@Override
						public void run()
						{
							// 키오스크에서 볼륨 버튼을 표시하지 않으면 갱신하지 않는다.
							try
							{
								// NoKioskException means kiosk mode is not in use, so the refresh
								// continues.
								if(!KioskHelper.getInstance().isDisplayVolumeButton())
									return;
							}
							catch(KioskHelper.NoKioskException ignored) {}

							VolumeInfo volumeInfo = mVolumeManager.getVolumeInfo(mCore.m_nRunRoomID);
							if(volumeInfo != null)
							{
								if(volumeInfo.isFixed())
									return;

								// A room that is muted and also off counts as unmuted here. For
								// example, mute true and off true shows iBtnMute.
								if(volumeInfo.isMute() && !volumeInfo.isOff())
								{
									if(iBtnMuted != null && iBtnMute != null)
									{
										iBtnMuted.setVisibility(View.VISIBLE);
										iBtnMute.setVisibility(View.GONE);
									}
								}
								else
								{
									if(iBtnMuted != null && iBtnMute != null)
									{
										iBtnMuted.setVisibility(View.GONE);
										iBtnMute.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					});
				}
				catch(Exception ignored) {}
				break;
		}
	}

	@Override
	public void updateView()
	{
		// Killing before setting keeps a single pending refresh, and a delay of 0 runs it as soon
		// as the handler gets to it.
		KillUiTimer(2);
		SetUiTimer(2, 0, null);
	}

	@Override
	public void showView() {}

	@Override
	public void hideView() {}

	@Override
	public boolean isVolumePressed()
	{
		// Only the two volume step buttons count; a pressed mute button returns false.
		if((iBtnVolMinus != null) && iBtnVolMinus.isPressed())
			return true;

		return (iBtnVolPlus != null) && iBtnVolPlus.isPressed();

	}

	@Override
	public boolean onTouch(int id, int action)
	{
		try
		{
			log.print("onTouch");

			// Every touch down plays the haptic beep and closes popups before the per-button
			// handling.
			if(action == MotionEvent.ACTION_DOWN)
			{
				mCore.PlayHapticBeep();
				mCore.closeAllPopup();
			}

			switch(id)
			{
				case 1 :	// HARD_BTN_VOL_MINUS
					log.print("[dev] HARD_BTN_VOL_MINUS");
					// Pressed state is set by hand for each action, because onTouch(View,
					// MotionEvent) returns true and so the button's own touch handling does not
					// run. Each action, including moves, is passed on to DoVolumeAction with a
					// per-button code: 276 down, 275 up, 277 mute.
					if(action == MotionEvent.ACTION_DOWN) iBtnVolMinus.setPressed(true);
					else if(action == MotionEvent.ACTION_UP) iBtnVolMinus.setPressed(false);
					else if(action == MotionEvent.ACTION_CANCEL) iBtnVolMinus.setPressed(false);
					mVolumeManager.DoVolumeAction(276L, action);
					break;

				case 3 :	// HARD_BTN_VOL_PLUS
					log.print("[dev] HARD_BTN_VOL_PLUS");
					if(action == MotionEvent.ACTION_DOWN) iBtnVolPlus.setPressed(true);
					else if(action == MotionEvent.ACTION_UP) iBtnVolPlus.setPressed(false);
					else if(action == MotionEvent.ACTION_CANCEL) iBtnVolPlus.setPressed(false);
					mVolumeManager.DoVolumeAction(275L, action);
					break;

				case 2 :	// HARD_BTN_VOL_MUTE
					log.print("[dev] HARD_BTN_VOL_MUTE");
					// The pressed state is always shown on iBtnMuted, even when the touch came
					// from iBtnMute.
					if(action == MotionEvent.ACTION_DOWN) iBtnMuted.setPressed(true);
					else if(action == MotionEvent.ACTION_UP) iBtnMuted.setPressed(false);
					else if(action == MotionEvent.ACTION_CANCEL) iBtnMuted.setPressed(false);
					mVolumeManager.DoVolumeAction(277L, action);
					break;

				case 4 :	// HARD_BTN_MAIN
					log.print("HARD_BTN_MAIN");
					if(action == MotionEvent.ACTION_UP)
					{
						mModuleManager.closeIntercomModule();
						mModuleManager.gotoMain();
					}
					break;

				case 5 :	// HARD_BTN_SHORTCUTS
					log.print("HARD_BTN_SHORTCUTS");
					if(action == MotionEvent.ACTION_DOWN) iBtnShortcuts.setPressed(true);
					else if(action == MotionEvent.ACTION_UP) iBtnShortcuts.setPressed(false);
					else if(action == MotionEvent.ACTION_CANCEL) iBtnShortcuts.setPressed(false);

					// On release, the steps close the intercom, popups and full camera view, quit
					// module 2, restore main module 1, then send a UI message.
					if(action == MotionEvent.ACTION_UP)
					{
						mModuleManager.closeIntercomModule();

						mCore.closeAllPopup();
						mCore.closeFullCameraView();

						mModuleManager.quitModule(2);
						// The cast expects module 1 to be a MainModule. A wrong type or a null
						// result throws, which the catch below turns into false.
						MainModule mmodule = (MainModule)mModuleManager.getModule(1);
						mmodule.restoreMainModule();

						mCore.send2UI(109, 18);
					}
					break;

				case 6 :	// HARD_BTN_ROOMS
					log.print("HARD_BTN_ROOMS");

					if(action == MotionEvent.ACTION_UP)
					{
						TCApp.getTitleBar().selectedRooms();
					}
					break;

				case 8 :	// HARD_BTN_NOW_PLAYING
					log.print("HARD_BTN_NOW_PLAYING");
					if(action == MotionEvent.ACTION_UP)
					{
						TCApp.getTitleBar().doNowPlaying();
					}
					break;

				case 7 :	// HARD_BTN_POWER
					log.print("HARD_BTN_POWER isPowerSend : " + isPowerSend);
					// Worked timing: a down at 0 ms clears isPowerSend and arms a 3000 ms timer.
					// An up at 1000 ms kills the timer and powers off with false. If the button is
					// held past 3000 ms, the timer message powers off with true, and the later up
					// finds isPowerSend already set. A cancel only disarms the timer.
					if(action == MotionEvent.ACTION_DOWN)
					{
						isPowerSend = false;

						KillUiTimer(1);
						SetUiTimer(1, 3000, null);
					}
					else if(action == MotionEvent.ACTION_UP)
					{
						KillUiTimer(1);

						if(!isPowerSend)
						{
							mModuleManager.closeIntercomModuleWithoutPopup();

							isPowerSend = true;
							CurRoomPowerOff(false);
						}
					}
					else if(action == MotionEvent.ACTION_CANCEL)
					{
						KillUiTimer(1);
					}

					if(action == MotionEvent.ACTION_DOWN) iBtnPower.setPressed(true);
					else if(action == MotionEvent.ACTION_UP) iBtnPower.setPressed(false);
					else if(action == MotionEvent.ACTION_CANCEL) iBtnPower.setPressed(false);

					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 생성자.
	 * @param context
	 */
	public CoreBtnBarLarge(Context context)
	{
		// Every constructor chains to the three-argument one, so each construction path runs init.
		this(context, null);
	}

	/**
	 * 생성자.
	 * @param context
	 * @param attrs
	 */
	public CoreBtnBarLarge(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * 생성자.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CoreBtnBarLarge(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 레이아웃 설정
	 */
	public void init()
	{
		try
		{
			// Passing this as the root attaches the inflated layout to this bar.
			View view = inflate(mApp, R.layout.core_btn_bar_large, this);

			int nSizeW = 0, nSizeH = 0;
			// Landscape scales by width and portrait by height. If getWidth equals
			// REFERENCE_WIDTH, buttons are 78x58 px, or 70x50 when the ratio exceeds 2x. At twice
			// that width they become 156x116 px.
			if ( TCApp.isOrientationLandscape() == true )	/// 가로 모드에서는 width 를 기준으로 크기를 계산한다.
			{
				if ( TCApp.isOverRatio2X() )	// 화면 비율이 2배를 넘을 때
				{
					nSizeW = (int) ( TCApp.getWidth()*70.0/TCApp.REFERENCE_WIDTH );
					nSizeH = (int) ( TCApp.getWidth()*50.0/TCApp.REFERENCE_WIDTH );
				}
				else
				{
					nSizeW = (int) ( TCApp.getWidth()*78.0/TCApp.REFERENCE_WIDTH );
					nSizeH = (int) ( TCApp.getWidth()*58.0/TCApp.REFERENCE_WIDTH );
				}
			}
			else	// 세로 모드에서는 height 를 기준으로 크기를 계산한다.
			{
				nSizeW = (int) ( TCApp.getHeight()*78.0/TCApp.REFERENCE_HEIGHT );
				nSizeH = (int) ( TCApp.getHeight()*58.0/TCApp.REFERENCE_HEIGHT );
			}

			// 볼륨 다운 버튼
			this.iBtnVolMinus = (ImageButton) view.findViewById ( R.id.id_btn_core_vol_dn );

			if ( this.iBtnVolMinus != null )
			{
				ViewGroup.LayoutParams params = this.iBtnVolMinus.getLayoutParams ();
				if ( params != null )
				{
					params.width = nSizeW;
					params.height = nSizeH;
					this.iBtnVolMinus.setLayoutParams ( params );
				}

				this.iBtnVolMinus.setOnTouchListener ( this );
			}

			// Mute / Unmute 버튼
			View iBtnsMute = view.findViewById(R.id.id_btn_core_mute_group);
			if(iBtnsMute != null)
			{
				ViewGroup.LayoutParams params = iBtnsMute.getLayoutParams();
				if(params != null)
				{
					params.width = nSizeW;
					params.height = nSizeH;
					iBtnsMute.setLayoutParams(params);
				}

				// These child lookups are not null-checked. A missing child throws, and the outer
				// catch then skips all the later button setup.
				iBtnMute = (TextView)iBtnsMute.findViewById(R.id.id_btn_core_mute);
				// The text size is half the button height, for example 29 px for a 58 px button.
				iBtnMute.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)nSizeH * 0.5f);
				iBtnMute.setTypeface(typeFace);
				iBtnMute.setOnTouchListener(this);
				iBtnMute.setVisibility(View.VISIBLE);

				iBtnMuted = (ImageButton)iBtnsMute.findViewById(R.id.id_btn_core_vol_muted);
				iBtnMuted.setOnTouchListener(this);
				iBtnMuted.setVisibility(View.GONE);

				// The initial mute state uses the same rule as the refresh in handleUIMessage. A
				// fixed volume or a missing VolumeInfo leaves iBtnMute visible.
				VolumeInfo volumeInfo = mVolumeManager.getVolumeInfo(mCore.m_nRunRoomID);
				if(volumeInfo != null)
				{
					if(!volumeInfo.isFixed())
					{
						if(volumeInfo.isMute() && !volumeInfo.isOff())
						{
							iBtnMuted.setVisibility(View.VISIBLE);
							iBtnMute.setVisibility(View.GONE);
						}
						else
						{
							iBtnMuted.setVisibility(View.GONE);
							iBtnMute.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			// 볼륨 업 버튼
			this.iBtnVolPlus = (ImageButton) view.findViewById ( R.id.id_btn_core_vol_up );

			if ( this.iBtnVolPlus != null )
			{
				ViewGroup.LayoutParams params = this.iBtnVolPlus.getLayoutParams ();
				if ( params != null )
				{
					params.width = nSizeW;
					params.height = nSizeH;
					this.iBtnVolPlus.setLayoutParams ( params );
				}

				this.iBtnVolPlus.setOnTouchListener ( this );
			}

			// 쇼트컷 버튼
			this.iBtnShortcuts = (ImageButton) view.findViewById ( R.id.id_btn_core_shortcuts );

			if ( this.iBtnShortcuts != null )
			{
				ViewGroup.LayoutParams params = this.iBtnShortcuts.getLayoutParams ();
				if ( params != null )
				{
					params.width = nSizeW;
					params.height = nSizeH;
					this.iBtnShortcuts.setLayoutParams ( params );
				}

				this.iBtnShortcuts.setOnTouchListener ( this );
			}

			// 메인 버튼
			this.iBtnMain = (TextView) view.findViewById ( R.id.id_btn_core_main );

			if ( this.iBtnMain != null )
			{
				this.iBtnMain.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float)nSizeH * 0.5f );
				this.iBtnMain.setTypeface(typeFace);

				ViewGroup.LayoutParams params = this.iBtnMain.getLayoutParams ();
				if ( params != null )
				{
					params.width = nSizeW;
					params.height = nSizeH;
					this.iBtnMain.setLayoutParams ( params );
				}

				this.iBtnMain.setOnTouchListener ( this );
			}

			// 파워 버튼
			this.iBtnPower = (ImageButton) view.findViewById ( R.id.id_btn_core_power );

			if ( this.iBtnPower != null )
			{
				ViewGroup.LayoutParams params = this.iBtnPower.getLayoutParams ();
				if ( params != null )
				{
					params.width = nSizeW;
					params.height = nSizeH;
					this.iBtnPower.setLayoutParams ( params );
				}

				this.iBtnPower.setOnTouchListener ( this );
			}

			// 키오스크 설정에 따라 버튼 숨김
			try
			{
				// This runs last, so it overrides the mute visibility set above. In kiosk mode
				// shortcuts and main are always hidden, while volume and power follow their own
				// kiosk flags.
				if(KioskHelper.getInstance().isKiosk())
				{
					iBtnShortcuts.setVisibility(View.GONE);
					iBtnMain.setVisibility(View.GONE);
					if(!KioskHelper.getInstance().isDisplayVolumeButton())
					{
						iBtnVolMinus.setVisibility(View.GONE);
						iBtnVolPlus.setVisibility(View.GONE);
						iBtnMuted.setVisibility(View.GONE);
						iBtnMute.setVisibility(View.GONE);
					}
					if(!KioskHelper.getInstance().isDisplayPowerButton())
					{
						iBtnPower.setVisibility(View.GONE);
					}
				}
			}
			catch(KioskHelper.NoKioskException ignored) {}
		}
		catch ( Exception e )
		{
			e.printStackTrace ();
		}
	}	// end, init()

	/**
	 * 레이아웃 크기 설정.
	 * @param nW
	 * @param nH
	 */
	public void setLayoutParams ( int nW, int nH )
	{
		// This resizes the whole bar, not the buttons. It does nothing until the view has layout
		// params.
		ViewGroup.LayoutParams params = this.getLayoutParams ();

		if ( params != null )
		{
			params.width = nW;
			params.height = nH;
			this.setLayoutParams( params );
		}
	}	// end, setLayoutParams ( int nW, int nH )

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{

		try
		{
			log.print("onTouch view ");

			if(v == null)
			{
				log.print ( "onTouch view is null" );
				return false;
			}

			int action = event.getAction ();
			int id = 0;

			// Maps view ids to the numeric button ids used by onTouch(int, int). Any other view
			// returns true, consuming the touch with no action.
			switch(v.getId())
			{
				case R.id.id_btn_core_vol_dn :
					id = 1;		// HARD_BTN_VOL_MINUS
					break;

				case R.id.id_btn_core_mute :
				case R.id.id_btn_core_vol_muted :
					id = 2;		// HARD_BTN_VOL_MUTE
					break;

				case R.id.id_btn_core_vol_up :
					id = 3;		// HARD_BTN_VOL_PLUS
					break;

				case R.id.id_btn_core_main :
					id = 4;		// HARD_BTN_MAIN
					break;

				case R.id.id_btn_core_shortcuts :
					id = 5;		// HARD_BTN_SHORTCUTS
					break;

				case R.id.id_btn_core_power :
					id = 7;		// HARD_BTN_POWER
					break;

				default:
					return true;
			}

			// TCL 모듈이 실행 중이면 해당 모듈로 터치를 전달한다.
			if(mCore.m_nCurrModule == 13)
			{
				TCLMainModule tclModule = (TCLMainModule)mModuleManager.getModule(13);
				tclModule.onTouch(id, action);
			}
			else onTouch(id, action);
		}
		catch(Exception e)
		{
			// An exception, including a failed cast or a null module, reports the touch as not
			// consumed.
			return false;
		}

		return true;
	}
}
