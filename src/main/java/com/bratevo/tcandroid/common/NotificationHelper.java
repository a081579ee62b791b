/*
 * A process-wide singleton that builds two-button notification fragments, passes them to the core
 * through send2UI code 110, and routes their button taps. Module type 41 forwards Yes or No to the
 * listener given with the latest request. Module type 301 handles power-off prompts. On the
 * current-room prompt, Yes opens the linked-rooms prompt when the room link state is 1 and
 * otherwise powers off the current room. On the linked prompt, Yes powers off linked rooms and No
 * powers off only the current room. One fragment of each kind is held at a time. The listener
 * field is shared by both kinds, so the latest request's listener receives taps from either.
 */
package com.bratevo.tcandroid.common;

import android.os.Bundle;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.notification.NotificationType2Btn;
import com.bratevo.tcandroid.notification.NotificationType2BtnExtend;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

public class NotificationHelper {

	public NotificationType2Btn mNotificationType2Btn = null;
	public NotificationType2BtnExtend mNotificationType2BtnExtend = null;

	private static NotificationHelper helper;
	/**
	 * A single slot that every show call overwrites. Passing null removes the previous listener.
	 */
	private OnClickButtonListener clickButtonListener = null;

	public static final int NOTI_TYPE_2BTN_POWER_OFF_LINKED = 100;
	public static final int NOTI_TYPE_2BTN_POWER_OFF_CURROOM = 101;

	public static final int NOTI_TYPE_2BTN_HDA_MUTE_ALL = 102;
	public static final int NOTI_TYPE_2BTN_HDA_END_DUCKING = 103;

	private NotificationHelper() {
	}

	public void setClickButtonListener(OnClickButtonListener listener) {
		clickButtonListener = listener;
	}

	/**
	 * Taps are ignored when no listener is set.
	 */
	private void onClickButton(boolean isYesClick) {
		if(clickButtonListener != null) {
			if(isYesClick) {
				clickButtonListener.OnClickYes();
			} else {
				clickButtonListener.OnClickNo();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NotificationHelper getInstance() {
		if(helper == null) {
			helper = new NotificationHelper();
		}

		return helper;
	}

	public void ShowNoti2Btn(Bundle args, final int notiType) {
		ShowNoti2Btn(args, notiType, null);
	}

	public void ShowNoti2Btn(Bundle args, final int notiType, OnClickButtonListener listener) {
		clickButtonListener = listener;

		// The previous fragment is torn down before the field points to the new one.
		if(mNotificationType2Btn != null) {
			mNotificationType2Btn.onDestroy();
		}
		mNotificationType2Btn = new NotificationType2Btn();
		mNotificationType2Btn.setOnBtnListener(new NotificationFragment.OnBtnListener() {			
			@Override
			public void onTimeOut(NotificationFragment fragment) {
				if(mNotificationType2Btn != null) {
					mNotificationType2Btn.quit();
				}
			}
			
			// Clears the field so the helper no longer refers to the finished fragment.
			@Override
			public void onDestroy(NotificationFragment fragment) {
				mNotificationType2Btn = null;
			}
			
			@Override
			public void onBtnClicked(NotificationFragment fragment, int id, int moduleType) {
				// Every tap dismisses the fragment before its action runs.
				if(mNotificationType2Btn != null) {
					mNotificationType2Btn.quit();
				}
				
				switch(moduleType) {
				case 41: {
					if(id == R.id.ll_noti_yes_bg) {
						onClickButton(true);
					}
					else if(id == R.id.ll_noti_no_bg) {
						onClickButton(false);
					}
				} break;
				
				case 301: {
					if(id == R.id.ll_noti_yes_bg) {
						if(NOTI_TYPE_2BTN_POWER_OFF_LINKED == notiType) {
							TCApp.getInstance().getTCCore().RequestLinkedPowerOff();
						}
						else if(NOTI_TYPE_2BTN_POWER_OFF_CURROOM == notiType) {
							// When the link state is 1, a Yes on the current-room prompt opens a
							// second prompt instead of powering off immediately.
							if(TCApp.getInstance().getTCCore().m_pStatusBarData.GetDataRoomLinkState() == 1) {
								showLinkedPower();	
							}else {
								TCApp.getInstance().getTCCore().RequestCurRoomPowerOff();								
							}
						}
					}
					else if(id == R.id.ll_noti_no_bg) {
						// A No on the linked-rooms prompt still powers off the current room.
						if(NOTI_TYPE_2BTN_POWER_OFF_LINKED == notiType) {
							TCApp.getInstance().getTCCore().RequestCurRoomPowerOff();
						}
						else if(NOTI_TYPE_2BTN_POWER_OFF_CURROOM == notiType) {
							
						}
					}
				} break;
				
				default: {
					
				} break;
				}
				
			}
		});

		// 110: show notification
		TCApp.getInstance().getTCCore().send2UI(110, mNotificationType2Btn, args);
	}

	/**
	 * Unlike ShowNoti2Btn, this quits the old fragment, keeps the field set in onDestroy, handles
	 * only module type 41, and returns the new fragment to the caller.
	 */
	public NotificationType2BtnExtend ShowNoti2BtnExtend(Bundle args, final int notiType, OnClickButtonListener listener) {

		if(mNotificationType2BtnExtend != null) {
			mNotificationType2BtnExtend.quit();
		}
		mNotificationType2BtnExtend = new NotificationType2BtnExtend();

		clickButtonListener = listener;

		mNotificationType2BtnExtend.setOnBtnListener(new NotificationFragment.OnBtnListener() {
			@Override
			public void onTimeOut(NotificationFragment fragment) {
				if(mNotificationType2BtnExtend != null) {
					mNotificationType2BtnExtend.quit();
				}
			}
			
			@Override
			public void onDestroy(NotificationFragment fragment) {
				
			}
			
			@Override
			public void onBtnClicked(NotificationFragment fragment, int id, int moduleType) {
				if(mNotificationType2BtnExtend != null) {
					mNotificationType2BtnExtend.quit();
				}
				
				switch(moduleType) {
				case 41: {
					if(id == R.id.ll_noti_yes_bg) {
						onClickButton(true);
					}
					else if(id == R.id.ll_noti_no_bg) {
						onClickButton(false);
					}
				} break;
				
				default: {
					
				} break;
				}
			}
		});

		// 110: show notification
		TCApp.getInstance().getTCCore().send2UI(110, mNotificationType2BtnExtend, args);

		return mNotificationType2BtnExtend;
	}
	
	/**
	 * Builds the linked-rooms prompt with a timeout of 10 and module type 301. Because it goes
	 * through ShowNoti2Btn with no listener, it clears any listener set earlier.
	 */
	public void showLinkedPower(){
		
		Bundle args = new Bundle();
		args.putString("title", "Linked Power Options");
		args.putString("content", "Do you want to turn off all rooms \nthat are linked to this room?");
		args.putInt("timeout", 10);
		args.putString("btn_ok", "Yes");
		args.putString("btn_no", "No");
		args.putInt("nModuleUsing", 301);
		
		ShowNoti2Btn(args, 
				NotificationHelper.NOTI_TYPE_2BTN_POWER_OFF_LINKED);
	}

	public interface OnClickButtonListener {
		void OnClickYes();
		void OnClickNo();
	}
}
