/*
 * Drives a device authentication screen. setMode turns the held AuthenticationModule's auth type,
 * connection status and discovery flag into mMode, and updateLayoutMode shows the matching
 * section. The right title button runs doAuth, which sends the request for that mode through
 * UnifiedProtocolControl and usually registers a retry with the listener. Results come back
 * through onAuthDataLoaded, onAuthError and onUICallbackUpdated, which recompute the page or show
 * one- or two-button dialogs. Shared state is mMode, the single mNotiDialog, and the
 * mNeedShowNotification gate that lets one dialog through after each request.
 * setAuthenticationModule and setMode must run before the view is created, because
 * updateLayoutMode reads both.
 */
package com.bratevo.tcandroid.module.unified;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bratevo.tcandroid.MainActivity;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.DialogOutsideController;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.authentication.UnifiedAuthKeyboard;
import com.bratevo.tcandroid.module.unified.lighting.LightingMainAdapter;
import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;
import com.bratevo.tcandroid.module.unified.protocol.JSONWrapper;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedModuleProtocol;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyCommand;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedPropertyDevice;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the protocol's authentication listener in onCreateView and unregisters in
 * onDestroyView, so protocol callbacks reach it only while a view exists.
 */
public class AuthenticationBaseFragment extends Fragment implements UnifiedModuleProtocol.AuthenticationProtocolListener {
    private final String TAG = AuthenticationBaseFragment.class.getSimpleName();

    /**
     * Values held in mMode. Auth types 0 to 4 map to NO_AUTHENTICATION, WEBVIEW, EMAIL, PIN,
     * USER_INFO and METHOD in setMode, which also picks the two discovery modes when the module is
     * not discovered. PIN_STEP2 is set only by doAuth and the email-sent dialog.
     */
    public static final int MODE_NO_AUTHENTICATION = 0;
    public static final int MODE_AUTHENTICATION_WEBVIEW = 1;
    public static final int MODE_AUTHENTICATION_PIN = 2;
    public static final int MODE_AUTHENTICATION_EMAIL = 15;
    public static final int MODE_AUTHENTICATION_PIN_STEP2 = 201;
    public static final int MODE_AUTHENTICATION_USER_INFO = 3;
    public static final int MODE_AUTHENTICATION_METHOD = 4;
    public static final int MODE_AUTHENTICATION_DISCOVERY1 = 51;
    public static final int MODE_AUTHENTICATION_DISCOVERY2 = 52;

    /**
     * Codes handled by mHandler. They are compared only against msg.what, so they only need to be
     * distinct from each other.
     */
    public static final int MESSAGE_SHOW_DISCOVERFAILED = 1;

    public static final int MESSAGE_HIDE_NOTI_DIALOG = 2;

    public static final int MESSAGE_GO_AUTH_METHOD_PAGE_STEP2 = 3;

    private ViewGroup mRootView;
    private UnifiedAuthKeyboard mKeyboard;

    private Context mContext;
    private Button mCloseBtn;
    private Button mMenuBtn;
    private TextView mTitleText;
    private TextView mBottomTitleText;
    private LinearLayout mEmailLayout;
    private LinearLayout mPinLayout;
    private LinearLayout mUserInfoLayout;
    private TextView mEmailTextView;
    private TextView mPinTextView;
    private TextView mPinTextTitleView;
    private TextView mUserNameTextView;
    private TextView mPasswordTextView;
    private TextView mUserNameTextTitleView;
    private TextView mPasswordTextTitleView;
    private RelativeLayout mNoAuthLayout;
    private ListView mDiscListView;
    private DiscoveredListAdapter mDiscListAdapter;

    /**
     * The module this screen authenticates. onUICallbackUpdated replaces it with the newer
     * instance from each update, so other members re-read it rather than keeping a copy.
     */
    private AuthenticationModule mAuthencationModule;
    /**
     * The current page. Every branch of doAuth, updateLayoutMode and the dialog buttons reads it,
     * so a change only takes effect on screen after updateLayoutMode runs.
     */
    private int mMode;
    /**
     * Gate for both notification methods. They return without showing anything unless this is
     * true, and they reset it to false after showing, so each request or result lets through at
     * most one dialog until something sets the flag again.
     */
    private boolean mNeedShowNotification;
    /**
     * The single notification dialog. A new one dismisses the old first. Some paths only dismiss
     * it and keep the reference, others also null it.
     */
    private Dialog mNotiDialog;

    /**
     * updateView does nothing while this is false. onAuthError clears it when a discover request
     * fails.
     */
    private boolean mIsDiscoverRequestDone;
    private final UnifiedProtocolControl mUnifiedProtocolControl;
    private final AuthenticationListener mListener;
    /**
     * Cleared on the first DISCOVERY1 pass of updateLayoutMode and by every doAuth call, so the
     * automatic discover request in updateLayoutMode is sent at most once per fragment.
     */
    private boolean isFirstDiscovery1 = true;    // set it when MODE_AUTHENTICATION_DISCOVERY1 starting point
    /**
     * Position of the last discovered item sent by doAuthWithDiscItem. The retry button of the
     * two-button dialog reuses it in DISCOVERY1 mode.
     */
    private int lastAuthDiscindex = -1;
    private String mKeyboardInputText = null;
    /**
     * Step object for METHOD mode. It stays null until goAuthMethodPageStep2 installs the
     * discovery-list step, and each caller checks it for null first.
     */
    public AuthTypeStatus mAuthTypeMethodStatus = null;
    /**
     * Set by setAuthenticationModule. It is sent with discover, select and logout requests and
     * picks the body of the unable-to-connect dialog.
     */
    private String mModuleType;


    /**
     * The protocol control is used without a null check, and most listener calls are unguarded
     * too, so both arguments need to be non-null.
     */
    public AuthenticationBaseFragment(UnifiedProtocolControl unifiedProtocolControl, AuthenticationListener listener) {
        mUnifiedProtocolControl = unifiedProtocolControl;
        mListener = listener;
    }
    /**
     * Set when the email-sent dialog's button sends the authenticate request. While it is true,
     * EMAIL mode resends authenticate instead of the email, and onAuthDataLoaded skips a second
     * email-sent dialog. Each right-button press clears it.
     */
    private  boolean isEmailSent = false;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment and runs its messages there. onDestroyView drops every pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_DISCOVERFAILED:
                    showDiscoverFailed();
                    break;

                case MESSAGE_HIDE_NOTI_DIALOG:
                    closeNotidialog();
                    break;

                // Posted 2000 ms after a discover request for a method-type module. It moves the
                // METHOD page to its discovery-list step, and goAuthMethodPageStep2 calls
                // onDiscovered again.
                case MESSAGE_GO_AUTH_METHOD_PAGE_STEP2:
                    if(mListener != null) {
                        mListener.onDiscovered();
                        goAuthMethodPageStep2(mAuthencationModule);
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void closeNotidialog() {
        if (mNotiDialog != null)
            mNotiDialog.dismiss();
    }

    /**
     * Handles successful protocol data. With a device map, an "authentication" command is scanned
     * device by device: "constatus" entries for this module's CCS id choose success,
     * not-authenticated or not-discovered handling, and "disclist" entries refresh the list page.
     * With no device map, an "authenticate" command means the email step went through. Commands
     * with a "discover" control are only logged. UI work is posted with runOnUiThread, so this may
     * be called off the UI thread.
     */
    @Override
    public void onAuthDataLoaded(UnifiedPropertyCommand command, HashMap<String, ArrayList<JSONWrapper>> deviceMap) {
        Log.d(TAG, "[authlog]  onAuthDataLoaded: command : " + command);

        if(command != null) {
            if(deviceMap != null) {
                if(command.hasControl("discover")) {
                    Log.d(TAG, "onAuthDataLoaded: mIsDiscoverRequested : " + mIsDiscoverRequestDone);
                } else if("authentication".equals(command.getType())) {
                    ArrayList<UnifiedPropertyDevice> devices = command.getDevice();
                    if(devices != null) {
                        for(UnifiedPropertyDevice device : devices) {
                            Log.d(TAG, "[[authlog]] device.getControl() : " + device.getControl() +
                                                    ", device.getSubdeviceId() : " + device.getSubdeviceId());

                            if("constatus".equals(device.getControl())) {
                                // Other subdevices' statuses are ignored. The comparison calls
                                // getCCSId on the held module, so a module must have been set
                                // before any status arrives.
                                if(!mAuthencationModule.getCCSId().equals(device.getSubdeviceId())) {
                                    Log.d(TAG, "[[authlog]] No match subDeviceID >> " + mAuthencationModule.getCCSId() + "<>" + device.getSubdeviceId());
                                    continue;
                                }

                                // 0: no error
                                if(device.getIntValue() == 0) {
                                    Log.d(TAG, "[[authlog]] CONSTATUS_NO_ERROR");
                                    // In DISCOVERY1 a success means the chosen discovered item was
                                    // accepted, so the select-device success dialog is used
                                    // instead of the generic authenticated one. Both close the
                                    // fragment from their button.
                                    mListener.setSpinner(false);
                                    if (mMode == MODE_AUTHENTICATION_DISCOVERY1) {
                                        showCommonDiscoverResultRunOnUI(R.string.auth_notification_authenticated_select_device_success_title, R.string.auth_notification_authenticated_select_device_success_body);
                                    } else {
                                        showAuthenticatedRunOnUI();
                                    }
                                // 2: not authenticated
                                } else if(device.getIntValue() == 2) {
                                    Log.d(TAG, "[[authlog]] CONSTATUS_NOT_AUTHENTICATTED");
                                    mListener.onAuthenticated();
                                    mListener.setSpinner(false);
                                    // In DISCOVERY1 no dialog is shown; the mode is recomputed
                                    // from the module and the page redrawn. For example, with
                                    // connection status 1 and discovery flag 2, setMode keeps
                                    // DISCOVERY1 because the old mode was DISCOVERY1.
                                    if (mMode == MODE_AUTHENTICATION_DISCOVERY1) {
                                        setMode();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateLayoutMode();
                                            }
                                        });
                                    } else {
                                        showNotAuthenticatedRunOnUI();
                                    }

                                // 1: not discovered
                                }  else if(device.getIntValue() == 1) {
                                    Log.d(TAG, "[[authlog]] CONSTATUS_NOT_DISCOVERTED");
                                    mListener.setSpinner(false);
                                    mListener.onAuthenticated();
                                    // A not-discovered status always recomputes the mode and
                                    // redraws, so the flag-based discovery pages replace whatever
                                    // page was showing.
                                    setMode();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLayoutMode();
                                        }
                                    });
                                }
                            } else if ("disclist".equals(device.getControl())) {
                                Log.d(TAG, "[authlog] UNIFIED_PARAM_NAME_DISCLIST, mAuthencationModule.getConStatus() : "+ mAuthencationModule.getConStatus() + ", mAuthencationModule.getCCSId() : " + mAuthencationModule.getCCSId());
                                // The list is redrawn only when it belongs to this module's CCS id
                                // and the module is still at connection status 1. In DISCOVERY1,
                                // updateLayoutMode then shows the list if it is non-empty after
                                // the first pass.
                                if (mAuthencationModule.getCCSId().equals(device.getSubdeviceId()) && mAuthencationModule.getConStatus() == 1) {
                                    Log.d(TAG, "[authlog] UNIFIED_PARAM_NAME_DISCLIST if!");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLayoutMode();
                                        }
                                    });
                                } else {
                                    Log.d(TAG, "[authlog] UNIFIED_PARAM_NAME_DISCLIST else!");
                                }
                            }
                        }
                    }
                }
            } else if("authenticate".equals(command.getType()) ) {
                // The email-sent dialog applies only to the email-style pages and only when the
                // module has no SSH web view. It still needs the notification gate open, which
                // doAuthEmail does when it sends the email.
                if(mMode != MODE_AUTHENTICATION_PIN_STEP2 &&
                        (mMode == MODE_AUTHENTICATION_WEBVIEW ||
                         mMode == MODE_AUTHENTICATION_PIN ||
                         mMode == MODE_AUTHENTICATION_EMAIL)) {
                    if(!mAuthencationModule.isSupportSSHWebView()) {
                        if(!isEmailSent) {
                            mListener.setSpinner(false);
                            showEmailSent();
                        }
                    }

                }
            }
        }
    }

    /**
     * The gate is opened on the calling thread before posting, so the dialog built later on the UI
     * thread is not suppressed.
     */
    private void showAuthenticatedRunOnUI() {
        mNeedShowNotification = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAuthenticated();
            }
        });
    }

    private void showNotAuthenticatedRunOnUI() {
        mNeedShowNotification = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The retry button comes from showNotAuthenticated. This close handler drops the
                // dialog, then returns DISCOVERY1 to a recomputed page or closes the fragment in
                // every other mode.
                showNotAuthenticated(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mNotiDialog != null) {
                            mNotiDialog.dismiss();
                            mNotiDialog = null;
                        }
                        if (mMode == MODE_AUTHENTICATION_DISCOVERY1) {
                            Log.d(TAG, "[authlog] showNotAuthenticated MODE_AUTHENTICATION_DISCOVERY1. setMode");
                            setMode();
                            updateLayoutMode();
                        } else {
                            closeFragment();
                        }
                    }
                });
            }
        });
    }

    private void showCommonDiscoverResultRunOnUI(int titleRes, int bodyRes) {
        mNeedShowNotification = true;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCommonDiscoverResult(titleRes, bodyRes);
            }
        });
    }


    /**
     * A failed discover clears the discover-done flag, tells the listener, and queues the failure
     * dialog through mHandler. Any pending copy is removed first, so repeated errors queue only
     * one. A failed authenticate turns the spinner off and offers retry or close. Both dialogs
     * appear only if the notification gate is still open.
     */
    @Override
    public void onAuthError(UnifiedPropertyCommand command) {
        Log.d(TAG, "[authlog]  onAuthError: command : " + command + ", mMode : " + mMode);

        if(command != null) {
            if(command.hasControl("discover")) {
                mIsDiscoverRequestDone = false;
                if(mListener != null) {
                    mListener.onDiscoverFailed();
                }
                mHandler.removeMessages(MESSAGE_SHOW_DISCOVERFAILED);
                mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_DISCOVERFAILED));
            } else if("authenticate".equals(command.getType()) ) {
                Log.d(TAG, "[authlog]  COMMAND_TYPE_METHOD_AUTHENTICATE error");
                if(mListener != null) {
                    mListener.setSpinner(false);
                }

                // The close button here always removes the fragment, even in DISCOVERY1. The retry
                // button runs doAuth or reselects the last discovered item, depending on mode.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotAuthenticated(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mNotiDialog != null) {
                                    mNotiDialog.dismiss();
                                    mNotiDialog = null;
                                }
                                closeFragment();
                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Runs from onResume and does nothing until a discover request has completed. An authenticated
     * module only loses any open dialog. A not-discovered module in METHOD mode with a step object
     * refreshes that step with no new module; otherwise it shows the discover-failure dialog if
     * the gate allows. A not-authenticated module with a problem offers the retry dialog.
     */
    public void updateView() {
        Log.d(TAG, "updateView, mIsDiscoverRequested : " + mIsDiscoverRequestDone);
        if(mIsDiscoverRequestDone) {
            if(mAuthencationModule.isAuthenticated()) {
                if(mNotiDialog != null) {
                    mNotiDialog.dismiss();
                    mNotiDialog = null;
                }
            } else if(mAuthencationModule.isNotDiscovered()) {
                if (MODE_AUTHENTICATION_METHOD == mMode) {
                    if (mAuthTypeMethodStatus != null) {
                        mAuthTypeMethodStatus.update(mAuthencationModule, null);
                    } else if(needShowNotification()) {
                        showDiscoverFailed();
                    }
                } else if (needShowNotification()) {
                    showDiscoverFailed();
                }
            } else if(mAuthencationModule.isNotAuthenticated() && mAuthencationModule.hasProblem()) {
                if(needShowNotification()) {
                    showNotAuthenticated();
                }
            }
        }
    }

    /**
     * The right button switches to the refresh icon even when the gate suppresses the dialog, so a
     * refresh can always be triggered.
     */
    private void showDiscoverFailed() {
        showOneButtonNotification(R.string.auth_error_cannot_find_device_title,
                R.string.auth_error_cannot_find_device_body,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeNotidialog();
                    }
                });

        mMenuBtn.setBackgroundResource(R.drawable.unified_refresh_button_selector);
    }


    /**
     * Returns before the view exists. The adapter is built once and also serves as the item click
     * listener. It is given the current module on every call, because onUICallbackUpdated swaps
     * the module object.
     */
    private void showDiscoveredList() {
        if(mDiscListView == null) {
            return;
        }

        if(mDiscListAdapter == null) {
            mDiscListAdapter = new DiscoveredListAdapter(mContext);
            mDiscListView.setAdapter(mDiscListAdapter);
            mDiscListView.setOnItemClickListener(mDiscListAdapter);
        }

        mDiscListAdapter.setData(mAuthencationModule);
        mDiscListAdapter.notifyDataSetChanged();

        mDiscListView.setVisibility(View.VISIBLE);
        mMenuBtn.setBackgroundResource(R.drawable.unified_refresh_button_selector);
        Log.d(TAG, "showDiscoveredList, end");
    }

    /**
     * The body depends on mModuleType: "light", "scene", "hvac" and "accesscontrol" each select
     * their own message resource. The button only dismisses the dialog and keeps the reference.
     */
    private void showUnableToConnectNotification(final AuthenticationModule authModule) {
        showOneButtonNotification(R.string.unalbe_to_connect_dialog_title,

                ("light".equals(mModuleType)) ? R.string.unalbe_to_connect_dialog_message
                        : "scene".equals(mModuleType) ? R.string.unalbe_to_connect_dialog_message_scene
                        : "hvac".equals(mModuleType) ? R.string.unalbe_to_connect_dialog_message_thermostat
                        : "accesscontrol".equals(mModuleType) ?  R.string.unalbe_to_connect_dialog_message_doorlock
                        : -1 ,

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mNotiDialog != null) {
                            mNotiDialog.dismiss();
                        }
                    }
                });
    }



    /**
     * Always posts to the UI thread. In PIN mode without an SSH web view, the button turns the
     * email-sent step into the PIN entry page: PIN layout shown, OK icon, mode PIN_STEP2. In the
     * other email-style modes it marks the email as sent and immediately sends the authenticate
     * request with a retry registered. A click after the dialog reference was nulled does nothing.
     */
    private void showEmailSent() {
        Log.d(TAG, "[authlog]  showEmailSent !!");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOneButtonNotification(R.string.email_sent_dialog_title,
                        R.string.email_sent_dialog_message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mNotiDialog != null) {
                                    Log.d(TAG, "[authlog]  mMode : " + mMode + ", mAuthencationModule.isSupportSSHWebView() : " + mAuthencationModule.isSupportSSHWebView());
                                    if(mMode == MODE_AUTHENTICATION_PIN && !mAuthencationModule.isSupportSSHWebView()) {
                                       // button one click event -> Enter PIN

                                        mPinLayout.setVisibility(View.VISIBLE);
                                        mMenuBtn.setBackgroundResource(R.drawable.ok_button_selector);
                                        mNoAuthLayout.setVisibility(View.GONE);
                                        mMode = MODE_AUTHENTICATION_PIN_STEP2;
                                        mNotiDialog.dismiss();

                                    } else {
                                        isEmailSent = true;
                                        mListener.setSpinner(true);
                                        mUnifiedProtocolControl.requestAuthenticate(mAuthencationModule.getAuthType(), mAuthencationModule.getCCSId(), null);
                                        setOnAuthTimeout();
                                        mNotiDialog.dismiss();
                                    }
                                }
                            }
                        });
            }
        });

    }

    /**
     * Calls the listener before building the dialog, so the host is notified even when the gate
     * suppresses the dialog. The dialog's button closes the whole fragment.
     */
    private void showAuthenticated() {
        Log.d(TAG, "showAuthenticated");
        mListener.onAuthenticated();
        showOneButtonNotification(R.string.auth_notification_authenticated_title,
                R.string.auth_notification_authenticated_body,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });
    }
    /**
     * Same flow as showAuthenticated, but the caller supplies the title and body resources.
     */
    private void showCommonDiscoverResult(int title, int body) {
        Log.d(TAG, "showCommonDiscoverResult");
        mListener.onAuthenticated();
        showOneButtonNotification(title,body,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeFragment();
                    }
                });
    }

    /**
     * Retry calls doAuth for the current mode and then closes the dialog. Passing null as the
     * second listener gives the other button the default dismiss-and-forget handler.
     */
    private void showNotAuthenticated() {
        mListener.onAuthenticated();
        showTwoButtonNotification(R.string.auth_error_cannot_authenticate_title,
                R.string.auth_error_cannot_authenticate_body,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAuth();
                        closeNotidialog();
                    }
                },
                null);

    }


    /**
     * Retry in DISCOVERY1 reselects the item at lastAuthDiscindex, starting at -1 when none was
     * picked. Other modes run doAuth. The caller's listener handles the close button.
     */
    private void showNotAuthenticated(View.OnClickListener closeListener) {
        mListener.onAuthenticated();
        showTwoButtonNotification(R.string.auth_error_cannot_authenticate_title,
                R.string.auth_error_cannot_authenticate_body,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMode == MODE_AUTHENTICATION_DISCOVERY1) {
                            Log.d(TAG, "[authlog] showNotAuthenticated showTwoButtonNotification MODE_AUTHENTICATION_DISCOVERY1. setMode");
                            doAuthWithDiscItem(lastAuthDiscindex);
                            closeNotidialog();
                        } else {
                            doAuth();
                            closeNotidialog();
                        }
                    }
                },
                closeListener);
    }

    /**
     * Builds a borderless, untitled dialog from the one-button layout with the app font, wiring
     * only dialog_btn2. After showing it closes the gate. For example, doAuthEmail opens the gate,
     * the email-sent dialog uses it, and a second authenticate callback before the next request
     * shows nothing.
     */
    public void showOneButtonNotification(int title, int body, View.OnClickListener listener)
    {
        if (!needShowNotification())
            return;
        Log.d(TAG, "showOneButtonNotification: ");
        if(mNotiDialog != null) {
            mNotiDialog.dismiss();
        }
        Typeface mFont = ClassCommon.getFont(mContext);
        mNotiDialog = new Dialog(mContext);
        mNotiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mNotiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mNotiDialog.setContentView(R.layout.dialog_layout_one_button);
        DialogOutsideController.setOutsideTouch(mNotiDialog);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_title)).setTypeface(mFont);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_msg)).setTypeface(mFont);
        ((Button)mNotiDialog.findViewById(R.id.dialog_btn2)).setTypeface(mFont);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_msg)).setText(body);
        mNotiDialog.findViewById(R.id.dialog_btn2).setOnClickListener(listener);
        mNotiDialog.show();
        mNeedShowNotification = false;
    }

    private boolean needShowNotification() {
        return mNeedShowNotification;
    }

    /**
     * dialog_btn2 gets the primary listener, the retry in every caller. dialog_btn1 gets
     * btn1Listener, or a handler that dismisses and nulls the dialog when that is null. Unlike the
     * one-button version, no font is applied.
     */
    public void showTwoButtonNotification(int title, int body, View.OnClickListener listener, View.OnClickListener btn1Listener) {
        if (!needShowNotification())
            return;
        if(mNotiDialog != null) {
            mNotiDialog.dismiss();
        }
        mNotiDialog = new Dialog(mContext);
        mNotiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mNotiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mNotiDialog.setContentView(R.layout.dialog_layout_two_button);
        DialogOutsideController.setOutsideTouch(mNotiDialog);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView)mNotiDialog.findViewById(R.id.dialog_msg)).setText(body);

        if(btn1Listener == null) {
            mNotiDialog.findViewById(R.id.dialog_btn1).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mNotiDialog != null)
                    {
                        mNotiDialog.dismiss();
                        mNotiDialog = null;
                    }
                }
            });
        } else {
            mNotiDialog.findViewById(R.id.dialog_btn1).setOnClickListener(btn1Listener);
        }


        mNotiDialog.findViewById(R.id.dialog_btn2).setOnClickListener(listener);
        mNotiDialog.show();
        mNeedShowNotification = false;
    }

    public AuthenticationModule getAuthenticationModule() {
        return mAuthencationModule;
    }

    /**
     * Works in two stages. The auth type picks a base mode; an unknown type leaves mMode
     * unchanged. Then connection status 1 lets the discovery flag override it. For example, type 2
     * that is not email-typed gives PIN, but with status 1 and flag 1 the result is DISCOVERY1.
     * With flag 2 the result is DISCOVERY2 unless the fragment was already in DISCOVERY1. Any
     * other flag keeps the base mode.
     */
    public void setMode() {
        int oldMode = mMode;
        int auth_Type = mAuthencationModule.getAuthType();

        switch(auth_Type) {
            case 0:
                mMode = MODE_NO_AUTHENTICATION;
                break;
            case 1:
                // Type 1 becomes the web view page when the module supports SSH web view,
                // otherwise the email entry page.
                if(mAuthencationModule.isSupportSSHWebView())
                    mMode = MODE_AUTHENTICATION_WEBVIEW;
                else
                    mMode = MODE_AUTHENTICATION_EMAIL;
                break;


            case 2:
                if(mAuthencationModule.isEmailType()) {
                    mMode = MODE_AUTHENTICATION_EMAIL;
                } else {
                    mMode = MODE_AUTHENTICATION_PIN;
                }
                break;
            case 3:
                mMode = MODE_AUTHENTICATION_USER_INFO;
                break;
            case 4:
                mMode = MODE_AUTHENTICATION_METHOD;

                break;
        }

        // The discovery override reads the module as it is now. Callers recompute after each
        // status change, so a module that leaves status 1 drops back to its type-based mode.
        int initialAuthStatus = mAuthencationModule.getConStatus();

        // connection status 1: not discovered
        if (1 == initialAuthStatus) {
            if (mAuthencationModule.getDiscFlag() == 1) {
                mMode = MODE_AUTHENTICATION_DISCOVERY1;
            } else if (mAuthencationModule.getDiscFlag() == 2) {
                // A fragment already in DISCOVERY1 stays there when the flag reads 2, so the list
                // page is not replaced by the DISCOVERY2 status page.
                if (oldMode == MODE_AUTHENTICATION_DISCOVERY1) {
                    mMode = oldMode;
                } else {
                    mMode = MODE_AUTHENTICATION_DISCOVERY2;
                }
            }
        }

        Log.d(TAG, "[authlog] authType : " + auth_Type + ", mMode : " + mMode + ", mAuthencationModule.getConStatus() : " + mAuthencationModule.getConStatus() + ", mAuthencationModule.getDiscFlag() : " +mAuthencationModule.getDiscFlag());
    }

    /**
     * True only for a non-null, non-empty discovery list.
     */
    private boolean hasDiscList() {
        Log.d(TAG, "[authlog] hasDiscList : " + mAuthencationModule.getDiscList());
        if (mAuthencationModule.getDiscList() != null && mAuthencationModule.getDiscList().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for dialogs, fonts and the list adapter, so onCreate
        // must run before any of those are built.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered before inflating, so a protocol callback can arrive while the view is still
        // being set up.
        mUnifiedProtocolControl.setAuthenticationListener(this);

        final Typeface mFont = ClassCommon.getFont(mContext);
        // Generate base layout
        mRootView = (ViewGroup)inflater.inflate(R.layout.authentication_base_layout, container, false);
        mKeyboard = (UnifiedAuthKeyboard) mRootView.findViewById(R.id.unified_auth_keyboard);

        // Manage the common component
        mTitleText = (TextView)mRootView.findViewById(R.id.authenticion_title);
        mBottomTitleText = (TextView)mRootView.findViewById(R.id.title_name);
        mTitleText.setTypeface(mFont);
        mBottomTitleText.setTypeface(mFont);

        mCloseBtn = (Button)mRootView.findViewById(R.id.title_left_button);
        mCloseBtn.setOnClickListener(mOnClickListener);

        mMenuBtn = (Button)mRootView.findViewById(R.id.title_right_button);
        mMenuBtn.setOnClickListener(mOnClickListener);

        // Initialize the layouts for each mode
        mNoAuthLayout = (RelativeLayout)mRootView.findViewById(R.id.no_page_layout);
        mEmailLayout = (LinearLayout)mRootView.findViewById(R.id.email_layout);
        mPinLayout = (LinearLayout)mRootView.findViewById(R.id.pin_layout);
        mUserInfoLayout = (LinearLayout)mRootView.findViewById(R.id.user_info_layout);
        mDiscListView = (ListView)mRootView.findViewById(R.id.auth_disc_list);

        mEmailTextView = (TextView)mRootView.findViewById(R.id.email_text);
        mPinTextView = (TextView)mRootView.findViewById(R.id.pin_text);
        // The PIN and password fields show one '*' per character typed.
        mPinTextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        mPinTextTitleView = (TextView)mRootView.findViewById(R.id.pin_text_title);
        mPinTextTitleView.setTypeface(mFont);
        mUserNameTextView = (TextView)mRootView.findViewById(R.id.user_name_text);
        mPasswordTextView = (TextView)mRootView.findViewById(R.id.password_text);
        mPasswordTextView.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        mUserNameTextTitleView = (TextView)mRootView.findViewById(R.id.user_name_text_title);
        mPasswordTextTitleView = (TextView)mRootView.findViewById(R.id.password_text_title);

        // Event listeners
        mEmailTextView.setOnClickListener(mOnClickListener);

        // The right button is enabled only while the email field has text. updateLayoutMode
        // disables it when the email page opens, and setting the field's text from the keyboard
        // fires this watcher.
        mEmailTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {

                    mMenuBtn.setEnabled(true);
                } else {
                    mMenuBtn.setEnabled(false);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        mPinTextView.setOnClickListener(mOnClickListener);
        mUserNameTextView.setOnClickListener(mOnClickListener);
        mPasswordTextView.setOnClickListener(mOnClickListener);

        // Event out of the screen
        mRootView.findViewById(R.id.auth_background).setOnClickListener(null);

        // Draws the page for whatever mMode was set before the view was created.
        updateLayoutMode();

        return mRootView;
    }

    /**
     * Shared by the title buttons and the input fields. Each field opens the on-screen keyboard
     * with its own title and hint and writes the result back into that field.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.title_left_button:
                    Log.d(TAG, "onClick: auth left button.");
                    closeFragment();
                    break;

                case R.id.title_right_button:
                    Log.d(TAG, "onClick: auth right button, mode : " + mMode + ", mIsDiscoverRequestDone : " + mIsDiscoverRequestDone);
                    // Clearing the flag means a fresh press in EMAIL mode resends the email rather
                    // than repeating the authenticate request.
                    isEmailSent = false;
                    doAuth();
                    break;

                case R.id.email_text:
                    showKeyBoard(R.string.unified_auth_enter_email, R.string.email, mEmailTextView);
                    break;

                case R.id.pin_text:
                    showKeyBoard(R.string.unified_auth_enter_pin, R.string.pin, mPinTextView);
                    break;

                case R.id.user_name_text:
                    showKeyBoard(R.string.unified_auth_enter_username, R.string.user_name, mUserNameTextView);
                    break;

                case R.id.password_text:
                    showKeyBoard(R.string.unified_auth_enter_password, R.string.password, mPasswordTextView);
                    break;
            }

        }
    };

    /**
     * Sends a discover request. With a listener present it also reports the start, opens the
     * notification gate so the failure dialog can appear, and for method-type modules with a
     * discovery list schedules the step-two message after 2000 ms. Any earlier pending step-two
     * message is removed first.
     */
    private void requestDiscover() {
        mUnifiedProtocolControl.requestAuthenticationDiscover(mModuleType, mAuthencationModule.getCCSId());
        if(mListener != null) {
            mListener.onDiscoverStarted();
            mNeedShowNotification = true;
            if(mAuthencationModule.isMethodType()) {
                if(mAuthencationModule.getDiscList() != null) {
                    mHandler.removeMessages(MESSAGE_GO_AUTH_METHOD_PAGE_STEP2);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_GO_AUTH_METHOD_PAGE_STEP2), 2000);
                }
            }
        }
    }



    @Override
    public void onResume() {
        // Refreshes dialogs before the fragment resumes, so a result that arrived in the
        // background is reflected.
        updateView();
        super.onResume();
    }

    @Override
    public void onPause() {
        // The dialog is dismissed but the reference is kept, so later code still sees a non-null
        // mNotiDialog.
        if (mNotiDialog != null)
            mNotiDialog.dismiss();

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and the pending retry, unregisters from the protocol, and removes
        // every handler message. No delayed step change or failure dialog can then run against a
        // destroyed view.
        if(mListener != null) {
            mListener.setSpinner(false);
            mListener.removeAuthTimeout();
        }
        mUnifiedProtocolControl.setAuthenticationListener(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * A step of the METHOD flow. update takes the previous and the new module and reports whether
     * the step moved on; doNext sends the next request.
     */
    static interface AuthTypeStatus {
        boolean update(final AuthenticationModule oldAuthModule, final AuthenticationModule newAuthModule);
        void doNext();
    }





    /**
     * First METHOD step. update moves to the discovery-list step when the module goes from
     * discovering to not discovered, and returns true. In every other case it returns false.
     */
    class AuthTypMethodStatusStep1Guide implements AuthTypeStatus {

        @Override
        public boolean update(AuthenticationModule oldAuthModule, AuthenticationModule newAuthModule) {
            Log.d(TAG, "update: mIsDiscoverRequestDone : " + mIsDiscoverRequestDone + ", mAuthencationModule : " + mAuthencationModule);
            if(oldAuthModule != null && newAuthModule != null &&
                    (oldAuthModule.isDiscovering() && newAuthModule.isNotDiscovered())) {
                goAuthMethodPageStep2(newAuthModule);
                return true;
            }

            if(!mIsDiscoverRequestDone || !mAuthencationModule.isNotDiscovered()) {
                isShowingStatusMessage();
            }
            return false;
        }

        /**
         * Sends the first discover request if none has completed. After one has completed, it
         * retries only while the module is still not discovered.
         */
        @Override
        public void doNext() {
            if(mIsDiscoverRequestDone) {
                if(mAuthencationModule.isNotDiscovered()) {
                    requestDiscover();  // Retry
                }
            } else {
                requestDiscover();
            }
        }
    }



    /**
     * Second METHOD step. With no new module, update does nothing and returns true. A
     * not-discovered module shows the discovery list and returns true. A connection failure shows
     * the unable-to-connect dialog and returns false.
     */
    class AuthTypMethodStatusStep2DiscoveryList implements AuthTypeStatus {

        @Override
        public boolean update(AuthenticationModule oldAuthModule, AuthenticationModule newAuthModule) {
            Log.d(TAG, "update: oldAuthModule : " + oldAuthModule + ", newAuthModule : " + newAuthModule);
            boolean result = true;

            if(newAuthModule != null) {
                if(newAuthModule.isNotDiscovered()) {
                    showDiscoveredList();
                } else if(newAuthModule.hasConnectionFailure()) {
                    showUnableToConnectNotification(newAuthModule);
                    result = false;
                }
            }

            return result;
        }

        @Override
        public void doNext() {
            // Each further step is simply another discover request.
            requestDiscover();
        }
    }

    /**
     * Installs the discovery-list step and evaluates it at once. The current module goes in as the
     * old one and the argument, or the current module when it is null, as the new one. The step
     * reads only the new one, so the argument decides between the list and the failure dialog.
     */
    public void goAuthMethodPageStep2(AuthenticationModule oldAuthencationModule) {
        Log.d(TAG, "goAuthMethodPageStep2");
        mListener.onDiscovered();
        AuthenticationModule oldAuthModule = oldAuthencationModule;
        if(oldAuthModule == null) oldAuthModule = mAuthencationModule;
        mAuthTypeMethodStatus = new AuthTypMethodStatusStep2DiscoveryList();
        mAuthTypeMethodStatus.update(mAuthencationModule, oldAuthModule);
    }



    /**
     * Sends the selection as the position's decimal string with this module's CCS id and type. It
     * hands the listener a runnable that repeats the same selection.
     */
    public void doAuthWithDiscItem(final int position) {
        lastAuthDiscindex = position;
        mUnifiedProtocolControl.requestAuthenticationSelectDiscoveredItem(String.valueOf(position), mAuthencationModule.getCCSId(), mModuleType);
        mListener.onAuthenticationRequested(mAuthencationModule, new Runnable() {
            @Override
            public void run() {
                doAuthWithDiscItem(position);
            }
        });
    }

    /**
     * Host callbacks. Of these, onAuthenticationRequested receives a runnable that repeats the
     * request just sent.
     */
    public static interface AuthenticationListener {
        void closeWebView();

        void showWebView(AuthenticationModule authModule, AuthenticationWebView.AuthenticationWebViewListener webViewDereg);

        void onLogoutRequested();

        void onDiscoverStarted();

        void onDiscovered();

        void onDiscoverFailed();

        void onAuthenticated();

        void onAuthenticationRequested(AuthenticationModule authModule, Runnable act);

        void setSpinner(boolean show);

        void removeAuthTimeout();

    }


    /**
     * True while the status section is showing.
     */
    private boolean isShowingStatusMessage() {
        return mNoAuthLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the given text in the status section and sets the bottom title to the setup label.
     */
    private void showStatusMessage(final String statusMessage) {
        Typeface mFont = ClassCommon.getFont(mContext);

        TextView alertTextView = (TextView)mNoAuthLayout.findViewById(R.id.status_message);
        alertTextView.setTypeface(mFont);
        alertTextView.setText(statusMessage);

        mNoAuthLayout.setVisibility(View.VISIBLE);
        mBottomTitleText.setText(R.string.auth_setup);
    }



    /**
     * With a null message, builds the first string and then an ImageSpan of the refresh icon,
     * sized to one line height square, over that string's last character, followed by the second
     * string. The first string therefore needs at least one character. The right button also shows
     * the refresh icon.
     */
    private void showNotDiscoveredMessage(String statusMessage) {
        TextView alertTextView = (TextView)mNoAuthLayout.findViewById(R.id.status_message);
        alertTextView.setTypeface(ClassCommon.getFont(mContext));

        int textSize = alertTextView.getLineHeight();
        Drawable imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.refresh_n);
        imageDrawable.setBounds(0, 0, textSize, textSize);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        if(statusMessage == null) {
            builder.append(getString(R.string.auth_status_not_discovered_pre));
            builder.setSpan(new ImageSpan(imageDrawable) , builder.length() - 1, builder.length(), 0);
            builder.append(getString(R.string.auth_status_not_discovered_post));
        } else {
            builder.append(statusMessage);
        }

        alertTextView.setText(builder);

        mNoAuthLayout.setVisibility(View.VISIBLE);
        mBottomTitleText.setText(R.string.auth_setup);
        mMenuBtn.setBackgroundResource(R.drawable.unified_refresh_button_selector);
    }

    /**
     * Hides every section first, so only the sections chosen for the current mode are visible
     * afterwards. The two discovery modes return early. In all other modes, an authenticated
     * module shows the no-issue page unless the mode is NO_AUTHENTICATION. PIN_STEP2 has no case
     * in the switch, so the PIN layout is revealed only by doAuth and the email-sent dialog.
     */
    private void updateLayoutMode() {
        mNoAuthLayout.setVisibility(View.GONE);
        mEmailLayout.setVisibility(View.GONE);
        mPinLayout.setVisibility(View.GONE);
        mUserInfoLayout.setVisibility(View.GONE);
        mDiscListView.setVisibility(View.GONE);

        if (MODE_AUTHENTICATION_DISCOVERY1 == mMode) {
            // The first DISCOVERY1 pass shows the still-empty list and sends a discover request
            // with a retry registered. Later passes show the list if it has entries and the
            // not-discovered message if not.
            if (isFirstDiscovery1) {
                isFirstDiscovery1 = false;
                mDiscListView.setVisibility(View.VISIBLE);
                mBottomTitleText.setText(R.string.auth_setup);
                mMenuBtn.setBackgroundResource(R.drawable.unified_refresh_button_selector);
                mListener.setSpinner(true);
                mUnifiedProtocolControl.requestAuthenticationDiscover(mModuleType, mAuthencationModule.getCCSId());
                setOnAuthTimeout();
            } else if (hasDiscList()) {
                showDiscoveredList();
            } else {
                showNotDiscoveredMessage(null);
            }
            return;
        }

        if (MODE_AUTHENTICATION_DISCOVERY2 == mMode) {
            Log.d(TAG,"[authlog] MODE_AUTHENTICATION_DISCOVERY2 ");
            mMenuBtn.setBackgroundResource(R.drawable.unified_login_button_selector);
            String statusMessage = mAuthencationModule.getAuthData1();
            // A blank first auth-data string falls back to a default login status message.
            if(statusMessage == null || statusMessage.trim().length() < 1) {
                statusMessage = getResources().getString(R.string.auth_message_login_status_philips);
            }

            showStatusMessage(statusMessage);
            return;
        }
        if(mAuthencationModule.isAuthenticated() && mMode != MODE_NO_AUTHENTICATION) {
            authenticatedSetting();
        } else {

            Typeface mFont = ClassCommon.getFont(mContext);
            switch(mMode) {
                case MODE_AUTHENTICATION_EMAIL:
                    mTitleText.setText(R.string.unified_auth_enter_your_email);
                    mBottomTitleText.setText(R.string.auth_setup);
                    mEmailLayout.setVisibility(View.VISIBLE);
                    mMenuBtn.setBackgroundResource(R.drawable.unified_login_button_selector);
                    // Stays disabled until the email watcher sees text.
                    mMenuBtn.setEnabled(false);
                    break;

                case MODE_AUTHENTICATION_USER_INFO:
                    mUserNameTextTitleView.setTypeface(mFont);
                    mPasswordTextTitleView.setTypeface(mFont);
                    mBottomTitleText.setText(R.string.auth_username_and_password);
                    String title = mAuthencationModule.getStatusMessage();
                    if(title == null) {
                        mTitleText.setText(R.string.auth_login);
                    } else {
                        mTitleText.setText(title);
                    }
                    mUserInfoLayout.setVisibility(View.VISIBLE);
                    // Enabled only if both username and password fields already hold text.
                    updateUsernameLoginButton();
                    mMenuBtn.setBackgroundResource(R.drawable.unified_login_button_selector);
                    break;

                case MODE_AUTHENTICATION_WEBVIEW:
                    TextView authWebViewTextView = ((TextView)mNoAuthLayout.findViewById(R.id.status_message));
                    authWebViewTextView.setTypeface(mFont);

                    String statusMessage = mAuthencationModule.getStatusMessage();
                    // A blank status message is replaced by the setup text with the web icon drawn
                    // over the last character of the first string, the same way as the
                    // not-discovered message.
                    if(statusMessage == null || statusMessage.trim().length() < 1) {
                        int textSize = authWebViewTextView.getLineHeight();
                        Drawable imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.web_n);
                        imageDrawable.setBounds(0, 0, textSize, textSize);

                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        builder.append(getString(R.string.auth_status_not_been_setup_pre));
                        builder.setSpan(new ImageSpan(imageDrawable) , builder.length() - 1, builder.length(), 0);
                        builder.append(getString(R.string.auth_status_not_been_setup_post));

                        authWebViewTextView.setText(builder);
                    } else {
                        authWebViewTextView.setText(statusMessage);
                    }

                    mNoAuthLayout.setVisibility(View.VISIBLE);
                    mBottomTitleText.setText(R.string.auth_setup);
                    mMenuBtn.setBackgroundResource(R.drawable.unified_web_button_selector);
                    break;

                case MODE_AUTHENTICATION_PIN:
                    // A module with SSH web view gets the same page as WEBVIEW. Without it, PIN
                    // mode starts on the email page, and the PIN is asked for only after the
                    // email-sent dialog.
                    if (mAuthencationModule.isSupportSSHWebView()) {
                        TextView authPinWebViewTextView = ((TextView)mNoAuthLayout.findViewById(R.id.status_message));
                        authPinWebViewTextView.setTypeface(mFont);

                        String strStatusMessage = mAuthencationModule.getStatusMessage();
                        if(strStatusMessage == null || strStatusMessage.trim().length() < 1) {
                            int iTextSize = authPinWebViewTextView.getLineHeight();
                            Drawable imageDrawable = ContextCompat.getDrawable(getContext(), R.drawable.web_n);
                            imageDrawable.setBounds(0, 0, iTextSize, iTextSize);

                            SpannableStringBuilder builderMessage = new SpannableStringBuilder();

                            builderMessage.append(getString(R.string.auth_status_not_been_setup_pre));
                            builderMessage.setSpan(new ImageSpan(imageDrawable) , builderMessage.length() - 1, builderMessage.length(), 0);
                            builderMessage.append(getString(R.string.auth_status_not_been_setup_post));

                            authPinWebViewTextView.setText(builderMessage);
                        } else {
                            authPinWebViewTextView.setText(strStatusMessage);
                        }

                        mNoAuthLayout.setVisibility(View.VISIBLE);
                        mBottomTitleText.setText(R.string.auth_setup);
                        mMenuBtn.setBackgroundResource(R.drawable.unified_web_button_selector);
                    } else {
                        mTitleText.setText(R.string.unified_auth_enter_your_email);
                        mBottomTitleText.setText(R.string.auth_setup);
                        mEmailLayout.setVisibility(View.VISIBLE);
                        mMenuBtn.setBackgroundResource(R.drawable.unified_login_button_selector);
                        mMenuBtn.setEnabled(false);
                    }



                    break;

                case MODE_NO_AUTHENTICATION:
                    // Without logout support the right button is hidden, since doAuth in this mode
                    // only logs out.
                    if (mAuthencationModule.isSupportLogout()) {
                        mMenuBtn.setBackgroundResource(R.drawable.unified_logout_button_selector);
                    } else {
                        mMenuBtn.setVisibility(View.INVISIBLE);
                    }
                    String statusM = mAuthencationModule.getStatusMessage();
                    if(statusM == null || statusM.trim().length() < 1) {
                        statusM = getResources().getString(R.string.auth_message_no_auth);
                    }
                    showStatusMessage(statusM);
                    break;

                case MODE_AUTHENTICATION_METHOD: {

                    // Lets the current METHOD step react to the module with no new module given,
                    // before the status text is drawn.
                    if(mAuthTypeMethodStatus != null) {
                        mAuthTypeMethodStatus.update(mAuthencationModule, null);
                    }

                    mMenuBtn.setBackgroundResource(R.drawable.unified_login_button_selector);
                    String methodStatusMessage = mAuthencationModule.getStatusMessage();
                    if(methodStatusMessage == null || methodStatusMessage.trim().length() < 1) {
                        methodStatusMessage = getResources().getString(R.string.auth_message_login_status_philips);
                    }
                    showStatusMessage(methodStatusMessage);
                    break;
                }
            }
        }
    }

    /**
     * The no-issue page. The text and the button depend on whether logout is supported; without it
     * the right button is hidden.
     */
    private void authenticatedSetting() {
        Typeface mFont = ClassCommon.getFont(mContext);

        TextView authWebViewTextView = ((TextView)mNoAuthLayout.findViewById(R.id.status_message));
        authWebViewTextView.setTypeface(mFont);
        authWebViewTextView.setText(R.string.auth_status_no_issue);
        if (mAuthencationModule.isSupportLogout()) {
            mMenuBtn.setBackgroundResource(R.drawable.unified_logout_button_selector);
        } else {
            authWebViewTextView.setText(R.string.auth_status_no_issue_logout_not_support);
            mMenuBtn.setVisibility(View.INVISIBLE);
        }
        mNoAuthLayout.setVisibility(View.VISIBLE);
        mBottomTitleText.setText(R.string.auth_setup);

    }

    /**
     * Keeps the login button enabled only when both the username and the password are non-empty.
     */
    private void updateUsernameLoginButton() {
        CharSequence userText = mUserNameTextView.getText();
        CharSequence passwordText = mPasswordTextView.getText();
        String username = userText == null ? null : userText.toString();
        String password = passwordText == null ? null :passwordText.toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            mMenuBtn.setEnabled(false);
        } else {
            mMenuBtn.setEnabled(true);
        }
    }

    /**
     * Blank input is ignored with no message. A valid email turns on the spinner, sends the
     * request and opens the gate for the email-sent dialog. An invalid one opens the gate and
     * shows an error at once. Patterns.EMAIL_ADDRESS needs a dotted domain, so an address without
     * a dot after '@' is rejected.
     */
    private void doAuthEmail() {
        String inputEmail = getEmail();
        if (inputEmail == null || inputEmail.trim().length() == 0) {
            return;
        }

        if(isValidEmail(inputEmail)) {
            mListener.setSpinner(true);
            mUnifiedProtocolControl.requestAuthenticationEmail(inputEmail, mAuthencationModule);
            mNeedShowNotification = true;
        } else {
            mNeedShowNotification = true;
            showOneButtonNotification(R.string.auth_error_invalid_email_title,
                    R.string.auth_error_invalid_email_body,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mNotiDialog != null)
                            {
                                mNotiDialog.dismiss();
                                mNotiDialog = null;
                            }
                        }
                    });
        }
    }

    /**
     * Central action for the right button and the retries. Outside the discovery modes, an
     * authenticated module or the NO_AUTHENTICATION mode means logout. Otherwise the mode decides
     * which request is sent. Most branches also register a timeout retry, which calls this method
     * again.
     */
    private void doAuth() {
        Log.d(TAG, "doAuth, mIsDiscoverRequestDone : " + mIsDiscoverRequestDone +  ", mMode : " + mMode);
        isFirstDiscovery1 = false;
        if (mMode != MODE_AUTHENTICATION_DISCOVERY1 && mMode != MODE_AUTHENTICATION_DISCOVERY2 && (mAuthencationModule.isAuthenticated() || mMode == MODE_NO_AUTHENTICATION)) {
            logout();
            return;
        }

        switch(mMode) {
            case MODE_NO_AUTHENTICATION:
                break;

            case MODE_AUTHENTICATION_EMAIL:
                // After the email has gone out, another press repeats only the authenticate
                // request and registers no retry.
                if (isEmailSent) {
                    mListener.setSpinner(true);
                    mUnifiedProtocolControl.requestAuthenticate(mAuthencationModule.getAuthType(), mAuthencationModule.getCCSId(), null);
                } else {
                    doAuthEmail();
                }
                break;

            case MODE_AUTHENTICATION_USER_INFO:
                CharSequence userText = mUserNameTextView.getText();
                CharSequence passwordText = mPasswordTextView.getText();
                String username = userText == null ? null : userText.toString();
                String password = passwordText == null ? null :passwordText.toString();

                // The request is sent only when both fields are non-empty, but the retry is
                // registered either way.
                if(!TextUtils.isEmpty(userText) && !TextUtils.isEmpty(password)) {
                    mUnifiedProtocolControl.requestAuthenticationUserName(username, password, mAuthencationModule);
                    mNeedShowNotification = true;
                } else {
                    Log.d(TAG, "doAuth: username or password is not valid. username : " + userText);
                }
                setOnAuthTimeout();
                break;

            case MODE_AUTHENTICATION_WEBVIEW:
                if(mListener != null) {
                    // Only the web view's save button sends the authenticate request; closing it
                    // does nothing here. The gate is opened as soon as the web view is requested.
                    mListener.showWebView(mAuthencationModule, new AuthenticationWebView.AuthenticationWebViewListener() {
                        @Override
                        public void onSaveButtonClick() {
                            mNeedShowNotification = true;
                            mListener.setSpinner(true);
                            mUnifiedProtocolControl.requestAuthenticate(mAuthencationModule.getAuthType(), mAuthencationModule.getCCSId(), null);
                            setOnAuthTimeout();
                        }

                        @Override
                        public void onCloseButtonClick() {

                        }
                    });
                    mNeedShowNotification = true;
                }
                break;

            case MODE_AUTHENTICATION_PIN:

                // With SSH web view, the web view is shown with no-op handlers. After a 300 ms
                // pause on the calling thread the page switches to PIN entry, and the next press
                // goes to PIN_STEP2.
                if (mAuthencationModule.isSupportSSHWebView()) {
                    mBottomTitleText.setText(R.string.auth_setup);
                    mTitleText.setText(R.string.auth_enter_pin);

                    if(mListener != null) {
                        mListener.showWebView(mAuthencationModule, new AuthenticationWebView.AuthenticationWebViewListener() {
                            @Override
                            public void onSaveButtonClick() {
                            }

                            @Override
                            public void onCloseButtonClick() {

                            }
                        });
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mPinLayout.setVisibility(View.VISIBLE);
                    mMenuBtn.setBackgroundResource(R.drawable.ok_button_selector);
                    mNoAuthLayout.setVisibility(View.GONE);
                    mMode = MODE_AUTHENTICATION_PIN_STEP2;
                } else {
                    doAuthEmail();
                }

                break;

            case MODE_AUTHENTICATION_PIN_STEP2:
                CharSequence pinText = mPinTextView.getText();
                String pin = pinText == null ? null : pinText.toString();
                // An empty PIN is only logged, yet the retry is still registered.
                if (!TextUtils.isEmpty(pin)) {
                    mListener.setSpinner(true);
                    mUnifiedProtocolControl.requestAuthenticationPin(pin, mAuthencationModule);
                    mNeedShowNotification = true;
                } else {
                    Log.d(TAG, "doAuth: pin is eimpty." + pin);
                }
                setOnAuthTimeout();
                break;

            case MODE_AUTHENTICATION_METHOD:
                mNeedShowNotification = true;
                mListener.setSpinner(true);
                mUnifiedProtocolControl.requestAuthenticate(mAuthencationModule.getAuthType(), mAuthencationModule.getCCSId(), null);
                setOnAuthTimeout();
                break;

            case MODE_AUTHENTICATION_DISCOVERY1:
                Log.d(TAG,"[authlog] MODE_AUTHENTICATION_DISCOVERY1 ");
                mListener.setSpinner(true);
                mUnifiedProtocolControl.requestAuthenticationDiscover(mModuleType, mAuthencationModule.getCCSId());
                setOnAuthTimeout();
                break;

            case MODE_AUTHENTICATION_DISCOVERY2:
                // Moves to DISCOVERY1 and requests discovery without a spinner. The page is not
                // redrawn here; a later status callback redraws it.
                mMode = MODE_AUTHENTICATION_DISCOVERY1;
                mUnifiedProtocolControl.requestAuthenticationDiscover(mModuleType, mAuthencationModule.getCCSId());
                setOnAuthTimeout();
                break;
        }

    }

    /**
     * The runnable registers a new retry before rerunning doAuth, so every repeated request is
     * covered by its own retry. doAuth reads mMode when it runs, so a retry acts on the page
     * current at that time.
     */
    private void setOnAuthTimeout() {
        mListener.onAuthenticationRequested(mAuthencationModule, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"[authlog] onAuthenticationRequested");
                 setOnAuthTimeout();
                 doAuth();
            }
        });
    }

    /**
     * Sends the logout request only if the module supports it, and closes the fragment in both
     * cases.
     */
    private void logout() {
        Log.d(TAG, "[authlog] logout mAuthencationModule.isSupportLogout() : " + mAuthencationModule.isSupportLogout());
        if(mAuthencationModule.isSupportLogout()) {
            mUnifiedProtocolControl.requestAuthenticationLogout(mModuleType, mAuthencationModule.getCCSId());
        }

        closeFragment();
    }

    /**
     * Picks the entry that isSame matches to the held module. It acts only when the connection
     * status changed; otherwise the old module is kept. "authenticated" is true only for a change
     * from not authenticated to authenticated. Depending on mode it shows the success dialog,
     * closing the web view first for WEBVIEW and PIN, or the retry dialog if the old module
     * reports a problem. METHOD passes the change to the current step. Other modes only take the
     * new module.
     */
    public boolean onUICallbackUpdated(ArrayList<AuthenticationModule> authModuleList)
    {
        AuthenticationModule newAuthModule = null;
        for (AuthenticationModule authModule : authModuleList) {
            if (authModule.isSame(mAuthencationModule)) {
                newAuthModule = authModule;
                break;
            }
        }
        Log.d(TAG, "onUICallbackUpdated: newAuthModule : " + newAuthModule + ", mAuthencationModule  : " + mAuthencationModule + ", authModuleList : " + authModuleList);

        boolean authenticated = false;

        if(newAuthModule != null && mAuthencationModule != null && newAuthModule.isSame(mAuthencationModule)
                && newAuthModule.getConStatus() != mAuthencationModule.getConStatus()) {
            if(!mAuthencationModule.isAuthenticated() && newAuthModule.isAuthenticated()) {
                authenticated = true;
            }
            Log.d(TAG, "onUICallbackUpdated, authenticated : " + authenticated + ", mode : " + mMode);
            switch (mMode) {
                case MODE_AUTHENTICATION_WEBVIEW:
                    if(authenticated) {
                        mListener.closeWebView();
                        showAuthenticated();
                    } else if(mAuthencationModule.hasProblem()) {
                        showNotAuthenticated();
                    }
                    break;
                case MODE_AUTHENTICATION_PIN:
                    if(authenticated) {
                        mListener.closeWebView();
                        showAuthenticated();
                    } else if(mAuthencationModule.hasProblem()) {
                        showNotAuthenticated();
                    }
                    break;
                case MODE_AUTHENTICATION_USER_INFO:
                    if(authenticated) {
                        showAuthenticated();
                    } else if(mAuthencationModule.hasProblem()) {
                        showNotAuthenticated();
                    }
                    break;
                case MODE_AUTHENTICATION_METHOD:
                    if(mAuthTypeMethodStatus != null) {
                        // onDiscovered is reported only when the step says it moved on.
                        if(mAuthTypeMethodStatus.update(mAuthencationModule,  newAuthModule)) {
                            mListener.onDiscovered();
                        }
                    }
                    break;
                case MODE_AUTHENTICATION_EMAIL:
                    if(authenticated) {
                        showAuthenticated();
                    } else if(mAuthencationModule.hasProblem()) {
                        showNotAuthenticated();
                    }
                    break;
            }
            // The module is replaced only after the mode handling, so the checks above compare the
            // old instance with the new one.
            mAuthencationModule = newAuthModule;
        }

        return authenticated;
    }

    /**
     * Empty input fails without running the pattern; anything else must match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean isValidEmail(String email) {
        boolean validCheck = false;
        if(!TextUtils.isEmpty(email)) {
            validCheck = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        Log.d(TAG, "isValidEmail: " + validCheck + ", email : " + email);
        return validCheck;
    }

    /**
     * Only stores the type and the module. Neither the mode nor the page is recomputed here, so
     * setMode and a redraw must follow for a new module to change what is shown.
     */
    public void setAuthenticationModule(String moduleType, AuthenticationModule authenticationModule) {
        mModuleType = moduleType;
        AuthenticationModule oldOne = mAuthencationModule;
        mAuthencationModule = authenticationModule;
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state, when a plain commit would throw.
     */
    private void closeFragment() {
        closeNotidialog();
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        Log.d(TAG, "closeFragment: this : " + this);
    }

    /**
     * Reads the same email field through the email layout, and the string concatenation turns the
     * CharSequence into a String.
     */
    private String getEmail() {
        return "" + ((TextView)mEmailLayout.findViewById(R.id.email_text)).getText();
    }

    /**
     * Masks input for display: every position shows '*' and the length matches the real text.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod{
        @Override
        public CharSequence getTransformation(CharSequence source, View view){
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence{
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source){
                mSource = source;
            }

            @Override
            public char charAt(int index){
                return '*';
            }

            @Override
            public int length(){
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(int start, int end){
                return mSource.subSequence(start, end);
            }
        }
    }

    /**
     * Reads the discovery list from the module on every call, so it needs only a
     * notifyDataSetChanged call after the module changes. With no module or no list the count is
     * 0. Tapping a row selects that position.
     */
    class DiscoveredListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final LayoutInflater mLayoutInflater;

        private AuthenticationModule mDiscListAuthModule;

        public DiscoveredListAdapter(Context context) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            ArrayList<DiscItem> list = (mDiscListAuthModule == null) ? null : mDiscListAuthModule.getDiscList();
            return (list == null) ? 0 : list.size();
        }

        public DiscItem getItem(int position) {
            ArrayList<DiscItem> list = (mDiscListAuthModule == null) ? null : mDiscListAuthModule.getDiscList();
            return (list != null) ? list.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row for each call rather than reusing convertView. A missing item returns
         * null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscItem discItem = getItem(position);
            if(discItem == null) {
                return null;
            }

            View view = mLayoutInflater.inflate(R.layout.select_room_list_item, parent, false);
            view.setBackgroundResource(R.drawable.graypanel85);

            Typeface mFont = ClassCommon.getFont(mContext);

            TextView roomNameTextView = ((TextView)view.findViewById(R.id.select_room_name));
            roomNameTextView.setTypeface(mFont);
            roomNameTextView.setText(discItem.mDisplayName);

            // The row height comes from LightingMainAdapter.getItemViewLayoutParam with the list
            // divider dimension and a row count of 4.
            view.setLayoutParams(LightingMainAdapter.getItemViewLayoutParam(mContext, R.dimen.unified_4row_list_divier_height, parent, 4));

            return view;
        }

        public void setData(AuthenticationModule authModule) {
            Log.d(TAG, "setData: authModule : " + authModule);
            mDiscListAuthModule = authModule;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick, position : " + position);
            doAuthWithDiscItem(position);
        }
    }

    /**
     * Forwards to the main activity's SetUiTimer with the given key, parameter and bundle. Nothing
     * happens when no main activity is registered.
     */
    public void send2UI(int msgKey, Object param, Bundle bundle)
    {
        MainActivity ma = TCApp.getMainActivity();
        if(ma != null)
            ma.SetUiTimer(msgKey, 0, param, bundle);
    }

    /**
     * Loads the keyboard with the title, the hint and the field's current text. It installs
     * listeners bound to that field, then shows the keyboard. Each call replaces the previous
     * listener, so only the most recently tapped field receives input.
     */
    private void showKeyBoard(int titleResID, int HintResID, final TextView editText)
    {
        CharSequence seq = editText.getText();
        mKeyboard.setData(getResources().getString(titleResID), getResources().getString(HintResID), (seq == null ? null : seq.toString()));
        mKeyboard.setOnKeyboardListener(new UnifiedAuthKeyboard.OnKeyboardListener()
        {
            @SuppressWarnings("unused")
            @Override
            public void onDestroy()
            {
                Log.d(TAG, "onDestroy");
                if (mKeyboard != null)
                    mKeyboard.setVisibility(View.GONE);
            }

            @Override
            public void onGoKeyClick(String strInputText)
            {
                Log.d(TAG, "onGoKeyClick");
                try
                {
                    // Input containing "ibtn_exit" is treated as leaving without a value, so the
                    // field is left as it was. The keyboard is hidden in every case.
                    if (!strInputText.contains("ibtn_exit"))//not exit case
                    {
                        editText.setText(strInputText);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    mKeyboard.setVisibility(View.GONE);
                }

                // Entering the username or password changes whether login is possible, so the
                // button state is recomputed.
                if (MODE_AUTHENTICATION_USER_INFO == mMode) {     // check user, password length
                    updateUsernameLoginButton();
                }
            }

            @Override
            public void onCloseClick()
            {
                Log.d(TAG, "onCloseClick, mKeyboard : " + String.valueOf(mKeyboard));
                if (mKeyboard != null)
                {
                    mKeyboard.setVisibility(View.GONE);
                }
            }
        });
        mKeyboard.setVisibility(View.VISIBLE);
    }

    private boolean isDiscovered() {
        return false;
    }

}
