/*
 * Base for preference screens. It fetches the shared TCCore and ModuleManager, runs full screen,
 * and strips padding and margins from the preference list and its container. It also enables the
 * action bar's up arrow, which closes the activity.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.ModuleManager;

public class BasePreferenceActivity extends PreferenceActivity {
    public TCCore m_pMain;
    public ModuleManager moduleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_pMain = TCApp.getInstance().getTCCore();
        moduleManager = TCApp.getInstance().getModuleManager();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The list's parent must be a LinearLayout or this cast throws ClassCastException.
        LinearLayout root = (LinearLayout) getListView().getParent();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setPadding(0, 0, 0, 0);
        params.setMargins(0, 0, 0, 0);
        root.setLayoutParams(params);
        root.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        // The scroll bar is hidden and list padding cleared so the list fills the zero-padded
        // container.
        getListView().setVerticalScrollBarEnabled(false);
        getListView().setPadding(0, 0, 0, 0);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setLogo(R.drawable.ic_settings_holo_light_gray);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity; the item is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
