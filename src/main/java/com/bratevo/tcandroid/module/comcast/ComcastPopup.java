/*
 * Shows a modal error popup for the Comcast module. When the view is built, the error DTO, which
 * the caller fills through getComcastErrorDto, decides the title and body. The root view swallows
 * touches so that nothing behind the popup reacts. Pressing OK plays a beep, and its click asks
 * the Comcast main module to close the popup.
 */
package com.bratevo.tcandroid.module.comcast;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.comcast.dto.ComcastErrorDTO;
import com.bratevo.tcandroid.module.comcast.protocol.ComcastProtocol;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class ComcastPopup extends EventFragment
{
    public static final String TAG = ComcastPopup.class.getSimpleName();

    /**
     * This object is created with the fragment and read only in onCreateView. The caller must
     * therefore fill it through getComcastErrorDto before the view is created, and later changes
     * do not show until the view is built again.
     */
    private ComcastErrorDTO mComcastErrorDto = new ComcastErrorDTO();

    private View mViewRoot;

    // ---------- UI 부분 -------------
    private TextView mTextViewTitle;
    private TextView mTextViewBody;
    private ConstraintLayout mLayoutOk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mViewRoot = inflater.inflate(R.layout.comcast_popup, null);

        // Returning true consumes every touch on the popup background, so the touch does not fall
        // through to views beneath it.
        mViewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mTextViewTitle = mViewRoot.findViewById(R.id.text_title);
        mTextViewBody = mViewRoot.findViewById(R.id.text_body);
        mLayoutOk = mViewRoot.findViewById(R.id.layout_ok);
        mLayoutOk.setOnTouchListener(mOnTouchListener);
        mLayoutOk.setOnClickListener(mOnClickListener);

        // Only UNABLE_TO_CONNECT gets the fixed body string. Any other code shows the
        // UNKNOWN_ERROR title with the code appended, so 205 gives "Unknown Error (205)", and the
        // body shows the DTO's detail message.
        if (mComcastErrorDto.getErrorCode() == ComcastProtocol.ErrorCode.UNABLE_TO_CONNECT.getValue())
        {
            mTextViewTitle.setText(ComcastProtocol.ErrorCode.UNABLE_TO_CONNECT.getTitle());
            mTextViewBody.setText(getResources().getString(R.string.comcast_popup_body));
        }
        else
        {
            mTextViewTitle.setText(String.format(ComcastProtocol.ErrorCode.UNKNOWN_ERROR.getTitle() + " (%d)", mComcastErrorDto.getErrorCode()));
            mTextViewBody.setText(mComcastErrorDto.getDetailMessage());
        }


        return mViewRoot;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    @Override
    public void handleWorkThread(int code, Object object) {

    }

    @Override
    public void handleUIMessage(Message msg) {

    }

    @Override
    public void updateView() {

    }

    public ComcastErrorDTO getComcastErrorDto()
    {
        return mComcastErrorDto;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCore.PlayHapticBeep();
            }

            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the beep.
            return false;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mLayoutOk)) {
                // The module fetched with id 54 is cast to ComcastMainModule, so that id must map
                // to an instance of it.
                ComcastMainModule comcastMainModule = (ComcastMainModule) mApp.getModuleManager().getModule(54);
                comcastMainModule.closePopup();
            }
        }
    };
}
