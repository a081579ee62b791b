/*
 * Drives a favorites screen by loading favorites data through an HCMComTMS instance on worker
 * threads, then turning its channel list into ClassListInfo rows held by the FavoriteFragment.
 * Taps on rows go to worker threads that fetch program information or send favorite-key press and
 * release commands. Most of these workers are stored in the single field thTCPCmd. Each entry
 * point that creates one first checks isThreadAlive and gives up while an earlier worker is still
 * running. Popups are chosen by page codes kept in nNotiPage: ShowNotiPage builds a Bundle for a
 * code and creates or updates a notification fragment, and the button listeners switch on the same
 * code to pick the next step. Worker loops poll m_bViewDestroyed and m_bAppStop so they can end
 * early once the screen or app is stopping.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.keyboard.TCKeyboard;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device.ChannelLineUpFragment;
import com.bratevo.tcandroid.module.normal_device.EditFavListFragment;
import com.bratevo.tcandroid.module.normal_device.FavSurfListFragment;
import com.bratevo.tcandroid.module.normal_device.FavoriteFragment;
import com.bratevo.tcandroid.module.normal_device.FavoriteNotiFragment;
import com.bratevo.tcandroid.module.normal_device.NormalDeviceMainModule;
import com.bratevo.tcandroid.module.normal_device.ProviderListFragment;
import com.bratevo.tcandroid.module.normal_device.RegionListFragment;
import com.bratevo.tcandroid.module.normal_device.notification.NormalDevNotificationType1;
import com.bratevo.tcandroid.module.normal_device.notification.NormalDevNotificationType3;
import com.bratevo.tcandroid.module.normal_device.notification.NormalDevNotificationTypeWait;
import com.bratevo.tcandroid.utils.FileHelper;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.viewtype.NotificationFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one FavoriteFragment at a time in m_pNormal and sends every list update, wait spinner and
 * info panel through it, so m_pNormal must be set before any entry point runs; setFavFragment
 * replaces it in place.
 */
public class MainFavorites {
    private final String TAG = MainFavorites.class.getSimpleName();
    public TCCore m_pMain;
    public FavoriteFragment m_pNormal;
    /**
     * Created once in the constructor and shared by all worker threads: pFavoritesInfo holds the
     * loaded favorites, and strAiringTitle, strAiringTime, strRating and strArrayListGenres hold
     * whatever the last GetProgramInformation call produced.
     */
    public HCMComTMS m_ComTMS = null;
    public Thread_GetChannelInfo m_thGetChInfo = null;
    /**
     * Guards ShowNotiPage and finishNotiPage; ShowNotiPage calls finishNotiPage while already
     * holding it, which works because Java monitors are reentrant for the same thread.
     */
    private Object mLock = new Object();
    public boolean bIsDestroying = false;
    public boolean bIsChildResumed = false;
    public Thread thTCPCmd = null;
    /**
     * Secondary click handler; starts as m_NotiHandler and is reset to it by codes 4017 and 4010,
     * and the default branch of mNotiHandler2 forwards button clicks here.
     */
    public OnNotiListener NotiHandler = null;
    public TCKeyboard.OnKeyboardListener KeyboardHandler = null;
    /**
     * Code of the popup most recently requested; both click listeners switch on it, so it must be
     * set before a popup can be clicked. The starting value 4000 matches no case in either
     * listener.
     */
    public int nNotiPage = 4000;
    public boolean m_bAppStop = false;
    public boolean m_bViewDestroyed = false;

    /**
     * SharedPreferences file and key that store the day of month on which setAccessFavServer last
     * reported successfully.
     */
    final String SHAREPREF = "FavSvr_Access";
    final String SHAREPREF_KEY_DAY = "day";

    /**
     * Only ever set to true inside this class, on load failures and when the lineup is empty.
     */
    public boolean bIsFavFirst = true;
    private NormalDevNotificationType1 notificationType1;
    private NormalDevNotificationType3 notificationType3;
    private NormalDevNotificationTypeWait notificationWait;

    /**
     * Field initializers run before this body, so m_NotiHandler already exists when it is copied
     * into NotiHandler; the favorites directory is created up front so later delete-and-recreate
     * steps always have a path to work on.
     */
    public MainFavorites(FavoriteFragment pNormal) {
        m_pMain = TCApp.getInstance().getTCCore();
        m_pNormal = pNormal;
        m_ComTMS = new HCMComTMS();
        NotiHandler = m_NotiHandler;

        FileHelper.makeDirs(StorageHelper.getInternalDataDir() + "/favorites");
    }

    public void setFavFragment(FavoriteFragment pNormal) {
        m_pNormal = pNormal;
    }

    /**
     * Setting m_bAppStop first lets a running processFavSurf search stop at its next loop check.
     */
    public void finalize2()
    {
        m_bAppStop = true;
        m_thGetChInfo.Stop();
    }

    public boolean isThreadAlive() {
        if (thTCPCmd == null)	return false;
        return thTCPCmd.isAlive();
    }

    /**
     * Returns at once while another worker runs. When a child popup is already on screen it only
     * refreshes through ShowFavoritesMain without fetching again. Otherwise a worker calls
     * GetFavoritesData every 100 ms until it returns a positive value or the view is destroyed;
     * there is no retry limit.
     */
    public void ShowFavoritesPage() {
        FavUtil.LogMsg("MainFavorites::ShowFavoritesPage()");

        if(this.isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        if (isShownChildPopup()) {
            ShowFavoritesMain(false, true);
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_ComTMS.pFavoritesInfo != null) {
                        String dbId = m_ComTMS.pFavoritesInfo.dbId;
                    }

                    // The wait spinner is shown from the worker and hidden in finally, so it is
                    // removed on success, on view destruction and on exception alike.
                    m_pNormal.showFavWait();

                    int ret;
                    while(true) {
                        ret = m_ComTMS.GetFavoritesData();
                        if (m_bViewDestroyed) {
                            FavUtil.LogMsg("MainFavorites::ShowFavoritesPage() thTCPCmd > m_bViewDestroyed is true.");
                            break;
                        }
                        // A positive result means pFavoritesInfo is filled; ShowFavoritesMain
                        // posts the rest of the work to the UI thread, so this worker ends without
                        // waiting for the screen to update.
                        if (ret > 0) {
                            ShowFavoritesMain(false,true);
                            break;
                        }
                        FavUtil.Sleep(100);

                        if (m_bViewDestroyed) {
                            break;
                        }
                    }

                    // ret can only be zero or negative here when the loop ended because the view
                    // was destroyed.
                    if (ret <= 0) {
                        bIsFavFirst = true;
                    }
                } catch (Exception e) {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesPage() Error : " + e);
                    e.printStackTrace();
                    // Any exception from the fetch ends in the generic 4019 popup through
                    // ShowNotiPage(Exception).
                    ShowNotiPage(e);
                    bIsFavFirst = true;
                } finally {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesPage() - end");
                    m_pNormal.hideFavWait();
                }
            }
        });

        thTCPCmd.start();
    }

    /**
     * Runs on the UI thread and stops quietly if the view is gone or any of m_ComTMS,
     * pFavoritesInfo or its region is null. An empty lineupId on the favorites page leads to the
     * setup path: the local favorites directory is wiped and recreated, and the 4001 prompt is
     * scheduled. Otherwise the channel list is refreshed only when bIsChanged is true.
     */
    public void ShowFavoritesMain(final boolean bRemoveOnND, final boolean bIsChanged) {
        FavUtil.LogMsg("MainFavorites::ShowFavoritesMain():bRemoveOnND = " + bRemoveOnND + ", bIsChanged = " + bIsChanged);
        TCApp.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_bViewDestroyed) {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesMain() m_bViewDestroyed is true.");
                    return;
                }

                if (m_ComTMS == null) {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesMain() m_ComTMS is null.");
                    return;
                }
                if (m_ComTMS.pFavoritesInfo == null) {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesMain() pFavoritesInfo is null.");
                    return;
                }
                if (m_ComTMS.pFavoritesInfo.region == null) {
                    FavUtil.LogMsg("MainFavorites::ShowFavoritesMain() region is null.");
                    return;
                }
                FavUtil.LogMsg("MainFavorites::ShowFavoritesMain():m_ComTMS.pFavoritesInfo.region.country = " + m_ComTMS.pFavoritesInfo.region.country);
                FavUtil.LogMsg("MainFavorites::ShowFavoritesMain():m_ComTMS.pFavoritesInfo.region.postalCode = " + m_ComTMS.pFavoritesInfo.region.postalCode);

                FavUtil.LogMsg("MainFavorites::ShowFavoritesMain():m_ComTMS.pFavoritesInfo.lineupId = " + m_ComTMS.pFavoritesInfo.lineupId);
                FavUtil.LogMsg("MainFavorites::iShowFavoritesMain():m_ComTMS.pFavoritesInfo.channels.size() = " + m_ComTMS.pFavoritesInfo.channels.size());

                // isFavoritePage stays true unless module 25 is a NormalDeviceMainModule whose
                // mCurrentPage is not 4; a null or differently typed module leaves it true because
                // instanceof fails.
                Object object = TCApp.getInstance().getModuleManager().getModule(25);
                Boolean isFavoritePage = true;
                if ((object instanceof NormalDeviceMainModule)
                        && ((NormalDeviceMainModule)object).mCurrentPage != 4) {
                    isFavoritePage = false;
                }

                Log.i(TAG, "ShowFavoritesMain() m_bViewDestroyed : " + m_bViewDestroyed + ", isFavoritePage : " + isFavoritePage
                                + ", lineupId.isEmpty() : " + m_ComTMS.pFavoritesInfo.lineupId.isEmpty());
                if (!m_bViewDestroyed && isFavoritePage
                        && m_ComTMS.pFavoritesInfo.lineupId.isEmpty()) {
                    FavUtil.LogMsg("FavUtil::ShowFavoritesMain() Set up Favorites 화면 호출");
                    bIsFavFirst = true;
                    // The prompt is posted 500 ms later, and the view and child-popup state are
                    // checked again at that point because either can change during the delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!m_bViewDestroyed && !isShownChildPopup()) {
                                ShowFavNoti(4001);
                            }
                        }
                    }, 500);

                    // The favorites directory is deleted and recreated rather than emptied, so it
                    // exists again right after this step.
                    String favDir = StorageHelper.getInternalDataDir() + "/favorites";
                    FileHelper.deleteFiles(favDir);
                    FileHelper.makeDirs(favDir);

                    m_pNormal.showFavChannel();
                } else {
                    if (bIsChanged)
                        m_pNormal.showFavChannel();
                }
            }
        });
    }

    public void playBeep() {
        m_pMain.PlayHapticBeep();
    }	

    /**
     * Any open notification or wait popup is closed before the region list is pushed. The fragment
     * is kept in mRegionListFragment so that isShownChildPopup and dismissChildPopupFrags can find
     * it later.
     */
    public void ShowSelectRegionPage() {
        finishNotiPage();
        finishNotiWaitPage();
        mRegionListFragment = new RegionListFragment(this);
        m_pMain.send2UI(110, mRegionListFragment, null);
    }

    public boolean isExistNotiWaitPage() {
        return notificationWait != null;
    }

    /**
     * Clears the field after quitting, so the next wait-page request in ShowNotiPage builds a new
     * fragment rather than updating this one.
     */
    public void finishNotiWaitPage() {
        if (notificationWait != null) {
            notificationWait.quit();
            notificationWait = null;
        }
    }

    public boolean isExistNotiPage() {
        return notificationType1 != null;
    }

    /**
     * quit is called only on a resumed fragment, but the reference is dropped either way. The next
     * ShowNotiPage therefore always creates a fresh Type1 or Type3 fragment.
     */
    public void finishNotiPage() {
        synchronized(mLock) {
            if (notificationType1 != null) {
                FavUtil.LogMsg("MainFavorites::finishNotiPage, notificationType1.isResumed() : " + notificationType1.isResumed());
                if (notificationType1.isResumed()) {
                    notificationType1.quit();
                }
                notificationType1 = null;
            }
            if (notificationType3 != null) {
                if (notificationType3.isResumed()) {
                    notificationType3.quit();
                }
                notificationType3 = null;
            }
        }
    }

    /**
     * Handles the button on the FavoriteNotiFragment shown by ShowFavNoti. From 4001 it moves to
     * the 4020 trial notice in the same view. From 4020 it closes that view and opens the region
     * list. Any other code is logged with a beep and nothing else happens.
     */
    private FavoriteNotiFragment.OnFavoriteNotiClickListener mFavNotiHandler = new FavoriteNotiFragment.OnFavoriteNotiClickListener() {
        @Override
        public void OnFavNotiClick(FavoriteNotiFragment pFavNoti, View v) {
            FavUtil.LogMsg(String.format("MainFavorites::OnFavNotiClick(%d)", nNotiPage));
            playBeep();

            Object object = TCApp.getInstance().getModuleManager().getModule(25);
            Boolean isFavoritePage = true;
            if ((object instanceof NormalDeviceMainModule)
                    && ((NormalDeviceMainModule)object).mCurrentPage == 4) {
                isFavoritePage = false;
            }
            FavUtil.LogMsg("MainFavorites::OnFavNotiClick m_bViewDestroyed : " + m_bViewDestroyed + ", isFavoritePage : " + isFavoritePage);
            // When the view is destroyed and isFavoritePage is true, the notice is closed instead
            // of moving to the next step.
            if (m_bViewDestroyed && isFavoritePage) {
                CloseFavNoti();
                return;
            }

            switch (nNotiPage) {
                case 4001:
                    ShowFavNoti(4020);
                    break;
                case 4020:
                    CloseFavNoti();
                    ShowSelectRegionPage();
                    break;
            }
        }
    };

    /**
     * nNotiPage is recorded before the fragment is shown so that a fast click already sees the new
     * code in mFavNotiHandler.
     */
    public void ShowFavNoti(int notiPage) {
        nNotiPage = notiPage;
        m_pNormal.showFavNoti(notiPage, mFavNotiHandler);
    }

    private void CloseFavNoti() {
        m_pNormal.closeNoti();
    }

    /**
     * A null exception becomes an empty string; the 4019 branch does not read arg, so the message
     * only travels as far as this call.
     */
    public void ShowNotiPage(Exception e) {
        ShowNotiPage(4019, e==null?"":e.getMessage());
    }

    public void ShowNotiPage(int notiPage) {
        ShowNotiPage(notiPage, null);
    }

    /**
     * Holds mLock for the whole call. Most codes close the wait page and the current popup, build
     * a Bundle with title, content, button labels and timeout, then create and send a fragment
     * through send2UI(110, ...). Because finishNotiPage and finishNotiWaitPage null their fields
     * first, the create branch is the one taken. 4001 is the only code here whose update branch
     * can run, since it leaves an existing Type1 open. Codes not listed only change nNotiPage.
     */
    public void ShowNotiPage(final int notiPage, Object arg){
        synchronized(mLock) {
            FavUtil.LogMsg(String.format("MainFavorites::ShowNotiPage(%d)", notiPage));

            // Stored before the switch, so the value is updated even for unknown codes and for the
            // early return in 4008.
            nNotiPage = notiPage;

            Bundle bundle;

            switch (notiPage) {
                case 4020: {
                    String message = "This free trial expires within the next 12 months, \nand will require a paid subscription to continue.\nYou will be notified before expiration.";
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Free Limited-Time Trial");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    // notificationType1 was just nulled by finishNotiPage, so this creates a new
                    // fragment; the listener is mNotiHandler2, whose 4020 case opens the region
                    // list.
                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                // Unlike the other codes, 4001 keeps an existing Type1 popup and refreshes it with
                // updateView instead of recreating it.
                case 4001: {
                    finishNotiWaitPage();
                    bundle = new Bundle();
                    bundle.putString("content", "Favorites");
                    bundle.putString("btn", "Set Up Favorites");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4006: {
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = "On the following screen, pick up to\n128 Favorites from the channel line-up.\n\nBy default, Favorites sort by channel number,\nregardless of the order you select them.\n\nTo rearrange Favorites later. Press and Hold\na Favorite in the Favorite List.";

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);

                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4013: {
                    String message = "Add or delete Favorites on the following screen.\nNewly added Favorites will appear at the end of your list.\n\nTo rearrange Favorites later,\nPress and Hold a Favorite in the Favorites list.";
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4018: {
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = "The zip code you have entered\ndoes not exist. Please enter a valid\nzip code.";

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4008: {
                    // If a Type1 popup exists but is not resumed, the maximum-favorites notice is
                    // skipped entirely; with no popup at all it goes ahead and creates one.
                    if (notificationType1 != null) {
                        FavUtil.LogMsg("MainFavorites::finishNotiPage, shownoti  isResumed() : " + notificationType1.isResumed());
                        if (!notificationType1.isResumed())
                            return;
                    }

                    String message = "You have now selected\nthe maximum of 128 Favorites.";
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4017: {
                    finishNotiWaitPage();
                    finishNotiPage();
                    // arg must be a String here, such as the display name from
                    // getRealNameSurfType; another type fails the cast. A null is concatenated as
                    // the text null.
                    String message = "There are currently no programs playing for\n" + (String)arg + ".";
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", 3);
                    NotiHandler = m_NotiHandler;

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
                case 4010: {
                    finishNotiWaitPage();
                    finishNotiPage();
                    String title = "Edit";
                    String content = "What would you like to do with this Favorite?";
                    String btn_1 = "Delete";
                    String btn_2 = "Move";
                    String btn_3 = "Cancel";

                    bundle = new Bundle();
                    bundle.putString("title", title);
                    // The edit popup shows the bitmap saved by ShowEditMovePage, so that method
                    // must run before code 4010 is requested; its three buttons map to indexes 1
                    // to 3 in the click listeners.
                    bundle.putParcelable("image", bmSlectedChannelImag);
                    bundle.putString("content", content);
                    bundle.putString("btn_1", btn_1);
                    bundle.putString("btn_2", btn_2);
                    bundle.putString("btn_3", btn_3);
                    bundle.putInt("timeout", 10);

                    if (notificationType3 == null) {
                        // Type3 receives this instance and m_pNormal in its constructor, unlike
                        // Type1, which gets only its bundle and listener.
                        notificationType3 = new NormalDevNotificationType3(this, m_pNormal);
                        notificationType3.setBundle(bundle);
                        notificationType3.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType3, bundle);
                    }
                    else {
                        notificationType3.setBundle(bundle);
                        notificationType3.updateView();
                    }

                    NotiHandler = m_NotiHandler;
                }
                break;
                case 4015: {
                    String message = "Checking for any updates to your favorite channels.This will only take a moment.";
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Please Wait...");
                    bundle.putString("content", content);
                    bundle.putInt("timeout", -1);
                    // notificationWait was just cleared by finishNotiWaitPage, so a new wait
                    // fragment is always built here, with mNotiHandler2 attached.
                    if (notificationWait == null) {
                        notificationWait = new NormalDevNotificationTypeWait();
                        notificationWait.setBundle(bundle);
                        notificationWait.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationWait, bundle);
                    }
                    else {
                        notificationWait.setBundle(bundle);
                        notificationWait.updateView();
                    }
                }
                break;
                case 4005: {
                    String message = "Loading your channel line-up.";

                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Please Wait...");
                    bundle.putString("content", content);
                    bundle.putInt("timeout", -1);
                    // Unlike 4015, the 4005 wait fragment gets no button listener.
                    if (notificationWait == null) {
                        notificationWait = new NormalDevNotificationTypeWait();
                        notificationWait.setBundle(bundle);
                        m_pMain.send2UI(110, notificationWait, bundle);
                    }
                    else {
                        notificationWait.setBundle(bundle);
                        notificationWait.updateView();
                    }
                }
                break;
                case 4014: {
                    String message = "If a new provider is selected\nthen the currently stored favorites\nwill be removed, and will need to be\nre-added based on the new provider.";
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = message;

                    bundle = new Bundle();
                    bundle.putString("title", "Are You Sure?");
                    bundle.putString("content", content);
                    bundle.putString("btn_1", "OK");
                    bundle.putString("btn_2", "Cancel");
                    bundle.putInt("timeout", -1);

                    // The provider-change confirmation reuses the Type3 popup with two buttons;
                    // its clicks reach mNotiHandler2, whose default branch forwards them to
                    // NotiHandler.
                    if (notificationType3 == null) {
                        notificationType3 = new NormalDevNotificationType3(this, m_pNormal);
                        notificationType3.setBundle(bundle);
                        notificationType3.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType3, bundle);
                    }
                    else {
                        notificationType3.setBundle(bundle);
                        notificationType3.updateView();
                    }
                }
                break;
                case 4019: {
                    finishNotiWaitPage();
                    finishNotiPage();
                    String content = "The request could not be completed.\nPlease try again.";

                    bundle = new Bundle();
                    bundle.putString("title", "Notification");
                    bundle.putString("content", content);
                    bundle.putString("btn", "OK");
                    bundle.putInt("timeout", -1);

                    if (notificationType1 == null) {
                        notificationType1 = new NormalDevNotificationType1();
                        notificationType1.setBundle(bundle);
                        notificationType1.setOnBtnListener(mNotiHandler2);
                        m_pMain.send2UI(110, notificationType1, bundle);
                    }
                    else {
                        notificationType1.setBundle(bundle);
                        notificationType1.updateView();
                    }
                }
                break;
            }
        }
    }

    public Bitmap bmSlectedChannelImag;
    public int bmSlectedChannelPos = -1;  
    /**
     * Stores the tapped row's position and image for the 4010 popup; DeleteChannel later reads
     * bmSlectedChannelPos, so it must not change between the popup and the delete.
     */
    public void ShowEditMovePage(int bmSlectedChannelPos, Bitmap bmSlected_bmImg, String strTitle) {
        this.bmSlectedChannelImag = bmSlected_bmImg;
        this.bmSlectedChannelPos = bmSlectedChannelPos;
        ShowNotiPage(4010);
    }

    private EditFavListFragment mEditFavListFragment;
    /**
     * Closes the main activity's popup add views before pushing the edit list, and keeps the
     * fragment so isShownChildPopup and dismissChildPopupFrags can reach it.
     */
    public void ShowAddOrEditPage() {
        FavUtil.LogMsg("MainFavorites::ShowAddOrEditPage()");
        TCApp.getMainActivity().closePopupAddViews();

        mEditFavListFragment = new EditFavListFragment(this);
        m_pMain.send2UI(110, mEditFavListFragment, null);
    }

    /**
     * Rebuilds infosFav in the same order as pFavoritesInfo.channels. Each row takes the channel
     * type, call sign, channel number (strFirstText), station id (strSecondText) and a download
     * URL for its image. With three channels and a non-empty lineupId the list ends with four
     * rows, the last one carrying bIndicator set to true. A failure empties the list, sleeps 500
     * ms on the calling thread, shows the 4001 prompt and resets the favorites directory.
     */
    public void setFavData() {
        FavUtil.LogMsg("MainFavorites::setFavData()");

        try {
            if (m_pNormal.infosFav == null) {
                m_pNormal.infosFav = new ArrayList<ClassListInfo>();
            } else {
                m_pNormal.infosFav.clear();
            }

            // Clearing the cache makes the next processMySurf rebuild its sorted channel list from
            // these new rows.
            MyFavList = null;
            ArrayList<FavoritesInfo.Channel> tempInfos = m_ComTMS.pFavoritesInfo.channels;
            for (int i = 0; i < tempInfos.size(); i ++) {
                ClassListInfo classListInfo = new ClassListInfo();
                FavoritesInfo.Channel infoTempInfo = tempInfos.get(i);

                classListInfo.strType = infoTempInfo.type;
                classListInfo.strStationName = infoTempInfo.callSign;
                classListInfo.strFirstText = infoTempInfo.channel;
                classListInfo.strSecondText = infoTempInfo.stationId;
                classListInfo.strImageUrl = m_ComTMS.GetDownLoadURL(infoTempInfo.imageUri);

                classListInfo.bIndicator = false;
                classListInfo.nSurfIndex = 0;
                m_pNormal.infosFav.add(classListInfo);
            }

            // The trailing indicator row has only strFirstText set; strType and the other texts
            // stay at their defaults.
            if (!m_ComTMS.pFavoritesInfo.lineupId.isEmpty()) {
                ClassListInfo classListInfo = new ClassListInfo();

                classListInfo.strFirstText = "FirstLine edit";

                classListInfo.bIndicator = true;
                classListInfo.nSurfIndex = 0;

                m_pNormal.infosFav.add(classListInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // When the view is already destroyed the list is left as it was and no prompt or file
            // cleanup happens.
            if (m_bViewDestroyed) {
                return;
            }

            m_pNormal.infosFav.clear();

            FavUtil.LogMsg("FavUtil::ShowFavoritesMain() Set up Favorites 화면 호출");
            bIsFavFirst = true;
            FavUtil.Sleep(500);
            ShowFavNoti(4001);

            FileHelper.deleteFiles(StorageHelper.getInternalDataDir() + "/favorites");
            FileHelper.makeDirs(StorageHelper.getInternalDataDir() + "/favorites");
        }
    }

    /**
     * Replaces infosFav with a new list rather than clearing the old one. Image paths work like
     * this: null or empty is kept as is; "F:" alone becomes ""; "F:logo.png" becomes manualFavPath
     * plus "logo.png"; "logo.png" becomes manualFavPath plus "logo.png". With m_szMultiPath "x",
     * manualFavPath is the internal data dir plus "/x.data/ManualFav/".
     */
    public void setManualFavData(List<TC_CoreModel.ManualFavoriteItem> items) {
        FavUtil.LogMsg("MainFavorites::setManualFavData()");

        try {
            m_pNormal.infosFav = new ArrayList<ClassListInfo>();

            String manualFavPath = StorageHelper.getInternalDataDir() + "/" + m_pMain.m_szMultiPath + ".data/ManualFav/";

            for (TC_CoreModel.ManualFavoriteItem item:items) {
                ClassListInfo classListInfo = new ClassListInfo();

                classListInfo.strType = "manualFavorite";
                classListInfo.strStationName = item.name;

                if (item.image == null || item.image.length() <= 0) {
                    classListInfo.strImageUrl = item.image;
                } else {
                    if (item.image.startsWith("F:")) {
                        if (item.image.equals("F:")) {
                            classListInfo.strImageUrl = "";
                        } else {
                            classListInfo.strImageUrl = manualFavPath + item.image.substring("F:".length());
                        }
                    } else {
                        classListInfo.strImageUrl = manualFavPath + item.image;
                    }
                }

                classListInfo.bIndicator = false;

                FavUtil.LogMsg("info.strStationName : " + classListInfo.strStationName +", jdoe info.strImageUrl : " + classListInfo.strImageUrl);
                m_pNormal.infosFav.add(classListInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

            m_pNormal.infosFav.clear();
        }
    }

    /**
     * nSelectedChPos records the last tapped index; m_strChannel holds the channel number chosen
     * by ShowAiring, processMySurf or processFavSurf, and the onClickInfomation methods send it.
     */
    int nSelectedChPos = 0;
    String m_strChannel = null;
    /**
     * An id of -1 opens the add or edit page. Other ids are routed by the row's strType: "channel"
     * fetches airing info, "manualFavorite" sends a manual favorite press, "mysurf" steps through
     * the sorted channels, and any other type runs a genre search. Exceptions, such as an
     * out-of-range id, are caught and only logged.
     */
    public void onItemClick(int id)
    {
        FavUtil.LogMsg(String.format("MainFavorites::onItemClick(%d)", id));

        try {
            nSelectedChPos = id;
            playBeep();
            if (id == -1) {
                ShowAddOrEditPage();
            }
            else {
                if (m_pNormal.infosFav.get(id).strType.equals("channel")) {
                    ShowAiring(id);
                } else if (m_pNormal.infosFav.get(id).strType.equals("manualFavorite")) {
                    FavUtil.LogMsg(String.format("onItemClick(%d) - TYPE_FAVO_MANUAL !!! ", id));

                    sendManualFavoriteAction(m_pMain.m_nRunDeviceID, id, m_pMain.m_nRunRoomID);
                } else if (m_pNormal.infosFav.get(id).strType.equals("mysurf")) {
                    processMySurf(id,false);
                } else {
                    processFavSurf(id,false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FavUtil.LogMsg(String.format("MainFavorites::onItemClick(%d) - end", id));
        }
    }

    /**
     * Requires a channel chosen by an earlier tap. The worker sends a press for m_strChannel, with
     * -1 selecting the overload without a device id. It sleeps 200 ms, then polls two core flags
     * up to 11 more times at 200 ms each, so at most 2400 ms pass before the release is sent. It
     * then sets m_bSendFavoriteDown to true.
     */
    public void onClickInfomation(final int deviceId)
    {
        FavUtil.LogMsg("MainFavorites::onClickInfomation()");

        try {
            if (m_strChannel == null)
            {
                FavUtil.LogMsg("m_strChannel == null then return!!");
                return;
            }

            // While another worker is running the call only logs, so there is no beep and nothing
            // is sent.
            if(isThreadAlive()) {
                FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            }
            else {
                thTCPCmd = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(deviceId == -1) {
                            m_ComTMS.SetFavoritesActionDown(m_strChannel);
                        } else {
                            m_ComTMS.SetFavoritesActionDown(deviceId, m_strChannel);
                        }
                        FavUtil.Sleep(200);

                        int nCount = 0;
                        while(true) {
                            if(m_pMain.m_bBtnDownStateOK == true && m_pMain.m_bSendFavoriteDown == true) {
                                break;
                            }

                            if(nCount > 10) {
                                break;
                            }

                            nCount++;
                            FavUtil.LogMsg("Wait for m_pMain.m_bBtnDownStateOK is true");
                            FavUtil.Sleep(200);
                        }

                        m_ComTMS.SetFavoritesActionUp();
                        m_pMain.m_bSendFavoriteDown = true;
                    }
                });
                playBeep();

                thTCPCmd.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FavUtil.LogMsg("MainFavorites::onClickInfomation() - end");
        }
    }

    /**
     * Same press, wait and release sequence as onClickInfomation, but the press is sent with the
     * connected device id; the worst-case wait is again 200 ms plus 11 polls of 200 ms.
     */
    public void onClickInfomationwithConnectedDeviceId(final int connectedDeviceId)
    {
        FavUtil.LogMsg("MainFavorites::onClickInfomationwithConnectedDeviceId()");

        try {
            if (m_strChannel == null)
            {
                FavUtil.LogMsg("m_strChannel == null then return!!");
                return;
            }

            if(isThreadAlive()) {
                FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            }
            else {
                thTCPCmd = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_ComTMS.SetFavoritesActionDownWithConnectedDeviceId(connectedDeviceId, m_strChannel);

                        FavUtil.Sleep(200);

                        int nCount = 0;
                        while(true) {
                            if(m_pMain.m_bBtnDownStateOK == true && m_pMain.m_bSendFavoriteDown == true) {
                                break;
                            }

                            if(nCount > 10) {
                                break;
                            }

                            nCount++;
                            FavUtil.LogMsg("Wait for m_pMain.m_bBtnDownStateOK is true");
                            FavUtil.Sleep(200);
                        }

                        m_ComTMS.SetFavoritesActionUp();
                        m_pMain.m_bSendFavoriteDown = true;
                    }
                });
                playBeep();

                thTCPCmd.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FavUtil.LogMsg("MainFavorites::onClickInfomationwithConnectedDeviceId() - end");
        }
    }

    /**
     * Sends a press of the row's channel number, then a release 200 ms later, with no polling of
     * the core's button-state flags.
     */
    private void CmdMacroFavorites(final int position) {
        FavUtil.LogMsg("MainFavorites::CmdMacroFavorites()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_pNormal.infosFav == null)		return;
                if (m_pNormal.infosFav == null && m_pNormal.infosFav.size() == 0)		return;

                ClassListInfo infoFav = m_pNormal.infosFav.get(position);
                m_ComTMS.SetFavoritesActionDown(infoFav.strFirstText);
                FavUtil.Sleep(200);
                m_ComTMS.SetFavoritesActionUp();
            }
        });

        thTCPCmd.start();
    }

    /**
     * The worker fetches program data for the row's station id and stores its channel number for
     * later sends. Its finally block calls showInfo with whatever airing strings m_ComTMS holds,
     * even after an exception or an early return.
     */
    private void ShowAiring(final int position) {
        FavUtil.LogMsg("MainFavorites::ShowAiring()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (m_pNormal.infosFav == null)		return;
                    if (m_pNormal.infosFav == null && m_pNormal.infosFav.size() == 0)		return;

                    ClassListInfo infoFav = m_pNormal.infosFav.get(position);
                    FavUtil.LogMsg(String.format("MainFavorites::ShowAiring() position:%d, stationId:%s)", position, infoFav.strSecondText));
                    m_ComTMS.GetProgramInformation(infoFav.strSecondText);

                    // Set only after GetProgramInformation returns without throwing, so a failed
                    // fetch keeps the previous channel.
                    m_strChannel = infoFav.strFirstText;
                } catch (Exception e) {
                    FavUtil.LogMsg("MainFavorites::ShowAiring() Error : " + e);
                    e.printStackTrace();
                } finally {
                    m_pNormal.showInfo(m_ComTMS.strAiringTitle, m_ComTMS.strAiringTime, m_ComTMS.strRating);
                    FavUtil.LogMsg("MainFavorites::ShowAiring() - end");
                }
            }
        });

        thTCPCmd.start();
    }

    /**
     * Cache of the "channel" rows sorted by comparator; built lazily by processMySurf and reset by
     * setFavData, DeleteChannel and ReorderChannel.
     */
    private ArrayList<ClassListInfo> MyFavList = null;

    /**
     * Steps round-robin through the sorted channel cache using the tapped row's nSurfIndex. With
     * channels "11", "2" and "5" (a string sort), index 0 gives "11", then "2", then "5". At index
     * 3 the value is at or past the size, so it wraps back to "11". With bIsMacroSend set, the
     * channel is pressed and released at once. Otherwise its airing info is shown.
     */
    private void processMySurf(final int position,final boolean bIsMacroSend) {
        FavUtil.LogMsg("MainFavorites::processMySurf()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(m_pNormal.infosFav == null || m_pNormal.infosFav.size() == 0)	return;
                    // MyFavList is built once from the "channel" rows and then cached until
                    // setFavData, DeleteChannel or ReorderChannel resets it.
                    if (MyFavList == null) {
                        MyFavList = new ArrayList <ClassListInfo> ();
                        for (ClassListInfo info: m_pNormal.infosFav) {
                            if (info != null && info.strType != null && info.strType.equals("channel")) {
                                MyFavList.add(info);
                            }
                        }
                        Collections.sort(MyFavList, comparator);

                        for (ClassListInfo info: MyFavList) {
                            FavUtil.LogMsg("*--- Channel : " + info.strFirstText);
                        }
                    }

                    ClassListInfo infoFav = m_pNormal.infosFav.get(position);
                    if (infoFav == null)	return;

                    // With no channel rows to step through, the 4017 notice names the surf type,
                    // here "MySurf".
                    if(MyFavList.size() != 0) {
                        int nSurfIndex = infoFav.nSurfIndex;
                        if (nSurfIndex >= MyFavList.size()) nSurfIndex = 0;

                        ClassListInfo infoGuide = MyFavList.get(nSurfIndex);

                        if (infoGuide != null) {
                            if (bIsMacroSend == true){
                                m_ComTMS.SetFavoritesActionDown(infoGuide.strFirstText);
                                m_ComTMS.SetFavoritesActionUp();
                            }
                            else {
                                m_ComTMS.GetProgramInformation(infoGuide.strSecondText);
                                m_pNormal.showInfo(m_ComTMS.strAiringTitle, m_ComTMS.strAiringTime, m_ComTMS.strRating);
                            }

                            m_strChannel = infoGuide.strFirstText;
                        }

                        // Stores the next index even when it runs past the end; the wrap to 0
                        // happens on the following tap at the size check above.
                        infoFav.nSurfIndex = nSurfIndex + 1; // move to next index
                    }
                    else {
                        ShowNotiPage(4017, getRealNameSurfType(infoFav.strType));
                        return;
                    }
                } catch (Exception e) {
                    FavUtil.LogMsg("MainFavorites::processMySurf() Error : " + e);
                    e.printStackTrace();
                } finally {
                    FavUtil.LogMsg("MainFavorites::processMySurf() - end");
                }
            }
        });

        thTCPCmd.start();
    }

    /**
     * Maps surf type keys to the names used in the 4017 text; null, empty or unknown keys give an
     * empty string, so the message then ends with just a period.
     */
    private String getRealNameSurfType(String strType) {
        String strRealName = "";
        if (strType == null || strType.isEmpty()) return strRealName;

        if(strType.equals("mysurf")) {
            strRealName = "MySurf";
        }
        else if(strType.equals("artsurf")) {
            strRealName = "ArtSurf";
        }
        else if(strType.equals("comedysurf")) {
            strRealName = "ComedySurf";
        }
        else if(strType.equals("documentarysurf")) {
            strRealName = "DocuSurf";
        }
        else if(strType.equals("dramasurf")) {
            strRealName = "DramaSurf";
        }
        else if(strType.equals("lifestylesurf")) {
            strRealName = "LifestyleSurf";
        }
        else if(strType.equals("musicsurf")) {
            strRealName = "MusicSurf";
        }
        else if(strType.equals("realitysurf")) {
            strRealName = "RealitySurf";
        }
        else if(strType.equals("moviesurf")) {
            strRealName = "MovieSurf";
        }
        else if(strType.equals("kidsurf")) {
            strRealName = "KidSurf";
        }
        else if(strType.equals("newssurf")) {
            strRealName = "NewsSurf";
        }
        else if(strType.equals("sportssurf")) {
            strRealName = "SportSurf";
        }

        return strRealName;
    }

    /**
     * Compares channel numbers as strings, so "100" sorts before "20"; every row sorted must have
     * a non-null strFirstText.
     */
    Comparator<ClassListInfo> comparator = new Comparator<ClassListInfo>() {
        @Override
        public int compare(ClassListInfo lhs, ClassListInfo rhs) {
            return lhs.strFirstText.compareTo(rhs.strFirstText);
        }
    };

    /**
     * Picks the string-array resource of genres for a surf type; "mysurf" and unknown keys give
     * null, which makes processFavSurf stop without a notice. strType must not be null.
     */
    private ArrayList<String> getGenresList(String strType) {
        int typeResourceId = -1;

        if(strType.equals("artsurf")) {
            // artsurf
            typeResourceId = R.array.ArtSurf;
        }
        else if(strType.equals("comedysurf")) {
            // comedysurf
            typeResourceId = R.array.ComedySurf;
        }
        else if(strType.equals("documentarysurf")) {
            // DocuSurf
            typeResourceId = R.array.DocumentarySurf;
        }
        else if(strType.equals("dramasurf")) {
            // DramaSurf
            typeResourceId = R.array.DramaSurf;
        }
        else if(strType.equals("lifestylesurf")) {
            // LifestyleSurf
            typeResourceId = R.array.LifestyleSurf;
        }
        else if(strType.equals("musicsurf")) {
            // MusicSurf
            typeResourceId = R.array.MusicSurf;
        }
        else if(strType.equals("realitysurf")) {
            // RealitySurf
            typeResourceId = R.array.RealitySurf;
        }
        else if(strType.equals("moviesurf")) {
            // MovieSurf
            typeResourceId = R.array.MovieSurf;
        }
        else if(strType.equals("kidsurf")) {
            // KidSurf
            typeResourceId = R.array.KidSurf;
        }
        else if(strType.equals("newssurf")) {
            // NewsSurf
            typeResourceId = R.array.NewsSurf;
        }
        else if(strType.equals("sportssurf")) {
            // SportSurf
            typeResourceId = R.array.SportSurf;
        }

        if(typeResourceId != -1) {
            String[] genres = m_pNormal.mApp.getResources().getStringArray(typeResourceId);
            if(genres != null) {
                ArrayList<String> ar_array = new ArrayList<>();
                for(int i = 0; i < genres.length; i++) {
                    ar_array.add(genres[i]);
                }
                return ar_array;
            }
        }

        return null;
    }

    /**
     * Looks for the next channel row whose program genres share at least one entry with the surf
     * type's genre list. The search starts at the row's nSurfIndex and runs to the end of
     * infosFav. If nothing matches and the start was not 0, it wraps once over rows 0 up to the
     * old start. Example: with six rows and nSurfIndex 4, rows 4 and 5 are tried, then rows 0 to
     * 3, then 4017 is shown. A match at row 2 sets nSurfIndex to 3.
     */
    private void processFavSurf(final int position,final boolean bIsMacroSend) {
        FavUtil.LogMsg("MainFavorites::processFavSurf()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                if(m_pNormal.infosFav == null || m_pNormal.infosFav.size() == 0)	return;

                ClassListInfo infoFavSurf = m_pNormal.infosFav.get(position);
                if (infoFavSurf == null)	return;

                ArrayList<String> ar_array = getGenresList(infoFavSurf.strType);
                if (ar_array == null)	return;

                try{
                    String findedChannel = "";

                    boolean bIsFind = false;
                    boolean bIsWrapped = false;
                    int nFavoriteSize = m_pNormal.infosFav.size();
                    // Indexes run over all of infosFav, not just channel rows, so manual, surf and
                    // indicator rows are skipped one by one inside the loop.
                    int beginIndex = infoFavSurf.nSurfIndex;
                    int lastIndex = nFavoriteSize;

                    while (true) {
                        // Checked on every pass so finalize2 can end a long search between network
                        // calls.
                        if (m_bAppStop == true) {
                            FavUtil.LogMsg("m_bAppStop == true, then return!");
                            return;
                        }
                        if(bIsFind == false) {
                            if (beginIndex < lastIndex) {
                                ClassListInfo infoGuide = m_pNormal.infosFav.get(beginIndex);
                                if(infoGuide == null || infoGuide.strType == null || !infoGuide.strType.equals("channel")) {
                                    beginIndex += 1;
                                    continue;
                                }

                                // Every candidate row costs a program-information request; after a
                                // match m_ComTMS still holds that channel's airing strings, which
                                // the showInfo call in the found branch relies on.
                                m_ComTMS.GetProgramInformation(infoGuide.strSecondText);

                                ArrayList<String> strArrayListGenres = m_ComTMS.strArrayListGenres;
                                if (strArrayListGenres == null) {
                                    beginIndex += 1;
                                    continue;
                                }

                                // The labeled break leaves both genre loops at the first shared
                                // genre; the index is still advanced after it, but the next pass
                                // takes the found branch.
                                outerloop:
                                for (String strGenres: strArrayListGenres) {
                                    for(String strGenres2: ar_array) {
                                        if (strGenres.equals(strGenres2)) {
                                            findedChannel = infoGuide.strFirstText;
                                            infoFavSurf.nSurfIndex = beginIndex + 1;
                                            m_pNormal.infosFav.set(position, infoFavSurf);
                                            bIsFind = true;
                                            break outerloop;
                                        }
                                    }
                                }

                                beginIndex += 1;
                            } else {
                                // stop once the list has been searched from the start without a match
                                if (infoFavSurf.nSurfIndex == 0 || bIsWrapped) {
                                    FavUtil.LogMsg("processFavSurf::no match show() - end");
                                    ShowNotiPage(4017, getRealNameSurfType(infoFavSurf.strType));
                                    break;
                                } else {
                                    beginIndex = 0;
                                    lastIndex = infoFavSurf.nSurfIndex;
                                    bIsWrapped = true;
                                }
                            }
                        }
                        else {
                            // Reached on the pass after a match; with bIsMacroSend the channel is
                            // pressed and released with no delay, otherwise the fetched airing
                            // info is shown.
                            if(bIsMacroSend == true) {
                                m_ComTMS.SetFavoritesActionDown(findedChannel);
                                m_ComTMS.SetFavoritesActionUp();
                            } else {
                                FavUtil.LogMsg("processFavSurf::showInfo() - end");
                                m_pNormal.showInfo(m_ComTMS.strAiringTitle, m_ComTMS.strAiringTime, m_ComTMS.strRating);
                            }

                            m_strChannel = findedChannel;
                            break;
                        }
                    }
                }
                catch (Exception e) {
                    FavUtil.LogMsg("processFavSurf() Error : " + e);
                    e.printStackTrace();
                } finally {
                    FavUtil.LogMsg("processFavSurf() - end");
                }
                return;
            }
        });
        thTCPCmd.start();
    }

    /**
     * Deletes the favorite at bmSlectedChannelPos from the model and pushes the full list with
     * SetFavoritesData. A result below 1 puts the copied channel back at the same index and
     * throws, which leads to the 4019 notice. On success the matching row is removed, the DB file
     * is saved, the fragment is told, and the surf cache is dropped. finishNotiPage runs on both
     * paths.
     */
    private void DeleteChannel(final int nRoomID, final int nDeviceID){
        FavUtil.LogMsg("MainFavorites::DeleteChannel()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The position is read once into a local, so the restore on failure uses the
                    // same index as the delete.
                    int bmSlectedChannelPosDelete = bmSlectedChannelPos;
                    // The copy must be taken before DeleteChannel removes the entry, or there
                    // would be nothing to reinsert when the server call fails.
                    FavoritesInfo.Channel infoFavDel = m_ComTMS.pFavoritesInfo.CopyChannel(bmSlectedChannelPosDelete);
                    m_ComTMS.pFavoritesInfo.DeleteChannel(bmSlectedChannelPosDelete);

                    int ret = m_ComTMS.SetFavoritesData(nRoomID, nDeviceID);
                    if (ret < 1){
                        m_ComTMS.pFavoritesInfo.channels.add(bmSlectedChannelPosDelete, infoFavDel);
                        throw new Exception("Failed to delete favorites channel.");
                    }
                    m_pNormal.infosFav.remove(bmSlectedChannelPosDelete);
                    HCMComTMS.SaveDB(m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);
                    m_pNormal.deleteItem();

                    if (MyFavList != null) {
                        MyFavList.clear();
                        MyFavList = null;
                    }
                } catch (Exception e) {
                    FavUtil.LogMsg("MainFavorites::DeleteChannel() Error : " + e);
                    e.printStackTrace();

                    ShowNotiPage(e);
                } finally {
                    finishNotiPage();

                    FavUtil.LogMsg("MainFavorites::DeleteChannel() - end");
                }
            }
        });

        thTCPCmd.start();
    }

    /**
     * Moves the entry in the model and pushes it; a result below 1 moves it back and throws to
     * show 4019. On success infosFav is changed to match: with rows A, B, C, D, a start of 0 and
     * an end of 2, A is removed and reinserted at 2, giving B, C, A, D. The surf cache is then
     * dropped.
     */
    public void ReorderChannel(final int nStartPosition, final int nEndPosition, final int nRoomID, final int nDeviceID){
        FavUtil.LogMsg("MainFavorites::ReorderChannel()");

        if(isThreadAlive()) {
            FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            return;
        }

        thTCPCmd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The row is taken before anything moves, so it can be reinserted at
                    // nEndPosition after being removed from nStartPosition.
                    ClassListInfo infoStart = m_pNormal.infosFav.get(nStartPosition);
                    m_ComTMS.pFavoritesInfo.MoveChannel(nStartPosition, nEndPosition);

                    int ret = m_ComTMS.SetFavoritesData(nRoomID, nDeviceID);
                    if (ret < 1){
                        m_ComTMS.pFavoritesInfo.MoveChannel(nEndPosition, nStartPosition);
                        throw new Exception("Failed to reorder favorites channel.");
                    }

                    m_pNormal.infosFav.remove(nStartPosition);
                    m_pNormal.infosFav.add(nEndPosition, infoStart);
                    HCMComTMS.SaveDB(m_ComTMS.pFavoritesInfo, HCMComTMS.DB_FILE_NAME_FAV);
                    MyFavList = null;
                } catch (Exception e) {
                    FavUtil.LogMsg("MainFavorites::ReorderChannel() Error : " + e);
                    e.printStackTrace();

                    ShowNotiPage(e);
                } finally {
                    FavUtil.LogMsg("MainFavorites::ReorderChannel() - end");
                }
            }
        });

        thTCPCmd.start();
    }

    /**
     * Reports to the server at most once per stored day. The day of month (1 to 31) is kept as a
     * string, and "0" means nothing has been stored yet. Only the day of month is compared, so a
     * stored "5" also matches the 5th of a later month. The day is written only when sendToBS
     * returns true, so a failed send is tried again on the next call.
     */
    public void setAccessFavServer() {
        FavUtil.LogMsg("MainFavorites::setAccessFavServer()");

        new Thread() {
            @Override
            public void run() {
                super.run();

                String sCurDay = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
                SharedPreferences sp = m_pNormal.getActivity().getSharedPreferences(SHAREPREF, Context.MODE_PRIVATE);
                String sPrefDay = sp.getString(SHAREPREF_KEY_DAY, "0");

                if (sPrefDay.equals("0") || !sPrefDay.equals(sCurDay)) {
                    if (m_ComTMS != null) {
                        try {
                            if (true == m_ComTMS.sendToBS(4605, null, 0, false)) {
                                FavUtil.LogMsg("MainFavorites::setAccessFavServer() - m_ComTMS.sendToBS Success");

                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(SHAREPREF_KEY_DAY, sCurDay);
                                // commit writes synchronously, which is acceptable here because
                                // this runs on its own background thread rather than thTCPCmd.
                                editor.commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Closes the notification and wait popups, then quits each child fragment that has not already
     * quit. A fragment whose isQuit is already true keeps its reference here.
     */
    public void dismissChildPopupFrags() {

        finishNotiWaitPage();
        finishNotiPage();

        if (mChannelLineUpFragment != null && !mChannelLineUpFragment.isQuit) {
            mChannelLineUpFragment.quit();
            mChannelLineUpFragment = null;
        }
        if (mRegionListFragment != null && !mRegionListFragment.isQuit) {
            mRegionListFragment.quit();
            mRegionListFragment = null;
        }
        if (mEditFavListFragment != null && !mEditFavListFragment.isQuit) {
            mEditFavListFragment.quit();
            mEditFavListFragment = null;
        }
        if (mFavSurfListFragment != null && !mFavSurfListFragment.isQuit) {
            mFavSurfListFragment.quit();
            mFavSurfListFragment = null;
        }
        if (mProviderListFragment != null && !mProviderListFragment.isQuit) {
            mProviderListFragment.quit();
            mProviderListFragment = null;
        }
    }

    public ChannelLineUpFragment mChannelLineUpFragment;
    private RegionListFragment mRegionListFragment;
    public FavSurfListFragment mFavSurfListFragment;

    public ProviderListFragment mProviderListFragment;

    /**
     * Returns true on the first of the Type1, Type3 or five child fragments that is currently
     * added; the wait popup is not checked, so a lone wait page counts as nothing shown.
     */
    public boolean isShownChildPopup() {

        if (notificationType1 != null && notificationType1.isAdded()) {
            Log.i(TAG, "isShownChildPopup() notificationType1 isShown.");
            return true;
        }

        if (notificationType3 != null && notificationType3.isAdded()) {
            Log.i(TAG, "isShownChildPopup() notificationType3 isShown.");
            return true;
        }

        if (mChannelLineUpFragment != null && mChannelLineUpFragment.isAdded()) {
            Log.i(TAG, "isShownChildPopup() mChannelLineUpFragment isShown.");
            return true;
        }
        if (mRegionListFragment != null && mRegionListFragment.isAdded()) {
            Log.i(TAG, "isShownChildPopup() mRegionListFragment isShown.");
            return true;
        }
        if (mEditFavListFragment != null && mEditFavListFragment.isAdded()) {
            Log.i(TAG, "isShownChildPopup() mEditFavListFragment isShown.");
            return true;
        }
        if (mFavSurfListFragment != null && mFavSurfListFragment.isAdded()) {
            Log.i(TAG, "isShownChildPopup() mFavSurfListFragment isShown.");
            return true;
        }
        if (mProviderListFragment != null && mProviderListFragment.isAdded()) {
            Log.i(TAG, "isShownChildPopup() mProviderListFragment isShown.");
            return true;
        }

        Log.i(TAG, "isShownChildPopup() No shown.");
        return false;
    }

    /**
     * Resolves the keyboard's con_dev_id for the given room and device, then the matching
     * connected device; any exception, such as missing device data, is logged and null is
     * returned.
     */
    public TC_CoreModel.ConnectedDevice getConnectedDevice(int nRoomID, int nDeviceID) {
        TC_CoreModel.ConnectedDevice conDevice = null;

        try {
            int con_dev_id = m_pMain.mDBParser.getDeviceData(nRoomID, nDeviceID).keyboard.con_dev_id;

            FavUtil.LogMsg("[getConnectedDevice] nRoomID : " + nRoomID + ", nDeviceID : " + nDeviceID + ", con_dev_id : " + con_dev_id);

            conDevice = m_pMain.mDBParser.getConDevice(con_dev_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return conDevice;
    }

    /**
     * True only when the connected device has at least one manual favorite item; conDevice and its
     * obj and fav must be non-null.
     */
    public boolean isManualFavorite(TC_CoreModel.ConnectedDevice conDevice) {
        if (conDevice.obj.fav.items != null && conDevice.obj.fav.items.size() > 0) {

            for (TC_CoreModel.ManualFavoriteItem item: conDevice.obj.fav.items) {
                FavUtil.LogMsg("[ManualFavoriteItem] item.Name : " + item.name + ", item.image : " + item.image);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a press for the manual favorite at favIndex, then uses the same wait as
     * onClickInfomation: 200 ms, then up to 11 polls of 200 ms on the core flags, then the
     * release.
     */
    private void sendManualFavoriteAction(final int nDeviceID, final int favIndex, final int nRoomID){
        FavUtil.LogMsg("MainFavorites::sendManualFavoriteAction()");

        try {
            if(isThreadAlive()) {
                FavUtil.LogMsg("this.isThreadAlive() == true then return!!");
            } else {
                thTCPCmd = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_ComTMS.SetManualFavoritesActionDown(favIndex);

                        FavUtil.Sleep(200);

                        int nCount = 0;
                        while(true) {
                            if(m_pMain.m_bBtnDownStateOK == true && m_pMain.m_bSendFavoriteDown == true) {
                                break;
                            }

                            if(nCount > 10) {
                                break;
                            }

                            nCount++;
                            FavUtil.LogMsg("Wait for m_pMain.m_bBtnDownStateOK is true");
                            FavUtil.Sleep(200);
                        }

                        m_ComTMS.SetFavoritesActionUp();
                        m_pMain.m_bSendFavoriteDown = true;
                    }
                });

                thTCPCmd.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FavUtil.LogMsg("MainFavorites::sendManualFavoriteAction() - end");
        }
    }

    /**
     * Dispatches a clicked button position by the current popup code: 4020 opens the region list,
     * 4001 moves to the trial notice, and for 4010 positions 1, 2 and 3 delete, start reordering
     * or cancel. It is reached through mNotiHandler2's default branch or from any holder of
     * NotiHandler.
     */
    public OnNotiListener m_NotiHandler = new OnNotiListener() {
        public void onNotiClicked(int position)
        {
            FavUtil.LogMsg(String.format("MainFavorites::onNotiClicked(%d, %d)", nNotiPage, position));

            playBeep();
            switch (nNotiPage) {
                case 4020:
                    ShowSelectRegionPage();
                break;
                case 4010:
                    switch (position) {
                        case 1:
                            DeleteChannel(m_pMain.m_nRunRoomID, m_pNormal.mDeviceId);
                            break;
                        case 2:
                            m_pNormal.startReorderItem();
                            break;
                        case 3:
                            m_pNormal.cancelItem();
                            break;
                    }
                break;
                case 4001:
                    // The false is boxed and passed as arg, which the 4020 branch does not read.
                    ShowNotiPage(4020, false);
                break;
            }
        }

        @Override
        public void onNotiCloseTimeOut() {
            FavUtil.LogMsg("MainFavorites::onNotiCloseTimeOut()");
        }
    };

    /**
     * Button listener attached to the notification fragments. For 4010, the reorder and cancel
     * buttons close the popup here, while delete leaves that to DeleteChannel's finally block.
     * 4017 and 4019 just close the popup. 4013 and any other code are forwarded to NotiHandler,
     * which switches on the same nNotiPage.
     */
    private NotificationFragment.OnBtnListener mNotiHandler2 = new NotificationFragment.OnBtnListener() {
        @Override
        public void onTimeOut(NotificationFragment ndevNotify) {
        }

        @Override
        public void onBtnClicked(NotificationFragment ndevNotify, int btnIndex, int i1) {

            FavUtil.LogMsg(String.format("MainFavorites::onNotiClicked2(%d, %d)", nNotiPage, btnIndex));

            playBeep();
            switch (nNotiPage) {
                case 4020:
                    ShowSelectRegionPage();
                    break;
                case 4010:
                    switch (btnIndex) {
                        case 1:
                            DeleteChannel(m_pMain.m_nRunRoomID, m_pNormal.mDeviceId);
                            break;
                        case 2:
                            m_pNormal.startReorderItem();
                            finishNotiPage();
                            break;
                        case 3:
                            m_pNormal.cancelItem();
                            finishNotiPage();
                            break;
                    }
                    break;
                case 4001:
                    ShowNotiPage(4020, false);
                    break;
                case 4017:
                case 4019:
                    finishNotiPage();
                    break;
                case 4013:
                default:
                    FavUtil.LogMsg(String.format("MainFavorites::onNotiClicked22  default, NotiHandler : " ) + NotiHandler);
                    if (NotiHandler != null)
                        NotiHandler.onNotiClicked(btnIndex);
                    break;
            }
        }

        @Override
        public void onDestroy(NotificationFragment notificationFragment) {
            FavUtil.LogMsg("MainFavorites::NotificationFragment.OnBtnListener, onDestroy()");
        }
    };
}
