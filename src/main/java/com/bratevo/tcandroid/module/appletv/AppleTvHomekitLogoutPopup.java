/*
 * Yes/no confirmation popup whose yes button sends a FACTORY_DEFAULT control. onCreateView
 * inflates the layout, stops touches on the root from reaching views beneath, and gives both
 * buttons a shared beep-on-press touch listener and a shared click listener. No asks the Apple TV
 * main module to close this popup, and yes asks the same module to send the control.
 */
package com.bratevo.tcandroid.module.appletv;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class AppleTvHomekitLogoutPopup extends EventFragment {
    public static final String TAG = AppleTvHomekitLogoutPopup.class.getSimpleName();

    private View mViewRoot;

    private ConstraintLayout mLayoutNo;
    private ConstraintLayout mLayoutyes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mViewRoot = inflater.inflate(R.layout.appletv_popup_homekit_logout, null);
        // Buttons inside still get touches first, since a parent's touch listener only sees events
        // that no child has consumed.
        mViewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // popup 동작 중에는 이벤트 비활성화
            }
        });

        mLayoutNo = (ConstraintLayout) mViewRoot.findViewById(R.id.layout_no);
        mLayoutyes = (ConstraintLayout) mViewRoot.findViewById(R.id.layout_yes);

        mLayoutNo.setOnTouchListener(mOnTouchListener);
        mLayoutyes.setOnTouchListener(mOnTouchListener);

        mLayoutNo.setOnClickListener(mOnClickListener);
        mLayoutyes.setOnClickListener(mOnClickListener);

        return mViewRoot;
    }

    @Override
    public void updateView() {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void handleWorkThread(int msg, Object obj) {

    }

    /**
     * Left empty, so touches routed to the fragment through this method cause nothing.
     */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Field initializers run when the fragment is constructed, so this listener already exists
     * when onCreateView attaches it.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                mCore.PlayHapticBeep();
            }
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compared by reference with the stored layouts; any other view falls through and does
            // nothing.
            if(v.equals(mLayoutNo)) {
                ((AppleTvMainModule)mApp.getModuleManager().getModule(35)).closePopupHomekitLogout();
            }
            else if(v.equals(mLayoutyes)) {
                ((AppleTvMainModule)mApp.getModuleManager().getModule(35)).requestSetControl(AppleTvProtocol.Control.FACTORY_DEFAULT);
            }
        }
    };
}
