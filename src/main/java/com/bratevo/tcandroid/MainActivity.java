/*
 * Hosts the app's screen. It layers fragment containers for launch, main, default, popup, full,
 * setup and volume views, plus four stacked overlay kinds and module popups, over a background
 * image, and routes each module fragment into a container by its view type. Requests arrive as
 * messages on a weakly held handler: updateModule handles module ids and updateView handles
 * overlay fragments. Each container's fragment state listener then adjusts visibility and its
 * bookkeeping stack as fragments attach, detach or quit. After most changes a debounced top-module
 * check asks the module manager which module is on top, shows the matching frame and background,
 * and syncs the core. The activity also runs a timer-driven colour fade when the core supplies a
 * new background image, filters touch and key input per model before handing it on, and ties
 * network, token, geofence and MQTT connections to its lifecycle.
 */
package com.bratevo.tcandroid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.bratevo.tcandroid.common.MQTTClientManager;
import com.bratevo.tcandroid.common.NetworkChangeReceiver;
import com.bratevo.tcandroid.common.SharedPreference;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.custom.corebar.CoreBarContainer;
import com.bratevo.tcandroid.custom.topbar.TopBarContainer;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.module.ModuleManager;
import com.bratevo.tcandroid.module.gcm.GcmCommon;
import com.bratevo.tcandroid.module.gcm.GeofenceManager;
import com.bratevo.tcandroid.module.ipod.iPodMainModule;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.snp2.SNP2MainModule;
import com.bratevo.tcandroid.module.unified.UnifiedMainModule;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.NetworkUtils;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle callbacks, handler messages, fragment state listeners and the fade timer tasks all
 * read and write the fields below. The fade tasks hop to the UI thread with runOnUiThread before
 * touching any view or counter.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Tag used by the geofence success and failure listeners when they log through
     * android.util.Log.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Last state passed to setState. It is public so other classes can read where the activity is
     * in its lifecycle.
     */
    public ITCData.ActivityState mState;

    /**
     * Static, so it outlives any one activity instance. onPause clears it, and onResume reads it
     * and then clears it again. As a result, only a change flagged between a pause and the next
     * resume can trigger the switch to local access.
     */
    public static boolean isConnectivityChanged;

    /**
     * Callback for lifecycle transitions reported by setState. It receives the activity and the
     * new state.
     */
    public interface OnActivityStateListener {
        void onState(Activity activity, ITCData.ActivityState state);
    }

    /**
     * Holds at most one listener. A second call to the setter replaces the first, and null turns
     * notifications off.
     */
    private OnActivityStateListener mOnActivityStateListener;

    public void setOnActivityStateListener(OnActivityStateListener listener) {
        mOnActivityStateListener = listener;
    }

    /**
     * Module popup fragments in attach order. Its listener pushes on ATTACHED and pops on
     * DETACHED, and the top entry receives touches, resume calls and back-press closing.
     */
    public Stack<DefaultFragment> mTypeModulePopupViews;
    public String mTcGcmStr = null;
    /**
     * Registered with LocalBroadcastManager for "registrationComplete" in onResume and
     * unregistered in onPause, both only for non-URC models.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Plain and blurred background bitmaps supplied by the core's background callback.
     * setBackground picks one of them per fragment using its isBackgroundBlur flag.
     */
    private Bitmap mBackground = null;
    private Bitmap mBlurBackground = null;

    /**
     * Image handed in by the TCL background callback. clearBackground recycles it unless
     * id_background is still drawing it, and then drops the reference.
     */
    private Bitmap bitmapTemp = null;

    /**
     * Mirrors the last argument given to setDefaultFragmentParams.
     */
    public boolean isShowFullPanel = false;

    private ImageView id_background;
    /**
     * Overlay drawn above id_background. During a fade its background colour is the menu colour
     * with an alpha that ramps up to hide the image swap and then back down.
     */
    private ImageView id_background_fade;
    private FrameLayout id_type_launch_fragment;
    private FrameLayout id_type_main_fragment;
    private FrameLayout id_type_default_fragment;
    private FrameLayout id_type_module_popup_fragment;
    private FrameLayout id_type_volume_fragment;
    private FrameLayout id_type_popup_fragment;
    private FrameLayout id_topbar_container;
    private FrameLayout id_corebar_container;
    private FrameLayout id_type_setup_fragment;
    private FrameLayout id_type_full_fragment;
    private FrameLayout id_type_popup_add_fragment;
    private FrameLayout id_type_notif_add_fragment;
    private FrameLayout id_type_popup_full_add_fragment;
    private FrameLayout id_type_notif_full_add_fragment;
    /**
     * While visible it swallows every touch, because its touch listener returns true.
     */
    private ImageView cover_view;
    private ProgressBar mProgressBar;

    /**
     * Each overlay kind has its own stack. ATTACHED pushes, DETACHED pops, and the top of each
     * stack gets touches, resume calls and back-press closing, in the fixed order used by
     * dispatchTouchEventAddViews.
     */
    private Stack<DefaultFragment> mTypePopupAddViews;
    private Stack<DefaultFragment> mTypeNotifAddViews;
    private Stack<DefaultFragment> mTypePopupFullAddViews;
    private Stack<DefaultFragment> mTypeNotifFullAddViews;

    /**
     * Uptime of the last ESC-driven touch notify. It starts at -1 so the first key press passes
     * the one-second throttle in dispatchKeyEvent.
     */
    private long sentTimeNotiryTouch = -1;
    private TCApp mApp;
    private TCCore mCore;
    private Logger log = new Logger(this.getClass().getSimpleName(), Logger.Levels.DEBUG);
    private ModuleManager mModuleManager;

    /**
     * Message type whose obj is a Runnable that handleMessage runs. SetUiRunnable queues every
     * runnable under this same type.
     */
    private static final int MSG_POST_EVENT = 0;

    /**
     * The fade-out count climbs from 0 to 300 and the fade-in count falls from 300 to 0, one step
     * per 10 ms tick. Both are reset by clearBackground and at the end of each phase.
     */
    private int fadeOutCount = 0;
    private int fadeInCount = 300;

    /**
     * One task and one Timer per fade direction. A new TCL image cancels the running tasks and
     * replaces the timers.
     */
    private TimerTask timerFadeOutTask = null;
    private TimerTask timerFadeInTask = null;
    private Timer timerFadeIn = null;
    private Timer timerFadeOut = null;
    /**
     * isChanging is true while a fade is in progress. isFadeOut and isFadeIn become true once
     * their phase ends, which makes any further ticks of that task return at once.
     */
    private boolean isChanging = false;
    private boolean isFadeOut = false;
    private boolean isFadeIn = false;

    /**
     * Keeps only a weak reference to the activity, so messages still queued after the activity is
     * gone do not keep it reachable. Such messages are simply dropped.
     */
    private static class UIHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        /**
         * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
         * constructs the activity, the main thread for activities.
         */
        public UIHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null result means the activity has been collected, and the message is ignored.
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private UIHandler mUiHandler;

    /**
     * Runs before onCreate, so it may only touch app-level singletons, not views. It caches the
     * app, core and module manager and creates the handler that all UI messages go through.
     */
    public MainActivity() {
        super();

        log.setModule(ITCData.ModuleID.toString(1));
        // No listener can be set yet, so this just seeds mState without notifying anyone.
        setState(ITCData.ActivityState.DESTROYED);

        mCurTopModule = Integer.MAX_VALUE;
        mApp = TCApp.getInstance();
        mCore = mApp.getTCCore();
        mModuleManager = mApp.getModuleManager();
        mUiHandler = new UIHandler(this);
        // Broadcasts the LCD_ON action through the application context as soon as the activity
        // object exists.
        mApp.sendBroadcast(new Intent("android.intent.action.LCD_ON"));
    }

    /**
     * The listener fires only when the state actually changes. The state is stored and logged
     * either way, so repeating a state is silent apart from the log.
     */
    private void setState(ITCData.ActivityState state) {
        if (mState != state) {
            if (mOnActivityStateListener != null) {
                mOnActivityStateListener.onState(this, state);
            }
        }

        mState = state;
        log.print(mState + "");
    }

    public ITCData.ActivityState getState() {
        return mState;
    }

    public Bitmap getBackground() {
        return mBackground;
    }

    /**
     * Shows the stored blurred or plain bitmap on the base background view. A null stored bitmap
     * just clears the image.
     */
    public void setBackground(boolean useBlur) {
        log.print("setBackground  [id_background]  isBlur : " + useBlur);

        id_background.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (useBlur) {
            id_background.setImageBitmap(mBlurBackground);
        } else {
            id_background.setImageBitmap(mBackground);
        }
    }

    private class backgroundAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return null;
        }

    }

    /**
     * Runs on the handler's thread for every queued UI message. The obj and data it expects depend
     * on msg.what, as described per case below.
     */
    private void handleMessage(Message msg) {
        try {
            int what = msg.what;
            log.print("UIHandler " + ITCData.MessageType.toString(what));

            switch (what) {
                case MSG_POST_EVENT:
                    Runnable runnable = (Runnable) msg.obj;
                    // A null runnable is skipped instead of throwing.
                    if (runnable != null) runnable.run();
                    break;

                case 109:

                    // obj must be an Integer module id. Any other type throws a
                    // ClassCastException, which the outer catch swallows.
                    int moduleID = ((Integer) msg.obj).intValue();

                    if (moduleID == -1) {
                        // A module id of -1 is mapped to module 1 before the update.
                        moduleID = 1;
                    }

                    updateModule(moduleID, msg.getData());

                    break;

                case 110:

                    // obj must be a DefaultFragment whose view type is one of the overlay kinds.
                    // Other view types fall through updateView without effect.
                    updateView((DefaultFragment) msg.obj, msg.getData());

                    break;

                case 111:

                    // Replaces the top and core bar containers with freshly built ones. They are
                    // created with the application context, not the activity.
                    id_topbar_container.removeAllViews();
                    id_topbar_container.addView(new TopBarContainer(mApp));

                    id_corebar_container.removeAllViews();
                    id_corebar_container.addView(new CoreBarContainer(mApp));

                    break;

                case 112: {
                    // Drops any other pending show request, then shows the spinner and queues an
                    // automatic hide.
                    mUiHandler.removeMessages(112);
                    mProgressBar.setVisibility(View.VISIBLE);

                    Message msgHideProgressbar = Message.obtain();
                    msgHideProgressbar.what = 113;

                    // The spinner hides itself 15 000 ms after it was shown unless a 113 message
                    // arrives sooner.
                    mUiHandler.sendMessageDelayed(msgHideProgressbar, 15 * 1000);
                    break;
                }

                case 113:
                    // Cancels any pending show request and hides the spinner at once.
                    mUiHandler.removeMessages(112);
                    mProgressBar.setVisibility(View.GONE);
                    break;

                case 114:
                    setOrientation();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the runnable on the UI handler with zero delay. Even a caller already on the main
     * thread therefore sees it run later, after the current callback returns.
     */
    public void SetUiRunnable(Runnable runnable) {
        if (mUiHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_POST_EVENT;
            msg.obj = runnable;

            mUiHandler.sendMessageDelayed(msg, 0);
        }
    }

    /**
     * Removes every pending message of the given type. KillUiTimer(0) would also drop all
     * runnables queued by SetUiRunnable, since they share type 0.
     */
    public void KillUiTimer(int type) {
        if (mUiHandler != null) {
            mUiHandler.removeMessages(type);
        }
    }

    /**
     * Debounced send: earlier pending messages of the same type are removed first. For example,
     * SetUiTimer(112, 500, null, null) called twice 100 ms apart yields one 112 message, 500 ms
     * after the second call.
     */
    public void SetUiTimer(int type, int timer, Object obj, Bundle data) {
        KillUiTimer(type);

        if (mUiHandler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = obj;
            if (data != null) msg.setData(data);

            mUiHandler.sendMessageDelayed(msg, timer);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with the app first, because updateModule below reaches it
        // through TCApp.getMainActivity.
        mApp.setMainActivity(this);
        // Listeners learn of CREATED before the framework's own onCreate runs.
        setState(ITCData.ActivityState.CREATED);
        super.onCreate(savedInstanceState);
        // Empties Glide's in-memory cache before this activity starts loading images.
        Glide.get(this).clearMemory();

        // Applies the fullscreen flag and any requested orientation before the layout is inflated.
        setOrientation();

        setContentView(R.layout.main_layout);

        if (!TCCore.MODEL.bIsURCModel && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window decorWindow = getWindow();
            View decorView = decorWindow.getDecorView();
            // Hide both the navigation bar and the status bar in immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            // Also lets content lay out behind the status bar area, so hiding the bars does not
            // shift the layout.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            decorView.setSystemUiVisibility(uiOptions);

            TCApp.getInstance().getDisplayInfo();
        }

        // Clears the module manager's default-fragment list so this activity starts with no stale
        // entries.
        mModuleManager.clearDefModule();
        // The five stacks must exist before init and updateModule, because the module and touch
        // paths read them, for example closeModulePopupViews in the DEFAULT case.
        mTypePopupAddViews = new Stack<DefaultFragment>();
        mTypeNotifAddViews = new Stack<DefaultFragment>();
        mTypePopupFullAddViews = new Stack<DefaultFragment>();
        mTypeNotifFullAddViews = new Stack<DefaultFragment>();
        mTypeModulePopupViews = new Stack<DefaultFragment>();

        // Prepares the core and registers this activity with it before any module is shown.
        mCore.alloc();
        mCore.registerActivity(this);
        mCore.SetButtonState(TCCore.BTN_NORMAL);

        // init must come first: it finds the container views that updateModule and the fragment
        // listeners change.
        init();
        // Loads module 0 with no bundle as the first content shown.
        updateModule(0, null);

        // The package scheme is required, because package-added broadcasts carry a package: data
        // URI and a filter without that scheme would not match them.
        IntentFilter appFilter = new IntentFilter();
        appFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appFilter.addDataScheme("package");
        registerReceiver(ApplicationBroadcastReceiver, appFilter);

        mCore.setBackgroundCallback(new TCCore.BackgroundCallback() {
            @Override
            public void run(Bitmap bitmap, Bitmap blurBitmap) {
                mBackground = null;
                mBlurBackground = null;

                mBlurBackground = blurBitmap;
                mBackground = bitmap;

                runTopModuleCheck(0);
            }
        });

        mCore.restoreMainBackgroundCallback(new TCCore.RestoreMainbackgroundCallback() {
            @Override
            public void run() {
                // Ends any running fade, releases the held TCL image, and re-runs the top-module
                // check.
                log.e("[setBackgroundCallback] restoreMainBackgroundCallback");
                clearBackground();

                runTopModuleCheck(0);
            }
        });


        mCore.setTCLBackgroundCallback(new TCCore.TCLBackgroundCallback() {
            @Override
            public void run(final Bitmap image) {
                log.e("[AnimationEnd] setTCLBackgroundCallback Image : " + image);
                log.e("[setBackgroundCallback] mCore.m_nCurrModule : " + mCore.m_nCurrModule);

                bitmapTemp = image;

                // The fade only runs while the core's current module is 13. For any other module
                // the fade state is reset and the held image released instead.
                if (mCore.m_nCurrModule != 13) {
                    clearBackground();
                    return;
                }

                // A fade already in progress has its tasks cancelled here so two tasks never drive
                // the same counters and overlay.
                if (isChanging) {
                    if (timerFadeInTask != null) {
                        timerFadeInTask.cancel();
                        timerFadeInTask = null;
                    }

                    if (timerFadeOutTask != null) {
                        timerFadeOutTask.cancel();
                        timerFadeOutTask = null;
                    }
                }

                // Second phase: it is started by the first phase once the image has been swapped.
                timerFadeInTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick re-checks isChanging and the current module, because
                                // either may change between ticks. Leaving module 13 mid-fade
                                // resets everything.
                                if (isChanging) {
                                    if (mCore.m_nCurrModule != 13) {
                                        clearBackground();
                                        return;
                                    }

                                    if (isFadeIn) {
                                        return;
                                    }

                                    // The count falls from 300, but the alpha is capped at 255.
                                    // The overlay therefore stays fully opaque for the first 45
                                    // ticks, then fades to clear over the next 255.
                                    fadeInCount--;

                                    int colorNum = fadeInCount;
                                    if (fadeInCount >= 255) {
                                        colorNum = 255;
                                    }

                                    // At zero the overlay is hidden, the flags and count are reset
                                    // for the next fade, and the task cancels itself. The final
                                    // colour below is applied with alpha 0.
                                    if (fadeInCount <= 0) {
                                        if (id_background_fade.getVisibility() != View.GONE) {
                                            id_background_fade.setVisibility(View.GONE);
                                        }
                                        isChanging = false;
                                        fadeInCount = 300;
                                        isFadeIn = true;

                                        // stop this task once the fade has finished
                                        timerFadeInTask.cancel();
                                    }

                                    String colorHex = null;

                                    // Falls back to black when no menu colour is set.
                                    if(mCore.getSelectMenuColor() == null){
                                        colorHex = "000000";
                                    } else {
                                        colorHex = mCore.getSelectMenuColor();
                                    }

                                    // Builds an #AARRGGBB string. For example, alpha 128 is
                                    // formatted as "80", so a colour of "1e90ff" gives
                                    // "#801e90ff". A value that does not parse is printed and
                                    // skipped for that tick.
                                    String strColor = "#" + String.format("%02x", colorNum) + colorHex;

                                    try {
                                        id_background_fade.setBackgroundColor(Color.parseColor(strColor));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                };

                // Cancels any previous fade-in timer before creating a new one, so at most one
                // fade-in timer per activity is live at a time.
                if (timerFadeIn != null) {
                    timerFadeIn.cancel();
                }
                timerFadeIn = new Timer();

                // First phase: it raises the overlay alpha, swaps the background image at the top,
                // then hands over to the fade-in task.
                timerFadeOutTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isChanging) {
                                    if (mCore.m_nCurrModule != 13) {
                                        clearBackground();
                                        return;
                                    }

                                    if (isFadeOut) {
                                        return;
                                    }

                                    // The alpha follows the count until it reaches 255 and then
                                    // holds. The swap happens at 300, so the overlay stays fully
                                    // opaque for about 450 ms before the image changes.
                                    fadeOutCount++;

                                    int colorNum = fadeOutCount;

                                    if (fadeOutCount >= 255) {
                                        colorNum = 255;
                                    }

                                    // At 300 the count is reset, the new image is shown (or the
                                    // stored blurred background if the callback passed null), and
                                    // the fade-in task is scheduled at 10 ms intervals.
                                    if (fadeOutCount >= 300) {
                                        fadeOutCount = 0;
                                        isFadeOut = true;

                                        if (image != null) {
                                            id_background.setImageBitmap(image);
                                        } else {
                                            id_background.setImageBitmap(mBlurBackground);
                                        }

                                        timerFadeIn.schedule(timerFadeInTask, 0, 10);
                                        // stop this task once the fade has finished
                                        timerFadeOutTask.cancel();
                                    }

                                    String colorHex = null;

                                    if(mCore.getSelectMenuColor() == null){
                                        colorHex = "000000";
                                    } else {
                                        colorHex = mCore.getSelectMenuColor();
                                    }

                                    String strColor = "#" + String.format("%02x", colorNum) + colorHex;

                                    try {
                                        id_background_fade.setBackgroundColor(Color.parseColor(strColor));

                                        // The overlay is made visible on the first tick that
                                        // applies a colour, which is after the colour is set, so
                                        // it never appears with a stale colour.
                                        if (id_background_fade.getVisibility() != View.VISIBLE) {
                                            id_background_fade.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                };

                // Arms the ticks: without isChanging set to true, both tasks would return on every
                // tick.
                isChanging = true;
                isFadeIn = false;
                isFadeOut = false;

                if (timerFadeOut != null) {
                    timerFadeOut.cancel();
                }
                // Ticks begin immediately and repeat every 10 ms. That makes one full fade about
                // 600 ticks, roughly six seconds.
                timerFadeOut = new Timer();
                timerFadeOut.schedule(timerFadeOutTask, 0, 10);
            }
        });

        if (!TCCore.MODEL.bIsURCModel) {
            // These steps run only on non-URC models: the local-broadcast receiver, the messaging
            // token, geofencing and the network-change receiver.
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                }
            };

            // Fetches the messaging token only when Google Play services is usable. Otherwise
            // checkPlayServices may show its resolution dialog.
            if (checkPlayServices()) {
                getFcmToken();
            }

            GeofenceManager.getInstance().initialize(this);

            // Registration sits in a try block, and onDestroy unregisters inside a try too, so a
            // failed registration here does not crash teardown.
            try {
                networkChangeReceiver = new NetworkChangeReceiver();
                log.print("[NetworkChangeReceiver] reg");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(networkChangeReceiver, intentFilter);
                log.print("[NetworkChangeReceiver] reg fin");
            } catch (Exception e) {
                log.print("[NetworkChangeReceiver] exception");
                e.printStackTrace();
            }
        }

        log.print("[MainActivity:onCreate] TCCore.MODEL.bIsURCModel " + TCCore.MODEL.bIsURCModel);
        // URC models start the intercom once per app run, except model id 36872.
        if (TCCore.MODEL.bIsURCModel && TCCore.MODEL.mID != 36872) {
            if (!mApp.isInitializedIntercom()) {
                mApp.initializeIntercom();
            }
        }
    }

    private static void recycleBitmap(ImageView imageView) {
        Drawable d = imageView.getDrawable();

        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            b.recycle();
        }

        d.setCallback(null);
    }

    /**
     * Stores the current messaging token in GcmCommon. While the token is null or empty it retries
     * every 1000 ms on the main looper until one is available.
     */
    private void getFcmToken() {
        String token = FirebaseInstanceId.getInstance().getToken();

        if (token != null && !token.equals("")) {
            GcmCommon.gcmToken = token;
        } else {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getFcmToken();
                }
            }, 1000);
        }
    }

    /**
     * Runs on the UI thread, so callers on other threads may use it. It resets all fade counters
     * and flags, cancels both fade tasks, hides the overlay and forgets the core's display image
     * path.
     */
    private void clearBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fadeOutCount = 0;
                fadeInCount = 300;
                isChanging = false;
                isFadeIn = false;
                isFadeOut = false;

                mCore.displayImgPath = null;

                log.e("[setBackgroundCallback] timerFadeOutTask : " + timerFadeOutTask);
                log.e("[setBackgroundCallback] timerFadeInTask : " + timerFadeInTask);

                if (timerFadeInTask != null) {
                    timerFadeInTask.cancel();
                    timerFadeInTask = null;
                }

                if (timerFadeOutTask != null) {
                    timerFadeOutTask.cancel();
                    timerFadeOutTask = null;
                }

                id_background_fade.setBackgroundColor((Color.TRANSPARENT));
                id_background_fade.setVisibility(View.GONE);

                // The held TCL image is recycled only if id_background is not currently drawing
                // it, because recycling a bitmap still on screen makes drawing fail. The reference
                // is dropped in both cases.
                if (bitmapTemp != null) {
                    Drawable shown = id_background.getDrawable();
                    if (!(shown instanceof BitmapDrawable) || ((BitmapDrawable) shown).getBitmap() != bitmapTemp) {
                        try {
                            bitmapTemp.recycle();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                    bitmapTemp = null;
                }
            }
        });
    }

    /**
     * Shows the given bitmap on the base background view directly, with no fade.
     */
    public void setTCLBackground(Bitmap image) {
        log.print("setTCLBackground  bitmap : " + image);

        id_background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        id_background.setImageBitmap(image);
    }

    /**
     * Re-applies the orientation and fullscreen rules, then recomputes container margins and sizes
     * from the current TCApp dimensions. Any exception is swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            setOrientation();
            super.onConfigurationChanged(newConfig);
            log.print("[MainActivity] onConfigurationChanged()");

            setLayoutParams();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the core is not in off-site mode, a restart marks the BSS port as in use. Non-URC
        // models also arm the core's RMS check timer with a value of 10.
        if (!mCore.m_bOffSite) {
            mCore.m_bUseBSSPort = true;

            if (!TCCore.MODEL.bIsURCModel) {
                mCore.SetTimer(ITCData.TimerType.TIMER_RMSCHECK, 10);
            }
        }
    }

    @Override
    protected void onStart() {
        // Listeners are notified before the framework's onStart runs. onStop below follows the
        // same order.
        setState(ITCData.ActivityState.STARTED);
        super.onStart();

        log.print("onStart()");
    }

    @Override
    protected void onStop() {
        setState(ITCData.ActivityState.STOPPED);
        super.onStop();

        log.print("onStop()");
    }

    @Override
    protected void onPause() {
        // Listeners are notified before the framework's onPause runs.
        setState(ITCData.ActivityState.PAUSED);
        super.onPause();

        log.print("MainActivity [offsite] onPause()");

        // Clears the connectivity flag so a change seen before this pause is not acted on at the
        // next resume.
        isConnectivityChanged = false;

        mCore.SetButtonState(TCCore.BTN_NORMAL);

        if (!TCCore.MODEL.bIsURCModel) {
            // Pairs with the registration in onResume, so the local receiver is active only
            // between resume and pause.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        // Non-URC models, and URC models in battery mode, drop the MQTT connection on pause and
        // re-apply the auto-lock preference.
        if (!TCCore.MODEL.bIsURCModel || mCore.mSystemSettings.IsBatteryMode()) {
            mCore.reqMQTTDisconnect();
            SystemSettings.setAutoLock(this, SharedPreference.getBooleanSharedPreference(this, "mobile_always_on"));
        }
    }

    @Override
    protected void onResume() {
        // Listeners are notified before the framework's onResume runs.
        setState(ITCData.ActivityState.RESUMED);
        super.onResume();

        log.print("MainActivity onResume()");

        if (!TCCore.MODEL.bIsURCModel) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            // A connection type other than 0 means some network is available. Only then is
            // switching to local access considered.
            if (NetworkUtils.getConnectedType() != 0) {
                log.print("MainActivity [offsite] onResume - ConnectedType not 0");
                // The saved access index defaults to 1 when nothing has been stored.
                int savedAccessIndex = SharedPreference.getIntSharedPreference(TCApp.getInstance(), "ACCESS_NETWORK", 1);
                log.print("[NetworkChangeReceiver] [OffSite] savedAccessIndex : " + savedAccessIndex + ", isConnectivityChanged : " + isConnectivityChanged);
                // All three conditions must hold: connectivity changed while paused, remote access
                // is enabled, and the saved access index is 1. Then the user is told and the core
                // is switched to local access.
                if (isConnectivityChanged && TCApp.getInstance().getTCCore().mSystemSettings.getUseRemoteAccess() && savedAccessIndex == 1) {
                    log.print("MainActivity [offsite] [modeChange] onResume - Connecting Locally...");
                    Toast.makeText(TCApp.getMainActivity(), "Connecting Locally...", Toast.LENGTH_LONG).show();
                    TCApp.getInstance().getTCCore().m_bOffSite = true;
                    TCApp.getInstance().getTCCore().changeAccessLocal(); // 로컬로 변경
                }
            } else {
                log.print("MainActivity [offsite] onResume - ConnectedType is 0");
            }

            // Cleared after use so the same change is not acted on twice.
            isConnectivityChanged = false;
            SystemSettings.setAutoLock(this, SharedPreference.getBooleanSharedPreference(this, "mobile_always_on"));
        }

        // Reconnects MQTT for URC models, and for other models only when the core is not off-site.
        if (TCCore.MODEL.bIsURCModel || !mCore.m_bOffSite) {
            MQTTClientManager.getInstance().connect();
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are notified before the framework's onDestroy runs.
        setState(ITCData.ActivityState.DESTROYED);
        super.onDestroy();
        Glide.get(this).clearMemory();
        log.print("onDestroy()");
        log.print("[finishApp] finish main");

        // Unregisters the package-added receiver registered unconditionally in onCreate.
        unregisterReceiver(ApplicationBroadcastReceiver);

        // The network receiver exists only on non-URC models. A failure here is printed and
        // ignored.
        if (!TCCore.MODEL.bIsURCModel) {
            try {
                log.print("[NetworkChangeReceiver] unReg");
                unregisterReceiver(networkChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Finishes this activity and every activity below it in the same task, then ends the whole
        // process with System.exit(0).
        ActivityCompat.finishAffinity(this);

        Runtime.getRuntime().runFinalization();

        System.exit(0);

        mCore.unregisterActivity(this);

        mUiHandler.removeCallbacksAndMessages(null);

        Drawable d = id_background.getDrawable();

        if (d != null) {
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();

                if (b != null) {
                    b.recycle();
                }
            }

            d.setCallback(null);
        }

        if (mBackground != null && !mBackground.isRecycled()) {
            mBackground.recycle();
        }

        mBackground = null;

        if (mBlurBackground != null && !mBlurBackground.isRecycled()) {
            mBlurBackground.recycle();
        }

        mBlurBackground = null;

        mCore.onDestroy();
    }

    /**
     * Back first closes the topmost overlay, if any. Otherwise the module manager decides: true
     * finishes the activity, false means it handled back internally, and the top module is
     * re-checked at once.
     */
    @Override
    public void onBackPressed() {
        log.print("~~~~~~~~ onBackPressed() 1~~~~~~~~~~~~");

        if (closeAddViews()) {
            return;
        }

        log.print("~~~~~~~~ onBackPressed() 2~~~~~~~~~~~~");

        if (mModuleManager.onBackPressed()) {
            finish();
        } else {
            runTopModuleCheck(0);
        }

        log.print("~~~~~~~~ onBackPressed() 3~~~~~~~~~~~~");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        log.print("onLowMemory()");
    }

    private BroadcastReceiver networkChangeReceiver;

    /**
     * Logs the package name and the install time of each newly added package. It takes no other
     * action.
     */
    BroadcastReceiver ApplicationBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            log.e("[DSUpdateService] Main App ACTION_PACKAGE_ADDED ");

            if (intent != null) {
                String action = intent.getAction();

                if (action != null) {
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        if(intent.getData() != null) {
                            String packageName = intent.getData().getSchemeSpecificPart();
                            long currentTime = System.currentTimeMillis();
                            log.e("[DSUpdateService] Main App ACTION_PACKAGE_ADDED packageName : " + packageName);
                            log.e("[DSUpdateService] Main App ACTION_PACKAGE_ADDED currentTime : " + currentTime);
                            // Formats the current time as year.month.day hours:minutes:seconds for
                            // the log line.
                            String dateTime = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(currentTime);
                            log.e("[DSUpdateService] Main App ACTION_PACKAGE_ADDED dateTime : " + dateTime);
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only model id 49672 gives the ESC key this meaning: on key down it notifies setup of
            // a touch and wakes the screen from sleep night mode. Other keys and models go
            // straight to the default dispatch.
            if (TCCore.MODEL.mID == 49672) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && KeyEvent.KEYCODE_ESCAPE == event.getKeyCode()) {

                    long sentTime = SystemClock.uptimeMillis();

                    // Throttles the touch notify to one per second of uptime. For example, presses
                    // at 5000, 5600 and 6100 ms send at 5000 and 6100. The 5600 press is skipped
                    // because the baseline moves only when a notify is sent.
                    if (sentTime - sentTimeNotiryTouch > 1000L) {
                        log.print("dispatchKeyEvent - MSG_TDC7100_NOTIFY_TOUCH");

                        if (mCore != null && mCore.mSystemSettings != null) {
                            mCore.mSystemSettings.sendToRCSetup(71001, null);
                            mCore.mSystemSettings.notifyTouchEvent();
                        }

                        sentTimeNotiryTouch = sentTime;
                    }

                    // The night-mode wake check is not throttled and runs on every ESC key down.
                    // It restores the screen timeout, sets screen status 1, quits night mode and
                    // reports a touch.
                    if (mCore.mNightModeDateNTime != null && mCore.mSystemSettings != null) {
                        if (mCore.mNightModeDateNTime.isSleepNightMode) {
                            log.print("dispatchKeyEvent isSleepNightMode : " + mCore.mNightModeDateNTime.isSleepNightMode);
                            mCore.mNightModeDateNTime.restoreScreenTimeout();
                            mCore.mSystemSettings.setScreenStatus(1);
                            mCore.mNightModeDateNTime.quit();
                            mCore.mSystemSettings.notifyTouchEvent();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Normal key dispatch always follows, so the ESC handling above never consumes the key.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Routes every touch to the module manager, the top overlays and the core before the normal
     * view dispatch, then reports the event as handled in all cases. Modules therefore see touches
     * even outside their own views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean isCurrModule= false;

        float x = event.getX() ;
        float y = event.getY();

        // On these models a touch at this exact position is only passed on in night or reserved sleep mode.
        if(TCCore.MODEL.mID == 36875){

            if( x == 0 && y == 539.0019f) {

                // By Java precedence this means: either night mode is set, or all three of these
                // hold together (night mode timer present, screen status 3, screen option 4).
                if (mCore.mNightModeDateNTime != null
                        && mCore.mSystemSettings.m_nScreenStatus == 3
                        && mCore.mSystemSettings.m_RCSetupData.m_ScreenOpt == 4
                        || mCore.mSystemSettings.m_bNightMode) {
                    mModuleManager.dispatchTouchEvent(event);
                    dispatchTouchEventAddViews(event);
                } else {
                    isCurrModule = true;
                }
            } else  {
                mModuleManager.dispatchTouchEvent(event);
                dispatchTouchEventAddViews(event);
            }
        } else if( TCCore.MODEL.mID == 36873) {
            if( x == 1279.0007f && y == 0 ) {

                if (mCore.mNightModeDateNTime != null
                        && mCore.mSystemSettings.m_nScreenStatus == 3
                        && mCore.mSystemSettings.m_RCSetupData.m_ScreenOpt == 4
                        || mCore.mSystemSettings.m_bNightMode) {
                    mModuleManager.dispatchTouchEvent(event);
                    dispatchTouchEventAddViews(event);
                } else {
                    isCurrModule = true;
                }
            } else  {
                mModuleManager.dispatchTouchEvent(event);
                dispatchTouchEventAddViews(event);
            }
        } else {
            mModuleManager.dispatchTouchEvent(event);
            dispatchTouchEventAddViews(event);
        }

        // The core sees every event, including the touches that are swallowed below.
        mCore.dispatchCheck(event);

        // A filtered touch skips the normal view dispatch entirely but is still reported as
        // handled.
        if(isCurrModule) {
            return true;
        }

        // Any Exception or Error raised by the normal view dispatch is caught, and the event is
        // still reported as handled.
        try{
            try{
                super.dispatchTouchEvent(event);
            } catch (Exception e){
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The core gets first refusal on key down and key up. Returning true stops the default
        // handling.
        if (mCore.onKeyEvent(keyCode, event)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events with a repeat count above 1 are swallowed before the core or the framework
        // sees them.
        if (event.getRepeatCount() > 1) return true;
        if (mCore.onKeyEvent(keyCode, event)) return true;

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Decides the fullscreen flag, and on one model the orientation. It is called from onCreate,
     * onConfigurationChanged and handler message 114.
     */
    public void setOrientation() {
        log.print("~~~~~~~~ setOrientation() ~~~~~~~~~~~~" + DBParser.m_ViewType);

        if (!TCCore.MODEL.bIsURCModel) {
            // Non-URC models stay out of fullscreen until the core's start state reaches 6.
            if (mCore.getStartState() < 6) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (TCCore.MODEL.mID == 36872) {
                log.print("MODEL_TKP5500, DBParser.m_bIsLandscape : " + DBParser.m_bIsLandscape + ", TCApp.isOrientationLandscape() : " + TCApp.isOrientationLandscape());

                // Orientation is requested only when the current one differs from the one DBParser
                // wants, so a call from onConfigurationChanged does not request the orientation it
                // already has.
                if (DBParser.m_bIsLandscape) {
                    if (!TCApp.isOrientationLandscape()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    if (TCApp.isOrientationLandscape()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
            }
        }
    }

    /**
     * Looks up every container and sets its starting visibility. Exceptions are printed, and the
     * views not yet assigned stay null.
     */
    public void init() {
        try {
            cover_view = (ImageView) findViewById(R.id.cover_view);

            // Makes the cover view swallow every touch while visible, so the views beneath it
            // cannot be used. See setCoverViewEnable.
            cover_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mProgressBar = (ProgressBar) findViewById(R.id.pb_spiner);

            // These four containers start INVISIBLE, keeping their layout space, because they are
            // later toggled with INVISIBLE and VISIBLE as modules change.
            id_type_launch_fragment = (FrameLayout) findViewById(R.id.id_type_launch_fragment);
            id_type_launch_fragment.setVisibility(View.INVISIBLE);

            id_type_main_fragment = (FrameLayout) findViewById(R.id.id_type_main_fragment);
            id_type_main_fragment.setVisibility(View.INVISIBLE);

            id_type_default_fragment = (FrameLayout) findViewById(R.id.id_type_default_fragment);
            id_type_default_fragment.setVisibility(View.INVISIBLE);

            id_type_module_popup_fragment = (FrameLayout) findViewById(R.id.id_type_module_popup_fragment);
            id_type_module_popup_fragment.setVisibility(View.INVISIBLE);

            // The remaining containers start GONE and are shown only by their fragment state
            // listeners.
            id_type_volume_fragment = (FrameLayout) findViewById(R.id.id_type_volume_fragment);
            id_type_volume_fragment.setVisibility(View.GONE);

            id_type_popup_fragment = (FrameLayout) findViewById(R.id.id_type_popup_fragment);
            id_type_popup_fragment.setVisibility(View.GONE);

            id_type_setup_fragment = (FrameLayout) findViewById(R.id.id_type_setup_fragment);
            id_type_setup_fragment.setVisibility(View.GONE);

            id_type_full_fragment = (FrameLayout) findViewById(R.id.id_type_full_fragment);
            id_type_full_fragment.setVisibility(View.GONE);

            id_type_popup_add_fragment = (FrameLayout) findViewById(R.id.id_type_popup_add_fragment);
            id_type_popup_add_fragment.setVisibility(View.GONE);

            id_type_notif_add_fragment = (FrameLayout) findViewById(R.id.id_type_notif_add_fragment);
            id_type_notif_add_fragment.setVisibility(View.GONE);

            id_type_popup_full_add_fragment = (FrameLayout) findViewById(R.id.id_type_popup_full_add_fragment);
            id_type_popup_full_add_fragment.setVisibility(View.GONE);

            id_type_notif_full_add_fragment = (FrameLayout) findViewById(R.id.id_type_notif_full_add_fragment);
            id_type_notif_full_add_fragment.setVisibility(View.GONE);

            id_topbar_container = (FrameLayout) findViewById(R.id.id_topbar_container);

            id_corebar_container = (FrameLayout) findViewById(R.id.id_corebar_container);

            id_background = (ImageView) findViewById(R.id.id_background);
            id_background.setScaleType(ImageView.ScaleType.CENTER_CROP);

            id_background_fade = (ImageView) findViewById(R.id.id_background_fade);
            id_background_fade.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Applies the bar-dependent margins and sizes once the views are bound.
            setLayoutParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FrameLayout getMainFrameLayout() {
        return id_type_main_fragment;
    }

    /**
     * Sizes the containers from TCApp's current bar heights and device dimensions. Most full-size
     * containers fill the parent with a top margin equal to the top bar and a bottom margin equal
     * to the bottom bar, so content sits between the bars.
     */
    public void setLayoutParams() {
        if (id_type_main_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_main_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                // Bar heights are read fresh on every call, so onConfigurationChanged picks up new
                // values.
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_main_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_main_fragment.requestLayout();
            }
        }

        if (id_type_default_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_default_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_default_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_default_fragment.requestLayout();
            }
        }

        if (id_type_module_popup_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_module_popup_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_module_popup_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_module_popup_fragment.requestLayout();
            }
        }

        if (id_type_setup_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_setup_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_setup_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_setup_fragment.requestLayout();
            }
        }

        if (id_type_popup_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_popup_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_popup_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_popup_fragment.requestLayout();
            }
        }

        if (id_type_popup_add_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_popup_add_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_popup_add_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_popup_add_fragment.requestLayout();
            }
        }

        if (id_type_notif_add_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_notif_add_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_notif_add_fragment.setLayoutParams(params);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = TCApp.getTopBarHeight();
                params.bottomMargin = TCApp.getBottomBarHeight();

                id_type_notif_add_fragment.requestLayout();
            }
        }

        // The volume container's side margin scales a 10-unit reference value to the device width.
        // For example, a device twice as wide as REFERENCE_WIDTH gets a margin of 20. With a small
        // core button bar, the width shrinks by both margins.
        if (id_type_volume_fragment != null) {
            int width = TCApp.getVolumeBarWidth();
            int margin = (int) (TCApp.getDeviceWidth() * 10.0 / TCApp.REFERENCE_WIDTH);

            if (!TCApp.isCoreBtnBarLarge()) {
                width = TCApp.getVolumeBarWidth() - (margin * 2);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_volume_fragment.getLayoutParams();

            if (params != null) {
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.leftMargin = margin;
                params.rightMargin = margin;
                // The volume bar sits directly above the core button bar.
                params.bottomMargin = TCApp.getCoreBtnBarHeight();

                id_type_volume_fragment.setLayoutParams(params);
            } else {
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.leftMargin = margin;
                params.rightMargin = margin;

                id_type_volume_fragment.requestLayout();
            }
        }

        if (mProgressBar != null) {
            // The spinner is a square 6% of the screen width, or of the height when the core
            // button bar is not large. For example, a width of 1280 gives (int) 76.8 = 76 pixels
            // per side.
            float PROGRESS_BASIC_SIZE = 0.06f;

            int width = (int) (TCApp.getWidth() * PROGRESS_BASIC_SIZE);

            if (!TCApp.isCoreBtnBarLarge()) {
                width = (int) (TCApp.getHeight() * PROGRESS_BASIC_SIZE);
            }

            int height = width;

            ViewGroup.LayoutParams params = mProgressBar.getLayoutParams();

            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);

                mProgressBar.setLayoutParams(params);
            } else {
                params.width = width;
                params.height = height;
            }
        }
    }

    /**
     * When isShow is true, the main container drops its bar margins and fills the whole screen.
     * When false, it returns to sitting between the top and bottom bars.
     */
    public void setMainFragmentParams(boolean isShow) {
        if (id_type_main_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_main_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                if (isShow) {
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                } else {
                    params.topMargin = TCApp.getTopBarHeight();
                    params.bottomMargin = TCApp.getBottomBarHeight();
                }

                id_type_main_fragment.setLayoutParams(params);
            }
        }
    }

    /**
     * When isShow is true, the title and status bars are hidden, and the default container starts
     * at the top and stops above the core button bar. When false, the bars come back and the
     * normal margins are restored.
     */
    public void setDefaultFragmentParams(boolean isShow) {
        isShowFullPanel = isShow;

        if (id_type_default_fragment != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) id_type_default_fragment.getLayoutParams();

            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                if (isShow) {
                    if (TCApp.getTitleBar() != null) {
                        TCApp.getTitleBar().setVisibility(View.INVISIBLE);
                    }

                    if (TCApp.getStatusBar() != null) {
                        TCApp.getStatusBar().setVisibility(View.INVISIBLE);
                    }

                    params.topMargin = 0;
                    params.bottomMargin = TCApp.getCoreBtnBarHeight();
                } else {
                    if (TCApp.getTitleBar() != null) {
                        TCApp.getTitleBar().setVisibility(View.VISIBLE);
                    }

                    if (TCApp.getStatusBar() != null) {
                        TCApp.getStatusBar().setVisibility(View.VISIBLE);
                    }

                    params.topMargin = TCApp.getTopBarHeight();
                    params.bottomMargin = TCApp.getBottomBarHeight();
                }

                id_type_default_fragment.setLayoutParams(params);
            }
        }
    }

    /**
     * Shows or refreshes a registered module by id. An unregistered id is logged and ignored. Each
     * view type has its own container. A fragment that is still live only refreshes, while a
     * stopped one is attached again.
     */
    private void updateModule(int id, Bundle data) {
        DefaultFragment fragment = (DefaultFragment) mModuleManager.getModule(id);

        if (fragment == null) {
            log.e("Module unRegister");

            return;
        }

        log.print(" " + ITCData.ModuleID.toString(id));
        log.I("[Module] Update : " + ITCData.ModuleID.toString(id));

        // Every module except 24 first restores the default container's normal margins and the
        // title and status bars.
        if (id != 24) {
            TCApp.getMainActivity().setDefaultFragmentParams(false);
        }

        switch (fragment.viewType) {
            case LAUNCH:
                fragment.setBundle(data);

                // isStopFragment false means the fragment is still live, so it only refreshes with
                // the new bundle. Otherwise it is attached to its container again.
                if (!fragment.isStopFragment()) {
                    fragment.updateView();
                } else {
                    updateTypeLaunchFragment(fragment);
                }

                break;
            case MAIN:
                fragment.setBundle(data);

                if (!fragment.isStopFragment()) {
                    fragment.updateView();
                } else {
                    updateTypeMainFragment(fragment);

                    // Attaching the main fragment also schedules a top-module check after 10 ms.
                    runTopModuleCheck(10);
                }
                break;
            case DEFAULT:
                try {
                    // Opening a default-type module first closes every module popup. It is then
                    // either added as a new entry or brought back to the front if the module
                    // manager already lists it.
                    closeModulePopupViews();

                    fragment.setBundle(data);
                    if (!mModuleManager.containsDefModule(fragment)) {
                        updateTypeDefaultFragment(fragment);
                    } else {
                        reorderTypeDefaultFragment(fragment, true);
                    }
                } catch (Exception e) {
                    log.e("DEFAULT : " + e.getMessage());
                } finally {
                    // Runs even when the attach fails: popup modules are finished and a top-module
                    // check is scheduled after 10 ms.
                    mModuleManager.finishPopupModules();

                    runTopModuleCheck(10);
                }
                break;
            case POPUP:
                try {
                    fragment.setBundle(data);

                    if (!fragment.isStopFragment()) {
                        fragment.updateView();
                    } else {
                        updateTypePopupFragment(fragment);
                    }
                } catch (Exception e) {
                    log.e("POPUP : " + e.getMessage());
                } finally {
                    runTopModuleCheck(10);
                }
                break;
            case FULL:
                try {
                    fragment.setBundle(data);

                    if (!fragment.isStopFragment()) {
                        fragment.updateView();
                    } else {
                        updateTypeFullFragment(fragment);
                    }
                } catch (Exception e) {
                    log.e("FULL : " + e.getMessage());
                } finally {
                    runTopModuleCheck(10);
                }
                break;
            case SETUP:
                fragment.setBundle(data);

                if (!fragment.isStopFragment()) {
                    fragment.updateView();
                } else {
                    updateTypeSetupFragment(fragment);
                }
                break;
            case VOLUME:
                fragment.setBundle(data);

                if (!fragment.isStopFragment()) {
                    fragment.updateView();
                } else {
                    updateTypeVolumeFragment(fragment);
                }
                break;
            // Overlay view types are ignored here; they arrive through updateView (handler message
            // 110) instead.
            case POPUP_D_ADD:
            case POPUP_F_ADD:
            case NOTIF_D_ADD:
            case NOTIF_F_ADD:
            case MODULE_POPUP:
                break;
        }
    }

    /**
     * Attaches overlay fragments. Each overlay kind gets its own container and state listener, and
     * every non-overlay type is ignored.
     */
    private void updateView(DefaultFragment fragment, Bundle data) {
        if (fragment == null) {
            log.print("fragment null");

            return;
        }

        switch (fragment.viewType) {
            case POPUP_D_ADD:
                fragment.setBundle(data);
                updateTypePopupAddFragment(fragment);
                break;
            case POPUP_F_ADD:
                fragment.setBundle(data);
                updateTypePopupFullAddFragment(fragment);
                break;
            case NOTIF_D_ADD:
                fragment.setBundle(data);
                updateTypeNotifAddFragment(fragment);
                break;
            case NOTIF_F_ADD:
                fragment.setBundle(data);
                updateTypeNotifFullAddFragment(fragment);
                break;
            case MODULE_POPUP:
                fragment.setBundle(data);
                updateTypeModulePopupFragment(fragment);
                break;
            case LAUNCH:
            case MAIN:
            case DEFAULT:
            case POPUP:
            case FULL:
            case SETUP:
            case VOLUME:
                break;
        }
    }

    /**
     * Module that was on top at the last top-module check. The starting MAX_VALUE makes the first
     * check take the change path unless getTopRunning returns that same value.
     */
    private int mCurTopModule = Integer.MAX_VALUE;

    /**
     * Compares the module manager's top running module with the last one seen. When they differ,
     * it updates the visible containers, background, device sync and current module. When they are
     * the same, it may only re-show the main screen.
     */
    private Runnable mRunTopModuleCheck

            = new Runnable() {
        @Override
        public void run() {
            int module = mModuleManager.getTopRunning();
            log.print("mRunTopModuleCheck  " + ITCData.ModuleID.toString(mCurTopModule) + " => "
                    + ITCData.ModuleID.toString(module));

            if (mCurTopModule == module) {
                log.print("mRunTopModuleCheck return mCurTopModule == getTopRunning : "
                        + ITCData.ModuleID.toString(module));

                // Same top module, but the main screen has been hidden: module 1 is faded back in
                // over 200 ms with its background and a refresh.
                if (module == 1 && id_type_main_fragment.getVisibility() != View.VISIBLE) {

                    DefaultFragment fragment = (DefaultFragment) mModuleManager.getModule(module);

                    setBackground(fragment);

                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(200);

                    id_type_main_fragment.setAnimation(alpha);
                    id_type_main_fragment.startAnimation(alpha);
                    id_type_main_fragment.setVisibility(View.VISIBLE);

                    fragment.updateView();
                }

                // The core is synced to the top module even when nothing changed.
                mCore.DoSyncDevice(module);

                return;
            }

            // The previous top is kept so the module 1 branch can tell whether it came from module
            // 28.
            int prevTopModule = mCurTopModule;
            mCurTopModule = module;
            mModuleManager.DoSyncDevice(module);

            // Unless one of modules 17 and 3 is now on top, both have their option views closed.
            if (module != 17 && module != 3) {
                ((SNP2MainModule) mModuleManager.getModule(17)).closeOption();
                ((iPodMainModule) mModuleManager.getModule(3)).closeOption();
            }

            DefaultFragment fragment = (DefaultFragment) mModuleManager.getModule(module);

            setBackground(fragment);

            if (module == 1) {
                // Module 1 fades in again if the main container is not visible, or if the previous
                // top was module 28. Any module popups are closed first.
                if (id_type_main_fragment.getVisibility() != View.VISIBLE || prevTopModule == 28) {
                    closeModulePopupViews();
                    AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
                    alpha.setDuration(200);

                    id_type_main_fragment.setAnimation(alpha);
                    id_type_main_fragment.startAnimation(alpha);
                    id_type_main_fragment.setVisibility(View.VISIBLE);

                    fragment.updateView();
                }
            } else if (!mModuleManager.isEmptyDefModule() && fragment.viewType == ViewType.DEFAULT) {
                if (id_type_default_fragment.getVisibility() != View.VISIBLE) {
                    closeModulePopupViews();
                    id_type_default_fragment.setVisibility(View.VISIBLE);
                }

                reorderTypeDefaultFragment(fragment, false);
                reorderTypeModulePopupFragment();
            }

            // A popup on top hides every live default fragment and module popup beneath it.
            if (fragment.viewType == ViewType.POPUP) {
                log.print("mRunTopModuleCheck  ViewType.POPUP  " + ITCData.ModuleID.toString(module));

                allHideTypeDefaultFragment();
                allHideTypeModulePopupFragment();
            }

            mCore.DoSyncDevice(module);

            // Module 24 never becomes the core's current module. This also keeps it out of the
            // module 13 check the fade relies on.
            if (module != 24) {
                mCore.m_nCurrModule = module;
            }
        }

    };

    /**
     * Removes only a check that is still pending. A check already running is not affected.
     */
    public void stopTopModuleCheck() {
        mUiHandler.removeCallbacks(mRunTopModuleCheck);
    }

    /**
     * Removing before posting collapses bursts into one check. Of several calls within the delay
     * window, only the last runs, after its own delay.
     */
    private void runTopModuleCheck(int delay) {
        mUiHandler.removeCallbacks(mRunTopModuleCheck);
        mUiHandler.postDelayed(mRunTopModuleCheck, delay);
    }

    /**
     * Drives the launch container. QUIT removes the fragment unless the activity is finishing.
     * DETACHED paints the root black, schedules a top-module check and hides the container. Any
     * other state shows it.
     */
    private DefaultFragment.OnFragmentStateListener mTypeLaunchFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.DETACHED) {
                    View view = findViewById(R.id.id_view_root);
                    view.setBackgroundColor(Color.BLACK);

                    runTopModuleCheck(10);

                    if (id_type_launch_fragment.getVisibility() == View.VISIBLE) {
                        id_type_launch_fragment.setVisibility(View.GONE);
                    }
                } else {
                    if (id_type_launch_fragment.getVisibility() != View.VISIBLE) {
                        id_type_launch_fragment.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mTypeLaunchFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the main container. QUIT removes the fragment unless finishing, and DETACHED finishes
     * the whole activity.
     */
    private DefaultFragment.OnFragmentStateListener mTypeMainFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.DETACHED) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mMainFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the default container. QUIT drops the fragment from the module manager's list and
     * removes it. ATTACHED hides the main screen and, the first time the container becomes
     * visible, brings this fragment to the front. Every state then schedules a top-module check
     * after 20 ms.
     */
    private DefaultFragment.OnFragmentStateListener mTypeDefaultFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    // The list entry is removed before the transaction, so the check scheduled in
                    // finally no longer sees this fragment.
                    mModuleManager.removeDefModule(fragment);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    if (id_type_main_fragment.getVisibility() == View.VISIBLE) {
                        id_type_main_fragment.setVisibility(View.INVISIBLE);
                    }

                    if (id_type_default_fragment.getVisibility() != View.VISIBLE) {
                        id_type_default_fragment.setVisibility(View.VISIBLE);

                        reorderTypeDefaultFragment(fragment, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                log.e("mTypeDefaultFragmentStateListener  " + e.getMessage());
            } finally {
                runTopModuleCheck(20);
            }

            log.print("mTypeDefaultFragmentStateListener fragment : " + fragment + " state : " + state + " mTypeDefModules : " + mModuleManager.sizeDefModule());
        }
    };

    /**
     * Drives the popup container. ATTACHED shows it and DETACHED hides it. RESUMED hides the
     * default and main containers and applies the popup's background, posted to run after the
     * current layout pass. Every state schedules a top-module check after 200 ms.
     */
    private DefaultFragment.OnFragmentStateListener mTypePopupFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    id_type_popup_fragment.setVisibility(View.VISIBLE);
                } else if (state == ITCData.FragmentState.DETACHED) {
                    id_type_popup_fragment.setVisibility(View.GONE);
                }

                if (state == ITCData.FragmentState.RESUMED) {
                    id_type_popup_fragment.post(new Runnable() {
                        @Override
                        public void run() {
                            if (id_type_default_fragment.getVisibility() == View.VISIBLE) {
                                id_type_default_fragment.setVisibility(View.INVISIBLE);
                            }

                            if (id_type_main_fragment.getVisibility() == View.VISIBLE) {
                                id_type_main_fragment.setVisibility(View.INVISIBLE);
                            }

                            setBackground(fragment);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                runTopModuleCheck(200);
            }

            log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the module popup container and its stack. ATTACHED pushes and shows. DETACHED pops
     * the top entry, whichever fragment detached, hides the container and checks the top module at
     * once.
     */
    private DefaultFragment.OnFragmentStateListener mTypeModulePopupFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    mTypeModulePopupViews.push(fragment);
                    id_type_module_popup_fragment.setVisibility(View.VISIBLE);
                } else if (state == ITCData.FragmentState.DETACHED) {
                    if (!mTypeModulePopupViews.isEmpty()) {
                        mTypeModulePopupViews.pop();
                    }

                    id_type_module_popup_fragment.setVisibility(View.GONE);

                    runTopModuleCheck(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mTypeModulePopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the full container. QUIT removes the fragment unless finishing, DETACHED hides the
     * container, and any other state shows it.
     */
    private DefaultFragment.OnFragmentStateListener mTypeFullFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.DETACHED) {
                    id_type_full_fragment.setVisibility(View.GONE);
                } else {
                    id_type_full_fragment.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mTypeFullFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the setup container. While setup is attached, pending top-module checks are cancelled
     * so they cannot re-show the main or default containers underneath. Detaching hides the
     * container and schedules a check after 100 ms.
     */
    private DefaultFragment.OnFragmentStateListener mTypeSetupFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.ATTACHED) {
                    id_type_setup_fragment.setVisibility(View.VISIBLE);

                    stopTopModuleCheck();

                    if (id_type_default_fragment.getVisibility() == View.VISIBLE) {
                        id_type_default_fragment.setVisibility(View.INVISIBLE);
                    }

                    if (id_type_main_fragment.getVisibility() == View.VISIBLE) {
                        id_type_main_fragment.setVisibility(View.INVISIBLE);
                    }
                } else if (state == ITCData.FragmentState.DETACHED) {
                    id_type_setup_fragment.setVisibility(View.GONE);

                    runTopModuleCheck(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mPopupFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * Drives the volume container. Every state other than QUIT and DETACHED shows it and closes
     * the option views of modules 17 and 3.
     */
    private DefaultFragment.OnFragmentStateListener mTypeVolumeFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            try {
                if (state == ITCData.FragmentState.QUIT) {
                    if (!isFinishing()) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                } else if (state == ITCData.FragmentState.DETACHED) {
                    id_type_volume_fragment.setVisibility(View.GONE);
                } else {
                    id_type_volume_fragment.setVisibility(View.VISIBLE);
                    ((SNP2MainModule) mModuleManager.getModule(17)).closeOption();
                    ((iPodMainModule) mModuleManager.getModule(3)).closeOption();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            log.print("mTypeVolumeFragmentStateListener  fragment : " + fragment + " state : " + state);
        }
    };

    /**
     * The four overlay listeners defer their work through SetUiRunnable, so the stack and
     * visibility changes happen after the fragment's own callback has returned.
     */
    private DefaultFragment.OnFragmentStateListener mTypePopupAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            if (!isFinishing()) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.remove(fragment);
                                ft.commitAllowingStateLoss();
                            }

                        } else if (state == ITCData.FragmentState.ATTACHED) {
                            mTypePopupAddViews.push(fragment);

                            id_type_popup_add_fragment.setVisibility(View.VISIBLE);
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            // Pops the top entry whichever fragment detached, so detach order is
                            // expected to mirror attach order. The container hides once the stack
                            // is empty, and the remaining top overlays are resumed.
                            if (!mTypePopupAddViews.isEmpty()) {
                                mTypePopupAddViews.pop();
                            }

                            if (mTypePopupAddViews.isEmpty()) {
                                id_type_popup_add_fragment.setVisibility(View.GONE);
                            }

                            resumeAddViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mTypePopupAddFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });
        }
    };

    /**
     * Same push, pop and visibility rules as the popup overlay listener, for the notification
     * overlay stack. QUIT here removes the fragment even while the activity is finishing.
     */
    private DefaultFragment.OnFragmentStateListener mTypeNotifAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.remove(fragment);
                            ft.commitAllowingStateLoss();
                        } else if (state == ITCData.FragmentState.ATTACHED) {
                            mTypeNotifAddViews.push(fragment);

                            id_type_notif_add_fragment.setVisibility(View.VISIBLE);
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            if (!mTypeNotifAddViews.isEmpty()) {
                                mTypeNotifAddViews.pop();
                            }

                            if (mTypeNotifAddViews.isEmpty()) {
                                id_type_notif_add_fragment.setVisibility(View.GONE);
                            }

                            resumeAddViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mTypeNotifAddFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });
        }
    };

    /**
     * Same push, pop and visibility rules as the popup overlay listener, for the full-screen popup
     * overlay stack.
     */
    private DefaultFragment.OnFragmentStateListener mTypePopupFullAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            if (!isFinishing()) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.remove(fragment);
                                ft.commitAllowingStateLoss();
                            }
                        } else if (state == ITCData.FragmentState.ATTACHED) {
                            mTypePopupFullAddViews.push(fragment);

                            id_type_popup_full_add_fragment.setVisibility(View.VISIBLE);
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            if (!mTypePopupFullAddViews.isEmpty()) {
                                mTypePopupFullAddViews.pop();
                            }

                            if (mTypePopupFullAddViews.isEmpty()) {
                                id_type_popup_full_add_fragment.setVisibility(View.GONE);
                            }

                            resumeAddViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mTypePopupFullAddFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });
        }
    };

    /**
     * Same push, pop and visibility rules as the popup overlay listener, for the full-screen
     * notification overlay stack.
     */
    private DefaultFragment.OnFragmentStateListener mTypeNotifFullAddFragmentStateListener = new DefaultFragment.OnFragmentStateListener() {
        @Override
        public void onState(DefaultFragment fragment, ITCData.FragmentState state) {
            SetUiRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (state == ITCData.FragmentState.QUIT) {
                            if (!isFinishing()) {
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.remove(fragment);
                                ft.commitAllowingStateLoss();
                            }
                        } else if (state == ITCData.FragmentState.ATTACHED) {
                            mTypeNotifFullAddViews.push(fragment);

                            id_type_notif_full_add_fragment.setVisibility(View.VISIBLE);
                        } else if (state == ITCData.FragmentState.DETACHED) {
                            if (!mTypeNotifFullAddViews.isEmpty()) {
                                mTypeNotifFullAddViews.pop();
                            }

                            if (mTypeNotifFullAddViews.isEmpty()) {
                                id_type_notif_full_add_fragment.setVisibility(View.GONE);
                            }

                            resumeAddViews();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    log.print("mTypeNotifFullAddFragmentStateListener  fragment : " + fragment + " state : " + state);
                }
            });
        }
    };

    /**
     * Once geofences are added, the location updates requested as a fallback are removed.
     */
    private OnSuccessListener<Void> mAddGeofencesSuccessListener = new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void result) {
            Log.i(TAG, "addGeofencesNonBlocking.onSuccess()");
            GeofenceManager.getInstance().removeLocationUpdatesNonBlocking(MainActivity.this, null, null);
        }
    };

    private OnFailureListener mAddGeofencesFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            Log.i(TAG, "addGeofencesNonBlocking.onFailure() e : " + e);

            // 1000: geofencing is not available yet, so ask for location updates instead of retrying
            if (e instanceof ApiException && ((ApiException) e).getStatusCode() == 1000) {
                GeofenceManager.getInstance().requestLocationUpdatesNonBlocking(MainActivity.this, null, null);
                return;
            }

            // Any other failure retries the add with these same listeners. It keeps retrying until
            // an add succeeds or a 1000 status code is returned.
            GeofenceManager.getInstance().addGeofencesNonBlocking(MainActivity.this,
                    mAddGeofencesSuccessListener, mAddGeofencesFailureListener);
        }
    };

    /**
     * The replace leaves only this fragment in the launch container. commitAllowingStateLoss lets
     * the commit run even after the activity state has been saved.
     */
    private void updateTypeLaunchFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeMainFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeLaunchFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_launch_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The replace leaves only this fragment in the main container. URC models also send an
     * app-mode update to setup.
     */
    private void updateTypeMainFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeMainFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeMainFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_main_fragment, fragment);
            ft.commitAllowingStateLoss();

            if (TCCore.MODEL.bIsURCModel) {
                try {
                    setCurrentMode(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Also hands the base background view to the fragment's background manager. A fragment with a
     * background resource id other than -1 shows that resource. Otherwise it shows the stored
     * blurred or plain bitmap, according to isBackgroundBlur.
     */
    private void setBackground(DefaultFragment fragment) {
        fragment.getBackgroundManager().setBackgroundView(getBackgroundView());

        if (fragment != null) {
            log.print("setBackground  fragment : " + fragment);

            id_background.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (fragment.resBackground != -1) {
                log.print("setBackground  resBackground : " + fragment.resBackground);

                id_background.setImageResource(fragment.resBackground);
            } else {
                log.print("setBackground  isBackgroundBlur : " + fragment.isBackgroundBlur);

                if (fragment.isBackgroundBlur) {
                    id_background.setImageBitmap(mBlurBackground);
                } else {
                    id_background.setImageBitmap(mBackground);
                }
            }
        }
    }

    /**
     * Shows the given default fragment and hides every other listed one in a single transaction,
     * then moves its entry to the push end of the list. For example, with entries [A, B, C] and
     * fragment B, B is shown and A and C hidden, B is removed at index 1 and pushed again.
     */
    private void reorderTypeDefaultFragment(DefaultFragment fragment, boolean isUpdate) {
        if (fragment == null || fragment.viewType != ViewType.DEFAULT) {
            return;
        }

        // A fragment not in the list returns early, which keeps moduleIndex from pointing at
        // another entry.
        if (!mModuleManager.containsDefModule(fragment)) {
            log.print("reorderTypeDefaultFragment containsDefFragment " + fragment);

            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int moduleIndex = 0;

        for (int i = 0; i < mModuleManager.sizeDefModule(); i++) {
            DefaultFragment f =  mModuleManager.getDefModule(i);
            if (fragment.equals(f)) {
                setBackground(fragment);

                // isUpdate true also refreshes the fragment's view before it is shown.
                if (isUpdate) {
                    fragment.updateView();
                }

                log.print("reorderTypeDefaultFragment show " + fragment);
                ft.show(fragment);
                moduleIndex = i;
            } else {
                log.print("reorderTypeDefaultFragment hide " + f);

                ft.hide(f);
            }
        }

        ft.commitAllowingStateLoss();

        // remove and push
        mModuleManager.removeDefModule(moduleIndex);
        mModuleManager.pushDefModule(fragment);

    }

    /**
     * Hides every default fragment that is still live. Stopped ones are left alone.
     */
    private void allHideTypeDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        for (int i = 0; i < mModuleManager.sizeDefModule(); i++) {
            DefaultFragment f =  mModuleManager.getDefModule(i);

            if (!f.isStopFragment()) {
                log.print("allHideTypeDefaultFragment hide " + f);

                ft.hide(f);
            }
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Adds rather than replaces, so several default fragments share the container. The one at the
     * top of the list is hidden first, the new fragment is pushed and then attached on top.
     */
    private void updateTypeDefaultFragment(DefaultFragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        if ((!mModuleManager.isEmptyDefModule())) {

            DefaultFragment f = mModuleManager.peekDefModule();

            FragmentTransaction ft = fm.beginTransaction();

            ft.hide(f);
            log.print("updateTypeDefaultFragment hide " + fragment);

            ft.commitAllowingStateLoss();
        }

        log.print("updateTypeDefaultFragment " + fragment);

        mModuleManager.pushDefModule(fragment);

        fragment.setOnFragmentStateListener(mTypeDefaultFragmentStateListener);

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.id_type_default_fragment, fragment);
        ft.commitAllowingStateLoss();
    }


    /**
     * Shows the topmost module popup again after a default fragment has been brought to the front.
     * An empty stack does nothing.
     */
    private void reorderTypeModulePopupFragment() {
        if (mTypeModulePopupViews.isEmpty()) {
            log.print("reorderTypeModulePopupFragment is empty.");

            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DefaultFragment f = mTypeModulePopupViews.peek();

        if (f != null) {
            log.print("reorderTypeModulePopupFragment show " + f);

            ft.show(f);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Hides every live module popup. The stack itself is left unchanged.
     */
    private void allHideTypeModulePopupFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        for (int i = 0; i < mTypeModulePopupViews.size(); i++) {
            DefaultFragment f = mTypeModulePopupViews.get(i);

            if (!f.isStopFragment()) {
                log.print("allHideTypeModulePopupFragment hide " + f);

                ft.hide(f);
            }
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Quits every open module popup before adding the new one.
     */
    private void updateTypeModulePopupFragment(Fragment fragment) {
        closeModulePopupViews();

        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeModulePopupFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeModulePopupFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_type_module_popup_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The replace leaves only this fragment in the popup container.
     */
    private void updateTypePopupFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypePopupFragment " + fragment);

            try {
                // Hide the door lock view of running unified modules.
                for (int i = 0; i < mModuleManager.sizeDefModule(); i++) {
                    DefaultFragment defFragment = mModuleManager.getDefModule(i);

                    if (!defFragment.isStopFragment()) {
                        if (defFragment instanceof UnifiedMainModule) {
                            ((UnifiedMainModule) defFragment).setGoneDoorLockRootView();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypePopupFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_popup_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The replace leaves only this fragment in the full container.
     */
    private void updateTypeFullFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeFullFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeFullFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_full_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The replace leaves only this fragment in the setup container.
     */
    private void updateTypeSetupFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeSetupFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeSetupFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_setup_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The replace leaves only this fragment in the volume container.
     */
    private void updateTypeVolumeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeVolumeFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeVolumeFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.id_type_volume_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The overlay containers use add, so overlays stack and their order is tracked by the matching
     * stack when the fragments attach. The three methods below follow the same pattern.
     */
    private void updateTypePopupAddFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypePopupAddFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypePopupAddFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_type_popup_add_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void updateTypeNotifAddFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeNotifAddFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeNotifAddFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_type_notif_add_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void updateTypePopupFullAddFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypePopupFullAddFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypePopupFullAddFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_type_popup_full_add_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    private void updateTypeNotifFullAddFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();

        if (fragment != null) {
            log.print("updateTypeNotifFullAddFragment " + fragment);

            ((DefaultFragment) fragment).setOnFragmentStateListener(mTypeNotifFullAddFragmentStateListener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.id_type_notif_full_add_fragment, fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Hands the event to the top fragment of every non-empty overlay stack, not just the first one
     * found. The order is notification full, popup full, notification, popup, module popup.
     */
    private void dispatchTouchEventAddViews(MotionEvent ev) {
        if (!mTypeNotifFullAddViews.isEmpty()) {
            DefaultFragment pngf = mTypeNotifFullAddViews.peek();

            if (pngf != null) {
                pngf.dispatchTouchEvent(ev);
            }
        }

        if (!mTypePopupFullAddViews.isEmpty()) {
            DefaultFragment ppgf = mTypePopupFullAddViews.peek();

            if (ppgf != null) {
                ppgf.dispatchTouchEvent(ev);
            }
        }

        if (!mTypeNotifAddViews.isEmpty()) {
            DefaultFragment npf = mTypeNotifAddViews.peek();

            if (npf != null) {
                npf.dispatchTouchEvent(ev);
            }
        }

        if (!mTypePopupAddViews.isEmpty()) {
            DefaultFragment ppf = mTypePopupAddViews.peek();

            if (ppf != null) {
                ppf.dispatchTouchEvent(ev);
            }
        }

        if (!mTypeModulePopupViews.isEmpty()) {
            DefaultFragment ppf = mTypeModulePopupViews.peek();

            if (ppf != null) {
                ppf.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * Calls onResume on the top fragment of each non-empty overlay stack, in the same order as
     * touch dispatch. The overlay listeners call it after each detach.
     */
    private void resumeAddViews() {
        if (!mTypeNotifFullAddViews.isEmpty()) {
            DefaultFragment pngf = mTypeNotifFullAddViews.peek();

            if (pngf != null) {
                pngf.onResume();
            }
        }

        if (!mTypePopupFullAddViews.isEmpty()) {
            DefaultFragment ppgf = mTypePopupFullAddViews.peek();

            if (ppgf != null) {
                ppgf.onResume();
            }
        }

        if (!mTypeNotifAddViews.isEmpty()) {
            DefaultFragment npf = mTypeNotifAddViews.peek();

            if (npf != null) {
                npf.onResume();
            }
        }

        if (!mTypePopupAddViews.isEmpty()) {
            DefaultFragment ppf = mTypePopupAddViews.peek();

            if (ppf != null) {
                ppf.onResume();
            }
        }

        if (!mTypeModulePopupViews.isEmpty()) {
            DefaultFragment ppf = mTypeModulePopupViews.peek();

            if (ppf != null) {
                ppf.onResume();
            }
        }
    }

    /**
     * Empties the popup overlay stack, quitting each fragment from the top down.
     */
    public void closePopupAddViews() {
        while (!mTypePopupAddViews.isEmpty()) {
            DefaultFragment ppf = mTypePopupAddViews.pop();

            if (ppf != null) {
                ppf.quit();
            }
        }
    }

    private void closeNotifAddViews() {
        while (!mTypeNotifAddViews.isEmpty()) {
            DefaultFragment npf = mTypeNotifAddViews.pop();

            if (npf != null) {
                npf.quit();
            }
        }
    }

    private void closePopupFullAddViews() {
        while (!mTypePopupFullAddViews.isEmpty()) {
            DefaultFragment pngf = mTypePopupFullAddViews.pop();

            if (pngf != null) {
                pngf.quit();
            }
        }
    }

    private void closeNotifFullAddViews() {
        while (!mTypeNotifFullAddViews.isEmpty()) {
            DefaultFragment ppgf = mTypeNotifFullAddViews.pop();

            if (ppgf != null) {
                ppgf.quit();
            }
        }
    }

    private void closeModulePopupViews() {
        while (!mTypeModulePopupViews.isEmpty()) {
            DefaultFragment ppf = mTypeModulePopupViews.pop();

            if (ppf != null) {
                ppf.quit();
            }
        }
    }

    /**
     * Quits every overlay of every kind, then re-checks the top module after 100 ms.
     */
    public void closeAllAddViews() {
        closePopupAddViews();
        closeNotifAddViews();
        closePopupFullAddViews();
        closeNotifFullAddViews();
        closeModulePopupViews();

        runTopModuleCheck(100);
    }

    /**
     * Quits only the single topmost overlay, checking notification full, popup full, notification,
     * popup, then module popup, and returns true. Returns false when every stack is empty, letting
     * back fall through to the module manager.
     */
    private boolean closeAddViews() {
        if (!mTypeNotifFullAddViews.isEmpty()) {
            DefaultFragment pngf = mTypeNotifFullAddViews.peek();

            if (pngf != null) {
                pngf.quit();

                return true;
            }
        }

        if (!mTypePopupFullAddViews.isEmpty()) {
            DefaultFragment ppgf = mTypePopupFullAddViews.peek();

            if (ppgf != null) {
                ppgf.quit();

                return true;
            }
        }

        if (!mTypeNotifAddViews.isEmpty()) {
            DefaultFragment npf = mTypeNotifAddViews.peek();

            if (npf != null) {
                npf.quit();

                return true;
            }
        }

        if (!mTypePopupAddViews.isEmpty()) {
            DefaultFragment ppf = mTypePopupAddViews.peek();

            if (ppf != null) {
                ppf.quit();

                return true;
            }
        }

        if (!mTypeModulePopupViews.isEmpty()) {
            DefaultFragment ppf = mTypeModulePopupViews.peek();

            if (ppf != null) {
                ppf.quit();

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when Google Play services reports SUCCESS. For errors the user can
     * resolve, it first shows the library's dialog with request code 9000.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Posted to the UI handler, so any thread may call it. Enabling shows the touch-blocking
     * cover, black on model 36873 and transparent elsewhere. A transparent cover still blocks
     * touches.
     */
    public void setCoverViewEnable(final boolean isEnable) {
        if (this.cover_view != null) {
            this.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isEnable) {
                        MainActivity.this.cover_view.setVisibility(View.VISIBLE);
                        if (TCCore.MODEL.mID == 36873) {
                            MainActivity.this.cover_view.setBackgroundColor(Color.BLACK);
                        } else {
                            MainActivity.this.cover_view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        MainActivity.this.cover_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private FavoriteFragment mFavoriteFragmentModulePopup;

    /**
     * Created lazily on first use, then the same instance is returned on every call.
     */
    public FavoriteFragment getFavoriteFragmentModulePopup() {
        if (mFavoriteFragmentModulePopup == null) {
            mFavoriteFragmentModulePopup = new FavoriteFragment(ViewType.MODULE_POPUP);
        }

        return mFavoriteFragmentModulePopup;
    }

    private void setCurrentMode(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("APP_MODE", 100);

        mCore.mSystemSettings.sendToRCSetup(141, bundle);
    }

    /**
     * Posted with runOnUiThread, so any thread may call it. time is passed straight to Toast as
     * its duration.
     */
    public void makeToast(final String msg, final int time) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, time).show();
            }
        });
    }


    public ImageView getBackgroundView() {
        return id_background;
    }

    public View getCoreBarContainer() {
        return id_corebar_container;
    }

    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }
}
