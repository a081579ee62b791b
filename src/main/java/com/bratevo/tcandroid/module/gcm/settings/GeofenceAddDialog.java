/*
 * Shows a dialog that dims the screen behind it to 80% and offers leaves and arrives buttons whose
 * click handlers come from the caller, plus a cancel button that dismisses it. The handlers are
 * stored by the three-argument constructor and attached in onCreate; with the one-argument
 * constructor both buttons get a null listener and do nothing.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bratevo.tcandroid.R;

public class GeofenceAddDialog extends Dialog {
    private View.OnClickListener mLeavesButtonListener;
    private View.OnClickListener mArrivesButtonListener;

    public GeofenceAddDialog(Context context) {
        super(context);
    }

    /**
     * listener1 goes to the leaves button and listener2 to the arrives button; only cancel
     * dismisses the dialog here, so dismissing after a choice is up to those handlers.
     */
    public GeofenceAddDialog(Context context, View.OnClickListener listener1, View.OnClickListener listener2) {
        super(context);
        this.mLeavesButtonListener = listener1;
        this.mArrivesButtonListener = listener2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);

        setContentView(R.layout.dialog_geofence_add);
        final Button leavesButton = (Button) findViewById(R.id.leavesButton);
        leavesButton.setOnClickListener(mLeavesButtonListener);
        final Button arrivesButton = (Button) findViewById(R.id.arrivesButton);
        arrivesButton.setOnClickListener(mArrivesButtonListener);
        final Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
