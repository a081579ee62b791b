/*
 * Base dialog body that binds itself to a CustomAlertDialog and keeps the core informed of which
 * dialog views are showing. setCustomAlertDialog copies the dialog's data into INPUT and installs
 * show and dismiss listeners. On show, the view is registered with the core under a time-based ID
 * and onShow runs; on dismiss, onDismiss runs and the same ID is unregistered.
 */
package com.bratevo.tcandroid.viewtype;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.custom.CustomAlertDialog;
import com.bratevo.tcandroid.utils.Logger;

import java.util.Hashtable;

public abstract class DialogContentView extends FrameLayout {
	public Logger log = new Logger(this.getClass().getSimpleName(), Logger.Levels.DEBUG);

    public abstract void onDismiss();
    public abstract void onShow();
    /**
     * quit and timeOut behave the same: they dismiss the bound dialog, which fires the dismiss
     * listener if one was set, then drop the reference. With no dialog they do nothing.
     */
    public void quit() {
    	if (mDlg != null) mDlg.dismiss();
    	mDlg = null;
    }
    public void timeOut() {
    	if (mDlg != null) mDlg.dismiss();
    	mDlg = null;
    }
	
	public TCApp mApp;
	public TCCore mCore;
    public Typeface mFontNormal, mFontBold, mFontArial;
    
    public Hashtable<String, Object> INPUT;
    public CustomAlertDialog mDlg;
    /**
     * Millisecond timestamp taken when the dialog is shown; it is the key passed to both
     * registerDialog and unregisterDialog.
     */
    public long ID;

	public DialogContentView(final Context context) {
        this(context, null);
    }

    public DialogContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        mApp = TCApp.getInstance();
        mCore = mApp.getTCCore();        
        mFontNormal = ClassCommon.getFont(mApp);
        mFontBold = ClassCommon.getBoldFont(mApp);
        mFontArial = ClassCommon.getArialFont(mApp);
    }
	
	public void setCustomAlertDialog(CustomAlertDialog dlg) {
		mDlg = dlg;
		// A null dialog is stored, but no listeners are set and INPUT keeps its earlier value.
		if(mDlg != null) {
			INPUT = mDlg.getData();
			
			// These calls replace any show or dismiss listener already set on the dialog.
			mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DialogContentView.this.onDismiss();
					mCore.unregisterDialog(ID);					
				}
			});
			
			mDlg.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					ID = System.currentTimeMillis();
					mCore.registerDialog(ID, DialogContentView.this);
					DialogContentView.this.onShow();
				}
			});
		}
	}
}
