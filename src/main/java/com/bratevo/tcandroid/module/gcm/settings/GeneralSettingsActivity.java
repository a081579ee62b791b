/*
 * Runs the reset action for a tapped row of a settings list after the user confirms it in a
 * dialog: clearing stored notifications, resetting push settings, wiping geofences, or leaving
 * with result code 100 for NFC setup. The push reset is a two-step exchange through GcmBsManager.
 * A command 8002 request fetches the current list, readPushSettingsItems parses the reply into
 * fields, and setPushSettingsItems sends that list back as command 8003 with every item marked
 * unchecked. The parsed MAC address, profile name and token are kept in fields so the second
 * request can echo them. Each request covers the layout with a LockScreen until its reply arrives,
 * and a failed step opens errorAlert, whose Retry repeats that step.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.gcm.GcmBsManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.gcm.GeofenceDbAdapter;
import com.bratevo.tcandroid.module.gcm.GeofenceManager;
import com.bratevo.tcandroid.module.gcm.LockScreen;
import com.bratevo.tcandroid.module.gcm.PushDbAdapter;
import com.bratevo.tcandroid.module.setup.GeneralSettingsDialog;
import com.bratevo.tcandroid.module.setup.adapter.GeneralSettingsListViewAdapter;
import com.bratevo.tcandroid.module.setup.data.GeneralSettingsItem;
import com.bratevo.tcandroid.module.setup.data.PushSettingsItem;
import com.bratevo.tcandroid.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @description : 일반 설정 Activity
 */

public class GeneralSettingsActivity extends Activity {

    private final String TAG = GeneralSettingsActivity.class.getSimpleName();
    private static final Logger log = new Logger("GCM", Logger.Levels.DEBUG);

    /**
     * Kept so the anonymous click listener can hand the activity to the dialog, since `this`
     * inside the listener is the listener itself.
     */
    private Context mContext;

    private RelativeLayout mBaseLayout;
    private ListView mGeneralSettingsListView;
    private GeneralSettingsListViewAdapter mGeneralSettingsListViewAdapter;
    private GeneralSettingsDialog mGeneralSettingsDialog;

    /**
     * Passed to errorAlert so its Retry button knows whether to repeat the fetch (0) or the send
     * (1).
     */
    private final int ACTION_PUSH_GET = 0;
    private final int ACTION_PUSH_SET = 1;

    /**
     * Replaced with a new list on every parse and read by setPushSettingsItems; stays null until
     * the first fetch reply is parsed.
     */
    private ArrayList<PushSettingsItem> mPushSettingsItems;

    /**
     * Filled from the fetch reply and written back unchanged in the send request; the MAC buffer
     * is fixed at six bytes, matching the fixed-width field in both messages.
     */
    byte[] mReadMacAddress = new byte[6];
    String mReadProfileName = "";
    String mReadToken = "";

    /**
     * Result code set when the NFC row's action is confirmed, just before the activity finishes.
     */
    public static final int GO_NFC_SETTING_RESULT_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setContentView(R.layout.activity_general_settings);
        mBaseLayout = (RelativeLayout) findViewById(R.id.pushSettingBaseLayout);

        // listview
        mGeneralSettingsListView = (ListView) findViewById(R.id.notificationlistView);

        // adapter
        mGeneralSettingsListViewAdapter = new GeneralSettingsListViewAdapter(this);
        mGeneralSettingsListView.setAdapter(mGeneralSettingsListViewAdapter);

        // item click event
        mGeneralSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The item only supplies the dialog's texts; the action below is chosen by the row
                // position captured as final.
                GeneralSettingsItem item = (GeneralSettingsItem) mGeneralSettingsListViewAdapter.getItem(position);
                mGeneralSettingsDialog = new GeneralSettingsDialog(mContext, item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Rows map by index: 0 clears the non-archived notification log, 1 the
                        // archive list, 2 resets push settings, 3 geofences, and 4 returns the NFC
                        // result code to the caller; any other position only closes the dialog.
                        switch (position) {
                            case 0: {
                                clearNotification(false);
                                break;
                            }
                            case 1: {
                                clearNotification(true);
                                break;
                            }
                            case 2: {
                                resetPush();
                                break;
                            }
                            case 3: {
                                resetGeofence();
                                break;
                            }
                            case 4: {
                                setResult(GO_NFC_SETTING_RESULT_CODE, null);
                                finish();
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        // Runs after every branch, including 4, where finish() has already been
                        // called, so the confirmation dialog closes whichever action ran.
                        mGeneralSettingsDialog.dismiss();
                    }
                });
                mGeneralSettingsDialog.show();
            }
        });
    }

    /**
     * Opens the notification database only for this call and closes it afterwards; true deletes
     * archived notifications, false deletes the ones not archived.
     */
    protected void clearNotification(boolean isArchiveList) {

        PushDbAdapter pushDbAdapter = new PushDbAdapter(this);
        pushDbAdapter.open();
        if(isArchiveList == true)
            pushDbAdapter.deleteArchive();
        else
            pushDbAdapter.deleteNonArchive();
        pushDbAdapter.close();
    }

    /**
     * The reset starts with a fetch; the request that applies it is sent from the fetch's reply
     * handler, and only after parsing succeeds.
     */
    protected void resetPush() {

        getPushSettingsItems();
    }

    protected void getPushSettingsItems() {

        try {

            byte[] profileBytes = GcmCommon.getProfileFolderNameFromMain().getBytes("UTF-8");
            log.d("[GCM][GeneralSettingsActivity]getPushSettingsItems profile = " + new String(profileBytes, "UTF-8"));

            // MacAddress
            byte[] macAddress = GcmCommon.getMyMacAddressFromMain();
            // Falls back to the device's unique id when the main module has no MAC address; the
            // whole array is copied into the payload, so its length decides where the token field
            // starts.
            if(macAddress == null)
                macAddress = GcmCommon.getUniqueId(this);

            // Token
            byte[] tokenBytes = GcmCommon.gcmToken.getBytes("UTF-8");

            ITCData.Send_Bs_Data sd = new ITCData.Send_Bs_Data();
            sd.nCmd = 8002;
            sd.nModuleFlag = 1;

            byte[] data = sd.byData;
            // The buffer is zero-filled first because each length word counts one byte past its
            // string and the index skips that byte without writing it, so the terminator comes
            // from this fill.
            Arrays.fill(data, (byte)0);
            int nIndex = 0;
            // Payload order is a 2-byte length (string size plus terminator), profile bytes,
            // terminator, MAC, a 2-byte token length, token bytes, terminator. For profile "ab", a
            // 6-byte MAC and token "xyz": word 3 at 0-1, profile at 2-3, zero at 4, MAC at 5-10,
            // word 4 at 11-12, token at 13-15, zero at 16, giving nDataLen 17.
            GcmCommon.setWord(profileBytes.length+1, data, nIndex);
            nIndex += 2;
            System.arraycopy(profileBytes, 0, data, nIndex, profileBytes.length);
            nIndex += profileBytes.length+1;
            System.arraycopy(macAddress, 0, data, nIndex, macAddress.length);
            nIndex += macAddress.length;
            GcmCommon.setWord(tokenBytes.length+1, data, nIndex);
            nIndex += 2;
            System.arraycopy(tokenBytes, 0, data, nIndex, tokenBytes.length);
            nIndex += tokenBytes.length+1;
            sd.nDataLen = nIndex;
            sd.nPort = 0;
            sd.bWaitAck = true;
            sd.nWaitTime = 5000;

            // lock screen
            final LockScreen lockScreen = new LockScreen(this, mBaseLayout);
            // Blocks the layout while the request is pending; onDone removes it before anything
            // else so it goes away on every outcome, including a null reply.
            lockScreen.add();

            GcmBsManager.getInstance().request(sd, new GcmBsManager.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data rd) {

                    lockScreen.remove();

                    boolean bResult = true;

                    // Success needs a non-null reply with command 8000 whose payload parses
                    // completely; only then does the send step start, and every other case shows
                    // the retry dialog for the fetch.
                    if (rd != null) {

                        // 8000: PUSH_NOTI_ACK
                        if(rd.nCmd == 8000) {
                            if (readPushSettingsItems(rd.byData)) {
                                setPushSettingsItems();
                            }
                            else {
                                log.e("[GCM][GeneralSettingsActivity]PUSH_NOTI_ACK data is malformed");
                                bResult = false;
                            }
                        }
                        else {
                            log.e("[GCM][GeneralSettingsActivity]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK ");
                            bResult = false;
                        }
                    }
                    else
                        bResult = false;

                    if (!bResult) {

                        errorAlert(ACTION_PUSH_GET);
                    }
                }
            });
        }
        catch (UnsupportedEncodingException e) {
            // getBytes(String) declares this exception, but UTF-8 is a charset every Java platform
            // must support; on this path no request is sent and no lock screen is added.
            e.printStackTrace();
        }

    }

    /**
     * True when size bytes starting at offset lie inside data. Comparing offset with data.length -
     * size avoids the int overflow that offset + size could hit: with length 10 and offset 4, size
     * 6 passes (4 <= 4) and size 7 fails, and a size larger than the array makes the right side
     * negative, so every offset fails.
     */
    private static boolean hasBytes(byte[] data, int offset, int size) {

        return data != null && offset >= 0 && size >= 0 && offset <= data.length - size;
    }

    /**
     * Parses the fetch reply in this order: count (4), MAC (6), profile length (2) and bytes,
     * token length (2) and bytes, one more byte, then count items. Bounds are checked before each
     * read, so a short buffer returns false instead of throwing. The fields are overwritten as
     * parsing goes, so a failed parse can leave them partly updated.
     */
    private boolean readPushSettingsItems(byte[] recvData) {

        mPushSettingsItems = new ArrayList<PushSettingsItem>();

        int nIndex = 0;

        // item count, mac address
        if (!hasBytes(recvData, nIndex, 4 + 6))
            return false;
        int readMacAddressNumber = GcmCommon.getDword(recvData, nIndex);
        nIndex += 4;
        // A count read as negative is treated as malformed rather than as an empty list.
        if (readMacAddressNumber < 0)
            return false;
        System.arraycopy(recvData, nIndex, mReadMacAddress, 0, 6);
        nIndex += 6;

        // read profile
        if (!hasBytes(recvData, nIndex, 2))
            return false;
        int readProfileSize = GcmCommon.getWord(recvData, nIndex);
        nIndex += 2;
        // The length word is taken as the exact number of bytes to read and then to skip.
        if (!hasBytes(recvData, nIndex, readProfileSize))
            return false;
        mReadProfileName = GcmCommon.getString(recvData, nIndex, readProfileSize);
        log.d("[GCM][GeneralSettingsActivity]getPushSettingsItems mReadProfileName = " + mReadProfileName);
        nIndex += readProfileSize;

        // read token
        if (!hasBytes(recvData, nIndex, 2))
            return false;
        int readTokenSize = GcmCommon.getWord(recvData, nIndex);
        nIndex += 2;
        if (!hasBytes(recvData, nIndex, readTokenSize))
            return false;
        mReadToken = GcmCommon.getString(recvData, nIndex, readTokenSize);
        nIndex += readTokenSize;

        // read geposition
        if (!hasBytes(recvData, nIndex, 1))
            return false;
        // One byte sits between the token and the items; the send step writes 0x01 at this spot.
        byte gpsPosition = recvData[nIndex++];

        for (int i = 0; i < readMacAddressNumber; ++i) {

            // Each item needs at least one byte left. parseData returns the index just past the
            // item, and an out-of-range read inside it becomes a parse failure.
            if (!hasBytes(recvData, nIndex, 1))
                return false;
            PushSettingsItem pushSettingItem = new PushSettingsItem();
            try {
                nIndex = pushSettingItem.parseData(recvData, nIndex);
            }
            catch (IndexOutOfBoundsException e) {
                return false;
            }
            log.d("[GCM][GeneralSettingsActivity]pushSettingItem = " + pushSettingItem.toString());
            // Every parsed item is marked unchecked, and this list is what the send step
            // serializes.
            pushSettingItem.setChecked(false);
            mPushSettingsItems.add(pushSettingItem);
        }

        return true;
    }

    /**
     * Serializes the state left by readPushSettingsItems into a command 8003 request and sends it.
     * It must run only after a successful parse, because it reads mPushSettingsItems and the MAC,
     * profile and token fields.
     */
    protected void setPushSettingsItems() {

        try {

            ITCData.Send_Bs_Data sd = new ITCData.Send_Bs_Data();
            sd.nCmd = 8003;
            sd.nModuleFlag = 1;
            sd.nPort = 0;
            sd.bWaitAck = true;
            sd.nWaitTime = 5000;

            // Writes straight into the request's own buffer without clearing it. The header
            // mirrors the fetch reply: item count, MAC, then the profile and token, each
            // length-prefixed and followed by one skipped byte, then the 0x01 byte, then each
            // item's toByte output back to back.
            byte[] pushSettingsItemsBytes = sd.byData;
            int nIndex = 0;

            int sizeOfArray = mPushSettingsItems.size();
            GcmCommon.setDword(sizeOfArray, pushSettingsItemsBytes, nIndex);
            nIndex += 4;
            System.arraycopy(mReadMacAddress, 0, pushSettingsItemsBytes, nIndex, 6);
            nIndex += 6;
            byte[] profileBytes = mReadProfileName.getBytes("UTF-8");
            GcmCommon.setWord(profileBytes.length+1, pushSettingsItemsBytes, nIndex);
            nIndex += 2;
            System.arraycopy(profileBytes, 0, pushSettingsItemsBytes, nIndex, profileBytes.length);
            nIndex += (profileBytes.length+1);
            byte[] tokenBytes = mReadToken.getBytes("UTF-8");
            GcmCommon.setWord(tokenBytes.length+1, pushSettingsItemsBytes, nIndex);
            nIndex += 2;
            System.arraycopy(tokenBytes, 0, pushSettingsItemsBytes, nIndex, tokenBytes.length);
            nIndex += (tokenBytes.length+1);
            pushSettingsItemsBytes[nIndex] = 0x01;
            ++nIndex;

            for (int i = 0 ; i < sizeOfArray ; ++i) {

                PushSettingsItem pushSettingsItem = mPushSettingsItems.get(i);
                byte[] itemBytes = pushSettingsItem.toByte();
                System.arraycopy(itemBytes, 0, pushSettingsItemsBytes, nIndex, itemBytes.length);
                nIndex += itemBytes.length;
            }

            sd.nDataLen = nIndex;

            final LockScreen lockScreen = new LockScreen(this, mBaseLayout);
            lockScreen.add();
            GcmBsManager.getInstance().request(sd, new GcmBsManager.OnResponseListener() {
                @Override
                public void onDone(ITCData.Recv_Bs_Data rd) {

                    lockScreen.remove();

                    boolean bResult = true;

                    // Only the reply command is checked; a command 8000 reply ends the flow with
                    // no further action or message.
                    if (rd != null) {

                        // 8000: PUSH_NOTI_ACK
                        if(rd.nCmd == 8000) {
                        }
                        else {
                            log.e("[GCM][GeneralSettingsActivity]PUSH_NOTI_SET_LIST error!!!! cmd is not PUSH_NOTI_ACK ");
                            bResult = false;
                        }
                    }
                    else
                        bResult = false;


                    if (!bResult) {

                        // Retry from this alert resends the list already held in fields without
                        // fetching again.
                        errorAlert(ACTION_PUSH_SET);
                    }
                }
            });
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the stored geofences from the database first, then asks GeofenceManager to
     * unregister all geofences without blocking. The success and failure callbacks both
     * reinitialize the manager, so initialization follows however removal ends.
     */
    protected void resetGeofence() {

        GeofenceDbAdapter geofenceDbAdapter = GeofenceDbAdapter.getInstance();
        geofenceDbAdapter.open(this);
        geofenceDbAdapter.deleteAll();
        geofenceDbAdapter.close();

        GeofenceManager.getInstance().removeAllGeofencesNonBlocking(this,
                new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.i(TAG, "resetGeofence.onSuccess()");
                GeofenceManager.getInstance().initialize(GeneralSettingsActivity.this);
            }
        }, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.i(TAG, "resetGeofence.onFailure()");
                GeofenceManager.getInstance().initialize(GeneralSettingsActivity.this);
            }
        });
    }

    /**
     * Fetch and send failures both land here with the same message; Retry repeats the step named
     * by action, and Cancel finishes the activity.
     */
    protected void errorAlert(final int action) {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("Notification");
        ad.setMessage("Unable to connect to Network.");
        ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (action == ACTION_PUSH_GET)
                    getPushSettingsItems();
                else
                    setPushSettingsItems();
            }
        });
        ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        ad.create().show();

    }

}
