/*
 * Shows a settings overlay menu that fades in when its view is created and fades out and calls
 * quit() when the user taps outside its items. onCreateView inflates the layout, attaches the
 * outside-tap handler, sizes the panel through setLayoutParams and then runs init. init wires
 * three kinds of item: settings, remote access and, if more than one config is held by mCore, one
 * row per profile. Each item runs its action 50 ms later on the root view's queue. The
 * bAnimationFadeOut flag links onCreateView and startAnimationFadeOut so a fade-out starts at most
 * once per created view.
 */
package com.bratevo.tcandroid.module.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.setup.SetupMainActivity;
import com.bratevo.tcandroid.module.setup.data.ClassBaseInfo;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class SettingMenu extends DefaultFragment {

	private LauncherMainModule pMain;
	private View mRoot;
	/**
	 * Set once a fade-out begins so repeated taps can't start a second fade-out or call quit()
	 * again; onCreateView resets it for each new view.
	 */
	private boolean bAnimationFadeOut = false;
	LinearLayout profileViewContainer;
	private View id_launch_settingview;

	public SettingMenu() {
		
	}

	/**
	 * Keeps the launcher module; the no-argument constructor leaves pMain null.
	 */
	public SettingMenu(LauncherMainModule appMain) {
		pMain = appMain;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.launcher_module_setting, container, false);
		// Returning true consumes ACTION_DOWN as well, which Android needs before it delivers the
		// later ACTION_UP that starts the fade-out.
		mRoot.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startAnimationFadeOut();
				}
				return true;
			}
		});
		
		bAnimationFadeOut = false;
		
		// set layout params
        setLayoutParams();
		init();
		return mRoot;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayoutParams();
    }

    /**
     * Runs on creation and again on each configuration change, so the panel width follows
     * rotation.
     */
    public void setLayoutParams() {
        id_launch_settingview = mRoot.findViewById(R.id.id_launch_settingview);
        if (id_launch_settingview != null) {
            // The panel takes 70% of the device width in portrait and 50% in landscape; for a
            // width of 1080 that gives 756 or 540 pixels.
            int width = (int) (TCApp.getDeviceWidth() * 0.7f);
            if (TCApp.isOrientationLandscape()) {
                width = (int) (TCApp.getDeviceWidth() * 0.5f);
            }

            LayoutParams layoutParams = id_launch_settingview.getLayoutParams();
            // A view not yet attached to a parent may have no layout params, so new ones are
            // created in that case.
            if (layoutParams == null) {
                id_launch_settingview.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            } else {
                layoutParams.width = width;
                layoutParams.height = LayoutParams.WRAP_CONTENT;
            }
        }
    }

	private void init() {
		// Any exception here is printed and the rest of setup is skipped, including the fade-in.
		// This includes a null from getUseRemoteAccess, which throws when unboxed at the check
		// below.
		try {
			TextView titleSettings = (TextView) mRoot.findViewById(R.id.menubar_settings_title);
			View titleAccess = mRoot.findViewById(R.id.menubar_access_title);
			
			profileViewContainer = (LinearLayout) mRoot.findViewById(R.id.menubar_profile_container);
			
			titleSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The intent is built and started 50 ms later from the root view's queue
					// rather than inside the click callback, and the menu then calls quit().
					mRoot.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i_setting = new Intent(mApp, SetupMainActivity.class);
							i_setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i_setting);
							quit();
						}
					}, 50);
				}
			});
			
			titleAccess.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					mRoot.postDelayed(new Runnable() {
						@Override
						public void run() {
							int paddingDp = 10;
							
							// Restyles the tapped row with a top border and 10 dp padding on top,
							// left and bottom before asking mCore to show the access selection.
							v.setBackgroundResource(R.drawable.top_border);
							
							float paddingH = dipToPixels(SettingMenu.this.getContext(), paddingDp);
							v.setPadding((int)paddingH, (int)paddingH, 0, (int)paddingH);
							mCore.ShowSelectAccess();
							quit();
						}
					}, 50);
				}
			});
			
			Boolean useRemoteAccess = mCore.mSystemSettings.getUseRemoteAccess();
			if (!useRemoteAccess) {
				titleAccess.setVisibility(View.GONE);
			} else {
				titleAccess.setVisibility(View.VISIBLE);
			}
			
			// Profile rows are built only when mCore holds two or more configs, so with a single
			// config the container gets no rows.
			if (mCore.m_pArrMultiCFG.size() > 1) {
				makeProfileList();
			}
			
			startAnimationFadeIn();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startAnimationFadeIn() {
		// Fade-in sets the root invisible at the start and visible at the end; fade-out does the
		// reverse and calls quit() when it ends.
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(400);

		fadeIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mRoot.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRoot.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				log.print("onAnimationRepeat()");
			}
		});
		mRoot.setAnimation(fadeIn);
		mRoot.startAnimation(fadeIn);
	}

	private void startAnimationFadeOut() {
		if (bAnimationFadeOut == true) {
			return;
		}
		bAnimationFadeOut = true;
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(400);

		fadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mRoot.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRoot.setVisibility(View.INVISIBLE);
				quit();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				log.print("onAnimationRepeat()");
			}
		});

		mRoot.setAnimation(fadeOut);
		mRoot.startAnimation(fadeOut);
	}
	
	private void makeProfileList() {
		// Separator params give a Space 1 px wide and 1 dp tall; the same params object is reused
		// for every separator.
		LayoutParams viewSeperatorInfo = new LinearLayout.LayoutParams(1, (int) ClassCommon.dpChangeToPx(1));
		for (int i = 0; i < mCore.m_pArrMultiCFG.size(); i++) {
			ClassBaseInfo pInfo = new ClassBaseInfo();
			pInfo.strBaseName = mCore.GetCFGFile(i);
			pInfo.strFolderName = mCore.GetCFGPath(i);
			// Each row takes its display name, folder and current flag from mCore at index i.
			pInfo.bUsedProfile = mCore.GetCFGCurr(i);

			profileViewContainer.addView(getProfileViews(pInfo));
			// A separator goes only between rows: with three profiles, Spaces follow indices 0 and
			// 1 but not 2.
			if (i < mCore.m_pArrMultiCFG.size() - 1) {
				profileViewContainer.addView(new Space(mApp), viewSeperatorInfo);
			}
		}
	}
	
	private View getProfileViews(final ClassBaseInfo info) {
		String strBaseName = info.strBaseName;
		Boolean isUsed = info.bUsedProfile;
		
		View viewRow = null;
		LayoutInflater inflater = (LayoutInflater) mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the container's LinearLayout assigns the row its layout
		// params when it is added.
		viewRow = inflater.inflate(R.layout.view_menu_profile, null);
		
		ImageView imgIcon = (ImageView) viewRow.findViewById(R.id.menubar_house_icon);
		TextView tvTitle = (TextView) viewRow.findViewById(R.id.menubar_house_name);
		
		// Only the profile marked current gets the selected house icon; other rows keep the icon
		// set in the layout.
		if (isUsed) {
			imgIcon.setImageResource(R.drawable.ic_menubar_house_selected);
		}
		
		tvTitle.setText(strBaseName);
		viewRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				log.print("[getProfileViews::onClick] Folder:" + info.strFolderName + " Name:" + info.strBaseName);
				mRoot.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCore.LoadMultiFile(info.strFolderName);
						// After loading the chosen folder, the app restarts if mCore's current
						// path differs from that folder. Otherwise the row is restyled like the
						// access item and the menu calls quit().
						if (!mCore.m_szMultiPath.equals(info.strFolderName)) {
							mCore.restartApp();
						} else {
							int paddingDp = 10;
							v.setBackgroundResource(R.drawable.top_border);
							
							float paddingH = dipToPixels(mApp, paddingDp);
							v.setPadding((int)paddingH, (int)paddingH, 0, (int)paddingH);
							quit();
						}
					}
				}, 50);
			}
		});
		return viewRow;
	}
	
	/**
	 * Converts density-independent pixels to pixels using the context's display metrics, for
	 * example 10 dp at density 2.0 gives 20 px.
	 */
	private float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
	
	@Override
	public void updateView() {
		
	}

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
    }
}
