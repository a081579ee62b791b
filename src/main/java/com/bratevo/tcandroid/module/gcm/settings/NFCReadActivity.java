/*
 * Handles an NDEF_DISCOVERED intent from a tag. It reads the first record of the first NDEF
 * message as an NFC Forum Text record and parses the text as JSON. When the object has type "NFC"
 * and the keys path, bs and mac, it sends command 8203 with the tag's id to the HTTP base station
 * through GcmBsManager. It then polls the mFinish flag that the response callback sets for up to
 * two seconds and finishes. Intents with any other action end the activity at once.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.gcm.Send_HttpBs_Data;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NFCReadActivity extends Activity {
	static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);
	/**
	 * Set to true by response callbacks (the HTTP listener in sendDataStr, or
	 * NfcBsResponseListener) and polled by sendDataStr's wait loop.
	 */
	boolean mFinish = false;
	
	private NfcAdapter mAdapter;
	private PendingIntent mPIntent;
	private TextView mTextView;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	
	
	public static final String CHARS = "0123456789ABCDEF";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcread_activity);
		
		//the TextView that displays the messages in the Activity
		mTextView = (TextView) findViewById(R.id.notiLogTextView);
		 
		//"get" the Android-device's NFC Adapter
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		
		Intent intent = getIntent();
		if(intent == null){
			finish();
			return;
		}

		// Only NDEF intents are processed; a launch with any other action closes the activity
		// without reading anything.
		if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
			processTag(intent);
		}else{
			finish();
		}
		
	}
	@Override
    public void onResume() {
        super.onResume();
        //if the adapter is null, then NFC is not supported by this device
        if (mAdapter != null) {
            log.d("[GCM][NFCReadActivity]onResume adaoter != null" );
		}
    }
	
	 @Override
	    public void onPause() {
	        super.onPause();
	        //on pause, turn off foreground dispatching
	        if(mAdapter != null) {mAdapter.disableForegroundDispatch(this);}
	    } 

	 
	@Override
	public void onNewIntent(Intent intent){
		log.d("[GCM][NFCReadActivity]onNewIntent" );
		// Stores the new intent, so later getIntent calls see this tag rather than the one that
		// first launched the activity.
		setIntent(intent);
		processTag(intent);
		
		super.onNewIntent(intent);
	}
	
	/**
	 * Writes each byte as two uppercase hex digits, high nibble first. For example, byte -1 gives
	 * ((-1 >> 4) & 0x0f) = 15 and (-1 & 0x0f) = 15, which is "FF"; an empty array gives "".
	 */
	public static String toHexString(byte[] buffer){
		StringBuilder sb = new StringBuilder();
		
		for(int i=0;i<buffer.length;i++){
			sb.append(CHARS.charAt( (buffer[i] >> 4) & 0x0f ));
			sb.append(CHARS.charAt( buffer[i] & 0x0f ));
		}
		
		return sb.toString();
	}

	
	private void processTag(Intent intent){
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (rawMsgs == null) {
        	log.d("[GCM][NFCReadActivity]rawMsgs == null" );
            return;
        }
        
		String messageStr = null;
		// Only the first message is used; any further messages on the tag are ignored.
		if(rawMsgs != null && rawMsgs.length > 0) {
			NdefMessage ndefMessage = (NdefMessage)rawMsgs[0];
			messageStr = getMessageStr(ndefMessage);
		}
		
		if(messageStr!=null){
			log.d("[GCM][NFCReadActivity]messageStr = " + messageStr);
			sendDataStr(this, messageStr);
			
		}
	}
	
	/**
	 * Returns null when the message has no records; records after the first are ignored.
	 */
	private String getMessageStr(NdefMessage ndefMessage){
		String messageStr = null;
		NdefRecord[] record = ndefMessage.getRecords();
		if(record != null && record.length > 0) {
			messageStr = ndefRecordToString(record[0]);			
		}
		return messageStr;
	}
	
	public String ndefRecordToString (NdefRecord record) {
		try {
			byte[] payload = record.getPayload();
			if (payload == null || payload.length == 0) {
				return null;
			}
			// Status byte of a Text record: bit 7 (octal 0200) selects UTF-16 over UTF-8, and the
			// low six bits (octal 0077) give the language-code length. For example, status 0x02
			// followed by "en" means UTF-8 text starting at offset 3.
			String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
			int languageCodeLength = payload[0] & 0077;
			// Rejects a payload too short to hold the declared language code; otherwise the String
			// constructors would throw for an out-of-range offset.
			if (languageCodeLength + 1 > payload.length) {
				return null;
			}
			String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
			String text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength -1, textEncoding);
			return text;
		} catch (UnsupportedEncodingException ex) {
			// Only the fixed charset names above can be passed here, so an unsupported encoding is
			// reported as an unchecked exception.
			throw new IllegalArgumentException (ex);
		}
	}

	/**
	 * JSONObject.getString throws JSONException for a missing key rather than returning null. In
	 * that case the catch below only prints the trace, and the activity is not finished on that
	 * path.
	 */
	private void sendDataStr(Context context, String data){
		try{
			JSONObject jObject = new JSONObject(data);
			String type = jObject.getString("type");
			if(type == null){
				Log.e("nfcread", "tcgcmMessageSend error : type == null");
				return;
			}
			
			if(!type.equals("NFC")){
				Log.e("nfcread", "tcgcmMessageSend error : type != nfc");
				return;
			}
			
			String profileFolder = jObject.getString("path");
			if(profileFolder==null){
				Log.e("nfcread", "tcgcmMessageSend error : profileFolder == null");
				return;
			}else{
				profileFolder=profileFolder+"/";
			}
			
			String bsMac = jObject.getString("bs");
			if(bsMac==null){
				Log.e("nfcread", "tcgcmMessageSend error : bsMac == null");
				return;
			}
			
			String myMac = jObject.getString("mac");
			if(myMac==null){
				Log.e("nfcread", "tcgcmMessageSend error : myMac == null");
				return;
			}

			// Passes the whole object on, so that sendToHttpBs can read "id" itself.
			sendToHttpBs(bsMac,jObject, new GcmBsManager.OnHttpResponseListener() {				
				@Override
				public void onDone(int nRes) {										
					if(nRes>0){
						log.d("[GCM][NFCReadActivity]NFC Send OK");
					}else{
						log.d("[GCM][NFCReadActivity]NFC_SEND_NOTI_INFO error --- nRes:" + nRes);
						
					}
										
					mFinish = true;
				}
			});

			// Blocks the calling thread for at most 20 × 100 ms = 2 s, leaving early once the
			// callback sets mFinish. finish() runs whether or not a reply arrived.
			for(int i=0;i<20&&mFinish==false;i++){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}		
			finish();
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the same command 8203 payload as sendToHttpBs, but with the MAC address and the
	 * profile name from the main settings and a 3000 ms wait. For nfcId <= 0 it calls onDone(null)
	 * right away, so a listener such as NfcBsResponseListener still sets mFinish.
	 */
	private void sendToBs(JSONObject jObject,GcmBsManager.OnResponseListener onResponseListener){
		try {
			int nfcId = jObject.getInt("id");
			log.d("[GCM][NFCReadActivity]nfcId = " + nfcId);
			
			if(nfcId>0){									
								
				ITCData.Send_Bs_Data sendData = new ITCData.Send_Bs_Data();
				sendData.nCmd = 8203;
				sendData.nModuleFlag = 1;
				sendData.nPort = 0;
				sendData.bWaitAck = true;
				sendData.nWaitTime = 3000;
				
				byte[] b = sendData.byData;
				
				// Payload layout: bytes 0-3 hold the id and bytes 4-9 the 6-byte address. A length
				// word at offset 10 is followed by the name from offset 12.
				GcmCommon.setDword(nfcId, b, 0);	//NFC ID
				System.arraycopy(GcmCommon.getMyMacAddressFromMain(), 0, b, 4, 6);	//mac address
			
				
				int nOffset = 10;
				String strProfileName = GcmCommon.getProfileFolderNameFromMain();
				byte[] bNameTemp = strProfileName.getBytes("UTF-8");
				// The length word counts one byte past the name. For example, the name "ab" stores
				// 3, fills bytes 12-13 and gives nDataLen 15; that last byte is counted but not
				// written here.
				GcmCommon.setWord(bNameTemp.length+1 , b, nOffset);
				nOffset+=2;
				
				System.arraycopy(bNameTemp, 0, b, nOffset, bNameTemp.length);
				nOffset+= bNameTemp.length;
				nOffset+=1;
				
				sendData.nDataLen = nOffset;
				GcmBsManager.getInstance().request(sendData,onResponseListener);										
			}else{				
				onResponseListener.onDone(null);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The profile folder is read from the configuration through GcmCommon, not from the tag's
	 * "path" value. For nfcId <= 0 nothing is sent and the listener is never called, so
	 * sendDataStr waits the full two seconds.
	 */
	private void sendToHttpBs(String bsMac,JSONObject jObject,GcmBsManager.OnHttpResponseListener onResponseListener){
		String profileFolder = GcmCommon.getProfileFolderFromConfig();
		String strOriProfileFoler = profileFolder;
		try{
			int nfcId = jObject.getInt("id");
			log.d("[GCM][NFCReadActivity]nfcId = " + nfcId);
			
			if(nfcId>0){															
								
				Send_HttpBs_Data sendData = new Send_HttpBs_Data();
				sendData.nCmd = 8203;
				sendData.nModuleFlag = 1;
				sendData.nPort = 0;
				sendData.bWaitAck = true;
				sendData.nWaitTime = 7000;
				sendData.sBsMac = bsMac;
				sendData.sProfileFolder = strOriProfileFoler;
				sendData.sUniqueId = GcmCommon.getRandomIdStr();
				
				byte[] b = sendData.byData;
				
				GcmCommon.setDword(nfcId, b, 0);	//NFC ID
				// Copies exactly 6 bytes of the unique id into bytes 4-9; System.arraycopy throws
				// if getUniqueId returns fewer.
				System.arraycopy(GcmCommon.getUniqueId(getBaseContext()), 0, b, 4, 6);	//unique id
			
				
				int nOffset = 10;
				
				byte[] bNameTemp = profileFolder.getBytes("UTF-8");
				// Same layout as sendToBs. For example, folder "abc" gives length word 4 at offset
				// 10, name bytes 12-14 and nDataLen 16.
				GcmCommon.setWord(bNameTemp.length+1 , b, nOffset);
				nOffset+=2;
				
				System.arraycopy(bNameTemp, 0, b, nOffset, bNameTemp.length);
				nOffset+= bNameTemp.length;
				nOffset+=1;
				
				sendData.nDataLen = nOffset;				
				GcmBsManager bsMgr = GcmBsManager.getInstance();
				bsMgr.setContext(getBaseContext());
				// The manager gets this activity's base context before the request, since it is a
				// shared singleton.
				bsMgr.requestToHttpServer(sendData,onResponseListener);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
