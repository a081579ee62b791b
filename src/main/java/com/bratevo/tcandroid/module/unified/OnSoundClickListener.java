/*
 * Base click listener that plays the app core's beep, so subclasses that override onClick must
 * call super to keep it.
 */
package com.bratevo.tcandroid.module.unified;

import android.view.View;

import com.bratevo.tcandroid.TCApp;

public abstract class OnSoundClickListener implements View.OnClickListener{

    @Override
    public void onClick(View view) {
        TCApp.getInstance().getTCCore().PlayBeep();
    }
}
