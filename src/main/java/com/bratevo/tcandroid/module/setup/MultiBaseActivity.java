/*
 * Shows the list of configuration profiles held by TCCore and lets the user add, open, rename,
 * edit or delete them. onResume rebuilds the list from TCCore through showData and setArrayData.
 * Touches on the exit and add buttons go through onTouch, which swaps pressed images, then
 * osTouch, which acts on release. Row touches arrive at osTouchItem, and child activities started
 * for a result report back through onActivityResult, which dispatches by request code to
 * osActivityResult. Opening or adding a profile loads it into TCCore and then either restarts or
 * finishes the app.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.setup.adapter.AdapterMulitBase;
import com.bratevo.tcandroid.module.setup.data.ClassBaseInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class MultiBaseActivity extends Activity implements AbsListView.OnScrollListener, View.OnTouchListener {
    /**
     * Logger tagged with the class name; most lifecycle and touch steps below write a debug line
     * through it.
     */
    private static final Logger log = new Logger("MultiBaseActivity", Logger.Levels.DEBUG);


    private Typeface face = null;
    public TCCore m_pMain;

    private AdapterMulitBase adapter = null;
    /**
     * Backing list for the adapter; setArrayData refills it in place and REQUEST_CODE_ADD appends
     * to it.
     */
    private ArrayList<ClassBaseInfo> arrInfo = null;

    /**
     * Stays -1 until a row is released in osTouchItem; it is only written to log lines.
     */
    private int m_iSelectedPosition = -1;

    /**
     * Request codes for child activities; osActivityResult switches on them, and ADD and RENAME
     * are also sent as a "requestCode" extra.
     */
    public static final int REQUEST_CODE_EDIT = 0x01;
    public static final int REQUEST_CODE_ADD = 0x02;
    public static final int REQUEST_CODE_RENAME = 0x03;
    public static final int REQUEST_CODE_DELETE = 0x04;

    /**
     * Posted with a 10 ms delay after a rename or delete; handling it only writes a log line.
     */
    public Handler m_hExit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log.print("164 [m_hExit] ClassCommon.dismissProgressDialog()");
        }
    };

    @Override
    public void onBackPressed() {
        log.print("38 [onBackPressed]");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        log.print("45 [onCreate]");
        // The layout is set before init because init looks up views by id; m_pMain and arrInfo are
        // only needed later, when onResume calls showData.
        setContentView(R.layout.activity_multibase);

        init();
        m_pMain = TCApp.getInstance().getTCCore();
        arrInfo = new ArrayList<ClassBaseInfo>();

        super.onCreate(savedInstanceState);

        // Registration with TCCore is undone in onDestroy.
        m_pMain.registerActivity(this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //버튼 세팅
        setContentView(R.layout.activity_multibase);

        // After the layout is reinflated, init rebinds text and listeners to the new views and
        // onResume rebuilds the adapter on the new ListView, since the old views are gone.
        init();
        onResume();
    }

    @Override
    protected void onDestroy() {
        log.print("56 [onDestroy]");
        super.onDestroy();

        m_pMain.unregisterActivity(this);
    }

    @Override
    protected void onPause() {
        log.print("63 [onPause]");
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Data is reloaded from TCCore each time the activity resumes, including after a child
        // activity returns, before the superclass is notified.
        log.print("70 [onResume]");
        //데이터 세팅
        showData();
        super.onResume();

    }

    @Override
    protected void onStart() {
        log.print("80 [onStart]");
        super.onStart();
    }

    @Override
    protected void onStop() {
        log.print("87 [onStop]");
        super.onStop();
    }

    private void init() {
        log.print("93 [init]");
        setText();
        setImage();
        setEvent();
    }

    private void setText() {
        log.print("100 [setText]");
        face = ClassCommon.getFont(this);
        TextView tv = (TextView) findViewById(R.id.tv_title);
        tv.setTypeface(face);
        // The title size is read from a string resource, parsed as a float and scaled by
        // ClassCommon for this context.
        tv.setTextSize(ClassCommon.getScaleTextSize(getApplicationContext(), Float.valueOf(getString(R.string.common_list_title_1))));
        tv.setText("Multiple Locations");

    }

    private void setImage() {
        log.print("111 [setImage]");
    }

    /**
     * This activity is the touch listener for both header buttons and the loading overlay, and the
     * scroll listener for the list.
     */
    private void setEvent() {
        log.print("117 [setEvent]");
        ((ImageButton) findViewById(R.id.ibtn_exit)).setOnTouchListener(this);
        ((ImageButton) findViewById(R.id.ibtn_add)).setOnTouchListener(this);
        ((ListView) findViewById(R.id.list)).setOnScrollListener(this);
        ((LinearLayout) findViewById(R.id.ll_progress)).setOnTouchListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        log.print("131 [onScroll]");
        // Forwards the list's scroll position to ClassCommon to update the scroll arrows under
        // root_view.
        ClassCommon.setScrollArrowStatus(findViewById(R.id.root_view), view, firstVisibleItem, visibleItemCount, totalItemCount, 0.9);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        log.print("137 [onScrollStateChanged]");
    }

    /**
     * 데이터 표시.
     */
    public void showData() {
        log.print("149 [showData]");
        if (adapter != null) {
            adapter = null;
        }
        // A new adapter is built on each call from the refreshed arrInfo and replaces the list's
        // previous adapter.
        adapter = new AdapterMulitBase(this, R.layout.multibase_row, (ArrayList) setArrayData());

        ListView list = (ListView) findViewById(R.id.list);
        list.setDivider(null);
        list.setAdapter(adapter);

        int count = adapter != null ? adapter.getCount() : 0;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        log.print("159 [onWindowFocusChanged]");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the two header buttons only swap their pressed and normal images here; the
        // command itself runs in osTouch on ACTION_UP.
        int id = v.getId();
        int ev = event.getAction();

        log.print("167 [onTouch] event:" + DBParser.EventName(event.getAction()));

        switch (id) {
            case R.id.ibtn_exit: {
                log.print("171 [onTouch] btn_exit");
                ImageButton ibtn_exit = (ImageButton) v;
                switch (ev) {
                    case MotionEvent.ACTION_DOWN:
                        // The exit button has separate portrait and landscape images, chosen by
                        // the current orientation on both press and release.
                        if (!TCApp.isOrientationLandscape()) {
                            ibtn_exit.setImageResource(R.drawable.button_exit_press);
                        } else {
                            ibtn_exit.setImageResource(R.drawable.button_exit_press_land);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!TCApp.isOrientationLandscape()) {
                            ibtn_exit.setImageResource(R.drawable.button_exit_normal);
                        } else {
                            ibtn_exit.setImageResource(R.drawable.button_exit_normal_land);
                        }
                        break;
                }
                break;
            }
            case R.id.ibtn_add: {
                log.print("183 [onTouch] btn_add");
                ImageButton ibtn_add = (ImageButton) v;
                switch (ev) {
                    case MotionEvent.ACTION_DOWN:
                        ibtn_add.setImageResource(R.drawable.ic_menubar_add_house_press);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ibtn_add.setImageResource(R.drawable.ic_menubar_add_house_normal);
                        break;
                }
                break;
            }
            case R.id.ll_progress: {
                // Consuming every touch on the loading overlay blocks the views beneath it while a
                // profile loads, and skips osTouch.
                return true;
            }
            default:
                break;
        }
        osTouch(id, ev);
        // Returning false leaves the event to the view's own handling.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log.print("203 [onActivityResult] requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Cancelled results are ignored. The extras "type" (default -1), "base_name" and
        // "fold_name" are read for every request code, even ones that use only some of them.
        if (resultCode == RESULT_OK) {
            int status = data.getIntExtra("type", -1);
            String str = data.getStringExtra("base_name");
            String folder = data.getStringExtra("fold_name");
            log.print("222 [onActivityResult] str:" + str + ", folder:" + folder);
            osActivityResult(requestCode, str, status, folder);
        }
    }

    public void updateList() {
        log.print("206 [updateList]");
        // arrInfo is the list given to the adapter in showData, so notifying makes the list redraw
        // from it.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void closePopupLoading() {
        LinearLayout ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_progress.setVisibility(View.GONE);
    }

    public void openPopupLoading(String strBaseName) {
        LinearLayout ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        TextView tv_title = (TextView) findViewById(R.id.tv_noti_title);
        ImageView img_spinner = (ImageView) findViewById(R.id.noti_spinner_small);
        // The views are looked up first, but nothing changes when no name is given.
        if (strBaseName == null) return;
        try {
            ll_progress.setVisibility(View.VISIBLE);
            tv_title.setText("Loading " + strBaseName + ".");

            if (img_spinner != null) {
                img_spinner.setVisibility(View.VISIBLE);
                // The spinner's drawable must be an AnimationDrawable; setVisible with restart
                // true starts its animation from the first frame, and a failed cast is caught
                // below.
                AnimationDrawable spinner = (AnimationDrawable) img_spinner.getDrawable();
                spinner.setCallback(img_spinner);
                spinner.setVisible(true, true);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }


    /**
     * Title이 표시될 배열
     *
     * @return List 개체
     */
    public ArrayList<?> setArrayData() {
        log.print("85 [setArrayData]");
        // The list is cleared and refilled in place, one entry per element of m_pArrMultiCFG, with
        // name, folder and current flag read at the same index; with no configurations the list
        // ends up empty.
        arrInfo.clear();
        for (int i = 0; i < m_pMain.m_pArrMultiCFG.size(); i++) {
            ClassBaseInfo info = new ClassBaseInfo();
            info.strBaseName = m_pMain.GetCFGFile(i);
            info.strFolderName = m_pMain.GetCFGPath(i);
            info.bUsedProfile = m_pMain.GetCFGCurr(i);
            log.print("94 [setArrayData] add file:" + info.strBaseName);
            arrInfo.add(info);
        }
        // The same arrInfo object is returned, so the adapter and later appends share it.
        return arrInfo;
    }

    public void osTouch(int id, int ev) {
        log.print("110 [onTouch] event:" + DBParser.EventName(ev));
        // Only ACTION_UP acts; presses and cancels do nothing here.
        switch (ev) {
            case MotionEvent.ACTION_UP: {
                switch (id) {
                    case R.id.ibtn_add: {
                        log.print("117 [onTouch] btn_add");
                        // The result comes back through onActivityResult as REQUEST_CODE_ADD,
                        // where the "base_name" extra becomes the new profile name.
                        Intent intent = new Intent(this, SetupKeyboardActivity.class);
                        intent.putExtra("title", "Enter Profile Name");
                        intent.putExtra("requestCode",REQUEST_CODE_ADD);
                        startActivityForResult(intent, REQUEST_CODE_ADD);
                        break;
                    }
                    case R.id.ibtn_exit: {
                        log.print("124 [onTouch] btn_exit");
                        finish();
                        break;
                    }
                }
                break;
            }
        }

    }

    public void osActivityResult(int requestCode, String str, int status, String folder) {
        switch (requestCode) {
            case REQUEST_CODE_EDIT:    //현재 list item에 대한 설정 (Change name, Delete location)
            {
                log.print("170 [onActivityResult] REQUEST_CODE_EDIT Type:" + status + " position:" + m_iSelectedPosition);

                // The edit dialog reports its choice in "type": 0 opens the keyboard pre-filled
                // with the current name to rename, and 1 asks for delete confirmation with two
                // buttons. Any other value, such as -1 when the extra is missing, does nothing.
                if (status == 0)    //change name
                {
                    Intent intent = new Intent(this, SetupKeyboardActivity.class);
                    intent.putExtra("key", str);
                    intent.putExtra("title", "Enter Profile Name");
                    intent.putExtra("fold_name", folder);
                    intent.putExtra("requestCode",REQUEST_CODE_RENAME);
                    startActivityForResult(intent, REQUEST_CODE_RENAME);
                } else if (status == 1)    //delete location
                {
                    Intent intent = new Intent(this, SetupNotificationActivity.class);
                    intent.putExtra("notitype", SetupNotificationActivity.NOTI_TYPE_SETTING_DELETE_PROFILE);
                    intent.putExtra("btncount", 2);
                    intent.putExtra("base_name", str);
                    intent.putExtra("fold_name", folder);
                    startActivityForResult(intent, REQUEST_CODE_DELETE);
                }
                break;
            }
            case REQUEST_CODE_RENAME:    //rename
            {
                log.print("189 [onActivityResult] REQUEST_CODE_RENAME " + m_iSelectedPosition + ", " + str);
                // updateList redraws from the current arrInfo; the list is rebuilt from TCCore
                // when onResume runs after this result.
                updateList();    //list 갱신
                m_hExit.sendEmptyMessageDelayed(0, 10);
                break;
            }
            case REQUEST_CODE_ADD:        //add
            {
                log.print("155 [onActivityResult] REQUEST_CODE_ADD");
                ClassBaseInfo info = new ClassBaseInfo();
                info.strBaseName = str;
                // CreateMultiFolder returns the folder for the new name, which is stored on the
                // new entry and then loaded.
                info.strFolderName = m_pMain.CreateMultiFolder(str);
                info.bUsedProfile = false;
                arrInfo.add(info);
                updateList();    //list 갱신
                log.print("161 [onActivityResult] info.strFolderName:" + info.strFolderName);
                m_pMain.LoadMultiFile(info.strFolderName);

                // After loading, if TCCore's current multi path differs from the new folder, the
                // loading overlay is shown and the app restarts; otherwise the app is finished
                // with true.
                if (!m_pMain.m_szMultiPath.equals(info.strFolderName)) {
                    openPopupLoading(info.strBaseName);
                    m_pMain.restartApp();
                } else {
                    m_pMain.finishApp(true);
                }

                break;
            }
            case REQUEST_CODE_DELETE:    //delete
            {
                log.print("194 [onActivityResult] REQUEST_CODE_DELETE " + m_iSelectedPosition + ", " + str);
                updateList();    //list 갱신
                m_hExit.sendEmptyMessageDelayed(0, 10);

                break;
            }
        }
    }

    /**
     * Called with a row's info and position; the parameter shadows the field, which is set from it
     * on ACTION_UP.
     */
    public void osTouchItem(int id, int ev, ClassBaseInfo info, int m_iSelectedPosition) {
        log.print("212 [onTouchItem] position " + m_iSelectedPosition + " Event:" + DBParser.EventName(ev));
        switch (ev) {
            case MotionEvent.ACTION_UP: {
                this.m_iSelectedPosition = m_iSelectedPosition;
                switch (id) {
                    // Touching the house icon or the row background opens that profile, with the
                    // same restart-or-finish choice as a newly added one.
                    case R.id.ibtn_house:
                    case R.id.ll_bg: {
                        log.print("226 [onTouchItem] info.strFolderName:" + info.strFolderName);
                        m_pMain.LoadMultiFile(info.strFolderName);

                        if (!m_pMain.m_szMultiPath.equals(info.strFolderName)) {
                            openPopupLoading(info.strBaseName);
                            m_pMain.restartApp();
                        } else {
                            m_pMain.finishApp(true);
                        }
                        break;
                    }
                    case R.id.ibtn_edit: {
                        log.print("231 [onTouchItem] edit");
                        // The three-button edit dialog's answer returns as REQUEST_CODE_EDIT and
                        // is dispatched on its "type" extra.
                        Intent intent = new Intent(this, SetupNotificationActivity.class);
                        intent.putExtra("notitype", SetupNotificationActivity.NOTI_TYPE_SETTING_EDIT_PROFILE);
                        intent.putExtra("btncount", 3);
                        intent.putExtra("base_name", info.strBaseName);
                        intent.putExtra("fold_name", info.strFolderName);
                        startActivityForResult(intent, REQUEST_CODE_EDIT);
                        break;
                    }
                }
                break;
            }
        }
    }

}
