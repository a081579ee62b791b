/*
 * Gates entry to MainActivity on the storage read and write permissions, which are requested
 * through Dexter when the activity is created. When both are granted, the app core is initialised,
 * MainActivity is started and this screen finishes. On any denial, a snackbar with a settings
 * button stays up. Dismissing it through its action sets mIsCheckPermission, so the next onResume,
 * after the user returns from settings, runs the check again.
 */
package com.bratevo.tcandroid;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheckActivity extends FragmentActivity
{
	private final String TAG = PermissionCheckActivity.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    /**
     * Only the snackbar action sets this, and onResume clears it before re-checking, so each trip
     * to settings triggers a single re-check.
     */
    private boolean mIsCheckPermission;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_layout);
		
		// The background is chosen from the orientation at creation. Errors such as a missing root
		// view are printed, so the permission check below still runs.
		try
		{
			int orientation = getResources().getConfiguration().orientation;
			if(Configuration.ORIENTATION_LANDSCAPE == orientation)
			{
				findViewById(R.id.id_view_root).setBackgroundResource(R.drawable.h_background_3_l);
			}
			else
			{
				findViewById(R.id.id_view_root).setBackgroundResource(R.drawable.h_background_3_p);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Log.w("tcdebug", "[tcdebug] onCreate");
		
		checkPermission();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Log.w("tcdebug", "[tcdebug] onResume");
		
		if(mIsCheckPermission)
		{
			mIsCheckPermission = false;
			
			checkPermission();
		}
	}
	
	private void startMainActivity()
	{
		Intent activityIntent = new Intent(this, MainActivity.class);
		
		// With no core or no parsed database yet, the task is cleared so MainActivity starts
		// alone. Otherwise CLEAR_TOP brings an existing MainActivity forward by closing the
		// activities above it.
		if(TCApp.getInstance().getTCCore() == null || TCApp.getInstance().getTCCore().mDBParser == null)
		{
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		else
		{
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		startActivity(activityIntent);
	}
	
	private void checkPermission()
    {
		Log.d("tcdebug", "checkPermission");
		
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        
        // The composite listener forwards each report to both the flow listener and the snackbar
        // listener.
        Dexter.withContext(this)
			.withPermissions(permissionList)
			.withListener(new CompositeMultiplePermissionsListener(getPermissionListener(), getSnakbarListener()))
			.check();
    }
	
	private MultiplePermissionsListener getPermissionListener()
	{
		return new MultiplePermissionsListener()
		{
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report)
			{
				// If any permission is denied nothing happens here; the snackbar listener reacts
				// instead and this activity stays open.
				if(report.areAllPermissionsGranted())
				{
					TCApp.getInstance().init();
					
					startMainActivity();
					finish();
				}
			}
			
			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
			{
			}
		};
	}
    
	private MultiplePermissionsListener getSnakbarListener()
	{
        return SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
        		.with(findViewById(R.id.id_view_root), "All those permissions are needed for doing TCMobile")
        		.withOpenSettingsButton("SETTINGS")
        		.withDuration(Snackbar.LENGTH_INDEFINITE)
				.withCallback(new Snackbar.Callback()
				{
					@Override
					public void onShown(Snackbar snackbar)
					{
						log.d("onShown");
					}

					@Override
					public void onDismissed(Snackbar snackbar, int event)
					{
						log.d("onDismissed event : " + event);
						// re-check once the user returns from the settings screen
						if(event == Snackbar.Callback.DISMISS_EVENT_ACTION)
						{
							mIsCheckPermission = true;
						}
					}
				})
                .build();
	}
}
