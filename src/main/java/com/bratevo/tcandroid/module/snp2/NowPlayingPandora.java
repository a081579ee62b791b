/*
 * Turns touches on the Pandora now-playing screen into play, pause, skip, thumbs, favorite,
 * station-creation and bookmark commands, sent through pMain.m_msPandoraComm on a worker thread
 * kept in pMain.thTCPCmd. Two buttons first open notification page 102 or 103, and m_NotiHandler,
 * which onResume and onConfigurationChanged install on pMain, turns the chosen notification button
 * into a SetPlayOption call. Each command is dropped when isThreadAlive reports true; otherwise it
 * beeps, shows a waiting indicator and hides it in a finally block. After each call the result is
 * read from pMain.m_Ret and reported through notification pages.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.snp2.logic.ReturnArgumentsDefine;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_PAN;

import java.util.Hashtable;

public class NowPlayingPandora extends NowPlayingBase implements View.OnTouchListener {

    /**
     * Track token of the last thumbs command 1 that returned without error, compared by
     * SetPlayThumbsControl to skip a repeated command 0 for the same track; starts empty so the
     * first command 0 is sent unless the current token is also empty.
     */
    String strMusicTrackToken = "";

    public NowPlayingPandora(SNP2MainModule mainModule, int TypeNowPlaying) {
        super(mainModule, TypeNowPlaying);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view must exist before init and registerEvent run, so the super call comes
        // first.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        init();
        registerEvent();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the screen is set up again and the notification listener is
        // reattached, since pMain may otherwise still route clicks to a listener installed
        // elsewhere.
        init();
        registerEvent();
        pMain.NotiHandler = m_NotiHandler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this child as resumed and makes pMain deliver notification clicks to this screen's
        // listener; onPause clears the flag but leaves the handler in place.
        pMain.bIsChildResumed = true;
        pMain.NotiHandler = m_NotiHandler;
    }

    @Override
    public void onPause() {
        super.onPause();
        pMain.bIsChildResumed = false;
    }

    @Override
    public void registerEvent() {
        super.registerEvent();
    }

    /**
     * Maps a button on the notification page currently shown by pMain (pMain.nNotiPage) to an
     * action; unknown pages or buttons beep and close the notification after 1000.
     */
    public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
        @Override
        public void onNotiClicked(int nButtonNo) {
            log.print(String.format("ONowPlayingPandoraActivity::onNotiClicked(%d)", nButtonNo));
            try {
                switch (pMain.nNotiPage) {
                    // For pages 111 and 503 the button number itself is passed to
                    // SetInactivityTimeout, run through pMain.setThreadRunnable rather than on the
                    // calling thread; its exceptions are only printed.
                    case 111:
                    case 503:
                        pMain.setThreadRunnable(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pMain.SetInactivityTimeout(nButtonNo);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        });
                        break;
                    // Page 102 is opened by the create-station button: button 1 becomes option 1
                    // and button 2 becomes option 2, both handled by the same station-creation
                    // branch of SetPlayOption.
                    case 102:
                        switch (nButtonNo) {
                            case 1:
                                // The notification is closed before the option starts, because
                                // SetPlayOption shows its own progress page for options 1 and 2.
                                pMain.closeNotif(1000);
                                SetPlayOption((byte) 1);
                                break;
                            case 2:
                                pMain.closeNotif(1000);
                                SetPlayOption((byte) 2);
                                break;
                            default:
                                pMain.playBeep();
                                pMain.closeNotif(1000);
                                break;
                        }
                        break;
                    // Page 103 is opened by the bookmark button: button 1 becomes option 3
                    // (message built from the artist name) and button 2 becomes option 4 (built
                    // from the track name).
                    case 103:
                        switch (nButtonNo) {
                            case 1:
                                pMain.closeNotif(1000); //close Alert
                                SetPlayOption((byte) 3);
                                break;
                            case 2:
                                pMain.closeNotif(1000); //close Alert
                                SetPlayOption((byte) 4);
                                break;
                            default:
                                pMain.playBeep();
                                pMain.closeNotif(1000);
                                break;
                        }
                        break;
                    default:
                        pMain.playBeep();
                        pMain.closeNotif(1000);
                        break;
                }
            } catch (Exception e) {
                log.print("onNotiClicked() error : " + e);
            } finally {
                log.print(String.format("onNotiClicked(%d) - end", nButtonNo));
            }
        }

        @Override
        public void onNotiCloseTimeOut() {
            log.print("ONowPlayingPandoraActivity::onNotiCloseTimeOut()");
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (isConfigurationChanged) {
                return true;
            }
            super.onTouch(v, event);
            osTouch(v, event);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * The base handler sees every action first; this class acts only on ACTION_UP, so a press that
     * never lifts sends nothing.
     */
    public void osTouch(View v, MotionEvent event) {
        int id = v.getId();
        int nEvent = event.getAction();
        super.osTouch(id, nEvent);

        log.print("ONowPlayingPandoraActivity::onTouch()");
        if (nEvent == MotionEvent.ACTION_UP) {
            switch (id) {
                // These cases compare view ids against both R.integer and R.id values, so the
                // buttons must be given ids matching those resources for the switch to fire.
                case R.integer.img_btn_ctrl_create_station:
                    pMain.playBeep();
                    // Shows the current track and artist, e.g. "You are listening
                    // to\nHello\nby\nAdele", on page 102, whose buttons m_NotiHandler maps to
                    // options 1 and 2.
                    String strSelectedToLog = String.format("You are listening to\n%s\nby\n%s", pMain.g_trackInfo.strTrackName, pMain.g_trackInfo.strArtistName);
                    pMain.ShowNotiPage(102, strSelectedToLog);
                    break;
                case R.integer.img_btn_ctrl_bookmark:
                    pMain.playBeep();
                    String strSelectedToLog1 = String.format("You are listening to\n%s\nby\n%s", pMain.g_trackInfo.strTrackName, pMain.g_trackInfo.strArtistName);
                    pMain.ShowNotiPage(103, strSelectedToLog1);
                    break;
                // Play, and the paused and stopped status images, all send command 6;
                // SetPlayControl accepts it only in pause state.
                case R.id.ibtn_play:
                case R.id.img_status_paused:
                case R.id.img_status_stop:
                    SetPlayControl((byte) 6);
                    break;
                case R.id.ibtn_pause:
                    SetPlayControl((byte) 7);
                    break;
                case R.id.ibtn_skip_ahead:
                    SetPlayControl((byte) 9);
                    break;
                // The thumbs value depends on orientation: status1 sends 0 in landscape and 1 in
                // portrait, status2 the reverse, so the two buttons swap roles between layouts.
                case R.id.ibtn_status1:
                    if (TCApp.isOrientationLandscape()) {
                        SetPlayThumbsControl((byte) 0);
                    } else {
                        SetPlayThumbsControl((byte) 1);
                    }

                    break;
                case R.id.ibtn_status2:
                    if (TCApp.isOrientationLandscape()) {
                        SetPlayThumbsControl((byte) 1);
                    } else {
                        SetPlayThumbsControl((byte) 0);
                    }

                    break;
                // Both more-options ids open the same page; passing false is all this screen
                // chooses.
                case R.integer.img_btn_ctrl_more_options:
                case R.integer.img_btn_ctrl_more_options_1:
                    pMain.playBeep();
                    pMain.ShowMoreOptionPage(false);
                    break;
                // All six favorite ids send option 0, which adds the station in
                // authDatas.strStationToken.
                case R.integer.img_btn_ctrl_add_to_fav:
                case R.integer.img_btn_ctrl_add_to_fav_1:
                case R.integer.img_btn_ctrl_add_to_fav_2:
                case R.integer.img_btn_ctrl_add_to_fav_3:
                case R.integer.img_btn_ctrl_add_to_fav_4:
                case R.integer.img_btn_ctrl_add_to_fav_5:
                    SetPlayOption((byte) 0);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Checks run in order: busy worker, play-control counter for command 6, then play state from
     * g_statInfo.nPlayStatus (0 stop, 1 pause, 2 playing), and only then beeps and starts the
     * request.
     */
    private void SetPlayControl(final byte btCmdId) {
        log.print("ONowPlayingPandoraActivity::SetPlayControl() : " + btCmdId);

        if (isThreadAlive()) {
            log.print("this.isThreadAlive() == true then return!!");
            return;
        }

        if (btCmdId == 6) {
            // Once a command 6 gets this far the counter is set to 20, and further command 6 calls
            // are refused while it stays above zero.
            if (pMain.nPlayControlCnt > 0) {
                log.print("[SetPlayControl]Play control is not available at this time!");
                return;
            }
            pMain.nPlayControlCnt = 20;
        }
        /*btPlayStatusCheck:0x00 - stop	0x01 - pause	0x02 - playing
         * */
        if ((pMain.g_statInfo.nPlayStatus != 1) && (btCmdId == 6)) {
            log.print("[SetPlayControl]Play is available on pause state only!");
            return;
        }

        if ((pMain.g_statInfo.nPlayStatus != 2) && (btCmdId == 7)) {
            log.print("[SetPlayControl]Pause is available on play state only!");
            return;
        }

        pMain.playBeep();
        ShowWaiting();

        pMain.thTCPCmd = new Thread(new Runnable() {
            public void run() {
                try {

                    {
                        // The current status must carry SNP2_STATUS_INFO_PAN auth data; any other
                        // type throws ClassCastException, which the catch logs.
                        SNP2_STATUS_INFO_PAN authDatas = (SNP2_STATUS_INFO_PAN) pMain.g_statInfo.authDatas;
                        pMain.m_msPandoraComm.NowPlayingSetControl(btCmdId,
                                authDatas.strStationToken, authDatas.strTrackToken);
                        // Errors for commands 6 and 7 are deliberately not shown; only other
                        // commands such as 9 report pMain.m_Ret errors or exception messages.
                        if (btCmdId == 6 || btCmdId == 7) {
                        } else {
                            if (pMain.m_Ret.bIsError) {
                                pMain.ShowNotiTCPRevError();
                            } else {
                                log.print("[SetPlayControl]No Error Noti with Play,Pause!");
                            }
                        }
                    }

                } catch (Exception e) {
                    log.print("SetPlayControl() Error : " + e);
                    if (btCmdId == 6 || btCmdId == 7) {
                    } else {
                        if (pMain.m_Ret.bIsError) {
                            pMain.ShowNotiPage(e.getMessage(), true);
                        } else {
                            log.print("[SetPlayControl]No Exception Error Noti with Play,Pause!");
                        }
                    }

                } finally {
                    // Runs on every path, including early failure, so the waiting indicator never
                    // stays up after this thread ends.
                    HideWaiting();
                }
            }
        });
        pMain.thTCPCmd.start();
    }

    /**
     * Sends a thumbs value (0 or 1) for the current track token; unlike SetPlayControl it does no
     * state checks before starting the worker.
     */
    private void SetPlayThumbsControl(final byte btCmdId) {
        log.print("ONowPlayingPandoraActivity::SetPlayThumbsControl() : " + btCmdId);

        if (isThreadAlive()) {
            log.print("this.isThreadAlive() == true then return!!");
            return;
        }
        pMain.playBeep();
        ShowWaiting();

        pMain.thTCPCmd = new Thread(new Runnable() {
            public void run() {
                try {

                    SNP2_STATUS_INFO_PAN authDatas = (SNP2_STATUS_INFO_PAN) pMain.g_statInfo.authDatas;
                    // A command 0 for the same track as the last successful command 1 is skipped;
                    // the return still passes through finally, so HideWaiting runs.
                    if (btCmdId == 0 && strMusicTrackToken.equals(authDatas.strTrackToken)) {
                        log.print("already thumbs down, then pass!!");
                        return;
                    }
                    pMain.m_msPandoraComm.NowPlayingThumbsSetControl(btCmdId, authDatas.strTrackToken);
                    // The token is remembered only when command 1 succeeds, so a failed command 1
                    // never blocks a later command 0.
                    if (!pMain.m_Ret.bIsError) {
                        if (btCmdId == 1) {
                            strMusicTrackToken = authDatas.strTrackToken;
                        }
                    } else {
                        pMain.ShowNotiTCPRevError();
                    }

                } catch (Exception e) {
                    log.print("SetPlayThumbsControl() Error : " + e);
                    pMain.ShowNotiPage(e.getMessage(), true);
                } finally {
                    HideWaiting();
                }
            }
        });
        pMain.thTCPCmd.start();
    }

    /**
     * Handles five options on one worker: 0 adds the station to favorites, 1 and 2 create and
     * start a new station from artist or track, 3 and 4 bookmark artist or track; any other value
     * does nothing but show and hide waiting.
     */
    private void SetPlayOption(final byte btCmdId) {
        log.print("ONowPlayingPandoraActivity::SetPlayOption() : " + btCmdId);
        if (isThreadAlive()) {
            log.print("this.isThreadAlive() == true then return!!");
            return;
        }
        pMain.playBeep();
        ShowWaiting();
        pMain.thTCPCmd = new Thread(new Runnable() {
            public void run() {
                try {
                    SNP2_STATUS_INFO_PAN authDatas = (SNP2_STATUS_INFO_PAN) pMain.g_statInfo.authDatas;
                    switch (btCmdId) {
                        // Option 0 sends the station token and no track info, and treats one
                        // specific error code differently from other errors.
                        case 0: //전달하고자 하는 값의 통신이 예외적인 경우 noti 처리 부분이 다름.
                            pMain.m_msPandoraComm.NowPlayingOption(btCmdId, authDatas.strStationToken, null);
                            if (!pMain.m_Ret.bIsError) {
                                String strTemp;
                                Hashtable<String, Object> notiInfo;
                                notiInfo = new Hashtable<String, Object>();
                                // Success shows a confirmation notification of type 11 that closes
                                // after 3 * 1000 = 3000 ms, naming the station from
                                // g_statInfo.strLocName.
                                notiInfo.put("nTimeOut", 3 * 1000);
                                notiInfo.put("notiType", 11);
                                notiInfo.put("title", "Confirmation");
                                strTemp = pMain.g_statInfo.strLocName + "\nhas been added to your Favorites List.";
                                notiInfo.put("content", strTemp);
                                pMain.ShowNotiPage(notiInfo);
                            } else {
                                // m_Ret.Code is compared by content with Arrays.equals; when it
                                // matches the already-in-favorites code the user gets an
                                // informational page instead of the generic error.
                                if (java.util.Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_SNP_SERVICE_ALREADY_EXIST_ITEM_FAVORITE, pMain.m_Ret.Code)) {
                                    String strTemp = pMain.g_statInfo.strLocName + "\nis already in your Favorites List.";
                                    pMain.ShowNotiPage(strTemp, false);
                                } else {
                                    pMain.ShowNotiTCPRevError();
                                }
                            }
                            break;
                        case 1:
                            // For an artist "Adele" the progress page 108 shows "Adele Radio"
                            // while the request runs; option 2 builds the same text from the track
                            // name.
                            String strStation = pMain.g_trackInfo.strArtistName + " Radio";
                            pMain.ShowNotiPage(108, strStation);
                            // The full g_trackInfo is passed along with the track token, and the
                            // station started next is read back from g_trackInfo.statInfo, so that
                            // object must carry the new station after this call.
                            pMain.m_msPandoraComm.NowPlayingOption(btCmdId, authDatas.strTrackToken, pMain.g_trackInfo);
                            if (!pMain.m_Ret.bIsError) {
                                pMain.ShowNotiPage(2, String.format("Starting\n%s.", pMain.g_statInfo.strLocName));
                                // play the newly created station
                                SNP2_STATUS_INFO_PAN authDatas2 = (SNP2_STATUS_INFO_PAN) pMain.g_trackInfo.statInfo.authDatas;
                                // Playing the new station is a second request; its error is shown
                                // but does not stop the title update below.
                                pMain.m_msPandoraComm.PlayTrack(authDatas2.strStationToken, pMain.g_trackInfo);
                                if (pMain.m_Ret.bIsError) {
                                    pMain.ShowNotiTCPRevError();
                                }
                                {
                                    // The top title and device name are updated and the
                                    // notification closed even when PlayTrack reported an error.
                                    pMain.pList.strTopTitle = String.format("%s ??%s", "Pandora", pMain.g_statInfo.strLocName);
                                    setDevName(pMain.pList.strTopTitle);
                                    pMain.closeNotif(1000);
                                }
                            } else {
                                // A matching already-exists error shows page 109 instead of the
                                // generic error; the progress page 108 is not closed by this
                                // branch.
                                if (java.util.Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST, pMain.m_Ret.Code)) {
                                    pMain.ShowNotiPage(109);
                                } else {
                                    pMain.ShowNotiTCPRevError();
                                }
                            }
                            break;
                        case 2:
                            strStation = pMain.g_trackInfo.strTrackName + " Radio";
                            pMain.ShowNotiPage(108, strStation);
                            pMain.m_msPandoraComm.NowPlayingOption(btCmdId, authDatas.strTrackToken, pMain.g_trackInfo);
                            if (!pMain.m_Ret.bIsError) {
                                pMain.ShowNotiPage(2, String.format("Starting\n%s.", pMain.g_statInfo.strLocName));
                                // play the newly created station
                                SNP2_STATUS_INFO_PAN authDatas2 = (SNP2_STATUS_INFO_PAN) pMain.g_trackInfo.statInfo.authDatas;
                                pMain.m_msPandoraComm.PlayTrack(authDatas2.strStationToken, pMain.g_trackInfo);
                                if (pMain.m_Ret.bIsError) {
                                    pMain.ShowNotiTCPRevError();
                                }
                                {
                                    pMain.pList.strTopTitle = String.format("%s ??%s", "Pandora", pMain.g_statInfo.strLocName);
                                    setDevName(pMain.pList.strTopTitle);
                                    pMain.closeNotif(1000);
                                }
                            } else {
                                if (java.util.Arrays.equals(ReturnArgumentsDefine.SNP_RES_ERROR_CODE_PANDORA_INTERNET_ALREADY_EXIST, pMain.m_Ret.Code)) {
                                    pMain.ShowNotiPage(109);
                                } else {
                                    pMain.ShowNotiTCPRevError();
                                }
                            }
                            break;
                        case 3:
                            // The confirmation text is built before the request, so it uses the
                            // artist name as it was when the option started.
                            String strTemp = String.format("%s\nhas been bookmarked.", pMain.g_trackInfo.strArtistName);
                            pMain.m_msPandoraComm.NowPlayingOption(btCmdId, authDatas.strTrackToken, null);
                            if (!pMain.m_Ret.bIsError) {
                                Hashtable<String, Object> notiInfo;
                                notiInfo = new Hashtable<String, Object>();
                                notiInfo.put("nTimeOut", 3 * 1000);
                                notiInfo.put("notiType", 11);
                                notiInfo.put("title", "Confirmation");
                                notiInfo.put("content", strTemp);
                                pMain.ShowNotiPage(notiInfo);
                            } else {
                                pMain.ShowNotiTCPRevError();
                            }
                            break;
                        case 4:
                            // Same flow as option 3, but the message names the track, e.g.
                            // "Hello\nhas been bookmarked.", and any error gets the generic page.
                            strTemp = String.format("%s\nhas been bookmarked.", pMain.g_trackInfo.strTrackName);
                            pMain.m_msPandoraComm.NowPlayingOption(btCmdId, authDatas.strTrackToken, null);
                            if (!pMain.m_Ret.bIsError) {
                                Hashtable<String, Object> notiInfo;
                                notiInfo = new Hashtable<String, Object>();
                                notiInfo.put("nTimeOut", 3 * 1000);
                                notiInfo.put("notiType", 11);
                                notiInfo.put("title", "Confirmation");
                                notiInfo.put("content", strTemp);
                                pMain.ShowNotiPage(notiInfo);
                            } else {
                                pMain.ShowNotiTCPRevError();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    log.print("SetPlayOption() Error : " + e);
                    // Any exception, including a failed cast of authDatas, is shown to the user
                    // with its message; HideWaiting still follows in finally.
                    pMain.ShowNotiPage(e.getMessage(), true);
                } finally {
                    HideWaiting();
                }

            }
        });
        pMain.thTCPCmd.start();
    }
}
