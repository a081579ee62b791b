package com.bratevo.tcandroid.module.snp2;

import com.bratevo.tcandroid.module.snp2.logic.SNP2_ITEM_LIST;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Hashtable;

/**
 * Builds notification dialogs as key/value maps and hands each map to ShowNotiPage. Each
 * Show...NotiPage method covers its own range of codes: 3xx, 4xx, 5xx and 733.
 */
public class SNP2MainModule extends EventFragment {
    /**
     * Holds the code of the most recent Show...NotiPage call. It is set even when the code matches
     * no case.
     */
    public int						nNotiPage = 0;
    /**
     * Starts null. It must be set before code 307 is shown, because that case reads
     * pList.strLeftTitle.
     */
    public SNP2_ITEM_LIST			pList = null;

    /**
     * Passes null as obj. Only codes that never read obj work through this overload: 300, 326,
     * 320, 321, 322, 306, 307, 308-310, 315 and 316. Any other case calls obj.toString() and
     * throws NullPointerException.
     */
    public void ShowRhapsodyNotiPage(int nNotiPage)
    {
        ShowRhapsodyNotiPage(nNotiPage, null);
    }

    /**
     * Every case that reads obj needs it non-null. In each case with buttons, notiType equals the
     * number of numbered button keys; for example, type 4 comes with btn1_comment..btn3_comment
     * plus btn4. Keep the two in step when adding or removing buttons.
     */
    public void ShowRhapsodyNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowRhapsodyNotiPage(%d)", nNotiPage));

        // The parameter shadows the field, so "this." is required to store the code.
        this.nNotiPage = nNotiPage;

        // Hashtable rejects null keys and values. Every value put below must therefore be
        // non-null, or put() throws NullPointerException.
        Hashtable<String, Object> INPUT = new Hashtable<>();

        // There is no default branch. An unknown code still reaches ShowNotiPage, but with an
        // empty map.
        switch(nNotiPage)
        {
            case 300:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Search");
                INPUT.put("content", "What would you like to search for?");
                INPUT.put("btn1_comment", "Artist");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3_comment", "Track");
                INPUT.put("btn4", "Cancel");
                break;

            case 326:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "A match cannot be found\nbased on what has been entered.");
                INPUT.put("btn1", "OK");
                break;

            case 303:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                // Turns the item name into a question. For example, obj "Abbey Road" gives the
                // content "Abbey Road?".
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Playlist");
                INPUT.put("btn3", "Cancel");
                break;

            case 313:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove from library");
                INPUT.put("btn3", "Cancel");
                break;
            case 302:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3", "Cancel");
                break;

            case 304:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3_comment", "Add To Playlist");
                INPUT.put("btn4", "Cancel");
                break;

            case 305:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Add To Library");
                INPUT.put("btn2_comment", "Add To Playlist");
                INPUT.put("btn3", "Cancel");
                break;

            case 321:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Add To Library Options");
                INPUT.put("content", "Add the track or album to your library?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3", "Cancel");
                break;

            case 322:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Add To Library Options");
                INPUT.put("content", "Add track, album or station to your library?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3_comment", "Station");
                INPUT.put("btn4", "Cancel");
                break;

            case 320:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Add To Playlist Options");
                INPUT.put("content", "Add the track or album to a playlist?");
                INPUT.put("btn1_comment", "Track");
                INPUT.put("btn2_comment", "Album");
                INPUT.put("btn3", "Cancel");
                break;

            case 307:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                // If strLeftTitle is null, Hashtable.put throws here, so pList must carry a title
                // before code 307 is shown.
                INPUT.put("title", pList.strLeftTitle);
                INPUT.put("content", "What would you like to explore?");
                INPUT.put("btn1_comment", "Artists");
                INPUT.put("btn2_comment", "Albums");
                INPUT.put("btn3_comment", "Tracks");
                INPUT.put("btn4", "Cancel");
                break;

            case 306:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Charts");
                INPUT.put("content", "Which charts would you like to look at?");
                INPUT.put("btn1_comment", "Top Artists");
                INPUT.put("btn2_comment", "Top Albums");
                INPUT.put("btn3_comment", "Top Tracks");
                INPUT.put("btn4", "Cancel");
                break;

            // These three codes share one dialog. Callers can tell them apart afterwards only
            // through nNotiPage.
            case 308:
            case 309:
            case 310:
                // Uses -1 here instead of 30000, the value used by most Rhapsody prompts.
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", "This Rhapsody account is being used on another device.\nSelect \"continue\" to resume playback from this device.");
                INPUT.put("btn1_comment", "Continue");
                INPUT.put("btn2", "Cancel");
                break;

            case 316:
                // Confirmation pages (notiType 11) use 3000 and carry no button keys.
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", "Playlist has been removed from your library.");
                break;

            case 315:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 2);
                INPUT.put("title", "No Playlists");
                INPUT.put("content", "There are no playlists saved to \"My Playlists\".");
                INPUT.put("btn1_comment", "Create a new playlist?");
                INPUT.put("btn2", "Cancel");
                break;

            case 311:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove From Library");
                INPUT.put("btn3_comment", "Add To Favorites");
                INPUT.put("btn4", "Cancel");
                break;

            case 312:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add To Library");
                INPUT.put("btn3_comment", "Add To Favorites");
                INPUT.put("btn4", "Cancel");
                break;

            // This is the only five-button page. notiType 5 matches btn1_comment..btn4_comment
            // plus btn5.
            case 317:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 5);
                INPUT.put("title", obj.toString());
                INPUT.put("content", "");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Remove From Library");
                INPUT.put("btn3_comment", "Add To Playlist");
                INPUT.put("btn4_comment", "More from this Artist");
                INPUT.put("btn5", "Cancel");
                break;

            case 314:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Remove from playlist");
                INPUT.put("btn2", "Cancel");
                break;

            case 318:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

            case 319:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowRhapsodyNotiPage(%d) - end",nNotiPage));
    }

    /**
     * Passes null as obj. Every 4xx case reads obj, so each code here throws NullPointerException
     * through this overload.
     */
    public void ShowVTunerNotiPage(int nNotiPage)
    {
        ShowVTunerNotiPage(nNotiPage, null);
    }

    /**
     * Follows the same map layout as ShowRhapsodyNotiPage. Unknown codes fall through to
     * ShowNotiPage with an empty map.
     */
    public void ShowVTunerNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowVTunerNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();

        switch (nNotiPage)
        {
            case 402:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Confirmation");
                INPUT.put("content", obj.toString());
                break;

            case 401:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3", "Cancel");
                break;
            case 400:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3_comment", "Station Information");
                INPUT.put("btn4", "Cancel");
                break;
            case 403:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                // The item name goes on its own line above the fixed sentence.
                INPUT.put("content", String.format("%s\nis already in your Favorites List.", obj.toString()));
                INPUT.put("btn1", "OK");
                break;

        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowVTunerNotiPage(%d) - end",nNotiPage));
    }

    /**
     * Passes null as obj. Only codes 502 and 504-511 avoid reading it; 500 and 501 throw
     * NullPointerException through this overload.
     */
    public void ShowSiriusXMNotiPage(int nNotiPage)
    {
        ShowSiriusXMNotiPage(nNotiPage, null);
    }


    /**
     * Codes 500 and 501 need a non-null obj. Unknown codes reach ShowNotiPage with an empty map.
     */
    public void ShowSiriusXMNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowSiriusXMNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();


        switch(nNotiPage)
        {
            case 500:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 3);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Show Information");
                INPUT.put("btn3", "Cancel");
                break;

            case 501:
                INPUT.put("nTimeOut", 30000);
                INPUT.put("notiType", 4);
                INPUT.put("title", "Options");
                INPUT.put("content", obj.toString() + "?");
                INPUT.put("btn1_comment", "Play Now");
                INPUT.put("btn2_comment", "Add to Favorites");
                INPUT.put("btn3_comment", "Channel Information");
                INPUT.put("btn4", "Cancel");
                break;

            // The last button uses a btn2_comment key rather than a plain btn2 key, unlike most
            // two-button pages.
            case 502: //need yes or no
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", "The paused content will be lost if you tune to a different channel.\n\nDo you want to tune to a new channel?");
                INPUT.put("btn1_comment", "Yes, tune to new channel");
                INPUT.put("btn2_comment", "No, stay on current channel");
                break;

            case 505:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Please tune to station.");
                INPUT.put("btn1", "OK");
                break;

            case 508:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Service is currently unavailable.\nPlease try again later.");
                INPUT.put("btn1", "OK");
                break;

            case 507:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Running low on buffer.");
                INPUT.put("btn1", "OK");
                break;

            case 506:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 1);
                INPUT.put("title", "Notification");
                INPUT.put("content", "You have reached the end of the buffer.\nPress Play to go to live.");
                INPUT.put("btn1", "OK");
                break;

            case 509:
                INPUT.put("nTimeOut", -1);
                // notiType 0 comes with no button keys and a -1 timeout.
                INPUT.put("notiType", 0);
                INPUT.put("title", "Please Wait...");
                INPUT.put("content", "Continuing playback.");
                break;

            // This case puts no "nTimeOut" entry at all. Whatever ShowNotiPage does when the key
            // is absent applies here.
            case 511:
                INPUT.put("notiType", 10);
                INPUT.put("title", "Initial Loading of SiriusXM Data:");
                // The three literals join into one string containing two line breaks.
                INPUT.put("content", "It can take up to 5 minutes\n" +
                        "to load all Data.\n" +
                        "This process will only occur once.");
                break;

            case 510:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Notification");
                INPUT.put("content", "You are logged in elsewhere.");
                break;

            case 504:
                INPUT.put("nTimeOut", 3000);
                INPUT.put("notiType", 11);
                INPUT.put("title", "Notification");
                INPUT.put("content", "Personalized playback is currently unavailable.");
                break;
        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowSiriusXMNotiPage(%d) - end",nNotiPage));

    }


    public void ShowSettingsNotiPage(int nNotiPage)
    {
        ShowSettingsNotiPage(nNotiPage, null);
    }

    /**
     * Code 733 calls obj.toString(), so obj must be non-null for it. Any other code reaches
     * ShowNotiPage with an empty map.
     */
    public void ShowSettingsNotiPage(int nNotiPage, Object obj)
    {
        log.print(String.format("ShowSettingsNotiPage(%d)", nNotiPage));
        this.nNotiPage = nNotiPage;

        Hashtable<String, Object> INPUT = new Hashtable<>();

        switch (nNotiPage)
        {
            case 733:
                INPUT.put("nTimeOut", -1);
                INPUT.put("notiType", 2);
                INPUT.put("title", "Notification");
                INPUT.put("content", obj.toString());
                // This is the only page that sets both the plain btnN key and the btnN_comment key
                // for the same button.
                INPUT.put("btn1", "Yes");
                INPUT.put("btn1_comment", "Share this folder.");
                INPUT.put("btn2", "Cancel");
                INPUT.put("btn2_comment", "Do not share this folder.");
                break;
        }

        ShowNotiPage(INPUT);
        log.print(String.format("ShowSettingsNotiPage(%d) - end", nNotiPage));
    }

    /**
     * Passes null as obj, the same way the other one-argument overloads do.
     */
    public void ShowDeezerNotiPage(int nNotePage)
    {
        ShowDeezerNotiPage(nNotePage, null);
    }

}
