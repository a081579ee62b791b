/*
 * Base for a per-module screen that creates and destroys its view, paired with the callback
 * interface its host implements for auth web view, back, spinner and load-complete events.
 */
package com.bratevo.tcandroid.module.unified;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.module.unified.authentication.AuthenticationModule;

public abstract class UnifiedModuleViewController
{
    /**
     * abstract lifecycle methods
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    public abstract void onDestroyView();

    /**
     * UnifiedMainModule implements this; its onDataLoaded hides the spinner and ends the
     * notification wait.
     */
    public interface UnifiedModuleViewControllerListener {

        void showAuthWebView(AuthenticationModule module, AuthenticationWebView.AuthenticationWebViewListener listener);

        void closeAuthWebView();

        void onBackEvent();

        void onNeedWaitSpiner();

        void onFinishWaitSpiner();

        void onDataLoaded();
    }
}
