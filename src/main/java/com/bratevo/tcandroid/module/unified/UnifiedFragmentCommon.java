/*
 * A base fragment for unified-module screens that owns two reusable notification dialogs and
 * authentication timeouts, and forwards spinner requests to the view-controller listener. onCreate
 * builds the dialogs, and onCreateView registers subsystem command 55177. onDestroyView
 * unregisters it, drops pending handler messages and dismisses the dialogs. When
 * AuthenticationBaseFragment, added by showAuthenticationView, requests authentication, the
 * spinner shows and a 30-second timeout is armed. Discovery, authentication success or failure and
 * removeAuthTimeout cancel it; if it fires, a two-button notice offers the caller's action. Error
 * notices can also auto-dismiss after 5 seconds through a second message type.
 */
package com.bratevo.tcandroid.module.unified;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.DialogOutsideController;
import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;
import com.bratevo.tcandroid.module.unified.protocol.UnifiedProtocolControl;
import com.bratevo.tcandroid.viewtype.ActionType;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.util.ArrayList;

public class UnifiedFragmentCommon extends DefaultFragment implements AuthenticationBaseFragment.AuthenticationListener {
    private static final String TAG = "UnifiedFragmentCommon";
    /**
     * Receives spinner, back, data-loaded and web view requests; every use is null-checked, so a
     * null listener turns them into no-ops.
     */
    private UnifiedModuleViewController.UnifiedModuleViewControllerListener mUnifiedModuleViewControllerListener;

    protected UnifiedProtocolControl mUnifiedProtocolControl;
    private FragmentManager mFragmentManager;
    /**
     * Created in onCreate and shared by every one-button notice. Most show methods skip when it is
     * already on screen, so a second notice is dropped rather than queued.
     */
    private Dialog mOneButtonNoti;
    /**
     * Set to null when either of its buttons dismisses it, and rebuilt by
     * showTwoButtonNotification on its next use.
     */
    private Dialog mTwoButtonNoti;

    protected AuthenticationBaseFragment mAuthenticationBaseFragment;

    private static final int MESSAGE_AUTHENTICATION_TIME_OUT = 1;
    private static final long AUTHENTICATION_TIME_OUT = 30000;

    private static final int MESSAGE_LIGHTING_ERROR_TIME_OUT = 2;
    private static final long LIGHTING_ERROR_TIME_OUT = 5000;

    /**
     * Runs both timeouts on the thread that created the fragment.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_AUTHENTICATION_TIME_OUT:
                    // The list layout is fixed by onAuthenticationRequested: index 0 is the module
                    // and index 1 is the confirm action.
                    ArrayList<Object> list = (ArrayList<Object>) msg.obj;
                    AuthenticationModule authenticationModule = (AuthenticationModule) list.get(0);
                    Runnable onOk = (Runnable) list.get(1);

                    // After 30 seconds with no cancelling callback, the confirm button of the
                    // two-button notice runs onOk, and the spinner is hidden.
                    showTwoButtonNotification(R.string.auth_error_cannot_authenticate_title, R.string.auth_error_cannot_authenticate_body, onOk);
                    hideSpiner();
                    break;

                case MESSAGE_LIGHTING_ERROR_TIME_OUT:
                    // The auto-dismiss only closes the one-button dialog if it is still showing
                    // when the 5 seconds end.
                    if (mOneButtonNoti != null && mOneButtonNoti.isShowing()) {
                        mOneButtonNoti.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public UnifiedFragmentCommon(final ViewType viewType, final ActionType actionType,
                                 final UnifiedModuleViewController.UnifiedModuleViewControllerListener unifiedModuleViewControllerListener,
                                 final UnifiedProtocolControl unifiedProtocolControl) {
        super(viewType, actionType);
        mUnifiedModuleViewControllerListener = unifiedModuleViewControllerListener;
        mUnifiedProtocolControl=unifiedProtocolControl;
    }

    @Override
    public void updateView() {

    }

    public void showAuthenticationRequired() {
        // Skipped while the dialog is already showing. resetOneButtonNoti restores the
        // dismiss-only button and cancels any pending auto-dismiss.
        if (mOneButtonNoti != null && !mOneButtonNoti.isShowing()) {
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setText(R.string.authentication_dialog_title);
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setText(R.string.authentication_dialog_message);
            resetOneButtonNoti();
            mOneButtonNoti.show();
        }
    }

    public void showUnableToConnect(final String errorMessage) {
        // An autoDismiss of 0 means the notice stays until the user closes it.
        showUnableToConnect(errorMessage, 0);
    }

    public void showUnableToConnect(final String errorMessage, final int autoDismiss) {
        Log.d(TAG, "showUnableToConnect: errorMessage : " + errorMessage + ", mErrorDialog : " + mOneButtonNoti + ", timeout : " + autoDismiss);

        if (mOneButtonNoti != null) {
            if (!mOneButtonNoti.isShowing()) {
                ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setText(R.string.unalbe_to_connect_dialog_title);
                ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setText(errorMessage);
                resetOneButtonNoti();

                mOneButtonNoti.show();
                // Any positive value schedules the fixed 5000 ms, so autoDismiss is a switch, not
                // a duration. It must be scheduled after resetOneButtonNoti, because that call
                // clears pending auto-dismiss messages.
                if (autoDismiss > 0) {
                    mHandler.removeMessages(MESSAGE_LIGHTING_ERROR_TIME_OUT);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_LIGHTING_ERROR_TIME_OUT, LIGHTING_ERROR_TIME_OUT);
                }
            }
        }
    }

    /**
     * Unlike the two-argument form, this rewrites the text even while the dialog is showing.
     * Repeated errors therefore update the visible notice and restart the 5-second timer.
     */
    public void showUnableToConnect(final String title, final String errorMessage, final int autoDismiss) {
        Log.d(TAG, "showUnableToConnect: errorMessage : " + errorMessage + ", mErrorDialog : " + mOneButtonNoti + ", timeout : " + autoDismiss);
        if (mOneButtonNoti != null) {
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setText(errorMessage);
            resetOneButtonNoti();

            if (!mOneButtonNoti.isShowing()) {
                mOneButtonNoti.show();
            }

            if (autoDismiss > 0) {
                mHandler.removeMessages(MESSAGE_LIGHTING_ERROR_TIME_OUT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_LIGHTING_ERROR_TIME_OUT, LIGHTING_ERROR_TIME_OUT);
            }
        }
    }

    public void showAuthNotSupported(final String errorMessage) {
        Log.d(TAG, "showAuthNotSupported: errorMessage : " + "Authentication is not supported for the Remote Access" + ", mErrorDialog : " + mOneButtonNoti);

        // Shows fixed text, and only when the dialog is not already on screen.
        if (mOneButtonNoti != null && !mOneButtonNoti.isShowing()) {
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setText("Notification");
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setText("Authentication is not supported for the Remote Access");
            resetOneButtonNoti();
            mOneButtonNoti.show();
        }
    }

    public void closeErrorDialog() {
        if (mOneButtonNoti != null) {
            // Dismisses whatever one-button notice is showing; any auto-dismiss message stays
            // queued and finds the dialog closed.
            mOneButtonNoti.dismiss();
            Log.d(TAG, "showUnableToConnect: dismiss");
        }
    }

    /**
     * Needs mOneButtonNoti to exist, so it can run only after onCreate. It also clears any button
     * action left by showOneButtonNotification.
     */
    private void resetOneButtonNoti() {
        mHandler.removeMessages(MESSAGE_LIGHTING_ERROR_TIME_OUT);
        mOneButtonNoti.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mOneButtonNoti.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        mOneButtonNoti = new Dialog(getContext());
        mOneButtonNoti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        mOneButtonNoti.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mOneButtonNoti.setContentView(R.layout.dialog_layout_one_button_small);
        DialogOutsideController.setOutsideTouch(mOneButtonNoti);

        Typeface font = ClassCommon.getFont(getContext());

        ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setTypeface(font);
        ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setTypeface(font);
        ((Button) mOneButtonNoti.findViewById(R.id.dialog_btn2)).setTypeface(font);

        WindowManager.LayoutParams wmlp = mOneButtonNoti.getWindow().getAttributes();
        // Sets the window's vertical offset to the negative of the small-dialog bottom margin.
        wmlp.y = ((int) getResources().getDimension(R.dimen.dialog_small_margin_bottom)) * -1;
        mOneButtonNoti.getWindow().setAttributes(wmlp);

        // Dismiss-only default. showOneButtonNotification replaces this listener, and the other
        // notices restore the dismiss-only one.
        resetOneButtonNoti();

        mTwoButtonNoti = new Dialog(getContext());
        mTwoButtonNoti.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTwoButtonNoti.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Built like the first dialog but without the custom font.
        mTwoButtonNoti.setContentView(R.layout.dialog_layout_two_button);
        DialogOutsideController.setOutsideTouch(mTwoButtonNoti);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Stored for replaceFragment, so onCreateView must run before showAuthenticationView.
        mFragmentManager = getFragmentManager();
        // Paired with the unregister call in onDestroyView; the name and id there must stay the
        // same.
        mUnifiedProtocolControl.requestRegisterCommand( "subsystem", 55177 );
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showSpinner() {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.onNeedWaitSpiner();
        }
    }

    public void hideSpiner() {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.onFinishWaitSpiner();
        }
    }

    protected boolean onUICallbackUpdated(final ArrayList<AuthenticationModule> authenticationModuleList) {
        // Returns false when no authentication fragment has been shown yet.
        if (mAuthenticationBaseFragment == null) {
            return false;
        }
        return mAuthenticationBaseFragment.onUICallbackUpdated(authenticationModuleList);
    }

    protected void onDataLoaded() {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.onDataLoaded();
        }
    }

    /**
     * An empty override, so touch events passed to this fragment have no effect here.
     */
    @Override
    public void dispatchTouchEvent(final MotionEvent ev) {

    }

    protected void onBackEvent() {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.onBackEvent();
        }
    }


    @Override
    public void showWebView(final AuthenticationModule authenticationModule, final AuthenticationWebView.AuthenticationWebViewListener listener) {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.showAuthWebView(authenticationModule, listener);
        }
    }

    @Override
    public void closeWebView() {
        if (mUnifiedModuleViewControllerListener != null) {
            mUnifiedModuleViewControllerListener.closeAuthWebView();
        }
    }

    @Override
    public void onDiscoverStarted() {
        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
        showSpinner();
    }

    @Override
    public void onDiscovered() {
        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
        hideSpiner();
    }

    @Override
    public void onDiscoverFailed() {
        Log.d(TAG, "onDiscoverFailed: ");
        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
        hideSpiner();
    }

    @Override
    public void onAuthenticated() {
        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
        hideSpiner();
    }

    @Override
    public void onAuthenticationRequested(final AuthenticationModule authenticationModule, final Runnable onOk) {

        showSpinner();

        ArrayList<Object> list = new ArrayList<>();
        list.add(authenticationModule);
        list.add(onOk);

        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_AUTHENTICATION_TIME_OUT, list), AUTHENTICATION_TIME_OUT);
    }

    @Override
    public void onLogoutRequested() {
        showSpinner();
    }

    @Override
    public void setSpinner(final boolean bShow) {
        if (bShow) {
            showSpinner();
        } else {
            hideSpiner();
        }
    }

    @Override
    public void removeAuthTimeout() {
        mHandler.removeMessages(MESSAGE_AUTHENTICATION_TIME_OUT);
    }

    protected void showAuthenticationView(final String deviceName, final AuthenticationModule authenticationModule) {
        // Each call creates a new fragment and replaces the reference, so onUICallbackUpdated
        // reaches only the latest one.
        mAuthenticationBaseFragment = new AuthenticationBaseFragment(mUnifiedProtocolControl, this);
        mAuthenticationBaseFragment.setAuthenticationModule(deviceName, authenticationModule);
        mAuthenticationBaseFragment.setMode();
        replaceFragment();
    }

    private void replaceFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // add, not replace, stacks the authentication screen over base_bady_layout. The back-stack
        // entry lets back remove it, and commitAllowingStateLoss lets the commit run even after
        // state has been saved.
        transaction.add(R.id.base_bady_layout, mAuthenticationBaseFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Skipped while the dialog is showing. The button dismisses first and then runs buttonAction,
     * which may be null. This listener stays until one of the other one-button notices resets it.
     */
    public void showOneButtonNotification(final int titleId, final int bodyId, final Runnable buttonAction) {
        if (mOneButtonNoti != null && !mOneButtonNoti.isShowing()) {
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_title)).setText(titleId);
            ((TextView) mOneButtonNoti.findViewById(R.id.dialog_msg)).setText(bodyId);
            mHandler.removeMessages(MESSAGE_LIGHTING_ERROR_TIME_OUT);

            mOneButtonNoti.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mOneButtonNoti.dismiss();
                    if (buttonAction != null) {
                        buttonAction.run();
                    }
                }
            });
            mOneButtonNoti.show();
        }
    }

    /**
     * Unlike the one-button notices, this one is not skipped while showing: a second call rebinds
     * the text and buttons. Button 1 only dismisses; button 2 runs buttonAction without a null
     * check and then dismisses. Any exception while building or showing is printed and swallowed.
     */
    public void showTwoButtonNotification(final int titleId, final int bodyId, final Runnable buttonAction) {
        try {
            if (mTwoButtonNoti == null) {
                mTwoButtonNoti = new Dialog(getContext());
                mTwoButtonNoti.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mTwoButtonNoti.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                mTwoButtonNoti.setContentView(R.layout.dialog_layout_two_button);
                DialogOutsideController.setOutsideTouch(mTwoButtonNoti);
            }
            ((TextView) mTwoButtonNoti.findViewById(R.id.dialog_title)).setText(titleId);
            ((TextView) mTwoButtonNoti.findViewById(R.id.dialog_msg)).setText(bodyId);

            mTwoButtonNoti.findViewById(R.id.dialog_btn1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mTwoButtonNoti != null) {
                        mTwoButtonNoti.dismiss();
                        mTwoButtonNoti = null;
                    }
                }
            });

            mTwoButtonNoti.findViewById(R.id.dialog_btn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mTwoButtonNoti != null) {
                        buttonAction.run();
                        mTwoButtonNoti.dismiss();
                        mTwoButtonNoti = null;
                    }
                }
            });

            mTwoButtonNoti.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        mUnifiedProtocolControl.requestUnregisterCommand( "subsystem", 55177);
        // Clearing every message stops both timeouts from touching dialogs or the spinner after
        // the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mOneButtonNoti != null) {
            mOneButtonNoti.dismiss();
        }
        if (mTwoButtonNoti != null) {
            mTwoButtonNoti.dismiss();
        }
        super.onDestroyView();

    }
}
