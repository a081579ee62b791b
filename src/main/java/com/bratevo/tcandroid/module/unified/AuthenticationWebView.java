/*
 * Embeddable panel that inflates authentication_webview and shows a WebView with JavaScript
 * enabled. Every link opens inside this same WebView. The panel forwards its close and save
 * buttons to a registered AuthenticationWebViewListener, which the host sets with setListener and
 * drives with webViewloadUrl.
 */
package com.bratevo.tcandroid.module.unified;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bratevo.tcandroid.R;

public class AuthenticationWebView extends RelativeLayout implements View.OnClickListener {

    private final String TAG = AuthenticationWebView.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mLayoutInflater = null;
    private WebView mWebView;

    private AuthenticationWebViewListener mListener;

    public AuthenticationWebView(Context context) {
        super(context);
        initView(context);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthenticationWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching, then added explicitly, so the later findViewById calls
        // search this layout's subtree.
        View view = mLayoutInflater.inflate(R.layout.authentication_webview, this, false);
        addView(view);

        mWebView = (WebView) findViewById(R.id.authentication_webview);
        // 웹뷰에서 자바스크립트실행가능
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 새창열기 없이 웹뷰내에서 다시열기
        mWebView.setWebViewClient(new WebViewClientClass());

        View btnClose = findViewById(R.id.webview_bottom_left_btn);
        btnClose.setOnClickListener(this);

        View btnSave = findViewById(R.id.webview_bottom_right_btn);
        btnSave.setOnClickListener(this);

    }

    /**
     * A null url is ignored and the current page stays.
     */
    public void webViewloadUrl(String url) {
        if(url != null) {
            mWebView.loadUrl(url);
        }
    }

    public void setListener(AuthenticationWebViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener set, both buttons do nothing.
        switch (v.getId()) {
            case R.id.webview_bottom_left_btn:
                if(mListener != null)
                    mListener.onCloseButtonClick();

                break;
            case R.id.webview_bottom_right_btn:
                if(mListener != null)
                    mListener.onSaveButtonClick();

                break;
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    public interface AuthenticationWebViewListener {
        void onCloseButtonClick();
        void onSaveButtonClick();
    }


}
