/*
 * Base for builders that draw a volume screen into a ConstraintLayout. addLayout stores the module
 * and container, creates a logger tagged with the subclass name, and empties and shows the
 * container so subclasses start from a blank layout.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bratevo.tcandroid.utils.Logger;

public abstract class HDALayoutBuilder {

    protected Logger log ;

    protected final String TAG = getClass().getSimpleName();

    protected HDAVolumeModule main;
    protected ConstraintLayout rootLayout;

    public View rootView;

    public void addLayout(HDAVolumeModule p, ConstraintLayout l) {
        log = new Logger(TAG, Logger.Levels.INFO);
        main = p;
        rootLayout = l;

        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout.setVisibility(View.VISIBLE);
        }
    }
}
