/*
 * Shows a dimmed, fading overlay that lists launchable installed apps not yet placed in the parent
 * shortcut module, sorted by name, and stores the chosen app into one slot of the parent's
 * shortcut data. The constructor fixes the target page and position. onCreateView sizes the
 * layout, then init fills arrInfo on a worker runnable and only afterwards hands that same list to
 * an AppsAdapter on a UI runnable. saveData() with no arguments writes the selected entry into
 * pMain.mAppsJson, saves and refreshes the parent, and then fades out. Every way of closing runs
 * through startAnimationFadeOut, which calls quit() only when the fade ends.
 */
package com.bratevo.tcandroid.module.shortcuts;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.shortcuts.adapter.AppsAdapter;
import com.bratevo.tcandroid.module.shortcuts.data.CAppsInfo;
import com.bratevo.tcandroid.module.shortcuts.json.ShortcutApp;
import com.bratevo.tcandroid.viewtype.DefaultFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppList extends DefaultFragment {
    private View mRoot;

    private ImageButton id_shortcuts_module_app_list_close;
    private TextView id_shortcuts_module_app_list_name;
    private ListView id_shortcuts_module_app_list;
    private AppsAdapter appsAdapter;
    private View id_shortcuts_module_applist_border;
    private View id_shortcuts_module_applist_group;

    /**
     * Parent module whose shortcut data, runnable helpers, isContainsApp and saveApp this screen
     * uses.
     */
    private ShortcutsMainModule pMain;
    /**
     * Candidate apps, filled by loadInstallAppsList on the worker runnable and then handed by
     * reference to the adapter.
     */
    private ArrayList<CAppsInfo> arrInfo;

    /**
     * Page index into pMain.mAppsJson.pages, and the position value of the shortcut slot that
     * saveData overwrites.
     */
    private int page;
    private int position;

    public AppList(ShortcutsMainModule parent, int page, int position) {
        super();
        arrInfo = new ArrayList<CAppsInfo>();
        pMain = parent;

        this.page = page;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.shortcuts_module_app_list, container, false);
        // Releasing a touch that no child view consumed, such as one on the dimmed area, closes
        // the overlay; returning true keeps such touches from passing on to the parent views.
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        startAnimationFadeOut();
                        break;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    default:
                        break;
                }
                return true;
            }
        });

        id_shortcuts_module_applist_border = mRoot.findViewById(R.id.id_shortcuts_module_applist_border);
        id_shortcuts_module_applist_group = mRoot.findViewById(R.id.id_shortcuts_module_applist_group);
        // Mostly opaque black behind the panel gives the dim effect.
        id_shortcuts_module_applist_group.setBackgroundColor(Color.parseColor("#E6000000"));
        id_shortcuts_module_app_list = (ListView) mRoot.findViewById(R.id.id_shortcuts_module_app_list);
        id_shortcuts_module_app_list.setDivider(null);

        id_shortcuts_module_app_list_close = (ImageButton) mRoot.findViewById(R.id.id_shortcuts_module_app_list_close);
        id_shortcuts_module_app_list_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAnimationFadeOut();
            }
        });


        id_shortcuts_module_app_list_name = (TextView) mRoot.findViewById(R.id.id_shortcuts_module_app_list_name);
        id_shortcuts_module_app_list_name.setTypeface(mFontNormal);
        id_shortcuts_module_app_list_name.setText("Add an App");
        // The empty listener makes the title clickable, so taps on it are consumed there instead
        // of reaching the root listener and closing the overlay.
        id_shortcuts_module_app_list_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setLayoutSize(mRoot);

        init();
        startAnimationFadeIn();

        return mRoot;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation switches which screen axis the scaling uses, so all sizes are recomputed.
        setLayoutSize(mRoot);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter and clearing the shared list drops the loaded icons along with the
        // view.
        id_shortcuts_module_app_list.setAdapter(null);
        arrInfo.clear();
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    @Override
    public void updateView() {
    }


    /**
     * The adapter is created only inside the UI runnable that the worker runnable posts after
     * loadInstallAppsList returns, so it is built from a fully loaded list and the ListView is set
     * on the UI side.
     */
    private void init() {
        pMain.setThreadRunnable(new Runnable() {
            public void run() {
                loadInstallAppsList();

                pMain.SetUiRunnable(new Runnable() {
                    public void run() {
                        log.print("arrInfo.size() : " + arrInfo.size());

                        // The adapter receives the arrInfo reference itself, plus this fragment.
                        appsAdapter = new AppsAdapter(
                                getContext(),
                                0,
                                arrInfo,
                                AppList.this
                        );

                        id_shortcuts_module_app_list.setAdapter(appsAdapter);
                    }
                });
            }
        });
    }

    /**
     * Scales design sizes to the screen: in landscape by getWidth()/REFERENCE_WIDTH, otherwise by
     * getHeight()/REFERENCE_HEIGHT. The panel becomes 304 units wide, the title bar and the square
     * close button 58 units, and the text half of 58. With a ratio of 1.5 the panel is 456 px, the
     * title and close button 87 px and the text 43.5 px, and the int casts truncate each product.
     */
    private void setLayoutSize(View v) {
        if (id_shortcuts_module_applist_border != null) {
            int intItemWidth = 0;
            ViewGroup.LayoutParams params = id_shortcuts_module_applist_border.getLayoutParams();
            if (params != null) {

                if (TCApp.isOrientationLandscape()) {
                    intItemWidth = (int) ((TCApp.getWidth() * 304.0) / TCApp.REFERENCE_WIDTH);
                } else {
                    intItemWidth = (int) ((TCApp.getHeight() * 304.0) / TCApp.REFERENCE_HEIGHT);
                }

                log.print("listDevInfo width : " + intItemWidth);

                params.width = intItemWidth;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                id_shortcuts_module_applist_border.setLayoutParams(params);
            }
        }

        View titleLayout = v.findViewById(R.id.id_shortcuts_module_app_list_title_group);
        if (titleLayout != null) {
            ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
            if (params != null) {
                int intItemHeightTemp = 0;

                if (TCApp.isOrientationLandscape()) {
                    intItemHeightTemp = (int) ((TCApp.getWidth() * 58.0) / TCApp.REFERENCE_WIDTH);
                } else {
                    intItemHeightTemp = (int) ((TCApp.getHeight() * 58.0) / TCApp.REFERENCE_HEIGHT);
                }

                log.print("id_main_device_list_title_container height : " + intItemHeightTemp);

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = intItemHeightTemp;

                titleLayout.setLayoutParams(params);
            }
        }

        if (id_shortcuts_module_app_list_close != null) {
            ViewGroup.LayoutParams params = id_shortcuts_module_app_list_close.getLayoutParams();
            if (params != null) {
                int intHeight = 0;

                if (TCApp.isOrientationLandscape()) {
                    intHeight = (int) ((TCApp.getWidth() * 58.0) / TCApp.REFERENCE_WIDTH);
                } else {
                    intHeight = (int) ((TCApp.getHeight() * 58.0) / TCApp.REFERENCE_HEIGHT);
                }

                log.print("id_main_device_list_close height : " + intHeight);

                // Width and height both take the scaled 58, keeping the close button square.
                params.width = intHeight;
                params.height = intHeight;
                id_shortcuts_module_app_list_close.setLayoutParams(params);
            }
        }
        {
            int textSize = 0;

            if (TCApp.isOrientationLandscape()) {
                textSize = (int) ((TCApp.getWidth() * 58.0) / TCApp.REFERENCE_WIDTH);
            } else {
                textSize = (int) ((TCApp.getHeight() * 58.0) / TCApp.REFERENCE_HEIGHT);
            }
            // Text height is half the scaled title height, in raw pixels.
            id_shortcuts_module_app_list_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSize * 0.5));
        }
    }

    /**
     * Runs on the worker runnable from init. It rebuilds arrInfo from
     * TCCore.checkForLaunchIntent(), skipping null entries and any package for which
     * pMain.isContainsApp is true. Each remaining entry gets its label, package name and icon from
     * the PackageManager.
     */
    public void loadInstallAppsList() {
        arrInfo.clear();

        // 설치한 어플만 보여주기
        PackageManager packageManager = mApp.getPackageManager();
        ApplicationInfo appInfo = null;
        CAppsInfo item = null;

        try {
            List<ApplicationInfo> allApps = TCCore.checkForLaunchIntent();

            for (int i = 0; i < allApps.size(); i++) {
                appInfo = allApps.get(i);
                if (appInfo == null)
                    continue;
                if (pMain.isContainsApp(appInfo.packageName)) {
                    continue;
                }
                item = new CAppsInfo();

                item.setItemName(appInfo.loadLabel(packageManager).toString());
                item.setPackageName(appInfo.packageName);
                item.setImgItemIcon(appInfo.loadIcon(packageManager));

                arrInfo.add(item);
            }

            // Case-insensitive name order; see AppNameComparator.
            if (arrInfo != null && arrInfo.size() > 0)
                Collections.sort(arrInfo, new AppNameComparator());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds, in page this.page, the first app whose position equals this.position and copies the
     * first selected entry into it, with the icon turned into a Base64 PNG string. If no slot
     * matches or nothing is selected the data stays unchanged, yet pMain.saveApp still runs.
     */
    private void saveData(ArrayList<CAppsInfo> arr) {
        for (ShortcutApp shortcutApp : pMain.mAppsJson.pages.get(this.page).apps) {
            if (shortcutApp.position == this.position) {
                for (CAppsInfo info : arr) {
                    log.print("1 shortcutApp.position : " + shortcutApp.position);
                    if (info.isSelected() == true) {
                        log.print("1 Selected()");

                        shortcutApp.itemName = info.getItemName();
                        shortcutApp.packageName = info.getPackageName();
                        shortcutApp.icon = getStringForDrawable(info.getImgItemIcon());
                        break;
                    }
                }
                break;
            }
        }
        pMain.saveApp();
    }

    /**
     * Draws a fresh mutable copy of the drawable, so setting its bounds leaves the list's instance
     * alone, into an ARGB bitmap at its intrinsic size. The bitmap is encoded as PNG, which is
     * lossless so the quality value has no effect, and returned as Base64 text;
     * AppsPageView.getBitmapFromString reverses this.
     */
    private String getStringForDrawable(Drawable d) {
        Drawable.ConstantState cs = d.getConstantState();
        Drawable d1 = cs.newDrawable();
        Drawable d2 = d1.mutate();
        Bitmap bm = Bitmap.createBitmap(d2.getIntrinsicWidth(), d2.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        d2.setBounds(0, 0, c.getWidth(), c.getHeight());
        d2.draw(c);
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, boas);
        byte[] imgBytes = boas.toByteArray();
        String imgStr = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        return imgStr;
    }

    /**
     * Commits the choice: writes the selection, asks the parent to refresh and closes the overlay
     * with the fade.
     */
    public void saveData() {
        log.print("saveData()");
        saveData(arrInfo);
        pMain.updateView();
        startAnimationFadeOut();
    }

    /**
     * 400 ms fade of the whole overlay from transparent to opaque.
     */
    private void startAnimationFadeIn() {
        AlphaAnimation alpha = new AlphaAnimation(0.f, 1.f);
        alpha.setDuration(400);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            // Called when the animation repeats
            public void onAnimationRepeat(Animation animation) {
                log.print("onAnimationRepeat()");
            }

            // Called after the animation is complete
            public void onAnimationEnd(Animation animation) {
                mRoot.setVisibility(View.VISIBLE);
            }

            // Called at the Start of Animation
            public void onAnimationStart(Animation animation) {
                mRoot.setVisibility(View.INVISIBLE);
            }
        });
        mRoot.setAnimation(alpha);
        mRoot.startAnimation(alpha);
    }

    /**
     * Shared close path for the root tap, the close button and saveData; quit() runs only in
     * onAnimationEnd, after the 400 ms fade.
     */
    private void startAnimationFadeOut() {
        AlphaAnimation alpha = new AlphaAnimation(1.f, 0.f);
        alpha.setDuration(400);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            // Called when the animation repeats
            public void onAnimationRepeat(Animation animation) {
                log.print("onAnimationRepeat()");
            }

            // Called after the animation is complete
            public void onAnimationEnd(Animation animation) {
                mRoot.setVisibility(View.INVISIBLE);

                quit();
            }

            // Called at the Start of Animation
            public void onAnimationStart(Animation animation) {
                mRoot.setVisibility(View.VISIBLE);
            }
        });
        mRoot.setAnimation(alpha);
        mRoot.startAnimation(alpha);
    }
}
