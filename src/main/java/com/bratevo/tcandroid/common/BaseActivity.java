/*
 * Base for app activities. Each instance gets a logger named after its concrete class and the
 * shared TCCore, and logs every lifecycle callback. It registers itself with TCCore in onCreate
 * and unregisters in onDestroy, so TCCore tracks exactly the activities that are alive. It also
 * sets full-screen mode from the app's orientation setting.
 */
package com.bratevo.tcandroid.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.utils.Logger;

/**
 * BaseActivity 클래스는 자식 Acitivty가 반드시 가지고 있어야하는 성질을 정의하고, 자식 Activity들이 재사용해야하는
 * 공통변수를 정의한다.
 */
public abstract class BaseActivity extends Activity
{
	protected Logger log 			= new Logger(getClass().getSimpleName(), Logger.Levels.ERROR);
	protected TCApp mApp			= TCApp.getInstance();
	protected TCCore mCore 			= mApp.getTCCore();

	/* Activity Class Override */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		log.print("onCreate()");
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because the window flags need the Activity's window to exist.
		setOrientation();
		mCore.registerActivity(this);
	}
    @Override
    protected void onStart()
    {
        super.onStart();
        log.print("onStart()");
    }
    @Override
    protected void onRestart()
    {
        super.onRestart();
        log.print("onRestart()");
    }
	@Override
	protected void onResume() 
	{
		super.onResume();
		log.print("onResume()");
	}
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        log.print("onNewIntent()");
    }
    @Override
	protected void onPause() {
		super.onPause();
		log.print("onPause()");
	}
    @Override
    protected void onStop()
    {
        super.onStop();
        log.print("onStop()");
    }
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		log.print("onDestroy()");
		// Pairs with the registration in onCreate so TCCore does not keep a reference to a
		// destroyed activity.
		mCore.unregisterActivity(this);
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		log.print("onBackPressed()");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		log.print("onConfigurationChanged()");
	}
	
	public void setOrientation()
	{
		// URC models skip this entirely and keep whatever full-screen flag the window already has;
		// other models go full screen only in landscape and leave it in portrait.
		if(!TCCore.MODEL.bIsURCModel)
		{		
			final boolean bIsLandscape = TCApp.isOrientationLandscape();
			
			if(bIsLandscape)
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
	}
}
