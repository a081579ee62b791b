/*
 * Confirmation dialog for one settings row. It shows the item's title, body and button text, dims
 * the screen behind it, and hands the confirm button's click to a listener supplied by the caller,
 * while the cancel button only dismisses. The item and listener are stored at construction and
 * read in onCreate, so only the four-argument constructor fills both.
 */
package com.bratevo.tcandroid.module.gcm.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bratevo.tcandroid.R;

/**
 * @description : 일반 설정 Dialog Class
 */
public class GeneralSettingsDialog extends Dialog {

    protected GeneralSettingsItem mGeneralSettingsItem;
    protected View.OnClickListener mResetButtonListener;

    public GeneralSettingsDialog(Context context) {
        super(context);
    }

    public GeneralSettingsDialog(Context context, int theme) {
        super(context, theme);
    }

    public GeneralSettingsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The listener owns the confirm action, including dismissing the dialog; the dialog does not
     * dismiss itself when that button is clicked.
     */
    public GeneralSettingsDialog(Context context, GeneralSettingsItem item, View.OnClickListener resetButtonListener) {

        super(context);

        mResetButtonListener = resetButtonListener;
        mGeneralSettingsItem = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // backgound dim
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Fresh window parameters with FLAG_DIM_BEHIND darken what lies behind the dialog;
        // dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.8 is strong dimming.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_general_settings);

        // title
        setTitle(mGeneralSettingsItem.getTitle());

        // body text
        TextView bodyTextView = (TextView) findViewById(R.id.bodyTextView);
        bodyTextView.setText(mGeneralSettingsItem.getBodyStr());

        // reset button text
        Button resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setText(mGeneralSettingsItem.getButtonTitle());
        // reset button listener
        resetButton.setOnClickListener(mResetButtonListener);

        // cancel button, close button
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
