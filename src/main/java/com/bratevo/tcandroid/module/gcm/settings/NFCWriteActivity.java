/*
 * Writes an NFC tag for the NfcSettingsItem passed in the launch intent. onCreate shows the item's
 * title and id and builds one NDEF message. The message holds a Text record with a JSON-like body
 * (type, id, client MAC, profile path, base-station MAC) and an Android application record. While
 * the activity is resumed, foreground dispatch sends TAG_DISCOVERED intents back to this instance.
 * onNewIntent writes the message to the tag, reports the result with toasts, and finishes two
 * seconds after a successful write.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.utils.Logger;

import java.nio.charset.Charset;
import java.util.Locale;

public class NFCWriteActivity extends Activity {
	 private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);
	 protected Context mContext;
	 protected NfcAdapter mNfcAdapter;
	 protected PendingIntent mNfcPendingIntent;
	 protected IntentFilter[] mWriteTagFilters;
	 /**
	  * Built once in makeMsg and reused for every tag presented while the activity is open.
	  */
	 protected NdefMessage[] mWriteMsg = null;
	 NfcSettingsItem mNfcSettingsItem;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfcwrite_activity);
		mContext = this;
		 //"get" the Android-device's NFC Adapter
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		Intent intent = getIntent();
		
		if(intent==null){
			if (mNfcAdapter != null) {mNfcAdapter.disableForegroundDispatch(this);}
			finish();
			return;
		}
		
		// The caller must supply this extra; the title and id shown on screen and written to the
		// tag come from it.
		mNfcSettingsItem = (NfcSettingsItem)intent.getParcelableExtra("NfcSettingsItem");
		String title = mNfcSettingsItem.getTitle();
		String programTitle = mNfcSettingsItem.getNfcId()+"";
		
		TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(title);		
		
		TextView programTextView = (TextView)findViewById(R.id.programTextView);
		programTextView.setText(programTitle);

		// Both must run in onCreate, because onResume uses mNfcPendingIntent and mWriteTagFilters
		// when it enables foreground dispatch.
		makeMsg();
		initTagSetting();		
	}
	
	private void makeMsg(){
		
		NdefRecord [] r = new NdefRecord[2];
		String strClientMac = GcmCommon.getMyMacAddressStringFromMain();
		if(strClientMac==null){
			log.d("[GCM][NFCWriteActivity]client mac : null");
			// Falls back to a fixed address string so the body always has a mac value; the
			// base-station MAC below does the same.
			strClientMac = "02:00:00:00:00:00";
		}
		log.d("[GCM][NFCWriteActivity]client mac : " + strClientMac);
		
		String strBsMac = GcmCommon.getBSMacAddressFromMain();
		if(strBsMac==null){
			log.d("[GCM][NFCWriteActivity]bs mac : null");
			strBsMac = "02:00:00:00:00:00";
		}
		log.d("[GCM][NFCWriteActivity]bs mac : " + strBsMac);
		
		String strProfile = GcmCommon.getProfileFolderNameFromMain();            		            		    
		if(strProfile==null){
        	strProfile = "";
        }
		log.d("[GCM][NFCWriteActivity]profile : " + strProfile);
		
		
		String strType = "NFC";
		int id = mNfcSettingsItem.getNfcId();
        String strMac = strClientMac;
        String strPath = strProfile;
        String strBs = strBsMac;
		
        // Keys are left unquoted, which the org.json parser accepts, and string values are
        // inserted without escaping. The keys match those NFCReadActivity looks up.
        String bodyStr = "{type:\"" + strType + "\",id:" + id + ",mac:\"" + strMac +"\",path:\"" + strPath +"\",bs:\""+strBs + "\"}";

        log.d("[GCM][NFCWriteActivity]bodyStr ----" +  bodyStr);
    	r [0] = createTextRecord(bodyStr,Locale.ENGLISH,true);    	
    	// The application record names a package for Android to handle the tag with when it is
    	// scanned.
    	r[1] = NdefRecord.createApplicationRecord("com.bratevo.tcmobile");
    	
         
        mWriteMsg = new NdefMessage[1];         
        mWriteMsg[0] = new NdefMessage(r);

	}

	/**
	 * Builds an NFC Forum Text record: a status byte holding the language-code length, with bit 7
	 * set for UTF-16, then the language code, then the text.
	 */
	private NdefRecord createTextRecord(String payload,Locale locale, boolean encodeInUtf8){
		 byte[] langBytes = locale.getLanguage().getBytes(Charset.forName("US-ASCII"));
		 Charset utfEncoding = encodeInUtf8? Charset.forName("UTF-8") : Charset.forName("UTF-16");
		 byte[] textBytes = payload.getBytes(utfEncoding);
		 // For example, Locale.ENGLISH gives "en", 2 bytes; with UTF-8 the status is 2 and the
		 // payload is [2, 'e', 'n', text bytes...], which is the form ndefRecordToString reads
		 // back.
		 byte status = (byte)(langBytes.length + (encodeInUtf8?0:(1<<7)));		 
		 char stat = (char)status;		 
		 byte[] data = new byte[1+langBytes.length+textBytes.length];
		 data[0] = (byte) stat;
		 System.arraycopy(langBytes, 0, data, 1, langBytes.length);
		 System.arraycopy(textBytes, 0, data, 1+langBytes.length, textBytes.length);		 
		 NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,NdefRecord.RTD_TEXT,new byte[0],data);		
		 return record;
	}
	
	//on pause, we must stop foreground dispatching on the default adapter
	@Override
    protected void onPause() {
        log.d("[GCM][NFCWriteActivity]onPause ..." );
		if (mNfcAdapter != null) {mNfcAdapter.disableForegroundDispatch(this);}
        super.onPause();
    }
	 
    //on resume, we must enable foreground dispatching with the intent filters
    @Override
    protected void onResume() {
    	
        log.d("[GCM][NFCWriteActivity]onResume ..." );

        if (mNfcAdapter != null) {
        	log.d("[GCM][NFCWriteActivity]mNfcAdapter != null");
            // With null tech lists, only the ACTION_TAG_DISCOVERED filter applies. The SINGLE_TOP
            // pending intent delivers the tag to this running instance through onNewIntent.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
        }
        super.onResume();
    }
    
    public void initTagSetting() {
        //Create an Intent to write messages to the next tag that is scanned            	
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        //Create an Intent Filter that filters for "TAG_DISCOVERED", which is the action
        //used by Android when an NFC-tag is scanned and the Android-device is not capable of emulating a card
        mWriteTagFilters = new IntentFilter[] {new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        
    } 
    
    @Override
    protected void onNewIntent(Intent intent) {
    	
    	if( NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) ) {
    		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    		
    		boolean bWriteResult = false;    		
    		if (mWriteMsg != null) {
    			// Stops at the first failed write. bWriteResult stays false when there is no
    			// message, so the activity then stays open for another try.
    			for (int i=0; i < mWriteMsg.length; i++) {
    				bWriteResult = writeTag(mWriteMsg[i], tag);
    				if (bWriteResult == false) break;
    			} 
    		}    		
    		if(bWriteResult){    			
    			// new Handler() uses the looper of the current thread; the delayed finish leaves
    			// two seconds for the success toast to show.
    			new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						log.d("[GCM][NFCWriteActivity]postDelayed - isMainThread : " + (Looper.myLooper() == Looper.getMainLooper()) );
						NFCWriteActivity.this.finish();						
					}
				}, 2000);    		
    		}
    	}
    	super.onNewIntent(intent);
    }
    
    private boolean writeTag(NdefMessage message, Tag tag) {
    	boolean bDone = false;
        // The serialized message size is compared with the tag's capacity before writing.
        int size = message.toByteArray().length;
        Ndef ndef = Ndef.get(tag);
        if (ndef != null) {
            try {
                ndef.connect();
                if (!ndef.isWritable()) {
                	alertReadOnly();
                }
                else if (ndef.getMaxSize() < size) {
                	alertExceedSize();            
                }
                else {
                	// A read-only tag or one that is too small only shows a toast, and bDone stays
                	// false.
                	ndef.writeNdefMessage(message);
            		ndef.close();
            		toastWriteSuccess();
            		bDone = true;
                }
            } catch (Exception e) {
            	// Any failure from connect, writeNdefMessage or close is reported the same way.
            	alertWriteFail();
            } finally {
            	// Closes the connection on the failure paths too; errors from this close are
            	// ignored.
            	if (ndef.isConnected()) {
            		try {
            			ndef.close();
            		} catch (Exception e) {}
            	}
            }
        } else {
        	alertWriteFail();
        }
        return bDone;
    } 
    
    private void toastMessage(int rscId) {    	
    	Toast.makeText(this, rscId, Toast.LENGTH_SHORT).show();
    }
    
    private void toastWriteStart() { toastMessage(R.string.msg_WriteStart); }
    private void toastWriteSuccess() { toastMessage(R.string.msg_WriteSuccess); }
    
    /**
     * Shows a dialog whose OK button only dismisses it.
     */
    private void alertMessage(int rscId) {
    	new AlertDialog.Builder(this)
        	.setMessage(rscId)
        	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,int which) {
        			dialog.dismiss();
        		}})
        	.show();
    }
 
    /**
     * These alerts are shown as toasts through toastMessage, not as dialogs.
     */
    private void alertReadOnly() { toastMessage(R.string.alert_ReadOnly); }
    private void alertExceedSize() { toastMessage(R.string.alert_ExceedSize); }
    private void alertWriteFail() { toastMessage(R.string.alert_WriteFail);}
}
