/*
 * Runs a settings screen built from a preference XML resource and acts on clicks and changes to
 * its rows. Taps open other screens or links, and switch changes update stored flags, system
 * haptic feedback and the configuration file. A factory reset confirms in one dialog, then a
 * spinner dialog starts a background thread. That thread counts the entries to remove, deletes
 * them, clears shared preferences and restarts the app, and its progress reaches the spinner
 * through a weakly referencing handler on the main thread. The temperature radio listener is
 * reattached through the setTempScale handler on focus, configuration change, scroll and
 * preference change.
 */
package com.bratevo.tcandroid.module.setup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.custom.CustomRadioButtonPreference;
import com.bratevo.tcandroid.custom.CustomSwitchPreference;
import com.bratevo.tcandroid.module.gcm.settings.GcmSettings;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class SetupMainActivity extends BasePreferenceActivity
implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
        AbsListView.OnScrollListener {
    private  static final Logger log = new Logger("SetupMainActivity", Logger.Levels.DEBUG);
    /**
     * These key fields are static but not final and stay null until setMatchingKeys runs in
     * onCreate; each value must match a key in R.xml.settings or findPreference returns null.
     */
    public static String KEY_GCM_SETTINGS;

    public static String KEY_ALWAY_ON;
    public static String KEY_FACTORY_DEFAULT;


    public static String KEY_INTERGRATION;
    public static String KEY_INTERGRATION_SETTINGS;

    public static String KEY_VERSION;
    public static String KEY_CONTROLLER;

    public static String KEY_REMMEMBER_PASSWORD;

    public static String KEY_PRIVACY_POLICY;
    public static String KEY_TERMS_OF_USE;
    public static String KEY_COPYLIGHT_NOTICE;


    public static String KEY_LOCATIONS;
    public static String KEY_TEMPERATURE_SCALE;

    public static String KEY_VIBRATION;

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog; confirming the first one
     * shows the second.
     */
    public static final int _FACTORY_DEFAULT_DIALOG	     = 1;
    public static final int _FACTORY_DEFAULT_WAIT_DIALOG = 2;

    public Preference intergationSettings;
    public CustomSwitchPreference intergration;
    public CustomSwitchPreference alwaysOnPref;
    public Preference factoryDefault;
    Intent bindIntent;
    Context m_context;
    AudioManager mAudioManager;
    public  Preference controller;
    public  Preference privacyPolicy;
    public  Preference termsOfUse;
    public  Preference version;
    public  Preference gcmSettings;
    public  Preference locations;
    public  Preference copylightnotice;
    public CustomSwitchPreference vibration;


    /**
     * Message codes for mHandler, sent from the reset thread and handled on the main thread by
     * handleMessage.
     */
    private final int HANDLE_MESSAGE_CALCULATING = 0;
    private final int HANDLE_MESSAGE_PROGRESS 	 = 1;
    private final int HANDLE_MESSAGE_COMPLETE 	 = 2;

    public CustomRadioButtonPreference temperatureGroup;

    public CustomSwitchPreference rememberPassword;

    boolean shouldAlwaysOnTopServiceExecute = true;
    boolean flag = true;

    /**
     * Built while the activity is constructed on the main thread, so setTempScale runs on the UI
     * thread whichever thread or callback posts to it; all posts use what 0, which lets onScroll
     * cancel pending ones.
     */
    public Handler setTempScale = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            setTempScale();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log.print("onCreate()");




        // Has to come before settingIDs, because findPreference can only find rows after the
        // resource is loaded.
        addPreferencesFromResource(R.xml.settings);
        m_context = SetupMainActivity.this;
        getListView().setDivider(null);


        getActionBar().setTitle("Settings");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // Order matters: keys are set, then rows are looked up by those keys, then listeners go on
        // the looked-up rows.
        setMatchingKeys();
        settingIDs();



        addListener();

        if(m_pMain!=null) {
            // Applies the stored always-on flag to the auto-lock setting before this activity is
            // registered.
            m_pMain.mSystemSettings.setAutoLock(this, SharedPreference.getBooleanSharedPreference(this, "mobile_always_on"));
            m_pMain.registerActivity(this);
        }

        getListView().setOnScrollListener(this);

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so values changed elsewhere, such as the system haptic setting,
        // show correctly when returning.
        initSwitching();

        // Same module number that onDestroy uses to fetch SetupMainModule.
        m_pMain.m_nCurrModule = 19;

    }

    @Override
    protected void onPause() {
        super.onPause();
    }




    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // exit runs before the module quits and the activity unregisters; auto-lock is then turned
        // off and any wake lock held by the always-on switch is dropped.
        exit();
        SetupMainModule setupMainModule = (SetupMainModule)moduleManager.getModule(19);
        setupMainModule.quit();

        log.print("setupMainModule : " + setupMainModule);

        m_pMain.unregisterActivity(this);
        m_pMain.mSystemSettings.setAutoLock(this, false);
        releaseWakeLock();

        log.print("onDestroy()");

    }

    private void setMatchingKeys(){

        KEY_GCM_SETTINGS = "gcmSettings";

        KEY_ALWAY_ON = "alwaysOnOff";
        KEY_FACTORY_DEFAULT = "factoryDefault";

        KEY_INTERGRATION = "intergrationOnOff";
        KEY_INTERGRATION_SETTINGS = "intergrationSettings";

        KEY_VERSION = "version";
        KEY_CONTROLLER = "controller";

        KEY_REMMEMBER_PASSWORD = "rememberPassword";

        KEY_PRIVACY_POLICY = "privacyPolicy";
        KEY_TERMS_OF_USE = "termsOfUse";
        KEY_COPYLIGHT_NOTICE = "copylightNotice";

        KEY_LOCATIONS = "multiple_locations";

        KEY_TEMPERATURE_SCALE = "temperatureScale";
        KEY_VIBRATION = "vibration";
    }


    /**
     * The casts require the rows in R.xml.settings to be of these custom types, otherwise a
     * ClassCastException ends onCreate.
     */
    private void settingIDs(){

        gcmSettings = findPreference(KEY_GCM_SETTINGS);
        alwaysOnPref = (CustomSwitchPreference)findPreference(KEY_ALWAY_ON);

        rememberPassword = (CustomSwitchPreference)findPreference(KEY_REMMEMBER_PASSWORD);

        factoryDefault = (Preference)findPreference(KEY_FACTORY_DEFAULT);


        version = (Preference)findPreference(KEY_VERSION);

        controller = (Preference)findPreference(KEY_CONTROLLER);

        privacyPolicy = (Preference)findPreference(KEY_PRIVACY_POLICY);
        termsOfUse = (Preference)findPreference(KEY_TERMS_OF_USE);

        locations = (Preference)findPreference(KEY_LOCATIONS);

        copylightnotice = (Preference)findPreference(KEY_COPYLIGHT_NOTICE);
        temperatureGroup = (CustomRadioButtonPreference)findPreference(KEY_TEMPERATURE_SCALE);


        vibration =  (CustomSwitchPreference)findPreference(KEY_VIBRATION);
    }

    /**
     * Action rows get click listeners and switches get change listeners; the temperature row gets
     * neither, since setTempScale listens on its radio group directly.
     */
    private void addListener(){
        gcmSettings.setOnPreferenceClickListener(this);
        alwaysOnPref.setOnPreferenceChangeListener(this);

        rememberPassword.setOnPreferenceChangeListener(this);



        factoryDefault.setOnPreferenceClickListener(this);

        version.setOnPreferenceClickListener(this);

        controller.setOnPreferenceClickListener(this);

        privacyPolicy.setOnPreferenceClickListener(this);
        termsOfUse.setOnPreferenceClickListener(this);
        locations.setOnPreferenceClickListener(this);

        copylightnotice.setOnPreferenceClickListener(this);


        vibration.setOnPreferenceChangeListener(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        super.onWindowFocusChanged(hasFocus);

        // Losing focus needs no work; only gaining it reapplies the temperature selection.
        if(!hasFocus)
            return;

        // A zero delay still queues the call behind messages already waiting, rather than running
        // it inside this callback.
        setTempScale.sendEmptyMessageDelayed(0, 0);

    }


    private void initSwitching(){
        log.print("89 [initSwitching] m_pMain:" + m_pMain);
        log.print("89 [initSwitching] mSystemSettings:" + m_pMain.mSystemSettings);
        // Reads the same shared preference key that setAlwaysOn writes.
        alwaysOnPref.setChecked((boolean)SharedPreference.getBooleanSharedPreference(this, "mobile_always_on"));
        log.print("91 [initSwitching] alwaysOnPref : " + alwaysOnPref.getKey() + " | " + alwaysOnPref.isChecked() + " | " + alwaysOnPref.isEnabled());

        log.print("92 [initSwitching] rememberPassword:" + m_pMain.mSystemSettings.getRememberPwd());
        log.print("93 [initSwitching] version:" + m_pMain.mSystemSettings.getSystemFWVersion());
        rememberPassword.setChecked(m_pMain.mSystemSettings.getRememberPwd());
        version.setSummary(m_pMain.mSystemSettings.getSystemFWVersion());

        // Reflects the current system haptic feedback setting rather than a value this screen
        // stores.
        vibration.setChecked(ClassCommon.isEnabledHapticVibration(this));
    }


    @Deprecated
    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
    }

    /**
     * Runs on the worker thread started by the wait dialog, so every UI update goes through
     * mHandler. total comes from calculate before anything is deleted, and cur rises by one for
     * each entry removed.
     */
    void processFactory() {
        try {
            mHandler.sendEmptyMessage(HANDLE_MESSAGE_CALCULATING);

            FactoryDefaultCounter counter = new FactoryDefaultCounter();
            counter.total = calculate();
            log.d("processFactory total : " + counter.total);
            mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_PROGRESS, counter));
            // Set before logging out; exit checks it and returns early once a reset has begun.
            m_pMain.m_bFactoryStart = true;
            m_pMain.LogoutAuth();

            File serialFile = new File(StorageHelper.getInternalDir(), "serial.dat");
            if(serialFile.exists()) {
                serialFile.delete();
                // Matches the single entry calculate adds for this file.
                counter.cur++;
                mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_PROGRESS, new FactoryDefaultCounter(counter.cur, counter.total)));
            }

            // Delete all files under Internal Storage -> Data directory
            String dst = StorageHelper.getInternalDataDir() + "/" + m_pMain.m_szMultiPath;
            File dataDir = new File(dst);
            // Walks the whole tree, removing children before their directory and reporting
            // progress after each entry.
            deleteFile(dataDir, counter);

            // Delete all files under Internal Storage -> temp directory.
            File tempDir = StorageHelper.getInternalTempDir();
            deleteFile(tempDir, counter);

            // Clearing preferences comes after the file deletions, so the always-on flag and other
            // stored values go last.
            SharedPreference.clear(this);

            mHandler.sendEmptyMessage(HANDLE_MESSAGE_COMPLETE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try block, so the app restarts even when a step above throws.
        TCApp.getInstance().getTCCore().restartApp();
    }

    /**
     * The counting and deleteFile both skip a name this refuses.
     */
    boolean isDeleteRootFile(String fileName) {
        // The check is containment, not equality: any name that includes the marker, such as one
        // with a prefix or suffix added, is kept along with everything under it.
        return fileName.indexOf("setup_v3_oem.dat") == -1;
    }

    /**
     * Predicts how many progress steps deleteFile will report. Example: a data directory holding 2
     * files and one subdirectory with 1 file counts 1 + 2 + 1 + 1 = 5; an empty temp directory
     * adds 1, and an existing serial file adds 1, for 7.
     */
    private int calculate() {
        String dst = StorageHelper.getInternalDataDir() + "/" + m_pMain.m_szMultiPath;
        File dataDir = new File(dst);
        int dataFileCount = getChildFileCount(dataDir);
        log.d("calculate dataFileCount : " + dataFileCount+", dataPath : " + dst);

        File tempDir = StorageHelper.getInternalTempDir();
        int tempFileCount = getChildFileCount(tempDir);
        log.d("calculate tempFileCount : " + tempFileCount+", temp : " + tempDir);

        int total = dataFileCount + tempFileCount;
        File serialFile = new File(StorageHelper.getInternalDir(), "serial.dat");
        if(serialFile.exists()) {
            log.d("calculate serialFile exists.");
            total += 1;
        }

        return total;
    }

    /**
     * Counts the entry itself and every descendant, directories included, because deleteFile also
     * adds one per entry; a protected name counts 0 along with its subtree, which deleteFile also
     * leaves alone.
     */
    private int getChildFileCount(File dir) {
        int count = 0;

        if(!isDeleteRootFile(dir.getName())) {
            log.d("getChildFileCount no delete file : " + dir);
            return 0;
        }

        if (dir.isDirectory()) {
            count++;
            File[] files = dir.listFiles();
            for (File file:files) {
                count += getChildFileCount(file);
                log.d("getChildFileCount count : " + count+", f : " + file);
            }
        } else {
            count++;
        }

        return count;
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        log.print("99 [SetupActivity:onCreateDialog] id : " + id);
        if(id == _FACTORY_DEFAULT_DIALOG) {

            // The confirm and cancel buttons are looked up in the builder's root view after create
            // and wired by hand to dismiss the dialog.
            final CustomDialogBuilder builder = new CustomDialogBuilder(SetupMainActivity.this);
            builder.setTitle("FACTORY DEFAULT")
                    .setTitleColor("#ffffff")
                    .setDividerColor("#6393ff")
                    .setMessage("Are You Sure?")
                    .setBackgroundColor("#000000")
            ;

            final AlertDialog alertDialog = builder.create();
            Button btn_confirm = (Button) builder.getRootView().findViewById(R.id.button1);
            btn_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    log.print("164 [SetupActivity:onCreateDialog] Factory Default Process Start!");
                    // Showing the wait dialog builds it, and building it starts the reset thread;
                    // the confirmation is dismissed afterwards.
                    showDialog(_FACTORY_DEFAULT_WAIT_DIALOG);
                    alertDialog.dismiss();
                }
            });
            Button btn_cancel = (Button) builder.getRootView().findViewById(R.id.button2);
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    log.print("164 [SetupActivity:onCreateDialog] Factory Default Cancel!");
                    alertDialog.dismiss();
                }
            });

            return alertDialog;
        }
        else if(id == _FACTORY_DEFAULT_WAIT_DIALOG) {

            // Assigned before the thread starts so the first handler messages find a dialog to
            // update. Not cancelable, so the user can't dismiss it while files are being deleted.
            mFactoryDefaultDialog = new ProgressDialog(this, 4);
            mFactoryDefaultDialog.setTitle("FACTORY DEFAULT");
            mFactoryDefaultDialog.setMessage("Initializing...");

            mFactoryDefaultDialog.setCancelable(false);
            mFactoryDefaultDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // Deletion runs off the main thread so the handler can keep updating the spinner.
            // Managed dialogs are created once per id, so this thread starts only when the wait
            // dialog is first built.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    processFactory();
                }
            }).start();
            return mFactoryDefaultDialog;
        }
        return null;
    }

    private ProgressDialog mFactoryDefaultDialog;
    /**
     * Holds the activity weakly so queued progress messages don't keep a destroyed activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SetupMainActivity> mRefs;

        MyHandler(SetupMainActivity activity) {
            mRefs = new WeakReference<SetupMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupMainActivity activity = mRefs.get();
            if(activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Created during construction on the main thread, so messages sent from the reset thread are
     * handled on the UI thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_CALCULATING: {
                if(mFactoryDefaultDialog != null) {
                    log.d("handleMessage HANDLE_MESSAGE_CALCULATING");
                    mFactoryDefaultDialog.setMessage("Calculating...");
                }
            }
            break;
            case HANDLE_MESSAGE_PROGRESS: {
                if(mFactoryDefaultDialog != null) {
                    FactoryDefaultCounter c = (FactoryDefaultCounter)msg.obj;
                    // Example: cur 3 and total 12 give 25.0. With total 0 and cur above 0 the
                    // float division gives Infinity, which the clamp below turns into 100.
                    float percent = ((float)c.cur / (float)c.total)*100;
                    log.d("handleMessage HANDLE_MESSAGE_PROGRESS percent : " + percent+", cur : " + c.cur+", total : " + c.total);
                    // cur can pass total when entries are made after the count. Clamping keeps
                    // the message at or below 100%.
                    if(percent > 100)
                        percent = 100;
                    // The percentage is truncated to an int before formatting, so 99.9 shows as
                    // 99.
                    mFactoryDefaultDialog.setMessage(String.format("Processing... %d",(int)percent) + "%");
                }
            }
            break;
            case HANDLE_MESSAGE_COMPLETE: {
                if(mFactoryDefaultDialog != null) {
                    mFactoryDefaultDialog.setMessage("Complete.");
                }
            }
            break;
        }
    }

    /**
     * Progress state for one reset: total is fixed by calculate, and cur is changed only on the
     * reset thread.
     */
    private class FactoryDefaultCounter {
        int cur;
        int total;

        FactoryDefaultCounter() {
        }

        FactoryDefaultCounter(int c, int t) {
            cur = c;
            total = t;
        }
    }

    /**
     * Deletes depth first so each directory is emptied before its own delete, since File.delete
     * fails on a non-empty directory. Protected names return without counting and their subtree
     * stays. cur rises even when delete returns false, so progress still moves.
     */
    public void deleteFile(File f, FactoryDefaultCounter counter)
    {
        if(f == null) {
            log.d("deleteFile file is null. file : " + f);
            return;
        }

        if(!isDeleteRootFile(f.getName())) {
            log.d("deleteFile no delete file : " + f);
            return;
        }

        if (f.isDirectory()) {
            // listFiles returns null for a directory that can't be read; that directory is still
            // attempted and counted.
            File[] childFile = f.listFiles();
            if(childFile !=null)
                for(File file : childFile) {
                    deleteFile(file, counter);
                }
        }
        boolean isDelete = f.delete();
        log.d("isDelete : " + isDelete+", file : " + f);
        counter.cur++;
        // A new counter is sent each time so the handler sees the value at send time while cur
        // keeps changing on this thread.
        mHandler.sendMessage(mHandler.obtainMessage(HANDLE_MESSAGE_PROGRESS, new FactoryDefaultCounter(counter.cur, counter.total)));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Returning false leaves the click unconsumed, so default preference handling still runs.
        String key = preference.getKey();

        log.print("130 [SetupActivity:onPreferenceClick] key:" + key);

        if(key.equals(KEY_FACTORY_DEFAULT)){

            showDialog(_FACTORY_DEFAULT_DIALOG);

        }
        else if (key.equals(KEY_GCM_SETTINGS)){
            log.print("robin gcmSettings .....");
            Intent intent = new Intent(this, GcmSettings.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);

        }
        else if (key.equals(KEY_CONTROLLER)){
            Intent intent = new Intent(this, SetupControllerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
        else if (key.equals(KEY_VERSION)){
            version.setSummary("2.0");
        }
        else if (key.equals(KEY_LOCATIONS)){
            Intent intent = new Intent(this, MultiBaseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ClassCommon.startNewActivity(this, intent);
        }
        else if (key.equals(KEY_PRIVACY_POLICY)){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal/privacy-policy/"));
            startActivity(i);

        }
        else if (key.equals(KEY_TERMS_OF_USE)){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal/end-user-agreement/"));
            startActivity(i);

        }
        return false;
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Reattaches the temperature listener after any switch change.
        setTempScale.sendEmptyMessageDelayed(0, 0);

        String key = preference.getKey();
        // The cast holds because change listeners are registered only on the three switch rows,
        // whose values are Boolean.
        final Boolean isChecked = (Boolean)newValue;

        log.print("177 [SetupActivity:onPreferenceChange] key:" + key);
        log.print("178 [SetupActivity:onPreferenceChange] isChecked:" +isChecked);

        if(key.equals(KEY_ALWAY_ON ) ){

            setAlwaysOn(isChecked);

            m_pMain.mSystemSettings.setAutoLock(this, isChecked);

        }

        else if(key.equals(KEY_REMMEMBER_PASSWORD)){
            m_pMain.mSystemSettings.setRememberPwd(isChecked);


        }else if (key.equals(KEY_VIBRATION)){
            // Handler bound to the calling thread's looper; post defers the system settings write
            // until after this callback returns true.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // From API 23 on, writing system settings needs the user's permission
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && !Settings.System.canWrite(getApplicationContext())) {
                        // Without permission the user is taken to the system screen and the haptic
                        // setting is left unchanged.
                        openAndroidPermissionsMenu();
                        return;
                    }
                    if(isChecked == false) {
                        Settings.System.putInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                    } else {
                        Settings.System.putInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
                    }
                    // Plays a haptic pulse right after the write, so turning vibration on is felt
                    // immediately.
                    m_pMain.PlayHaptic();
                }
            });
        }


        // Runs for every accepted change, whichever switch it was.
        m_pMain.mSystemSettings.WriteMobileConfigurationFile(0, 0);
        // True accepts the new value, so the switch keeps its new state.
        return true;
    }

    private void openAndroidPermissionsMenu() {
        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens the system write-settings page for this app.
        i.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(i);
    }


    /**
     * Turns off the always-on screen flag when the screen closes, but does nothing once a factory
     * reset has begun.
     */
    public void exit()                            //소멸자
    {
        try {
            log.print("230 [SetupActivity:exit]");
            if(m_pMain.m_bFactoryStart) return;

            if(m_pMain==null) return;

            if(m_pMain.mSystemSettings != null)
                m_pMain.mSystemSettings.m_bAlwaysOnScreen = false;

        } catch (Exception e) {
            log.e("400 [SetupActivity:exit] failed");
            e.printStackTrace();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Reapplies the temperature selection 500 ms after a configuration change instead of with
        // the zero delay used elsewhere.
        setTempScale.sendEmptyMessageDelayed(0, 500);

    }


    /**
     * Sets the radio row from the stored scale, then attaches a fresh listener to the group the
     * row currently returns. Exceptions are logged, so a row that isn't ready makes this call a
     * no-op.
     */
    void setTempScale(){
        log.print("SetupActivity::setTempScale()");

        try {
            temperatureGroup.setChecked((m_pMain.mSystemSettings.IsFahrenheit()));

            temperatureGroup.getRadioGorup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (checkedId) {
                        case R.id.custom_pref_radio_c:
                            m_pMain.mSystemSettings.SetFahrenheit(false);
                            // Celsius writes 1 and Fahrenheit writes 0 with the same first
                            // argument; the weather info is updated along with the settings.
                            m_pMain.mSystemSettings.WriteMobileConfigurationFile(22
                                    , 1);
                            m_pMain.mDateNTimeNWeatherInfo.setFahrenheit(false);
                            break;
                        case R.id.custom_pref_radio_f:
                            m_pMain.mSystemSettings.SetFahrenheit(true);
                            m_pMain.mSystemSettings.WriteMobileConfigurationFile(22
                                    , 0);
                            m_pMain.mDateNTimeNWeatherInfo.setFahrenheit(true);
                            break;
                    }

                }
            });

        }catch(Exception e){
            log.e("SetupActivity::setTempScale() error : " + e);
            e.printStackTrace();
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Removing pending posts first collapses a burst of scroll callbacks into one run 20 ms
        // after the last.
        setTempScale.removeMessages(0);
        setTempScale.sendEmptyMessageDelayed(0, 20);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing~
    }




    /**
     * The flag is stored for every model; URC models return before any wake lock is taken or
     * released.
     */
    public void setAlwaysOn(boolean isOn) {
        SharedPreference.putSharedPreference(this, "mobile_always_on", isOn);
        if(TCCore.MODEL.bIsURCModel) return;

        log.print("[setAlwaysOn] isOn : " + isOn);

        if(isOn) wakeLock(this);
        else releaseWakeLock();
    }


    private PowerManager.WakeLock mWakeLock;
    private void wakeLock(Context context) {

        // Only one lock reference is kept, so a second acquire is skipped rather than replacing a
        // lock that could then never be released.
        if(mWakeLock !=null) return;

        log.e("wakeLock");

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on at full brightness while held.
        mWakeLock = powerManager.
                newWakeLock(PowerManager.FULL_WAKE_LOCK,"TC-Android ");
        mWakeLock.acquire();

    }

    private void releaseWakeLock() {

        log.e("releaseWakeLock");

        // The null check makes repeated calls harmless, and clearing the field lets wakeLock
        // acquire again later.
        if(mWakeLock !=null){
            mWakeLock.release();
            mWakeLock = null;
        }

    }
}
