/*
 * Shows a bundled EULA page in a WebView and acts on the user's answer. A progress spinner is
 * created on the first progress callback and dismissed when the page finishes. Accept rewrites
 * eulaconfirm.cfg under the core's multi path with the system firmware version and calls
 * setLaunch(0). Decline deletes that file and ends the app. Both choices then finish the activity.
 * Touches are ignored while a configuration change is being handled.
 */
package com.bratevo.tcandroid;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.common.BaseActivity;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.RandomAccessFileEX;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;

/**
 * @file SetupPrivacyActivity.java
 *
 * @brief shows the EULA and records whether it was accepted.
 */
public class SetupPrivacyActivity extends BaseActivity implements View.OnTouchListener
{
	private WebView					wv						= null;
    private WebViewClient			webViewClient			= null;
	private ProgressDialog			dialog;
	private LinearLayout			privacy_bottom_container;
	
	private static final String		privacy_file_name		= "URC_EULA_rev1.htm";

	
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setup_main);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_title);

		/***************************************************
		*	Init Web View
		 *************************************************/
		wv = (WebView) findViewById(R.id.webview);
		
		wv.loadUrl("file:///android_asset/"+privacy_file_name);
	
		webViewClient = new WebViewClient()
		{
			// Returning true tells WebView the URL was handled, so every link opens inside this
			// WebView rather than in another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url)
			{
				try
				{
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}

			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
			{
				
			}
		};
		wv.setWebViewClient(webViewClient);
		
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress)
			{
				try
				{
					// The dialog is built once, on the first progress event; later events do
					// nothing because the field stays non-null even after it is dismissed.
					if (dialog == null)
					{
						dialog = new ProgressDialog(SetupPrivacyActivity.this, AlertDialog.THEME_HOLO_DARK);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setIndeterminate(true);
						dialog.setMessage("Loading...");
						dialog.setCancelable(false);
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
							{
								// Back pressed while the non-cancelable spinner is showing is
								// routed to onBackPressed, which also ends the app.
								if (keyCode == KeyEvent.KEYCODE_BACK)
									onBackPressed();
								
								return false;
							}
						});

						// Showing a dialog for an activity that is finishing can fail because its
						// window is going away, so the dialog is not shown then.
						if (!isFinishing())
							dialog.show();
					}
				}
				catch (Exception aException)
				{
					aException.printStackTrace();
				}
			}
		});
		/****************************************************
		*	Init Listeners		
		 ****************************************************/
		
		findViewById(R.id.btn_privacy_accept).setOnTouchListener(this);
		findViewById(R.id.btn_privacy_decline).setOnTouchListener(this);

	}
	

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed before super.onDestroy so that its window is closed while the
		// activity window still exists.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroy();
		if (wv != null)
		{
			webViewClient = null;
			wv.loadUrl("about:blank");
			wv = null;
			System.gc();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			/****************************************************
			 * Home Key
			 ****************************************************/
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
    @Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    	// Leaving this screen with Back, without answering, ends the whole app rather than only
    	// this activity.
    	mCore.finishApp(false);
    }

    /**
     * This is true only while super.onConfigurationChanged runs, so onTouch returns true and
     * swallows touches in that window.
     */
    boolean isConfigurationChanged = false;
	/*******************************************************
	 *
	 *	Click Handler 
	 *
	 ******************************************************/	
	public boolean onTouch(View v, MotionEvent event)
	{
		if(isConfigurationChanged)
		{
			return true;
		}
		
		log.print("onTouch() Event:" + DBParser.EventName(event.getAction()));
	    int id = v.getId();
	    switch (event.getAction())
	    {
	        case MotionEvent.ACTION_DOWN:
	        	v.setBackgroundResource(R.drawable.settings_button1_press);
	            break;

	        // The pressed background is set on down and restored on up, and the accept or decline
	        // action runs only on ACTION_UP.
	        case MotionEvent.ACTION_UP:
	        	v.setBackgroundResource(R.drawable.settings_button1_normal);
    		
    			try
    			{
    				if (id == R.id.btn_privacy_accept)
    				{
    					// The old file is removed first because opening with "rw" does not
    					// truncate, so a shorter version would otherwise leave trailing bytes of
    					// the previous content.
    					File euladone = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "eulaconfirm.cfg");
    					if(euladone.exists())
    						euladone.delete();
    					
    					try{
    						 // the firmware version marks the EULA as accepted
    						 RandomAccessFileEX writer = new RandomAccessFileEX(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "eulaconfirm.cfg","rw");
    						 writer.writeBytes(mCore.mSystemSettings.getSystemFWVersion());
    						 writer.close();
    	            		 
    					}catch(Exception e){e.printStackTrace();}
						// This runs even if the write failed, since the inner catch only prints
						// the error.
						mCore.setLaunch(0);	
					}
    				else
    				{
    					// Declining removes any earlier acceptance record before the app is ended.
    					File euladone = new File(StorageHelper.getInternalDataDir() + "/" + mCore.m_szMultiPath + "eulaconfirm.cfg");
    					if(euladone.exists())
    						euladone.delete();
    					
    					mCore.finishApp(false);	                    	    		
    				}
    				
    				finish();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
	        	break;
	    }
	    
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		isConfigurationChanged = true;
		super.onConfigurationChanged(newConfig);
		isConfigurationChanged = false;
	}
}
