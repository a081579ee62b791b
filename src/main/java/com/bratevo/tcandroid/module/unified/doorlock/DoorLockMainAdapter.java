/*
 * Shows a list of door-lock rows and turns taps into lock or unlock requests. A tap on an
 * authenticated, error-free, idle row opens a yes/no dialog. Yes sends the action through
 * UnifiedProtocolControl, queues the row with its target lock state and flags it for a spinner.
 * Each DoorLockInfo carries a UI state that getView moves forward (spinner, check mark, idle) and
 * that timed Handler messages reset. updateDoorLockActionState compares queued targets with
 * current lock states, turning matches into a check mark and failures into the shared fail popup,
 * which like the confirm dialog closes itself after five seconds.
 */
package com.bratevo.tcandroid.module.unified.doorlock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.DialogOutsideController;
import com.bratevo.tcandroid.module.unified.doorlock.data.DoorLockInfo;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * DoorLockMainAdapter which extended by BaseAdapter
 * Provides Contents which related to DoorLock to load to ArrayList
 */
public class DoorLockMainAdapter extends BaseAdapter {

    private final String TAG = DoorLockMainAdapter.class.getSimpleName();
    /**
     * Milliseconds before MSG_AUTOCLOSE_POPUP dismisses whichever popup is showing.
     */
    private final long TIMEOUT_POPUP_AUTOCLOSE = 5000;

    /**
     * Values for Message.what on mHandler; the handler's switch is keyed on them.
     */
    private final int MSG_HIDE_DIALOG = 1;
    private final int MSG_REFRESH_LIST = 2;
    private final int MSG_HIDE_SPINNER = 3;
    private final int MSG_HIDE_MARKDONE = 4;
    private final int MSG_AUTOCLOSE_POPUP = 5;

    /**
     * Rows come straight from this list, so a null list gives a count of zero and a null item for
     * every position.
     */
    private ArrayList<DoorLockInfo> mList;
    private final UnifiedProtocolControl mUnifiedProtocolControl;
    private Context mContext;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Both dialogs are built once and reused; their texts and button listeners are rewritten
     * before each show.
     */
    private Dialog mDialog, mFailDialog;
    private int progress = 0;

    /**
     * Only swaps the reference; the list shows the new rows after the next notifyDataSetChanged.
     */
    public void setData(ArrayList<DoorLockInfo> list) {
        mList = list;
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag so that a recycled row skips
     * the findViewById calls.
     */
    class ViewHolder {
        private DoorLockInfo mDoorLockInfo;
        private TextView mDoorName = null;
        private ImageView mLockStateImg = null;
        private ImageView mCompleteMark = null;
        private ProgressBar mLoadingProgress = null; //Loading!
        private TextView mLockStateText = null;
        private ImageView mBatteryImg = null;
        public int mPosition;
    }

    /**
     * Builds both dialogs up front. The fail dialog gets its font, default texts and an OK button
     * that dismisses it and redraws the list, so any UI state changed while it was open is shown.
     */
    public DoorLockMainAdapter(Context context, UnifiedProtocolControl unifiedProtocolControl, ArrayList<DoorLockInfo> list) {
        super();

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUnifiedProtocolControl = unifiedProtocolControl;
        mList = list;

        // Confirm dialog: two buttons, no title bar, transparent window background; its title and
        // buttons are filled per tap in onItemClick.
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_layout_two_button_small);
        DialogOutsideController.setOutsideTouch(mDialog);

        // Fail dialog: one button; showErrorPopup overwrites the default title and message set
        // here.
        mFailDialog = new Dialog(mContext);
        mFailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFailDialog.setContentView(R.layout.dialog_layout_one_button_small);

        Typeface font = ClassCommon.getFont(mContext);

        ((TextView)mFailDialog.findViewById(R.id.dialog_title)).setTypeface(font);
        ((TextView)mFailDialog.findViewById(R.id.dialog_msg)).setTypeface(font);

        ((Button)mFailDialog.findViewById(R.id.dialog_btn2)).setTypeface(font);
        ((TextView)mFailDialog.findViewById(R.id.dialog_title)).setText(R.string.doorlock_fail_dialog_title);
        ((TextView)mFailDialog.findViewById(R.id.dialog_msg)).setText(R.string.doorlock_fail_dialog_message);
        // Closing the popup redraws all rows rather than only the affected one.
        mFailDialog.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFailDialog.dismiss();
                notifyDataSetChanged();
            }
        });
        DialogOutsideController.setOutsideTouch(mFailDialog);
    }

    /**
     * BaseAdapter contract: getView is asked for positions 0 to this count minus one.
     */
    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public DoorLockInfo getItem(int i) {
        // Returns null when the list is null or i is at or past its end.
        return (mList != null && i < mList.size()) ? mList.get(i) : null;
    }

    /**
     * The position doubles as the id, so ids are not stable when rows are reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Runs the UI timers on the thread that created the adapter; each message with a DoorLockInfo
     * in obj changes that object's UI state and then redraws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    notifyDataSetChanged();
                    break;
                // Fires 40 seconds after a spinner appears unless doorLockMacroMarkDone cancels it
                // first, so a request that never completes still returns its row to idle.
                case MSG_HIDE_SPINNER: {
                    Log.d(TAG, "handleMessage: MSG_HIDE_SPINNER");
                    DoorLockInfo info = (DoorLockInfo) msg.obj;
                    if (info != null) {
                        info.setUIState(DoorLockInfo.UISTATE.IDLE);
                        notifyDataSetChanged();
                    }
                }
                break;
                // Sent two seconds after the check mark shows; getView then hides the mark and
                // sets the row back to IDLE.
                case MSG_HIDE_MARKDONE: {
                    Log.d(TAG, "handleMessage: MSG_HIDE_MARKDONE");
                    DoorLockInfo info = (DoorLockInfo) msg.obj;
                    if (info != null) {
                        info.setUIState(DoorLockInfo.UISTATE.MARKDONE_DONE);
                        notifyDataSetChanged();
                    }
                }
                break;
                // Resets the row to IDLE only when the fail popup was still open.
                case MSG_HIDE_DIALOG:{
                    DoorLockInfo info = (DoorLockInfo) msg.obj;
                    if (mFailDialog != null && mFailDialog.isShowing()){
                        mFailDialog.dismiss();
                        info.setUIState(DoorLockInfo.UISTATE.IDLE);
                    }

                }
                break;
                // A single shared timer: it closes whichever of the two dialogs is open when it
                // fires.
                case MSG_AUTOCLOSE_POPUP:{
                    if (mDialog != null && mDialog.isShowing()){
                        mDialog.dismiss();
                    }
                    if (mFailDialog != null && mFailDialog.isShowing()){
                        mFailDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Picks what the row shows from the item's UI state, and may advance that state while binding.
     * SPINNER_NEED and MARKDONE_NEED are one-shot: the first bind turns them into the matching
     * SHOW state and starts its timer, so later redraws do not start another.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The Eindhoven model always inflates a fresh row instead of reusing one.
        if (convertView == null || TCCore.MODEL.isEindhoven) {
            convertView = mLayoutInflater.inflate(R.layout.door_lock_item_layout, parent, false);

            holder = new ViewHolder();

            Typeface font = ClassCommon.getFont(mContext);

            holder.mDoorName = (TextView)convertView.findViewById(R.id.door_name);
            holder.mLockStateImg = (ImageView)convertView.findViewById(R.id.door_state_img);
            holder.mLoadingProgress = (ProgressBar)convertView.findViewById(R.id.door_progress_img);
            holder.mCompleteMark = (ImageView)convertView.findViewById(R.id.complete_mark_img);
            holder.mLockStateText = (TextView)convertView.findViewById(R.id.door_state);
            holder.mBatteryImg = (ImageView)convertView.findViewById(R.id.battery_img);

            holder.mDoorName.setTypeface(font);
            holder.mLockStateText.setTypeface(font);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The holder is rebound on every call, so a recycled row never keeps the previous item.
        holder.mPosition = position;
        holder.mDoorLockInfo = getItem(position);

        final DoorLockInfo info = holder.mDoorLockInfo;

        // Rows past the end of the list or null entries are blanked rather than left with stale
        // content.
        if (info == null) {
            if (holder.mDoorName != null) {
                holder.mDoorName.setText("");
                holder.mLockStateImg.setBackground(null);
                holder.mBatteryImg.setBackground(null);
                holder.mLockStateText.setText("");
                holder.mBatteryImg.setVisibility(View.GONE);
            }
        } else {
            info.getDoorLockUIState();
            // First bind after the OK button: show the spinner and move to SPINNER_SHOW so that
            // redraws keep the spinner without queueing another timeout.
            if (info.isUIState(DoorLockInfo.UISTATE.SPINNER_NEED)) {
                holder.mCompleteMark.setVisibility(View.GONE);
                holder.mLoadingProgress.setVisibility(View.VISIBLE);

                info.setUIState(DoorLockInfo.UISTATE.SPINNER_SHOW);
                //Hide spinner, when even,any fail of door operation.
                Message msg = mHandler.obtainMessage(MSG_HIDE_SPINNER);
                msg.obj = info;
                // obj carries the item itself, so the handler resets this door even when the list
                // is replaced or reordered.
                mHandler.sendMessageDelayed(msg, 40 * 1000);
            } else if (info.isUIState(DoorLockInfo.UISTATE.SPINNER_SHOW)) {
                // Later redraws while waiting only keep the spinner visible.
                holder.mCompleteMark.setVisibility(View.GONE);
                holder.mLoadingProgress.setVisibility(View.VISIBLE);
            } else {
                // Any state other than the two spinner states hides the spinner before the
                // check-mark states are looked at.
                holder.mLoadingProgress.setVisibility(View.GONE);

                // Set by doorLockMacroMarkDone when the lock reached its target. Example:
                // MARKDONE_NEED shows the mark, becomes MARKDONE_SHOW, and two seconds later
                // becomes MARKDONE_DONE.
                if (info.isUIState(DoorLockInfo.UISTATE.MARKDONE_NEED)) {
                    holder.mCompleteMark.setVisibility(View.VISIBLE);
                    holder.mCompleteMark.setImageResource(R.drawable.complete);

                    info.setUIState(DoorLockInfo.UISTATE.MARKDONE_SHOW);
                    //Hide the done mark after a short delay.
                    Message msg = mHandler.obtainMessage(MSG_HIDE_MARKDONE);
                    msg.obj = info;
                    mHandler.sendMessageDelayed(msg, 2 * 1000);
                } else if (info.isUIState(DoorLockInfo.UISTATE.MARKDONE_SHOW)) {
                    holder.mCompleteMark.setVisibility(View.VISIBLE);
                    holder.mCompleteMark.setImageResource(R.drawable.complete);
                } else if (info.isUIState(DoorLockInfo.UISTATE.MARKDONE_DONE)) {
                    // Hides the mark and goes back to IDLE, which lets onItemClick open the
                    // confirm dialog for this row again.
                    holder.mCompleteMark.setVisibility(View.GONE);
                    info.setUIState(DoorLockInfo.UISTATE.IDLE);
                } else if (info.isUIState(DoorLockInfo.UISTATE.IDLE)) {
                    holder.mCompleteMark.setVisibility(View.GONE);
                }
            }

            if (holder.mLockStateImg != null) {
                //bg
                holder.mLockStateImg.setBackgroundResource(info.getLockStateDrawableId());
                //text
                holder.mLockStateText.setText(info.getLockStateStringId());

                holder.mLockStateImg.setTag(position);
            }

            // Battery icon by level: 80 and up is dl_bat5, 55 to 79 dl_bat4, 35 to 54 dl_bat3, 20
            // to 34 dl_bat2, 0 to 19 dl_bat1. Example: 60 gives dl_bat4, and a negative level such
            // as -1 hides the icon.
            if (holder.mBatteryImg != null) {
                holder.mBatteryImg.setVisibility(View.VISIBLE);

                if (info.mBattery >= 80) {
                    holder.mBatteryImg.setBackgroundResource(R.drawable.dl_bat5);
                } else if (info.mBattery >= 55) {
                    holder.mBatteryImg.setBackgroundResource(R.drawable.dl_bat4);
                } else if (info.mBattery >= 35) {
                    holder.mBatteryImg.setBackgroundResource(R.drawable.dl_bat3);
                } else if (info.mBattery >= 20) {
                    holder.mBatteryImg.setBackgroundResource(R.drawable.dl_bat2);
                } else if (info.mBattery >= 0) {
                    holder.mBatteryImg.setBackgroundResource(R.drawable.dl_bat1);
                } else {
                    holder.mBatteryImg.setVisibility(View.GONE);
                }
            }

            if (holder.mDoorName != null) {
                if (info.mDoorName != null) {
                    String doorName = info.mDoorName;
                    // Non-breaking spaces keep the TextView from wrapping the name at its spaces.
                    doorName = doorName.replace(" ", "\u00a0");
                    holder.mDoorName.setText(doorName);
                } else {
                    // With no door name the state image, battery image and state text are cleared,
                    // but the visibilities set above stay as they are.
                    holder.mLockStateImg.setBackground(null);
                    holder.mBatteryImg.setBackground(null);
                    holder.mLockStateText.setText("");
                }
            }
        }

        return convertView;
    }

    /**
     * Reuses the fail dialog with new texts, then restarts the shared five-second auto-close.
     * Example: a popup shown at 0 s and another at 3 s both close at 8 s, not 5 s.
     */
    private void showErrorPopup(String title, String msg) {
        Log.d(TAG, "showErrorPopup: title : " + title + ", message : " + msg);
        ((TextView)mFailDialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView)mFailDialog.findViewById(R.id.dialog_msg)).setText(msg);
        mFailDialog.show();
        // Dropping the pending timer first means only the latest popup's five seconds count.
        mHandler.removeMessages(MSG_AUTOCLOSE_POPUP);
        mHandler.sendEmptyMessageDelayed(MSG_AUTOCLOSE_POPUP, TIMEOUT_POPUP_AUTOCLOSE);
    }

    /**
     * Gate order: an unauthenticated item gets the authentication popup; error flag 1 or 3 or a
     * connection error gets the connect popup; only an IDLE row opens the confirm dialog. Taps
     * while a spinner or mark is showing do nothing.
     */
    public void onItemClick(int position) {
        Log.d(TAG, "onClick: position : " + position);

        final DoorLockInfo doorLockItem = getItem(position);
        Log.d(TAG, "onClick: position : " + position + ", doorLockItem : " + doorLockItem);
        // A position past the end gives a null item and the tap is ignored.
        if (doorLockItem != null) {
            if (!doorLockItem.isAuthenticated()) {
                showErrorPopup(mContext.getString(R.string.authentication_dialog_title), mContext.getString(R.string.authentication_dialog_message));
                return;
            } else if (doorLockItem.getErrorFlag() == 1 || doorLockItem.getErrorFlag() == 3 || doorLockItem.hasConStatusConnectionError()) {
                // The item's own title is used only for flag 1 without a connection error; flag 3,
                // a connection error or a blank title fall back to the default connect title.
                String errorTitle = doorLockItem.getErrorTitle();
                if (errorTitle == null || errorTitle.trim().length() < 1 || doorLockItem.getErrorFlag() == 3 || doorLockItem.hasConStatusConnectionError()) {
                    errorTitle = mContext.getString(R.string.unalbe_to_connect_dialog_title);
                }

                String errorMessage = doorLockItem.getErrorMessage();
                if (errorMessage == null || errorMessage.trim().length() < 1 || doorLockItem.getErrorFlag() == 3 || doorLockItem.hasConStatusConnectionError()) {
                    // Lock types 1 and 2 get the garage wording; every other type gets the
                    // door-lock wording.
                    if(2 != doorLockItem.mDoorLockType && 1 != doorLockItem.mDoorLockType ){
                        errorMessage  = mContext.getString(R.string.unalbe_to_connect_dialog_message_doorlock);
                    }else{
                        errorMessage  = mContext.getString(R.string.unalbe_to_connect_dialog_message_doorlock_garage);
                    }
                }

                showErrorPopup(errorTitle, errorMessage);
                return;
            }

            // Stops a second request while an earlier one still shows a spinner or check mark.
            if (doorLockItem.isUIState(DoorLockInfo.UISTATE.IDLE)) {
                String title = null;
                int lockState = doorLockItem.getLockState();
                // Prompt by lock state: 2 asks Open, 3 Close, 0 Unlock, 1 Lock; any other value
                // leaves the title null.
                switch (lockState) {
                    case 2:
                        title = "Open\n" + doorLockItem.mDoorName + "?";
                        break;
                    case 3:
                        title = "Close\n" + doorLockItem.mDoorName + "?";
                        break;
                    case 0:
                        title = "Unlock\n" + doorLockItem.mDoorName + "?";
                        break;
                    case 1:
                        title = "Lock\n" + doorLockItem.mDoorName + "?";
                        break;
                }

                Typeface font = ClassCommon.getFont(mContext);

                ((TextView)mDialog.findViewById(R.id.dialog_title)).setTypeface(font);
                ((TextView)mDialog.findViewById(R.id.dialog_title)).setText(title);
                mDialog.findViewById(R.id.dialog_msg).setVisibility(View.GONE);

                Button cancelButton = (Button)mDialog.findViewById(R.id.dialog_btn2);
                cancelButton.setText(R.string.no);
                cancelButton.setTypeface(font);
                // Listeners are set again on each tap so they act on the row just tapped, since
                // the dialog is shared.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });

                // Yes sends the request, queues the expected result and starts the spinner, in
                // that order, then redraws.
                Button okButton = (Button)mDialog.findViewById(R.id.dialog_btn1);
                okButton.setText(R.string.yes);
                okButton.setTypeface(font);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //request
                        if (doorLockItem.getErrorFlag() == 2) {
                            // With error flag 2 the popup is shown first, and the request below is
                            // still sent.
                            String errorTitle = doorLockItem.getErrorTitle();
                            if (errorTitle == null || errorTitle.trim().length() < 1 || doorLockItem.getErrorFlag() == 3) {
                                errorTitle = mContext.getString(R.string.unalbe_to_connect_dialog_title);
                            }

                            String errorMessage = doorLockItem.getErrorMessage();
                            if (errorMessage == null || errorMessage.trim().length() < 1 || doorLockItem.getErrorFlag() == 3) {
                                if(2 != doorLockItem.mDoorLockType && 1 != doorLockItem.mDoorLockType ){
                                    errorMessage = mContext.getString(R.string.unalbe_to_connect_dialog_message_doorlock);
                                }else{
                                    errorMessage = mContext.getString(R.string.unalbe_to_connect_dialog_message_doorlock_garage);
                                }
                            }

                            showErrorPopup(errorTitle, errorMessage);
                        }

                        // Sends 1 when isLockedOrClosed() is false and 0 when it is true.
                        int isDoorLockUnlocking = !doorLockItem.isLockedOrClosed() ? 1 : 0;
                        mUnifiedProtocolControl.requestDoorLockAction(doorLockItem.mDeviceId, doorLockItem.mCCSId, doorLockItem.mUnifiedId, isDoorLockUnlocking);

                        // The queued target is the opposite of the current lock state;
                        // updateDoorLockActionState later compares the row's actual state with it.
                        callDialogOKActionButton(doorLockItem, doorLockItem.getOppositeLockState());

                        // Must come before notifyDataSetChanged so getView sees SPINNER_NEED and
                        // starts the 40-second timeout.
                        doorLockItem.setUIState(DoorLockInfo.UISTATE.SPINNER_NEED);

                        mDialog.dismiss();
                        notifyDataSetChanged();
                    }
                });
                // Shifts the dialog window by the negated margin dimensions before it is shown.
                WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                lp.x = (int)mContext.getResources().getDimension(R.dimen.dialog_small_margin_right) * -1;
                lp.y = (int)mContext.getResources().getDimension(R.dimen.dialog_small_margin_bottom) * -1;

                mDialog.getWindow().setAttributes(lp);
                mDialog.show();
                // The confirm dialog shares the auto-close timer with the fail popup, so an
                // unanswered prompt closes after five seconds.
                mHandler.removeMessages(MSG_AUTOCLOSE_POPUP);
                mHandler.sendEmptyMessageDelayed(MSG_AUTOCLOSE_POPUP, TIMEOUT_POPUP_AUTOCLOSE);
            }
        }
    }

    /**
     * Created on the first confirmed request; each entry is a two-element list of DoorLockInfo and
     * Integer target state.
     */
    private Vector<ArrayList> mDoorLockActionRequestQueue;
    /**
     * Checks each queued request against its row's current state and drops the finished ones. An
     * entry with no lock-failure flag whose state never matches its target stays queued.
     */
    public void updateDoorLockActionState() {
        Log.d(TAG, "updateDoorLockActionState: mDoorLockActionRequestQueue : " + mDoorLockActionRequestQueue
                + ", mDoorLockActionRequestQueue size : " + (mDoorLockActionRequestQueue == null ? 0 : mDoorLockActionRequestQueue.size()));
        if (mDoorLockActionRequestQueue != null) {
            synchronized (mDoorLockActionRequestQueue) {
                int size = mDoorLockActionRequestQueue.size();
                // Finished entries are collected first and removed after the loop, because
                // removing from a Vector while iterating it throws
                // ConcurrentModificationException.
                ArrayList<ArrayList> removedQueueList = new ArrayList<ArrayList>();
                if (size > 0){
                    for (ArrayList queue : Collections.synchronizedCollection(mDoorLockActionRequestQueue)) {
                        boolean isDone = doorLockMacroMarkDone(queue);
                        if (isDone){
                            removedQueueList.add(queue);
                        }
                    }

                    for(Object queue : removedQueueList){
                        mDoorLockActionRequestQueue.remove(queue);
                    }

                    removedQueueList.clear();
                }
            }
        }
    }

    /**
     * Each queue entry is a two-element list: the DoorLockInfo first, then the Integer target lock
     * state. Returns true when the target state is reached with no error flag, or on any failure.
     * Failure paths reset the row to IDLE and show the fail popup.
     */
    public boolean doorLockMacroMarkDone(ArrayList queue) {
        // Stays false when the state has not reached the target and no lock-failure flag is set,
        // so the entry is checked again on the next update.
        boolean bDone = false;
        DoorLockInfo doorLockInfo = (DoorLockInfo)queue.get(0);
        Integer targetState = (Integer)queue.get(1);
        int doorlockState = doorLockInfo.getLockState();
        Log.d(TAG, "doorLockMacroMarkDone: targetState : " + targetState + ", doorlockState : " + doorlockState + ", doorLockInfo : " + doorLockInfo);

        // A lock failure ends the request whatever the current state, and cancels its spinner
        // timeout because the row is already IDLE.
        if (doorLockInfo.hasLockFailureErrorFlag()) { //door operated, and has error.
            doorLockInfo.setUIState(DoorLockInfo.UISTATE.IDLE);
            showTroubleStateNotification();

            // removeMessages cancels only this row's pending MSG_HIDE_SPINNER message.
            mHandler.removeMessages(MSG_HIDE_SPINNER, doorLockInfo);
            bDone = true;
        } else if (targetState == doorlockState) {
            if (doorLockInfo.hasConnectionErrorFlag()) {
                doorLockInfo.setUIState(DoorLockInfo.UISTATE.IDLE);
                showTroubleStateNotification();

                mHandler.removeMessages(MSG_HIDE_SPINNER, doorLockInfo);
                bDone = true;
            } else {
                // Success: getView will show the check mark on the next redraw, which is triggered
                // right here.
                doorLockInfo.setUIState(DoorLockInfo.UISTATE.MARKDONE_NEED);
                notifyDataSetChanged();

                mHandler.removeMessages(MSG_HIDE_SPINNER, doorLockInfo);
                bDone = true;
            }
        }

        return bDone;
    }

    /**
     * Queue is created lazily; the first call happens from the OK button.
     */
    private void callDialogOKActionButton(DoorLockInfo doorLockItem, int targetState) {
        if (mDoorLockActionRequestQueue == null) {
            mDoorLockActionRequestQueue = new Vector<ArrayList>();
        }

        //synchronize on the request queue
        synchronized (mDoorLockActionRequestQueue) {
            // Element order matters: doorLockMacroMarkDone reads the DoorLockInfo at index 0 and
            // the target state at index 1.
            ArrayList queue = new ArrayList();
            queue.add(doorLockItem);
            queue.add(new Integer(targetState));

            mDoorLockActionRequestQueue.add(queue);
        }
    }

    /**
     * Puts the default fail texts back, since showErrorPopup may have left other texts in the
     * shared fail dialog.
     */
    private void showTroubleStateNotification() {
        showErrorPopup(mContext.getString(R.string.doorlock_fail_dialog_title), mContext.getString(R.string.doorlock_fail_dialog_message));
    }
}
