/*
 * Shows a confirmation dialog with a dimmed background whose remove button runs a caller-supplied
 * click handler and whose cancel button dismisses it. The handler, given to the two-argument
 * constructor, is attached in onCreate; the one-argument constructor leaves remove with a null
 * listener, so tapping it does nothing.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bratevo.tcandroid.R;

public class GeofenceRemoveDialog extends Dialog {

    private View.OnClickListener mRemoveButtonListener;

    public GeofenceRemoveDialog(Context context) {
        super(context);
    }

    public GeofenceRemoveDialog(Context context, View.OnClickListener listener) {
        super(context);
        mRemoveButtonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dims the content behind the dialog to 80%, as the add dialog does.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.dialog_geofence_remove);
        final Button removeButton = (Button) findViewById(R.id.removeButton);
        removeButton.setOnClickListener(mRemoveButtonListener);
        final Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
