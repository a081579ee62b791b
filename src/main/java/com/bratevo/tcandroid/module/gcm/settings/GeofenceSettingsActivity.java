/*
 * Shows a list of geofence slots fetched from a remote side, lets the user fill an empty slot or
 * clear a filled one, and keeps a local database in step with both. On create, a request goes out
 * through GcmBsManager while a lock screen covers the layout. The reply is parsed into items,
 * which are merged into the database rows for the current profile folder; rows missing from the
 * reply are deleted. Tapping an empty slot with GPS on asks for arrive or leave, then launches
 * GeofenceAddActivity. Its result gets the client MAC, BS MAC and profile, is saved and shown, and
 * GeofenceManager is reinitialized. Removing a slot follows the same save-and-reinitialize path,
 * and every database use opens and closes the adapter around its work.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.gcm.GeofenceDbAdapter;
import com.bratevo.tcandroid.module.gcm.GeofenceManager;
import com.bratevo.tcandroid.module.gcm.LockScreen;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class GeofenceSettingsActivity extends Activity {
	
	/**
	 * Tags the GeofenceAddActivity launch so onActivityResult only handles results coming back
	 * from that screen.
	 */
	protected final int GEOFENCE_ADD_REQUEST_CODE = 999;

	private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);
	
	private Context mContext;
	private RelativeLayout mBaseLayout;
	private ListView mGeofencingSettingsListView;
	private GeofencingSettingsListViewAdapter mGeofencingSettingsListViewAdapter;
	private GeofenceAddDialog mGeofenceAddDialog;
	private GeofenceRemoveDialog mGeofenceRemoveDialog;
	protected GeofenceDbAdapter mDbAdapter;

	private final int ACTION_GET = 0;
	private final int ACTION_SET = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mDbAdapter = GeofenceDbAdapter.getInstance();
		
		setContentView(R.layout.activity_geofence_settings);
		
		mBaseLayout = (RelativeLayout) findViewById(R.id.pushSettingBaseLayout);

		mGeofencingSettingsListView = (ListView) findViewById(R.id.geofencingSettingsListView);
		mGeofencingSettingsListViewAdapter = new GeofencingSettingsListViewAdapter(this);
		mGeofencingSettingsListViewAdapter.setDbAdapter(mDbAdapter);
		mGeofencingSettingsListView.setAdapter(mGeofencingSettingsListViewAdapter);
		
		mGeofencingSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// The item is the adapter's own object, so setToEmpty below changes the displayed
				// row directly before notifyDataSetChanged redraws it.
				final GeofenceSettingsItem geofenceSettingItem = (GeofenceSettingsItem) mGeofencingSettingsListViewAdapter.getItem(position);
				if(geofenceSettingItem.getEmpty() == true) {
					final LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
					// Adding requires the GPS provider; without it, gpsOnAlert offers the location
					// settings screen instead of the add dialog.
					if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
						mGeofenceAddDialog = new GeofenceAddDialog(mContext, 
								new View.OnClickListener() {
									// leaves
									@Override
									public void onClick(View v) {
										log.d("[GCM][GeofencesettingsActivity]Leaves");
										// Type 2 is leaves and type 1 is arrives, matching the
										// field comment and getPositionStr in
										// GeofenceSettingsItem.
										addGeofence(2, position, geofenceSettingItem);
										mGeofenceAddDialog.dismiss();
									}
								}, 
								new View.OnClickListener() {
									// arrives
									@Override
									public void onClick(View v) {
										log.d("[GCM][GeofencesettingsActivity]Arrives");
										addGeofence(1, position, geofenceSettingItem);
										mGeofenceAddDialog.dismiss();
									}
								});
						
						mGeofenceAddDialog.setTitle("Action Occurs");
						mGeofenceAddDialog.show();
					} else {
						gpsOnAlert();
					}
				} else {
					mGeofenceRemoveDialog = new GeofenceRemoveDialog(mContext, new View.OnClickListener() {
						// Remove
						@Override
						public void onClick(View v) {
							log.d("[GCM][GeofencesettingsActivity]Remove");
							
							// The row is kept and only marked empty, so the slot keeps its id and
							// title and stays in the list.
							mDbAdapter.open(mContext);
							geofenceSettingItem.setToEmpty();
							mDbAdapter.update(geofenceSettingItem);	
							mDbAdapter.close();	
							
							mGeofencingSettingsListViewAdapter.notifyDataSetChanged();
							mGeofenceRemoveDialog.dismiss();
							// GeofenceManager is reinitialized only after the database is closed,
							// as is also done after an add.
							GeofenceManager.getInstance().initialize(mContext);
						}
					});
					
					mGeofenceRemoveDialog.setTitle("Edit this Action");
					mGeofenceRemoveDialog.show();
					
				}
			}
		});
		
		// The list starts empty and is filled only when the asynchronous reply arrives in onDone.
		getGeofenceSettingsItems();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == GEOFENCE_ADD_REQUEST_CODE) {
			// A return without data is ignored, and resultCode is only logged, never checked.
			if(data != null) {
				log.d("[GCM][GeofencesettingsActivity]resultCode = " + resultCode);
				// Position defaults to 0 when the extra is missing; it is the same value
				// addGeofence put in, passed back by the add screen.
				int position = data.getIntExtra("ListViewPosition", 0);
				log.d("[GCM][GeofencesettingsActivity]position = " + position);
				Bundle bundle = data.getBundleExtra("bundle");
				GeofenceSettingsItem geofenceItem = bundle.getParcelable("GeofenceSettingsItem");
				log.d("[GCM][GeofencesettingsActivity]title = " + geofenceItem.getTitle());
				
				// BSMAC check
				String macStr = GcmCommon.getMyMacAddressStringFromMain();
				if(macStr != null) {
					log.d("[GCM][GeofencesettingsActivity]client mac : " + macStr);
				}
				else {
					log.d("[GCM][GeofencesettingsActivity]client mac : null");
					// Without a client MAC, the device's unique id string is stored in its place;
					// getGeofenceSettingsItems uses the same fallback.
					macStr = GcmCommon.getUniqueIdStr(this);
				}
				String bsStr = GcmCommon.getBSMacAddressFromMain();
				if(bsStr != null) { 
					log.d("[GCM][GeofencesettingsActivity]bs mac : " + bsStr);
				}
				else {
					log.d("[GCM][GeofencesettingsActivity]bs mac : null");
					bsStr = "02:00:00:00:00:00";
				}
				// Identity fields are overwritten with current values so the saved row matches the
				// active profile.
				geofenceItem.setMac(macStr, bsStr, GcmCommon.getProfileFolderNameFromMain());
				
				mDbAdapter.open(this);
				mDbAdapter.update(geofenceItem);	
				mDbAdapter.close();	
				
				// The returned item is a new object rebuilt from the parcel, so it must replace
				// the adapter's entry at that position.
				mGeofencingSettingsListViewAdapter.setItem(position, geofenceItem);
				mGeofencingSettingsListViewAdapter.notifyDataSetChanged();
				GeofenceManager.getInstance().initialize(this);
			}
		}
	}
	
	private void getGeofenceSettingsItems() {
		// Sends command 8102 with no payload and waits for an acknowledgement, using 3000 as the
		// wait time.
		ITCData.Send_Bs_Data sendBsData = new ITCData.Send_Bs_Data();
		sendBsData.nCmd = 8102;
		sendBsData.nModuleFlag = 1; // GCM
		sendBsData.nDataLen = 0;
		sendBsData.nPort = 0;
		sendBsData.bWaitAck = true;
		sendBsData.nWaitTime = 3000;

		final LockScreen lockScreen = new LockScreen(this, mBaseLayout);
		lockScreen.add();
		GcmBsManager.getInstance().request(sendBsData, new GcmBsManager.OnResponseListener() {

			@Override
			public void onDone(ITCData.Recv_Bs_Data recvData) {
				// The lock screen is removed first, so it is cleared on both success and failure.
				lockScreen.remove();
				if(recvData != null) {
					// BSMAC check
					String macStr = GcmCommon.getMyMacAddressStringFromMain();
					if(macStr != null) {
						log.d("[GCM][GeofenceSettingsActivity][getGeofenceSettingsItems] client mac : " + macStr);
					}
					else {
						log.d("[GCM][GeofenceSettingsActivity][getGeofenceSettingsItems] client mac : null");
						macStr = GcmCommon.getUniqueIdStr(GeofenceSettingsActivity.this);
					}
					String bsStr = GcmCommon.getBSMacAddressFromMain();
					if(bsStr != null) { 
						log.d("[GCM][GeofenceSettingsActivity][getGeofenceSettingsItems] bs mac : " + bsStr);
					}
					else {
						log.d("[GCM][GeofenceSettingsActivity][getGeofenceSettingsItems] bs mac : null");
						bsStr = "02:00:00:00:00:00";;
					}
					String profileFolder = GcmCommon.getProfileFolderNameFromMain();
					log.d("[GCM][GeofenceSettingsActivity][getGeofenceSettingsItems] profile : " + profileFolder);

					mDbAdapter.open(mContext);
					// Rows for this profile are captured before the merge so stale ones can be
					// found afterwards.
					List<GeofenceSettingsItem> dbItems = mDbAdapter.getItems(profileFolder);
					
					// For display on screen
					ArrayList<GeofenceSettingsItem> items = new ArrayList<GeofenceSettingsItem>();
					byte[] pData = recvData.byData;
					int index = 0;
					// geofence count
					int count = 0;
					// Payload layout: a 4-byte count, then per entry a 4-byte id, a 2-byte title
					// length and the title bytes. An entry with a 5-byte title takes 11 bytes,
					// moving index from 4 to 15. A null or short payload leaves count at 0.
					if(pData != null && pData.length >= 4) {
						count = GcmCommon.getDword(pData, index);
						index += 4;
					}
					for(int i = 0; i < count; i++) {
						// Parsing stops if fewer than 6 bytes remain for the id and length;
						// entries parsed so far are kept.
						if(pData.length - index < 6) {
							break;
						}
						int geofenceID = GcmCommon.getDword(pData, index);
						index += 4;
						short title_length = GcmCommon.getWord(pData, index);
						index += 2;
						// A negative length or one longer than the remaining bytes ends parsing,
						// so getString never reads past the array.
						if(title_length < 0 || title_length > pData.length - index) {
							break;
						}
						String title = GcmCommon.getString(pData, index, title_length);
						index += title_length;
						
						// get entry by id
						GeofenceSettingsItem geofenceItem = mDbAdapter.getItem(profileFolder, geofenceID);
						// A new id is inserted as an empty slot, since that constructor leaves
						// mEmpty at true. A known id keeps its stored location and type and only
						// refreshes its title and identity fields.
						if(geofenceItem == null) {
							geofenceItem = new GeofenceSettingsItem(profileFolder, geofenceID, title, macStr, bsStr);
							mDbAdapter.insert(geofenceItem);
						} else {
							geofenceItem.setTitle(title);
							geofenceItem.setMac(macStr);
							geofenceItem.setBsMac(bsStr);
							geofenceItem.setProfile(profileFolder);
							mDbAdapter.update(geofenceItem);
						}
						log.d("[GCM][GeofencesettingsActivity][getGeofenceSettingsItems] item = " + geofenceItem);
						
						items.add(geofenceItem);
					}
					
					// clean cache data
					if(dbItems != null) {
						// Each stored row whose id is absent from the reply is deleted; this is a
						// nested scan over both lists.
						for(int i = 0; i < dbItems.size(); i++) {
							GeofenceSettingsItem dbItem = dbItems.get(i);
							int dbgeofenceID = dbItem.getGeofenceId();
							
							boolean not_exist = true;
							for(int j = 0; j < items.size(); j++) {
								if(dbgeofenceID == items.get(j).getGeofenceId()) {
									not_exist = false;
									break;
								}
							}
							
							if(not_exist == true) {
								mDbAdapter.delete(dbItem);
							}
						}
					}
					
					mDbAdapter.close();
					
					mGeofencingSettingsListViewAdapter.addEntryItems(items);
					mGeofencingSettingsListViewAdapter.notifyDataSetChanged();
				} else {
					// A null reply opens the retry dialog; nothing is written to the database.
					errorAlert(ACTION_GET);
				}
			}
			
		});
	}
	
	/**
	 * Sets the type on the adapter's item, then parcels it, so GeofenceAddActivity receives a copy
	 * that already carries the chosen type.
	 */
	private void addGeofence(int type, int position, GeofenceSettingsItem item) {
		item.setGeofenceType(type);
		Intent intent = new Intent(getBaseContext(), GeofenceAddActivity.class);
		log.d("[GCM][GeofencesettingsActivity]position = " + position);
		intent.putExtra("ListViewPosition", position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("GeofenceSettingsItem", item);
		intent.putExtra("bundle", bundle);
		startActivityForResult(intent, GEOFENCE_ADD_REQUEST_CODE);
	}
	
	protected void errorAlert(final int action) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Notification");
		alertDialogBuilder.setMessage("Unable to connect to Network.");
		// Retry sends the whole request again, with a new lock screen; Cancel closes this screen.
		alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getGeofenceSettingsItems();
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	protected void gpsOnAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("GPS");
		alertDialogBuilder.setMessage("You have to turn on GPS.");
		alertDialogBuilder.setCancelable(true);
		// Opens the system location settings; the list is not refreshed when the user comes back.
		alertDialogBuilder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
