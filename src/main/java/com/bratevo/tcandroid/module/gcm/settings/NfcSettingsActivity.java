/*
 * Shows a list of NFC setting entries fetched through GcmBsManager, and opens NFCWriteActivity for
 * a tapped entry once the device's NFC adapter is on. onCreate wires the list adapter and click
 * handler and then requests the list. A LockScreen covers the base layout until the response
 * callback removes it. The reply bytes are parsed into NfcSettingsItem objects and appended to the
 * adapter; a null reply brings up a Retry/Cancel dialog that either requests again or closes the
 * activity.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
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
import com.bratevo.tcandroid.module.gcm.LockScreen;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

/** 
 * @brief NFC 설정 목록을 보여주는 activity
 */
public class NfcSettingsActivity extends Activity {
	
	private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);
	
	/**
	 * Layout the LockScreen overlays while the list request is pending.
	 */
	private RelativeLayout mBaseLayout;
	
	/** 
	 * @brief GET 액션을 나타내는 상수
	 */
	private final int ACTION_GET = 0x00;
	/** 
	 * @brief SET 액션을 나타내는 상수
	 */
	private final int ACTION_SET = 0x01;
	private NfcSettingsListViewAdapter mNfcSettingsListViewAdaper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_nfc_settings);
		
		mBaseLayout = (RelativeLayout) findViewById(R.id.pushSettingBaseLayout);
		
		mNfcSettingsListViewAdaper = new NfcSettingsListViewAdapter(this);
		
		ListView nfcSettingslListView = (ListView) findViewById(R.id.nfcSettingslistView);
		
		nfcSettingslListView.setAdapter(mNfcSettingsListViewAdaper);
		
		nfcSettingslListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				log.d("[GCM][NfcSettingsActivity]onItemClick");
				
				// The position indexes the adapter list directly, because items are appended in
				// the order they appear in the reply.
				NfcSettingsItem nfcSettingsItem = (NfcSettingsItem) mNfcSettingsListViewAdaper.getItem(position);
				
				// getDefaultAdapter returns null on a device without NFC hardware, so the check
				// below covers both a missing adapter and one that is switched off.
				NfcAdapter nfcAdapter = ((NfcManager) getSystemService(NFC_SERVICE)).getDefaultAdapter();
				
				if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
					nfcOnAlert();
					return;
				}
				
		        Intent intent = new Intent(getBaseContext(), NFCWriteActivity.class);
		        // NfcSettingsItem is Parcelable, so it travels as an extra; the receiving activity
		        // must read it under this same key.
		        intent.putExtra("NfcSettingsItem", nfcSettingsItem); 
		        startActivity(intent);
		        
			}
			
		});
		
		// Issued after the adapter is attached, so the response callback can append to it.
		getMfcSettingsItems();
	}
	
    /** 
     * @brief NFC 설정 목록을 요청한다.
     */
	private void getMfcSettingsItems() {
		
		ITCData.Send_Bs_Data reqBsData = new ITCData.Send_Bs_Data();
		reqBsData.nCmd = 8202;
		reqBsData.nModuleFlag = 1;
		// The request carries no payload; it waits for an acknowledgement, and GcmBsManager is
		// given a wait time of 3000.
		reqBsData.nDataLen = 0;
		reqBsData.nPort = 0;
		reqBsData.bWaitAck = true;
		reqBsData.nWaitTime = 3000;
		
		// The overlay is added before the request and removed first in onDone, on both the success
		// and the failure path.
		final LockScreen lockScreen = new LockScreen(this, mBaseLayout);
		lockScreen.add();

		GcmBsManager.getInstance().request(reqBsData,new GcmBsManager.OnResponseListener() {

			@Override
			public void onDone(ITCData.Recv_Bs_Data recvBsData) {
				boolean isSuccess = false;
				lockScreen.remove();
				if (recvBsData != null) {
					ArrayList<NfcSettingsItem> nfcSettingsItems = new ArrayList<NfcSettingsItem>();
					byte[] data = recvBsData.byData;
					int index = 0, nfcId, titleLen;
					String title;
					
					// Reply layout: a 4-byte item count, then for each item a 4-byte id, a 2-byte
					// title length and that many title bytes. Example: with count 2 and a first
					// title of length 5, item one starts at index 4 and item two at 4+4+2+5 = 15.
					nfcId = GcmCommon.getDword(data, index);
					index += 4;
					// A count of zero still counts as success and adds nothing to the list.
					int itemCount = nfcId;

					for (int i = 0; i < itemCount; i++) {
						nfcId = GcmCommon.getDword(data, index);
						index += 4;
						
						titleLen = GcmCommon.getWord(data, index);
						index += 2;

						title = GcmCommon.getString(data, index, titleLen);
						index += titleLen;
						
						NfcSettingsItem nfcSettingsItem = new NfcSettingsItem(nfcId, title);
						log.d("[GCM][NfcSettingsActivity]nfcSettingsItem = " + nfcSettingsItem.toString());
						nfcSettingsItems.add(nfcSettingsItem);	
					}
					// Items are appended to whatever the adapter already holds, not swapped in.
					mNfcSettingsListViewAdaper.addEntryItems(nfcSettingsItems);
					mNfcSettingsListViewAdaper.notifyDataSetChanged();
					isSuccess = true;
				}
				// Only a null reply is treated as a failure.
				if (!isSuccess) {
					errorAlert(ACTION_GET);
				}
			}
		});
	}
	
	/** 
	 * @brief 에러가 발생시 대화 상자를 보여준다.
	 */
	protected void errorAlert(int action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Notification");
		builder.setMessage("Unable to connect to Network.");

		builder.setPositiveButton("Retry",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Sends the request again, which puts up a new LockScreen.
						getMfcSettingsItems();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** 
	 * @brief NFC 설정이 켜져있지 않을 때 보여주는 대화 상자
	 */
	protected void nfcOnAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("NFC");
		builder.setMessage("You have to turn on NFC.");
		builder.setCancelable(true);

		builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Opens the system NFC settings screen without waiting for a result; the user has
				// to tap the entry again after returning.
				Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
