package com.bratevo.tcandroid.module.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.setup.data.GeneralSettingsItem;

/**
 * Shows one GeneralSettingsItem as a title, a body text and a reset button, with a cancel button
 * that dismisses the dialog.
 */
public class GeneralSettingsDialog extends Dialog{

	// Title, body text and button title
	protected GeneralSettingsItem mGeneralSettingsItem;
	/**
	 * Only the four-argument constructor sets these; onCreate reads mGeneralSettingsItem, so
	 * dialogs built any other way fail in onCreate.
	 */
	protected View.OnClickListener mResetButtonListener;

	/**
	 * Dialog for a general settings item.
	 * @param context Activity Context.
	 */
	public GeneralSettingsDialog(Context context) {
		super(context);
	}

	/**
	 * Dialog for a general settings item.
	 * @param context Activity Context.
	 * @param theme Theme of the Dialog.
	 */
	public GeneralSettingsDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Dialog for a general settings item.
	 * @param context Activity Context.
	 * @param cancelable True if cancel can be done.
	 * @param cancelListener Set listener to call when canceling.
	 */
	public GeneralSettingsDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Dialog for a general settings item.
	 * @param context Activity Context.
	 * @param generalSettingsItem General setting item information.
	 * @param restoreBtnListener Set listener to call when pushing 'Reset' button.
	 */
	public GeneralSettingsDialog(Context context, GeneralSettingsItem generalSettingsItem, View.OnClickListener restoreBtnListener) {
		super(context);

		mResetButtonListener = restoreBtnListener;
		mGeneralSettingsItem = generalSettingsItem;
	}

	/**
	 * Initialize Dialog's content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new LayoutParams replaces the window's attributes; dimAmount 0.8 darkens what lies
		// behind the dialog by 80%.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;

		getWindow().setAttributes(layoutParams);

		setContentView(R.layout.dialog_general_settings);

		//Set title
		setTitle(mGeneralSettingsItem.getTitle());

		//Set body
		TextView msg = (TextView)findViewById(R.id.bodyTextView);
		msg.setText(mGeneralSettingsItem.getBodyStr());

		//Set button
		final Button resetButton = (Button)findViewById(R.id.resetButton);
		resetButton.setText(mGeneralSettingsItem.getButtonTitle());
		// The dialog does not dismiss itself on reset; that is left to the listener, and a null
		// listener makes the button do nothing.
		resetButton.setOnClickListener(mResetButtonListener);

		//Set button
		final Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
