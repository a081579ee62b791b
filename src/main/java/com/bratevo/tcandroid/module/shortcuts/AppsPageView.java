/*
 * Builds one page of the shortcut grid from a ShortcutAppPage. Each stored app becomes an App
 * widget carrying its name, package, decoded icon, page number and index, placed between two
 * spacers in the container. Touches on every widget go to pMain.onTouchApp, while touches on the
 * page background are consumed and only logged. Item sizes come from pMain.mMainWidth and the
 * screen scale, and the widgets are removed again when the fragment detaches.
 */
package com.bratevo.tcandroid.module.shortcuts;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutApp;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutAppPage;
import com.bratevo.tcandroid.module.shortcuts.widget.App;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

public class AppsPageView extends DefaultFragment {
    private View mRoot;

    private LinearLayout id_shortcuts_module_apps_page_item_container;

    private PackageManager packageManager = null;

    private int mItemWidth;
    private int mItemHeight;
    private int mSpaceWidth;

    private ShortcutsMainModule pMain;

    private int page;
    private ShortcutAppPage shortcutAppPage;

    /**
     * Leaves pMain and the page data null, so the page shows no apps.
     */
    public AppsPageView() {
    }

    public AppsPageView(ShortcutsMainModule parent, ShortcutAppPage shortcutAppPage, int page) {
        super();

        pMain = parent;
        this.page = page;
        this.shortcutAppPage = shortcutAppPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        packageManager = mApp.getPackageManager();

        mRoot = inflater.inflate(R.layout.shortcuts_module_apps_page, container, false);
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.print("onTouch");
                return true;
            }
        });
        id_shortcuts_module_apps_page_item_container = (LinearLayout) mRoot.findViewById(R.id.id_shortcuts_module_apps_page_item_container);
        updateApps();

        return mRoot;
    }

    /**
     * Removes the app widgets when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clear();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }


    @Override
    public void updateView() {
    }


    /**
     * The null check is needed because the container exists only after onCreateView.
     */
    public void clear() {
        if (id_shortcuts_module_apps_page_item_container != null)
            id_shortcuts_module_apps_page_item_container.removeAllViews();
    }

    private void updateApps() {
        LinearLayout.LayoutParams params = null;

        // A page recreated through the no-argument constructor has no parent or page data.
        if (pMain == null || shortcutAppPage == null)
            return;

        // Both orientations give each item an eighth of mMainWidth and each spacer half of that;
        // only the item height differs, scaling 110 by height in landscape and by width in
        // portrait. With mMainWidth 800 an item is 100 px and a spacer 50 px, so an item plus two
        // spacers spans 200 and four apps fill 800. With 810, integer division gives 101 and 50,
        // leaving 6 px over.
        if (TCApp.isOrientationLandscape()) {
            mItemHeight = (int) ((TCApp.getHeight() * 110.0) / TCApp.REFERENCE_HEIGHT);
            mItemWidth = pMain.mMainWidth / 2 / 4;
            mSpaceWidth = pMain.mMainWidth / 2 / 4 / 2;
            params = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
        } else {
            mItemHeight = (int) ((TCApp.getWidth() * 110.0) / TCApp.REFERENCE_WIDTH);
            mItemWidth = pMain.mMainWidth / 2 / 4;
            mSpaceWidth = pMain.mMainWidth / 2 / 4 / 2;
            params = new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
        }

        LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(mSpaceWidth, mItemHeight);

        for (int i = 0; i < shortcutAppPage.apps.size(); i++) {
            ShortcutApp app = shortcutAppPage.apps.get(i);

            CAppsInfo cAppsInfo = new CAppsInfo();
            cAppsInfo.setItemName(app.itemName);
            cAppsInfo.setPackageName(app.packageName);
            // A missing or undecodable icon leaves the entry without an image.
            Bitmap bm = getBitmapFromString(app.icon);
            if (bm != null) {
                cAppsInfo.setImgItemIcon(new BitmapDrawable(bm));
            }


            final App itemButton = new App(mApp);
            // Passes the page number and the list index i, not the stored position field.
            itemButton.setData(cAppsInfo, this.page, i);
            itemButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // pMain.onTouchApp decides whether the touch is consumed.
                    return pMain.onTouchApp(v, event);
                }
            });

            itemButton.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, mItemHeight));

            // Each app sits between two spacers, so neighbouring apps are two spacer widths apart
            // and the row has one spacer width at each end.
            id_shortcuts_module_apps_page_item_container.addView(new Space(mApp), spaceParams);
            id_shortcuts_module_apps_page_item_container.addView(itemButton, params);
            id_shortcuts_module_apps_page_item_container.addView(new Space(mApp), spaceParams);
        }
    }

    /**
     * Reverses AppList.getStringForDrawable. Null input gives null, bytes that are not a valid
     * image make BitmapFactory return null, and malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    private Bitmap getBitmapFromString(String str) {
        if( str == null)
            return null;

        byte[] imgBytes = Base64.decode(str, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }
}
