/*
 * Shows a checkable list of push-notification settings fetched over GcmBsManager, and writes the
 * edited list back when the user presses back. onCreate wires the list to
 * PushSettingsListViewAdapter and starts getPushSettingsItems, which sends command 8002 with the
 * profile folder, a device id and the push token, then parses a reply of command 8000 into the
 * adapter and the mRead fields. backAction later sends command 8003, built by setPushSettingsItems
 * from those same mRead fields and the adapter's items, and finishes only on a reply of command
 * 8000. Each request covers the layout with a LockScreen until its listener runs, and failures go
 * to errorAlert.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.gcm.LockScreen;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PushSettingsActivity extends Activity {

    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Action codes passed to errorAlert so that Retry reruns the step that failed: ACTION_GET
     * repeats the fetch and ACTION_SET repeats the back-press save.
     */
    private final int ACTION_GET = 0;
    private final int ACTION_SET = 1;

    /**
     * Root layout that LockScreen covers while a request is pending.
     */
    private RelativeLayout mBaseLayout;
    private PushSettingsListViewAdapter mPushSettingListViewAdaper;

    //================================================================================
    // GET Read Variables
    //================================================================================
    byte[] mReadMacAddress = new byte[6];
    /**
     * mReadMacAddress above and these two strings are overwritten by the last parsed fetch reply
     * and echoed back unchanged in the save request; if a save runs before any fetch reply is
     * parsed, it sends six zero bytes, an empty profile name and an empty token.
     */
    String mReadProfileName = "";
    String mReadToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);

        mBaseLayout = (RelativeLayout)findViewById(R.id.pushSettingBaseLayout);

        //--------------------------------------------------
        // ListView
        //--------------------------------------------------
        mPushSettingListViewAdaper = new PushSettingsListViewAdapter(this);

        ListView listView = (ListView) findViewById(R.id.pushSettinglistView);
        listView.setAdapter(mPushSettingListViewAdaper);
        // Tapping anywhere on a row toggles its item and notifies the adapter, so getView rebinds
        // the checkbox to the new state.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                log.d("[GCM][PushSettingsActivity]onItemClick");
                com.bratevo.tcandroid.module.setup.data.PushSettingsItem pushSettingItem = mPushSettingListViewAdaper.getItem(position);
                pushSettingItem.setChecked(!pushSettingItem.getChecked());
                mPushSettingListViewAdaper.notifyDataSetChanged();
            }
        });

        getPushSettingsItems();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; backAction finishes only after the save is
        // acknowledged.
        backAction();
    }

    protected void backAction() {
        // The lock screen is removed first thing in the reply callback, so it is lifted on both
        // success and failure.
        final LockScreen lockScreen = new LockScreen(PushSettingsActivity.this, mBaseLayout);
        lockScreen.add();
        setPushSettingsItems(new GcmBsManager.OnResponseListener() {
            @Override
            public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                lockScreen.remove();
                boolean isOK = true;
                if(recvBSData != null)
                {
                    log.d("[GCM][PushSettingsActivity]recvBSData cmd = " + recvBSData.nCmd + ", len = " + recvBSData.nDataLen);

                    // Only reply command 8000 counts as success; any other command or a null reply
                    // keeps the screen open and shows the retry dialog.
                    if(recvBSData.nCmd == 8000)
                    {
                        // Read get ack
                    }
                    else
                    {
                        log.e("[GCM][PushSettingsActivity]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK ");
                        isOK = false;
                    }
                }
                else
                {
                    log.e("[GCM][PushSettingsActivity]PUSH_NOTI_SET_LIST error!!!! recvBSData is null");
                    isOK = false;
                }

                if(isOK == true) {
                    finish();
                }else {
                    // Error - Get Profile Name first
                    if(mReadToken == null || mReadToken.equals(""))
                    {
                        // An empty mReadToken means no fetch reply has been parsed yet, so the
                        // fetch is restarted alongside the error dialog.
                        getPushSettingsItems();
                    }
                    errorAlert(ACTION_SET);
                }
            }
        });
    }

    /**
     * Builds and sends the fetch request, then fills the adapter from the reply. For a 2-byte
     * profile, 6-byte device id and 10-byte token: word 3 at 0, profile at 2..3, zero at 4, id at
     * 5..10, word 11 at 11, token at 13..22, zero at 23, so nDataLen is 24.
     */
    protected void getPushSettingsItems() {
        try
        {
            byte[] message = GcmCommon.getProfileFolderFromConfig().getBytes("UTF-8");
            log.d("[GCM][PushSettingsActivity]getPushSettingsItems profile = " + new String(message));

            // Get MacAddress
            byte[] macAddress = GcmCommon.getMyMacAddressFromMain();
            // Without an address from main, GcmCommon's unique id takes its place, and its byte
            // count decides where the token length word lands.
            if (macAddress == null) {
                macAddress = GcmCommon.getUniqueId(this);
            } else {
                //------------------------------
                // Add Log
                //------------------------------
                for (byte b : macAddress) {
                    log.d("[GCM][PushSettingsActivity]getPushSettingsItems macAddress = " + String.format("%02x", b));
                }
            }

            // Get GCM Token
            log.d("[GCM][PushSettingsActivity] gcmToken " + GcmCommon.gcmToken);
            // A missing cached token is requested from FirebaseInstanceId and stored back in
            // GcmCommon.gcmToken; if that also yields null, no request is sent and the retry
            // dialog appears.
            if(GcmCommon.gcmToken == null || GcmCommon.gcmToken.equals("")) {
                log.d("[GCM][PushSettingsActivity] gcmToken is null ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                GcmCommon.gcmToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (GcmCommon.gcmToken == null) {
                errorAlert(ACTION_GET);
                return;
            }
            byte[] tokenByte = GcmCommon.gcmToken.getBytes("UTF-8");
            log.d("[GCM][PushSettingsActivity]getPushSettingsItems tokenByte = " + new String(tokenByte));

            // Set SendData
            ITCData.Send_Bs_Data sendData = new ITCData.Send_Bs_Data();
            sendData.nCmd = 8002;
            sendData.nModuleFlag = 1;
            byte[] temp = sendData.byData;
            // Zero-filling supplies the terminator bytes that the offset arithmetic below skips
            // over without writing.
            Arrays.fill(temp, (byte)0x00);

            int nOffset = 0;
            GcmCommon.setWord(message.length + 1, temp, nOffset);                       // 1 byte 포함
            nOffset += 2;
            System.arraycopy(message, 0, temp, nOffset, message.length);
            nOffset += message.length + 1;                         // 1 byte 포함
            System.arraycopy(macAddress, 0, temp, nOffset, macAddress.length);
            nOffset += macAddress.length;
            GcmCommon.setWord(tokenByte.length + 1, temp, nOffset);                     // 1 byte 포함
            nOffset+= 2;
            System.arraycopy(tokenByte, 0, temp, nOffset, tokenByte.length);
            nOffset += tokenByte.length + 1;                       // 1 byte 포함
            sendData.nDataLen = nOffset;

            //------------------------------
            // Set Port & TimeOut
            //------------------------------
            sendData.nPort = 0;
            sendData.bWaitAck = true;
            sendData.nWaitTime = 5 * 1000;

            final LockScreen lockScreen = new LockScreen(PushSettingsActivity.this, mBaseLayout);
            lockScreen.add();
            GcmBsManager.getInstance().request(sendData, new GcmBsManager.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data recvBSData) {
                    lockScreen.remove();
                    boolean isOK = true;
                    if(recvBSData != null)
                    {
                        if(recvBSData.nCmd == 8000)
                        {
                            //================================================================================
                            // Set Receive Data
                            //================================================================================
                            ArrayList<com.bratevo.tcandroid.module.setup.data.PushSettingsItem> pushSettingItems = new ArrayList<>();
                            com.bratevo.tcandroid.module.setup.data.PushSettingsItem pushSettingItem;

                            byte[] temp = recvBSData.byData;

                            // Reply layout: 4-byte item count, 6-byte device id, 2-byte name
                            // length and name, 2-byte token length, token plus one skipped byte,
                            // then objCount items. Any bounds failure lands in the catch below as
                            // a failed fetch; the adapter is untouched because items are added
                            // only after the loop.
                            try {
                                int nOffset = 0;
                                // Checks the count, id and name length fields before any of them
                                // is read.
                                checkRange(temp, nOffset, 4 + 6 + 2);
                                int objCount = GcmCommon.getDword(temp, nOffset);
                                nOffset += 4;

                                System.arraycopy(temp, nOffset, mReadMacAddress, 0, 6);
                                nOffset += 6;

                                short nameLength = GcmCommon.getWord(temp, nOffset);
                                nOffset += 2;
                                checkRange(temp, nOffset, nameLength);
                                // Also confirms that the token length word following the name lies
                                // inside the data.
                                checkRange(temp, nOffset + nameLength, 2);
                                mReadProfileName = GcmCommon.getString(temp, nOffset, nameLength);
                                nOffset += nameLength;
                                log.d("[GCM][PushSettingsActivity]getPushSettingsItems mReadProfileName = " + mReadProfileName);

                                short tokenLength = GcmCommon.getWord(temp, nOffset);
                                nOffset += 2;
                                checkRange(temp, nOffset, tokenLength);
                                // The token is followed by one byte that nOffset skips, so it must
                                // be in range too; with tokenLength 5 at offset 20, data must
                                // reach index 25.
                                checkRange(temp, nOffset, tokenLength + 1);
                                mReadToken = GcmCommon.getString(temp, nOffset, tokenLength);
                                nOffset += tokenLength + 1;

                                // A negative count reads no items; a count larger than the data
                                // holds fails on the per-item checks once the bytes run out.
                                for (int i = 0; i < objCount; i++) {
                                    checkRange(temp, nOffset, 1);
                                    pushSettingItem = new com.bratevo.tcandroid.module.setup.data.PushSettingsItem();
                                    int nextOffset = pushSettingItem.parseData(temp, nOffset);
                                    // Demanding strict forward progress keeps a parse that returns
                                    // its own offset, or a smaller one, from rereading the same
                                    // bytes for the whole count, and the upper bound catches a
                                    // parse that runs past the data.
                                    if (nextOffset <= nOffset || nextOffset > temp.length) {
                                        throw new IndexOutOfBoundsException("item offset = " + nextOffset);
                                    }
                                    nOffset = nextOffset;
                                    log.d("[GCM][PushSettingsActivity]get - pushSettingItem = " + pushSettingItem.toString());

                                    pushSettingItems.add(pushSettingItem);
                                }
                                // addEntryItems appends to what the adapter already holds and does
                                // not notify, hence the explicit refresh.
                                mPushSettingListViewAdaper.addEntryItems(pushSettingItems);

                                // Refresh
                                mPushSettingListViewAdaper.notifyDataSetChanged();
                            } catch (IndexOutOfBoundsException e) {
                                log.e("[GCM][PushSettingsActivity]PUSH_NOTI_SET_LIST error!!!! malformed data : " + e.getMessage());
                                isOK = false;
                            }
                        }
                        else
                        {
                            log.e("[GCM][PushSettingsActivity]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK : " + recvBSData.nCmd);
                            isOK = false;
                        }
                    }
                    else
                    {
                        isOK = false;
                    }
                    if(!isOK) {
                        errorAlert(ACTION_GET);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws unless data[offset, offset + length) lies inside the array; the subtraction avoids
     * int overflow of offset + length. With 10 bytes, offset 8 and length 2 pass, length 3 fails,
     * and so does a length word with its high bit set, which reads as a negative short.
     */
    private static void checkRange(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || length < 0 || offset > data.length - length) {
            throw new IndexOutOfBoundsException("offset = " + offset + ", length = " + length);
        }
    }

    /**
     * Builds the save request: item count, the device id from the last fetch, profile name and
     * token each as a length word counting a terminator plus bytes and a skipped byte, one enable
     * byte, then each item's toByte output in list order. The caller's listener gets the reply.
     */
    protected void setPushSettingsItems(GcmBsManager.OnResponseListener listener) {
        try {
            ITCData.Send_Bs_Data sendData = new ITCData.Send_Bs_Data();
            sendData.nCmd = 8003;
            sendData.nModuleFlag = 1;
            //------------------------------
            // Set Port & TimeOut
            //------------------------------
            sendData.nPort = 0;
            sendData.bWaitAck = true;
            sendData.nWaitTime = 5 * 1000;

            byte[] temp = sendData.byData;
            int nOffset = 0;
            // The count written matches the number of items the loop below appends.
            int objCount = mPushSettingListViewAdaper.getCount();
            GcmCommon.setDword(objCount, temp, nOffset);
            nOffset += 4;

            System.arraycopy(mReadMacAddress, 0, temp, nOffset, 6);
            nOffset += 6;

            byte[] profileName = mReadProfileName.getBytes("UTF-8");
            GcmCommon.setWord(profileName.length + 1, temp, nOffset);                   // 1 byte 포함
            nOffset += 2;
            System.arraycopy(profileName, 0, temp, nOffset, profileName.length);
            nOffset += profileName.length + 1;

            log.d("[GCM][PushSettingsActivity] set - mReadToken = " + mReadToken);
            byte[] token = mReadToken.getBytes("UTF-8");
            GcmCommon.setWord(token.length + 1, temp, nOffset);                         // 1 byte 포함
            nOffset += 2;
            System.arraycopy(token, 0, temp, nOffset, token.length);
            nOffset += token.length + 1;                            // 1 byte 포함

            // ENABLE 항목 (1 : true / 0 : false), 항상 1로 보낸다
            temp[nOffset] = 0x01;
            nOffset ++;

            com.bratevo.tcandroid.module.setup.data.PushSettingsItem pushSettingItem;
            for (int i = 0; i < objCount; i++)
            {
                pushSettingItem = mPushSettingListViewAdaper.getItem(i);
                log.d("[GCM][PushSettingsActivity]set - pushSettingItem = " + pushSettingItem.toString());
                byte[] itemByte = pushSettingItem.toByte();
                System.arraycopy(itemByte, 0, temp, nOffset, itemByte.length);
                nOffset += itemByte.length;
            }
            sendData.nDataLen = nOffset;

            GcmBsManager.getInstance().request(sendData,listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a retry dialog for the given action. Retry and cancelling the dialog both rerun
     * getPushSettingsItems for ACTION_GET or backAction for any other value; only Cancel finishes
     * the activity without saving.
     */
    protected void errorAlert(final int action) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Notification");
        alertBuilder.setMessage("Unable to connect to Network.");
        alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(action == ACTION_GET) {
                    getPushSettingsItems();
                }else {
                    backAction();
                }
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if(action == ACTION_GET) {
                    getPushSettingsItems();
                }else {
                    backAction();
                }
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }
}
