/*
 * Popup fragment that draws a QR code and a highlighted manual setup code, then on OK closes
 * itself and asks the Apple TV main module for ADD_ACCESSORY info. Both codes come from an
 * AppleTvQrCodeDTO the fragment owns, which other code fills through getQrCodeDto. Drawing waits
 * for layout, because the QR bitmap is encoded at the image view's measured width and height,
 * which are zero before the first layout pass. A global layout listener then calls loadQrCode and
 * reveals the manual code title once both codes are present.
 */
package com.bratevo.tcandroid.module.appletv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.appletv.dto.AppleTvQrCodeDTO;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol;
import com.bratevo.tcandroid.viewtype.EventFragment;

public class AppleTvQrCodePopup extends EventFragment {
    public static final String TAG = AppleTvQrCodePopup.class.getSimpleName();

    private View mViewRoot;

    private ImageView mImageQrCode;
    private AppCompatTextView mTextManualCodeTitle;
    private AppCompatTextView mTextManualCode;
    private ConstraintLayout mLayoutOk;

    /**
     * Created with the fragment and handed out by reference, so values set on it before layout are
     * what the layout listener draws.
     */
    private AppleTvQrCodeDTO mQrCodeDto = new AppleTvQrCodeDTO();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mViewRoot = inflater.inflate(R.layout.appletv_popup_qr_code, null);
        mViewRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // popup 동작 중에는 이벤트 비활성화
            }
        });

        mImageQrCode = (ImageView) mViewRoot.findViewById(R.id.image_qr_code);
        mTextManualCodeTitle = (AppCompatTextView) mViewRoot.findViewById(R.id.text_manual_code_title);
        // Hidden but still taking its space, until the layout listener finds both codes set.
        mTextManualCodeTitle.setVisibility(View.INVISIBLE);
        mTextManualCode = (AppCompatTextView) mViewRoot.findViewById(R.id.text_manual_code);
        mLayoutOk = (ConstraintLayout) mViewRoot.findViewById(R.id.layout_ok);

        mLayoutOk.setOnTouchListener(mOnTouchListener);
        mLayoutOk.setOnClickListener(mOnClickListener);

        // The listener is never removed, so it redraws the QR code on every global layout pass,
        // each time at the view's current size.
        mImageQrCode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadQrCode(mQrCodeDto.getQrCode(),mQrCodeDto.getSetupCode());
                if(mQrCodeDto.getQrCode() != null && mQrCodeDto.getSetupCode() != null) {
                    mTextManualCodeTitle.setVisibility(View.VISIBLE);
                }
            }
        });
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

    @Override
    public void dispatchTouchEvent(MotionEvent ev) {

    }

    /**
     * Returns early if either code is null, so the image and the text keep their previous content.
     */
    private void loadQrCode(String qrCode, String manualCode) {
        if(qrCode == null) {
            log.print("loadQrCode() qrCode is null.");
            return;
        }
        if(manualCode == null) {
            log.print("loadQrCode() manualCode is null.");
            return;
        }
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            log.print("loadQrCode() width : " + mImageQrCode.getWidth() + ", height() : " + mImageQrCode.getHeight());
            // Encodes at the view's pixel size; for example, a 600 by 600 view gives a 600 by 600
            // matrix, which BarcodeEncoder turns into a bitmap of that size.
            BitMatrix bitMatrix = multiFormatWriter.encode(qrCode, BarcodeFormat.QR_CODE, mImageQrCode.getWidth(), mImageQrCode.getHeight());
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            mImageQrCode.setImageBitmap(bitmap);
        } catch (Exception e) {
            // A failed encode is only printed; the manual code below is still set.
            e.printStackTrace();
        }

        Spannable str = Spannable.Factory.getInstance().newSpannable(manualCode);
        // Alpha 38 of 255 is about 15 percent, a faint light gray behind the whole code; exclusive
        // ends keep text added at either edge unhighlighted.
        str.setSpan(new BackgroundColorSpan(Color.argb(38, 214, 214, 214)), 0, manualCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextManualCode.setText(str);
    }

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
            if(v.equals(mLayoutOk)) {
                AppleTvMainModule module;
                module = (AppleTvMainModule)mApp.getModuleManager().getModule(35);
                module.closePopupQrCode();
                module.requestGetInfo(AppleTvProtocol.InfoType.ADD_ACCESSORY);
            }
        }
    };

    public AppleTvQrCodeDTO getQrCodeDto() {
        return mQrCodeDto;
    }
}
