/*
 * Drives the Deezer now-playing screen by turning button touches into byte command codes and
 * add-to-library, favorites or playlist actions. Transport buttons call SetPlayControl, which
 * sends the code to pMain.m_msDeezerComm on a new pMain.thTCPCmd thread, between ShowWaiting and
 * HideWaiting. The add buttons open a Deezer notification page picked from the play type and track
 * id. m_NotiHandler then routes the pressed button number to AddToPlaylist, AddToLibrary or
 * closeNotif. State is shared through pMain: g_statInfo, g_trackInfo.statInfo.authDatas (read as
 * SNP2_STATUS_INFO_DEZ), m_Ret and pList. Each action first checks isThreadAlive and returns early
 * while it reports true.
 */
package com.bratevo.tcandroid.module.snp2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.module.snp2.logic.SNP2_STATUS_INFO_DEZ;

import java.util.Hashtable;

/**
 * Each touch enters through onTouch, which does the pressed-image work and then hands the event to
 * osTouch for command dispatch.
 */
public class NowPlayingDeezer extends NowPlayingBase implements View.OnTouchListener {
    public NowPlayingDeezer(SNP2MainModule main, int nCode) {
        super(main, nCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // init and registerEvent run after the base class has built rootView, so they act on an
        // inflated view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        init();
        /*---Set Event---*/
        registerEvent();
        return rootView;
    }

    /**
     * Re-initialises the view and re-registers the notification handler.
     * @param newConfig Configuration
     * @return none
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
        /*---Set Event---*/
        registerEvent();
        // The notification handler is installed both here and in onResume, so pMain routes
        // notification clicks to this screen's m_NotiHandler after a rotation as well as after a
        // resume.
        pMain.NotiHandler = m_NotiHandler;

    }
    @Override
    public void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause.
        pMain.bIsChildResumed = true;
        pMain.NotiHandler = m_NotiHandler;
    }

    @Override
    public void onPause() {
        super.onPause();
        pMain.bIsChildResumed = false;
    }
    /**
     * Updates the pressed image of the status button and passes the touch on to osTouch.
     * @param v View
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try{
            // While isConfigurationChanged is set, every touch is consumed with no base handling,
            // image change or command.
            if(isConfigurationChanged)
                return true;

            int id = v.getId();
            int action = event.getAction();
            // The base class sees the event before the local handling below.
            super.onTouch(v, event);

            // ibtnStatus1 stays null unless v is an ImageButton; the status1 branch below expects
            // R.id.ibtn_status1 to be one.
            ImageButton ibtnStatus1 = null;
            if(v instanceof ImageButton)
                ibtnStatus1 = (ImageButton)v;


            // Only with now-playing type 10 does status1 swap images: the pressed image on
            // ACTION_DOWN, the normal image on ACTION_CANCEL or ACTION_UP, and no change for other
            // actions such as moves.
            if (this.mTypeNowPlaying == 10 && id == R.id.ibtn_status1) {
                if(action == MotionEvent.ACTION_DOWN){
                    ibtnStatus1.setImageResource(R.drawable.indicator_dont_press);
                }else if(MotionEvent.ACTION_CANCEL == action || MotionEvent.ACTION_UP == action){
                    ibtnStatus1.setImageResource(R.drawable.indicator_dont_normal);
                }
            }


            // osTouch gets every event that reaches here, but it dispatches commands only on
            // ACTION_UP, so a tap sends exactly one command.
            osTouch(v,event);

        } catch (Exception e) {
            this.log.print("ONowPlayingDeezerActivity::onTouch() Error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        }
        // Returning true always consumes the event, including after an exception, which the catch
        // block logs and reports.
        return (true);
    }
    /**
     * Maps the view id of a released button to an action, after first passing the id and action to
     * the base class. Most ids become a byte code for SetPlayControl. For example, releasing
     * ibtn_play sends 6, ibtn_pause sends 7 and ibtn_stop sends 8. Ids not listed fall through to
     * the default and do nothing.
     */
    public void osTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();
        super.osTouch(id,action);
        this.log.print("ONowPlayingDeezerActivity::onTouch()");
        if (action == MotionEvent.ACTION_UP) {
            {
                switch (id) {
                    case R.id.img_status_paused:
                    case R.id.img_status_stop:
                    {
                        //Stop Button 의 경우 Play Button으로 처리.
                        SetPlayControl((byte) 6);
                    }
                    break;

                    case R.id.ibtn_play: {
                        SetPlayControl((byte) 6);
                    }
                    break;

                    case R.id.ibtn_pause:
                    {
                        SetPlayControl((byte) 7);
                    }
                    break;

                    case R.id.ibtn_status1:
                    {
                        // Repeat cycles on the current g_statInfo.nRepeat: 0 sends 3, 1 sends 4,
                        // and any other value sends 2. Type 10 always sends 10, and other types
                        // send nothing.
                        if (this.mTypeNowPlaying == 9) {
                            if (pMain.g_statInfo.nRepeat == 0) {
                                SetPlayControl((byte) 3);
                            } else if (pMain.g_statInfo.nRepeat == 1) {
                                SetPlayControl((byte) 4);
                            } else {
                                SetPlayControl((byte) 2);
                            }
                        } else if (this.mTypeNowPlaying == 10 ) {
                            SetPlayControl((byte) 10);
                        }

                    }
                    break;

                    case R.id.ibtn_skip_ahead:
                    {
                        SetPlayControl((byte) 9);
                    }
                    break;


                    case R.id.ibtn_skip_back:
                    {
                        SetPlayControl((byte) 5);
                    }
                    break;

                    case R.id.ibtn_status2: {
                        // Shuffle sends 0 when nSuffle is 0 and 1 for any other value.
                        if (pMain.g_statInfo.nSuffle == 0) {
                            SetPlayControl((byte) 0);
                        } else {
                            SetPlayControl((byte) 1);
                        }
                    }
                    break;


                    /*---Add to Library---*/
                    case R.integer.img_btn_ctrl_add_to_lib:
                    case R.integer.img_btn_ctrl_add_to_lib_1:
                    case R.integer.img_btn_ctrl_add_to_lib_2:
                    case R.integer.img_btn_ctrl_add_to_lib_3: {
                        // The beep plays here because the notification page, not SetPlayControl,
                        // handles what follows.
                        pMain.playBeep();
                        // authDatas must be an SNP2_STATUS_INFO_DEZ; otherwise the cast throws and
                        // onTouch's catch shows the message.
                        SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;
                        // The play type picks the page: 1, 3 or 4 give 918, 2 gives 917, and any
                        // other type gives 91 for a negative track id or 919 otherwise. For
                        // example, type 0 with strTrackId "-5" opens page 91.
                        switch (authData.NowPlayingPlayType) {
                            case 1:
                            case 3:
                            case 4:
                                pMain.ShowDeezerNotiPage(918);
                                break;
                            case 2:
                                pMain.ShowDeezerNotiPage(917);
                            break;
                            default:
                                // If strTrackId is not a numeric string, parseLong throws,
                                // and onTouch's catch shows its message instead of a page.
                                if(Long.parseLong(authData.strTrackId) < 0)
                                {
                                    pMain.ShowDeezerNotiPage(91);
                                }
                                else
                                {
                                    pMain.ShowDeezerNotiPage(919);
                                }
                        }
                    }
                    break;


                    case R.integer.img_btn_ctrl_add_to_fav:
                    case R.integer.img_btn_ctrl_add_to_fav_1:
                    case R.integer.img_btn_ctrl_add_to_fav_2:
                    case R.integer.img_btn_ctrl_add_to_fav_3:
                    case R.integer.img_btn_ctrl_add_to_fav_4:
                    case R.integer.img_btn_ctrl_add_to_fav_5:
                    case R.integer.img_btn_ctrl_add_to_fav_6: {
                        // There is no beep here because AddToFavorites plays its own after its
                        // thread check.
                        this.AddToFavorites();
                    }
                    break;


                    case R.integer.img_btn_ctrl_add_to_playlist:
                    case R.integer.img_btn_ctrl_add_to_playlist_1:
                    case R.integer.img_btn_ctrl_add_to_playlist_2:
                    case R.integer.img_btn_ctrl_add_to_playlist_3:
                    case R.integer.img_btn_ctrl_add_to_playlist_4:
                    case R.integer.img_btn_ctrl_add_to_playlist_5:
                    case R.integer.img_btn_ctrl_add_to_playlist_6: {
                        pMain.playBeep();
                        SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;
                        // A negative track id opens page 916, whose handler offers only the track;
                        // any other id opens 915, which also offers the album.
                        if (Long.parseLong(authData.strTrackId) < 0)
                        {
                            pMain.ShowDeezerNotiPage(916);
                        }
                        else
                        {
                            pMain.ShowDeezerNotiPage(915);

                        }

                    }
                    break;

                    case R.integer.img_btn_ctrl_artist_page:
                        pMain.playBeep();
                        SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;
                        // pList carries the request to the browser page: list and select types
                        // reset to 0, the artist id serves as both the artist and the item to
                        // fetch, and the station name becomes the left title.
                        pMain.pList.btListType = 0;
                        pMain.pList.nSelectType = 0;
                        pMain.pList.strArtistId = authData.strArtistId;
                        pMain.pList.strGetItemId = authData.strArtistId;
                        pMain.pList.strLeftTitle = pMain.g_trackInfo.statInfo.strLocName;
                        pMain.pList.nPageDetail = 906;
                        // The page number is stored in pList.nPageDetail before it is passed, so
                        // the browser page can read it back.
                        pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);
                        break;


                    case R.id.ibtn_stop:
                    case R.id.ibtn_stop_1:
                    {
                        SetPlayControl((byte) 8);
                    }
                    break;

                    default:
                        break;
                    }
                }
        }
    }

    /**
     * 상태 컨트롤 버튼(Play, Pause, Stop, Skip Ahead, Skip Back, Repeat, Shuffle)을 누를 시 설정한다.
     * @param btCmdId byte	명령어 ID
     * @return none
     */
    private void SetPlayControl(final byte btCmdId) {
        // The send runs off the UI thread. The guard returns before the beep and ShowWaiting, so a
        // rejected tap leaves no waiting indicator up.
        this.log.print("ONowPlayingDeezerActivity::SetPlayControl() : " + btCmdId);

        if (isThreadAlive()) {
            this.log.print("this.isThreadAlive() == true then return!!");
            return;
        }

        pMain.playBeep();

        ShowWaiting();

        // PlayControl 설정
        pMain.thTCPCmd = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    pMain.m_msDeezerComm.NowPlayingSetControl(btCmdId);

                    // The result is read from the shared pMain.m_Ret after the call returns.
                    // Success returns at once, and the finally block still hides the waiting
                    // indicator.
                    if (!pMain.m_Ret.bIsError) return;
                    pMain.ShowNotiTCPRevError();

                } catch (Exception e) {
                    log.print("SetPlayControl() Error : " + e);
                    pMain.ShowNotiPage(e.getMessage(), true);
                } finally {
                    // This pairs with the ShowWaiting above on every path, including exceptions.
                    HideWaiting();
                }
            }
        });
        pMain.thTCPCmd.start();
    }

    /**
     * Adds the current station or playlist to favorites on a background thread, with the same
     * thread guard, beep and waiting indicator as SetPlayControl.
     */
    private void AddToFavorites() {

        this.log.print("AddToFavorites()");
        if(isThreadAlive())
        {
            this.log.print("this.isThreadAlive() == true then return!!");
            return;
        }
        pMain.playBeep();
        ShowWaiting();

        pMain.thTCPCmd = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    SNP2_ITEM_LIST AddList = new SNP2_ITEM_LIST();
                    SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;
                    int NowPlayingPlayType = authData.NowPlayingPlayType;

                    String html = pMain.g_trackInfo.statInfo.strLocName + "\nhas been added to your Favorites List." ;
                    String errhtml = pMain.g_trackInfo.statInfo.strLocName + "\nis already in your Favorites List." ;

                    // Play type 1 sends list type 0 with the station id, type 2 sends 1 with the
                    // playlist id, and type 3 sends 2 with the station id. In all three cases the
                    // item name is the station name. Any other type returns without a request or
                    // message, and finally still hides the waiting indicator.
                    switch (NowPlayingPlayType){
                        case 1:
                            AddList.btListType = 0;
                            AddList.strGetItemId = authData.strStationId;
                            AddList.strGetItemName = pMain.g_trackInfo.statInfo.strLocName;
                            break;
                        case 2:
                            AddList.btListType = 1;
                            AddList.strGetItemId = authData.strPlaylistId;
                            AddList.strGetItemName = pMain.g_trackInfo.statInfo.strLocName;

                            break;
                        case 3:
                            AddList.btListType = 2;
                            AddList.strGetItemId = authData.strStationId;
                            AddList.strGetItemName = pMain.g_trackInfo.statInfo.strLocName;
                            break;
                        default:
                            return;
                    }
                    pMain.m_msDeezerComm.AddToFavorites(AddList);
                    // On success, the confirmation names the item using the html text built above.
                    // The map keys nTimeOut (3000), notiType, title and content are what
                    // ShowNotiPage receives.
                    if (!pMain.m_Ret.bIsError) {
                        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                        hashtable.put("nTimeOut", 3000);
                        hashtable.put("notiType", 11);
                        hashtable.put("title", "Confirmation");
                        hashtable.put("content", html);
                        pMain.ShowNotiPage(hashtable);

                    } else {
                        pMain.ShowNotiTCPRevError();
                    }
                } catch (Exception e) {
                    log.print("AddToFavorites() Error : " + e);
                    pMain.ShowNotiPage(e.getMessage(), true);
                }
                finally {

                    HideWaiting();
                    log.print("ONowPlayingDeezerActivity::AddToFavorites()-end");
                }

            }
        });

        pMain.thTCPCmd.start();
    }

    /**
     * Fills pList for a track (0) or album (1) and opens browser page 999 with go-back page 4,
     * then closes the notification. For any other PlaylistType the id and name fields keep
     * whatever pList held before. It runs on the thread started by m_NotiHandler.
     */
    public void AddToPlaylist(byte PlaylistType){

        // The type is stored before the switch because the switch reads it back from pList.
        pMain.pList.btListType = PlaylistType;
        SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;

        switch (pMain.pList.btListType) {
            case 0:// Track Add
                pMain.pList.strGetItemId = authData.strTrackId;
                pMain.pList.strGetItemName = pMain.g_trackInfo.strTrackName;
                break;

            case 1: // Album Add
                pMain.pList.strGetItemId = authData.strAlbumId;
                pMain.pList.strGetItemName = pMain.g_trackInfo.strAlbumName;
                break;
        }

        // The selection and item index reset to 0 so the browser page starts from the top.
        pMain.pList.nSelectType = 0;
        pMain.pList.nCurrentItemIndex = 0;
        pMain.pList.nPageDetail = 999;
        pMain.pList.nGoBackPage = 4;
        pMain.ShowMenuBrowserPage(pMain.pList.nPageDetail);

        pMain.closeNotif(1000);
    }

    /**
     * Sends an add-to-library request for the item chosen by btActionType (0 to 4) and shows a
     * confirmation.
     */
    public void AddToLibrary(byte btActionType)
    {
        this.log.print(String.format("ONowPlayingDeezerActivity::AddToLibrary(%d)",btActionType));

        try {

            SNP2_STATUS_INFO_DEZ authData = (SNP2_STATUS_INFO_DEZ) pMain.g_trackInfo.statInfo.authDatas;
            SNP2_ITEM_LIST AddList = new SNP2_ITEM_LIST();


            // The play type is narrowed to a byte, and case 3 below tests that value.
            AddList.btListType = (byte) authData.NowPlayingPlayType ;

            String html = "";
            switch (btActionType) {

                case 0: // Add Track To Library
                    AddList.strGetItemId = authData.strTrackId;
                    AddList.strGetItemName = pMain.g_trackInfo.strTrackName;
                    html = "This Track has been Added to your Deezer library.";
                    break;
                case 1: // Add Album To Library
                    AddList.strGetItemId = authData.strAlbumId;
                    AddList.strGetItemName = pMain.g_trackInfo.strAlbumName;
                    html = "This Album has been Added to your Deezer library.";
                    break;
                case 2:    // Add Artist to Library
                    AddList.strGetItemId = authData.strArtistId;
                    AddList.strGetItemName = pMain.g_trackInfo.strArtistName;
                    html = "This Artist has been Added to your Deezer library.";
                    break;
                case 3:		// Add Flow or Radio
                    // For action 3 the play type decides the item: type 3 sends the artist id and
                    // name, any other type sends the station id with the station name.
                    if(AddList.btListType == 3){
                        AddList.strGetItemId = authData.strArtistId;
                        AddList.strGetItemName = pMain.g_trackInfo.strArtistName;
                    }else {
                        AddList.strGetItemId = authData.strStationId;
                        AddList.strGetItemName = pMain.g_trackInfo.statInfo.strLocName;
                    }
                    html = "This Station has been Added to your Deezer library.";

                    break;
                case 4:	// Add Playlist To Library
                    AddList.strGetItemId = authData.strPlaylistId;
                    AddList.strGetItemName = pMain.g_trackInfo.statInfo.strLocName;
                    html = "This Playlist has been Added to your Deezer library.";
                    break;
            }
            // If btActionType is outside 0 to 4, no item fields or message are set, but the request is
            // still sent.
            pMain.m_msDeezerComm.NowPlayingSetOption((byte) 2, btActionType, AddList);

            // This uses the same shared m_Ret success check and confirmation layout as
            // AddToFavorites, with the message chosen by btActionType.
            if (!pMain.m_Ret.bIsError) {
                Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                hashtable.put("nTimeOut", 3000);
                hashtable.put("notiType", 11);
                hashtable.put("title", "Confirmation");
                hashtable.put("content", html);
                pMain.ShowNotiPage(hashtable);

            } else {
                pMain.ShowNotiTCPRevError();
            }

        } catch (Exception e) {
            this.log.print("SetPlayControl() Error : " + e);
            pMain.ShowNotiPage(e.getMessage(), true);
        } finally {
            this.log.print(String.format("ONowPlayingDeezerActivity::AddToLibrary(%d)- end",btActionType));

        }
    }

    /**
     * Public so that pMain.NotiHandler can be set to it in onResume and onConfigurationChanged.
     * Clicks are handled on a new pMain.thTCPCmd thread under the same isThreadAlive guard and
     * waiting indicator as the commands.
     */
    public NotificationList.OnNotiListener m_NotiHandler = new NotificationList.OnNotiListener() {
        @Override
        public void onNotiClicked(int nButtonNo) {

            log.print(String.format("ONowPlayingDeezerActivity::onNotiClicked(%d)",nButtonNo));
            log.print("*--- pMain.nNotiPage = " + pMain.nNotiPage);
            if(isThreadAlive())
            {
                log.print("this.isThreadAlive() == true then return!!");
                return;
            }

            pMain.playBeep();;

            ShowWaiting();

            pMain.thTCPCmd = new Thread(new Runnable(){
                @Override
                public void run() {
                    try {
                        // pMain.nNotiPage is read when the thread runs, not when the click
                        // arrives. The page numbers match those passed to ShowDeezerNotiPage in
                        // osTouch.
                        switch (pMain.nNotiPage) {
                            case 915: {
                                // On page 915, button 1 adds the track to a playlist, 2 adds the
                                // album and 3 closes.
                                switch (nButtonNo) {
                                    case 1: AddToPlaylist((byte) 0);//Track
                                        break;
                                    case 2: AddToPlaylist((byte) 1);//Album
                                        break;
                                    case 3: pMain.closeNotif(1000);
                                        break;
                                }
                            }break;

                            case 91: {
                                // On page 91, only the track can go to the library; button 2
                                // closes, and any other button does nothing.
                                switch (nButtonNo) {
                                    case 1: AddToLibrary((byte) 0);//Track
                                        break;
                                    case 2: pMain.closeNotif(1000);
                                        break;
                                    default: break;
                                }
                            }break;

                            case 916: {
                                switch (nButtonNo) {
                                    case 1: AddToPlaylist((byte) 0);//Track
                                        break;
                                    case 2: pMain.closeNotif(1000);
                                        break;
                                    default: break;
                                }
                            }break;

                            case 918: {
                                // Page 918 offers station, artist, album and track as buttons 1 to
                                // 4. For example, button 1 calls AddToLibrary(3), which sends the
                                // artist id when the play type is 3.
                                switch (nButtonNo) {
                                    case 1: AddToLibrary((byte) 3);//Station
                                        break;
                                    case 2: AddToLibrary((byte) 2);//Artist
                                        break;
                                    case 3: AddToLibrary((byte) 1);//Album
                                        break;
                                    case 4: AddToLibrary((byte) 0);//Track
                                        break;
                                    case 5: pMain.closeNotif(1000);
                                        break;
                                    default: break;
                                }
                            }break;

                            case 917: {
                                // Page 917 offers the same choices as 918, but button 1 adds the
                                // playlist (action 4) instead of the station.
                                switch (nButtonNo) {
                                    case 1: AddToLibrary((byte) 4);//Playlist
                                        break;
                                    case 2: AddToLibrary((byte) 2);//Artist
                                        break;
                                    case 3: AddToLibrary((byte) 1);//Album
                                        break;
                                    case 4: AddToLibrary((byte) 0);//Track
                                        break;
                                    case 5: pMain.closeNotif(1000);
                                        break;
                                }
                            }break;

                            case 919: {
                                // Page 919 has no station or playlist option, so buttons shift
                                // down: artist is 1, album 2, track 3 and close 4.
                                switch (nButtonNo) {
                                    case 1: AddToLibrary((byte) 2);//Artist
                                        break;
                                    case 2: AddToLibrary((byte) 1);//Album
                                        break;
                                    case 3: AddToLibrary((byte) 0);//Track
                                        break;
                                    case 4: pMain.closeNotif(1000);
                                        break;
                                }
                            }break;

                            // An unrecognised page number closes the notification whatever button
                            // was pressed.
                            default: {
                                pMain.closeNotif(1000);
                            }
                            break;
                        }
                    } catch (Exception e) {
                        // This catch only logs; AddToLibrary has its own catch that shows a page,
                        // so such failures rarely reach here.
                        log.print("ONowPlayingDeezerActivity::onNotiClicked() error : " + e);
                    } finally {
                        log.print(String.format("ONowPlayingDeezerActivity::onNotiClicked(%d) - end", nButtonNo));
                        // Hiding the waiting indicator in finally balances the ShowWaiting in
                        // onNotiClicked on every path.
                        HideWaiting();
                    }
                }
            });
            pMain.thTCPCmd.start();
        }

        @Override
        public void onNotiCloseTimeOut() {
            // A notification timing out only logs; no state is changed.
            log.print("ONowPlayingDeezerActivity::onNotiCloseTimeOut()");
        }
    };

}
