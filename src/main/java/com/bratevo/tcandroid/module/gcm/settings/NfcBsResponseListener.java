/*
 * Handles the base station's reply to an NFCReadActivity request. It logs an error when the reply
 * is null or carries a command other than 8200. In every case it then sets the activity's mFinish
 * flag, so the activity's wait loop can end early.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;

class NfcBsResponseListener implements GcmBsManager.OnResponseListener{
	final NFCReadActivity activity;
	NfcBsResponseListener(NFCReadActivity activity){
		this.activity = activity;
	}
	
	
	@Override
	public void onDone(ITCData.Recv_Bs_Data recvBSData) {
		
		if(recvBSData!=null){
			NFCReadActivity.log.d("[GCM][NFCReadActivity]recvBSData cmd = " + recvBSData.nCmd + ", len = " + recvBSData.nDataLen);
			if(recvBSData.nCmd != 8200 ) {
				NFCReadActivity.log.e("[GCM][NFCReadActivity]NFC_SEND_NOTI_INFO error!!!! cmd is not NFC_ACK ");
			}
		}else{
			NFCReadActivity.log.e("[GCM][NFCReadActivity]NFC_SEND_NOTI_INFO error!!!! recvBSData is null");
		}
		
		activity.mFinish = true;		
	}
	
}
