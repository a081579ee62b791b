package com.bratevo.tcandroid.module.snp2;

import com.bratevo.tcandroid.module.snp2.logic.SNP2_TRACK_INFO;
import com.bratevo.tcandroid.viewtype.EventFragment;
import java.util.Hashtable;

public class SNP2MainModule extends EventFragment {

	// Last requested notification page
	public int nNotiPage = 0;

	/**
	 * Only the Fling pages (206 to 208) read this. It stays null until assigned from outside this
	 * class.
	 */
	public SNP2_TRACK_INFO g_trackInfo = null;

	/*
	 * Builds the notification page content for the given page number and
	 * passes it on to ShowNotiPage(Hashtable). Unknown page numbers show an
	 * empty page.
	 */
	public void ShowNotiPage(int nPage, Object objValue) {
		log.print(String.format("ShowNotiPage(%d)", nPage));
		// Recorded before the switch, so an unknown page number is still stored here even though
		// it gets an empty page.
		nNotiPage = nPage;
		// A new table on each call, so no key carries over from the previous page. Keys a page
		// does not put are simply absent.
		Hashtable<String, Object> INPUT = new Hashtable<String, Object>();
		// In every page below, a notiType of 1 to 4 matches the number of buttons the page sets
		// (btn1 to btn4, plain or _comment). Pages with type 0, 10 or 11 set no buttons. Adding or
		// removing a button means changing notiType to match.
		switch (nPage) {

		// Pandora Radio
		case 100:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Pandora Radio");
			// Every page that calls objValue.toString() needs a non-null objValue. Pages with
			// fixed text ignore it and accept null.
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "Continue");
			INPUT.put("btn2", "Cancel");
			break;

		// Station Option
		case 101:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Station Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Add to Favorites");
			// The comparison ignores case, so "Shuffle" and "SHUFFLE" also match. A shuffle
			// station loses the delete option. The later puts overwrite notiType 3 with 2 and make
			// btn2 a plain Cancel, so the page has two buttons instead of three.
			if (objValue.toString().toLowerCase().equals("shuffle")) {
				INPUT.put("notiType", 2);
				INPUT.put("btn2", "Cancel");
			} else {
				INPUT.put("btn2_comment", "Delete from Station List");
				INPUT.put("btn3", "Cancel");
			}
			break;

		// Station Create
		case 102:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Create a Station");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Create a new station based on this artist.");
			INPUT.put("btn2_comment", "Create a new station based on this track.");
			INPUT.put("btn3", "Cancel");
			break;

		// Bookmark options
		case 103:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Bookmark");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Bookmark this artist.");
			INPUT.put("btn2_comment", "Bookmark this track.");
			INPUT.put("btn3", "Cancel");
			break;

		// New station
		case 107:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "New Station");
			INPUT.put("content", "Create a new station to add to your Station List.");
			INPUT.put("btn1_comment", "Enter an artist or track name to create a new station.");
			INPUT.put("btn2_comment", "Select a genre to create a new station.");
			INPUT.put("btn3", "Cancel");
			break;

		// No nTimeOut is put for this page, nor for 700, 704 and 750, so the receiving overload
		// sees the key absent.
		case 108:
			INPUT.put("notiType", 10);
			INPUT.put("title", "Creating Station:");
			INPUT.put("content", objValue.toString());
			break;

		case 109:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Station already exist");
			INPUT.put("content", "Station already exist");
			break;

		// Delete station
		case 110:
			// Pages 110, 111 and 503 pass -1 where the other pages pass a positive nTimeOut.
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Delete Confirmation");
			INPUT.put("content", "Are you sure you want to delete this station?");
			INPUT.put("btn1_comment", "Yes, delete station");
			INPUT.put("btn2_comment", "No, Keep this station");
			break;

		// Inactivity Notification
		case 111:
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Inactivity Notification");
			INPUT.put("content", "Are you still there?");
			INPUT.put("btn1_comment", "Yes, continue listening");
			INPUT.put("btn2_comment", "Stop listening to Pandora.");
			break;

		// Search options
		case 200:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Search");
			INPUT.put("content", "What would you like to search for?");
			INPUT.put("btn1_comment", "Track");
			INPUT.put("btn2_comment", "Artist");
			INPUT.put("btn3_comment", "Album");
			INPUT.put("btn4", "Cancel");
			break;

		case 201:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Add to Playlist:");
			INPUT.put("content",
					"Select if you would like to add the current playing track or the entire album to a playlist.");
			INPUT.put("btn1_comment", "Add track to a playlist.");
			INPUT.put("btn2_comment", "Add album to a playlist.");
			INPUT.put("btn3", "Cancel");
			break;

		case 202:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "Notification");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "OK");
			break;

		case 203:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Options:");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2", "Cancel");
			break;

		case 204:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2_comment", "Add To Playlist");
			INPUT.put("btn3", "Cancel");
			break;

		case 205:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Confirmation");
			// The name sits on its own line between the two fixed lines. For example, "Road Trip"
			// gives "Are you sure you want to delete\nRoad Trip\nplaylist?".
			INPUT.put("content", String.format("Are you sure you want to delete\n%s\nplaylist?", objValue.toString()));
			INPUT.put("btn1_comment", "Yes - Delete Playlist");
			INPUT.put("btn2_comment", "No - Do Not Delete Playlist");
			break;

		case 206:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Fling to Pandora");
			INPUT.put("content", "You can Fling the following to this music service.");
			// Each Fling button pairs a short _small label with the track-info text in its
			// _comment.
			INPUT.put("btn1_small", "track");
			// Pages 206 to 208 read g_trackInfo directly, so it must be assigned before they are
			// requested or a NullPointerException is thrown. Hashtable rejects null values, so a
			// null track, artist or album name also throws here.
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3", "Cancel");
			break;

		case 207:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Fling to Rhapsody");
			INPUT.put("content", "You can Fling the following to this music service.");
			INPUT.put("btn1_small", "track");
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3_small", "Album");
			INPUT.put("btn3_comment", g_trackInfo.strAlbumName);
			INPUT.put("btn4", "Cancel");
			break;

		case 208:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "Fling to Deezer");
			// Rhapsody and Deezer add an album button, so these pages use notiType 4 where Pandora
			// uses 3.
			INPUT.put("content", "You can Fling the following to this music service.");
			INPUT.put("btn1_small", "Track");
			INPUT.put("btn1_comment", g_trackInfo.strTrackName);
			INPUT.put("btn2_small", "Artist");
			INPUT.put("btn2_comment", g_trackInfo.strArtistName);
			INPUT.put("btn3_small", "Album");
			INPUT.put("btn3_comment", g_trackInfo.strAlbumName);
			INPUT.put("btn4", "Cancel");
			break;

		// Favorites Options
		case 600:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Favorite Options");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1_comment", "Play Now");
			INPUT.put("btn2_comment", "Delete From Favorites List");
			INPUT.put("btn3", "Cancel");
			break;

		// Empty favorite location
		case 601:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Notification");
			INPUT.put("content", "No favorite is stored to this location.");
			break;

		// Favorites Delete Options
		case 602:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Favorite Delete Options");
			INPUT.put("content", "Are you sure you want to delete this favorites?");
			INPUT.put("btn1_comment", "Yes, Delete Favorite");
			INPUT.put("btn2_comment", "No, Keep Favorite");
			INPUT.put("btn3", "Cancel");
			break;

		// Favorite deleted
		case 603:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 11);
			INPUT.put("title", "Confirmation");
			INPUT.put("content", "The favorite has been deleted.");
			break;

		// Favorites Move Options
		case 604: // objValue holds two locations joined by "&split"
		{
			// objValue is cast, not converted with toString(), so it must be a String or this
			// throws ClassCastException. The braces keep strItem local to this case, which lets
			// page 722 declare its own strItem. "&split" has no regex metacharacters, so split()
			// matches it literally. For example, "3&split7" gives {"3", "7"}, and button 1 reads
			// "Swap 3 and 7". Fewer than two parts throws ArrayIndexOutOfBoundsException. split()
			// drops trailing empty strings, so "3&split" yields one part and also throws.
			String[] strItem = ((String)objValue).split("&split");
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 4);
			INPUT.put("title", "New Location Options");
			INPUT.put("content", "What do you want the Favorites List to do?");
			INPUT.put("btn1_comment", String.format("Swap %s and %s", strItem[0], strItem[1]));
			INPUT.put("btn2_comment", String.format("Replace %s and %s", strItem[0], strItem[1]));
			INPUT.put("btn3_comment", "Insert and shift remaining Favorites down");
			INPUT.put("btn4", "Cancel");
			break;
		}
		// Still listening check
		case 503:
			INPUT.put("nTimeOut", -1);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", "Are you still listening?");
			INPUT.put("btn1", "Yes - Continue listening");
			INPUT.put("btn2", "No - Stop listening");
			break;

		// Create User Account Options
		case 50:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 3);
			INPUT.put("title", "Pandora Radio");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a Pandora account.");
			INPUT.put("btn2", "I\'m new to Pandora.");
			INPUT.put("btn3", "Cancel");
			break;

		// Create User Account Options for Rhapsody
		case 51:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Account Not Activated");
			INPUT.put("content", "Napster has not been setup yet.\nEnter in your Napster account or go to:\nwww.napster.com\nto create a new account");
			INPUT.put("btn1", "Enter in account information.");
			INPUT.put("btn2", "Cancel");
			break;

		// Create User Account Options for SiriusXM
		case 52:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "SiriusXM");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a SiriusXM account.");
			INPUT.put("btn2", "Cancel");
			break;

		// Create User Account Options for Deezer
		case 53:
			INPUT.put("nTimeOut", 30000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Deezer");
			INPUT.put("content", "No account information has been assigned.");
			INPUT.put("btn1", "I have a Deezer account.");
			INPUT.put("btn2", "Cancel");
			break;

		// Delete account
		case 700:
			INPUT.put("notiType", 2);
			INPUT.put("title", "Sign Out Confirmation");
			INPUT.put("content", "Are you sure you want to sign out?");
			INPUT.put("btn1_comment", "Yes, sign out");
			INPUT.put("btn2_comment", "No, keep using this account");
			break;

		case 701:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Sign Out");
			// Pages that put is_progress_stop all use notiType 0 and set no buttons.
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Signing out of Pandora Radio.\nEnter username and password to sign on to\nPandora Radio.");
			break;

		case 702:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Rhapsody account information has been\nremoved from the SNP-2.");
			break;

		case 703:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Sign Out");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Signing out of SiriusXM.\nEnter username and password to sign\non to SiriusXM.");
			break;

		case 704:
			// The title comes from the caller here, so objValue must be non-null even though the
			// content text is fixed.
			INPUT.put("notiType", 0);
			INPUT.put("title", objValue.toString());
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Checking User Credentials.\nPlease Wait...");
			break;

		case 705:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation check... ok.\nEnjoy Pandora Radio on the SNP-2.");
			break;

		case 706:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Done/Validation");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation unsuccessful.\nPlease check username and password.");
			break;

		case 707:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "validation check... ok.\nEnjoy Rhapsody service on your SNP-2.");
			break;

		case 708:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Logon to Rhapsody is unsucceessful.\nPlease check username and password.");
			break;

		case 709:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "validation check... ok.\nEnjoy SiriusXM on the SNP-2.");
			break;

		case 710:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Account Validation & Check");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation unsuccessful.\nPlease check username and password.");
			break;

		case 711:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Tune Start has been set On");
			break;

		case 712:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Tune Start has been set Off");
			break;

		case 713:
			INPUT.put("nTimeOut", 15000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "Notification:");
			INPUT.put("content", objValue.toString());
			INPUT.put("btn1", "OK");
			break;

		// Network settings
		case 717:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content",
					"You are setting the SNP-2 to DHCP.\nThe SNP-2 shall reboot after confirmation\nof this setting.");
			INPUT.put("btn1", "Confirm");
			// Pages 717 to 721 set both btnN and btnN_comment on the same button, unlike the other
			// pages, which set one or the other.
			INPUT.put("btn1_comment", "SNP-2 will reboot.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Return to Previous Screen.");
			break;

		case 718:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			// The address text is inserted as given, with no format check.
			INPUT.put("content", String.format("You are setting the SNP-2's IP address\nto %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the IP address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the IP address");
			break;

		case 719:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's Subnet Mask\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the Subnet Mask address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the Subnet Mask address.");
			break;

		case 720:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's Default Gateway\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the Default Gateway address.");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the Default Gateway address.");
			break;

		case 721:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 2);
			INPUT.put("title", "Notification");
			INPUT.put("content", String.format("You are setting the SNP-2's DNS Server\naddress to %s.", objValue.toString()));
			INPUT.put("btn1", "Confirm");
			INPUT.put("btn1_comment", "Set the DNS Server address");
			INPUT.put("btn2", "Cancel");
			INPUT.put("btn2_comment", "Do not set the DNS Server address");
			break;

		case 722:
			INPUT.put("nTimeOut", 20000);
			INPUT.put("notiType", 1);
			INPUT.put("title", "SNP-2 Network Properties");
			{
				String[] strItem = objValue.toString().split("&split");
				INPUT.put("content", String.format("Use DHCP: %s\nIP Address: %s\nSubnet Mask: %s\nDefault Gateway: %s\nDNS Server: %s", strItem[0].contains("On") ? "Yes" : "No", strItem[1], strItem[2], strItem[3], strItem[4]));
			}
			INPUT.put("btn1", "OK");
			break;

		// Screen saver
		case 723:
			INPUT.put("nTimeOut", 5000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Screen saver is set to never appear.");
			break;

		// Screen saver
		case 724:
			// This array is declared without braces, so its name stays in scope for the rest of
			// the switch. A later case cannot declare another nTimeValue. Two fields are required.
			// For example, "5 minutes&split1 minute" fills both %s slots in order.
			String[] nTimeValue = objValue.toString().split("&split"); // Inactivity time, Time cycle
			INPUT.put("nTimeOut", 5000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification:");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", String.format("Screen saver is set to appear after\n%s of inactivity, and cycle every\n%s.", nTimeValue[0], nTimeValue[1]));
			break;

		// Deezer sign out
		case 750:
			INPUT.put("notiType", 2);
			INPUT.put("title", "Sign Out Confirmation");
			INPUT.put("content", "Are you sure you want to sign out?");
			INPUT.put("btn1_comment", "Yes, sign out");
			INPUT.put("btn2_comment", "No, keep using this account");
			break;

		case 751:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Deezer account information has been\nremoved from the SNP-2.");
			break;

		case 752:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Logon to Deezer is unsuccessful.\nPlease check the username and password.");
			break;

		case 753:
			INPUT.put("nTimeOut", 3000);
			INPUT.put("notiType", 0);
			INPUT.put("title", "Notification");
			INPUT.put("is_progress_stop", true);
			INPUT.put("content", "Validation check... ok.\nEnjoy Deezer on your SNP-2.");
			break;
		// The empty table is still passed on below, which is what produces the empty page for
		// unknown numbers.
		default:
			break;
		}
		// Reached for every page number. A case that returned instead of breaking would skip both
		// the display and the closing log line.
		ShowNotiPage(INPUT);
		log.print(String.format("ShowNotiPage(%d) - end", nPage));
	}

}
