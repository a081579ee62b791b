/*
 * Reference-counted busy overlay on a RelativeLayout. The first add places a full-size
 * semi-transparent button with a centered large spinner over the layout, and later adds only raise
 * the count. The overlay is removed when remove brings the count back to zero, so calls should be
 * paired.
 */
package com.bratevo.tcandroid.module.gcm;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LockScreen {

    private Context context;
    private int count;

    private RelativeLayout baseLayout;
    private Button lockButton;

    ProgressBar progressBar;

    public LockScreen(Context context, RelativeLayout layout) {
        this.context = context;
        this.baseLayout = layout;
        this.count = 0;
    }

    public void add() {
        if (count == 0) {
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            lockButton = new Button(context);
            // ARGB color with alpha 0x90 over black, so the layout stays visible but dimmed.
            lockButton.setBackgroundColor(0x90000000);
            baseLayout.addView(lockButton, buttonParams);

            // Add ProgressBar to Layout
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            baseLayout.addView(progressBar, progressBarParams);
        }

        count++;
    }

    /**
     * Returns true only on the call that takes the overlay down. After two adds, the first remove
     * returns false and the second returns true.
     */
    public boolean remove() {
        count--;

        if (count == 0) {
            baseLayout.removeView(progressBar);
            baseLayout.removeView(lockButton);

            return true;
        }

        return false;
    }
}
