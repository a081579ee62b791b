/*
 * Shows a background-location disclosure screen once, then hands over to PermissionCheckActivity.
 * A preference flag stored under "prefDisclosure" records that the disclosure was dealt with, and
 * when it reads "true" the screen is skipped. Cancel sets the flag and moves on. OK requests the
 * location permissions through Dexter. On Android 11 and later it follows up with a separate
 * background-location request after any grant. Every completed check sets the flag before moving
 * on, so the disclosure appears only until the user has answered it.
 */
package com.bratevo.tcandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.SetupPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class DisclosureActivity extends FragmentActivity
{
	private final String TAG = DisclosureActivity.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);
    private Button mButtonCancel;
    private Button mButtonOk;
    
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any stored value other than exactly "true" shows the disclosure layout, and only that
		// branch sets up the buttons.
		if( ! "true".equals(getInitDisclosureBackgroundLocation()))
		{
			setContentView(R.layout.disclosure_layout);
			
			mButtonCancel = findViewById(R.id.button_cancel);
			mButtonOk = findViewById(R.id.button_ok);
			mButtonCancel.setOnClickListener(mOnClickListener);
			mButtonOk.setOnClickListener(mOnClickListener);
		}
		else
		{
			runPermissionActivity();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Views are matched against the two button fields, which are assigned only when the
			// layout was inflated, the only case in which they can be clicked.
			if(v.equals(mButtonCancel))
			{
				setInitDisclosureBackgroundLocation();
				runPermissionActivity();
			}
			else if(v.equals(mButtonOk))
			{
				checkPermissionBackgroundLocation();
			}
		}
	};
	
	/**
	 * Calling finish() after starting the next activity removes this screen from the back stack,
	 * so Back does not return to the disclosure.
	 */
	private void runPermissionActivity()
	{
		Intent activityIntent = new Intent(DisclosureActivity.this, PermissionCheckActivity.class);
		startActivity(activityIntent);
		finish();
	}
	
	private String getInitDisclosureBackgroundLocation()
	{
		return SetupPreferencesManager.getInstance().getPreferencesString("initDisclosureBackgroundLocation", "prefDisclosure");
	}
	
	private void setInitDisclosureBackgroundLocation()
	{
		SetupPreferencesManager.getInstance().setPreferencesString("initDisclosureBackgroundLocation", "true", "prefDisclosure");
	}
	
	private void checkPermissionBackgroundLocation()
    {        
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        
        // Background location is a separate permission only from Android 10 (Q). Older versions
        // never receive it in the list. From Android 11 (R) it is requested on its own afterwards.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
        {
        	permissionList.add(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        
        MultiplePermissionsListener allPermissionListener =  new MultiplePermissionsListener()
        {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport report)
			{
				// From Android 11 (R) background location is asked for separately, once a
				// foreground location permission was granted.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !report.getGrantedPermissionResponses().isEmpty())
				{
					// The return skips the flag write here, because the follow-up request writes
					// the flag once it completes.
					checkPermissionBackgroundLocationOnly();
					return;
				}
				// Otherwise, whatever the user granted, the flag is stored and the flow moves on,
				// so the disclosure is not repeated.
				setInitDisclosureBackgroundLocation();
				runPermissionActivity();
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
			{
				// The rationale case goes on with the request; the completed check moves on.
				token.continuePermissionRequest();
			}
		};
        
        Dexter.withContext(this)
				.withPermissions(permissionList)
				.withListener(allPermissionListener)
				.check();
    }

	/**
	 * This runs only on Android 11 and later, after at least one foreground location permission
	 * was granted. Whatever the outcome, the flag is set and the flow continues, so the user is
	 * asked once.
	 */
	private void checkPermissionBackgroundLocationOnly()
	{
		Dexter.withContext(this)
				.withPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
				.withListener(new MultiplePermissionsListener()
				{
					@Override
					public void onPermissionsChecked(MultiplePermissionsReport report)
					{
						setInitDisclosureBackgroundLocation();
						runPermissionActivity();
					}

					@Override
					public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token)
					{
						token.continuePermissionRequest();
					}
				})
				.check();
	}
}
