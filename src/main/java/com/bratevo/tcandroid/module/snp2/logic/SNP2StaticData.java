/*
 * Builds the fixed rows for a set of browser and settings menus. Most public static methods create
 * a new ArrayList, loop an index from zero up to a fixed bound, and switch on that index to fill
 * one new row object with a title, an optional sub-title and an optional icon decoded from app
 * resources. A row's position in the returned list equals its case index, so the order of the
 * cases is the order in which rows are returned. The only state the methods share is one
 * BitmapFactory.Options object, set up once in the static initializer and passed to every icon
 * decode. No method caches its result: each call returns a new list and decodes its icons again.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2BrowserInfo;
import com.bratevo.tcandroid.module.snp2.data.ClassSNP2SettingsInfo;

import java.util.ArrayList;

/**
 * Every member is static, so callers use the class directly as SNP2StaticData.getArr...(context)
 * and never need an instance.
 */
public class SNP2StaticData {

	/**
	 * A single decode-options object shared by every BitmapFactory.decodeResource call in this
	 * class. Changing any of its fields changes how every icon in every list is decoded. It is
	 * package-private, so other classes in this package can reach and alter it too.
	 */
	static BitmapFactory.Options	option				= new BitmapFactory.Options();

	static {
		// A sample size of 1 decodes each icon at the full size of its resource. A value of 2
		// would halve the width and the height, leaving a quarter of the pixels.
		option.inSampleSize = 1;
		// Marks decoded bitmaps as purgeable, so platform releases that honour this flag may
		// reclaim their pixel memory and decode again when the pixels are needed.
		option.inPurgeable = true;
		// Asks the decoder to dither when the target pixel format holds fewer colours than the
		// source, which smooths banding in low-depth icons.
		option.inDither = true;
	}

	/**
	 * Builds the eight top-level browser rows. Unlike the other builders, it fills
	 * ClassSNP2BrowserInfo through its setters rather than through fields, and it gives every row
	 * both a title and an icon. Example: i = 3 selects the fourth case, so the row at position 3
	 * carries the title "My Music" and the list_icon_mymusic_new drawable.
	 */
	public static ArrayList<ClassSNP2BrowserInfo> getArrSNP2Top(Context context) {
		ArrayList<ClassSNP2BrowserInfo> arrSNP2Top = new ArrayList<ClassSNP2BrowserInfo>();

		// The bound 8 matches cases 0 to 7 exactly. Raising it without adding a case would append
		// rows whose fields this method never set.
		for (int i = 0; i < 8; i++) {
			// A new object is made on each pass, so no two positions share a row.
			ClassSNP2BrowserInfo info = new ClassSNP2BrowserInfo();
			// There is no default branch, so an index that matches no case leaves its row
			// unfilled, but the row is still added below.
			switch (i) {
				case 0:
					info.setStrValue("Favorites");
					// Each decode returns a new Bitmap, or null if the resource cannot be decoded,
					// and that value is stored as the row's icon.
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option));
					break;
				case 1:
					info.setStrValue("Napster");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_napster, option));
					break;
				case 2:
					info.setStrValue("Pandora");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_pandora, option));
					break;
				case 3:
					info.setStrValue("My Music");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_mymusic_new, option));
					break;
				case 4:
					info.setStrValue("Windows Media");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_windowsmedia, option));
					break;
				case 5:
					info.setStrValue("Settings");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_settings, option));
					break;
				case 6:
					info.setStrValue("vTuner");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_vtuner, option));
					break;
				case 7:
					info.setStrValue("SiriusXM");
					info.setImgData(BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_siriusxm, option));
					break;
			}

			// The add sits after the switch, so exactly one row is appended per loop index.
			arrSNP2Top.add(info);
		}

		// The caller owns the returned list; nothing here keeps a reference to it.
		return arrSNP2Top;
	}

	/**
	 * Builds the nine main settings rows, each with a title, a one-line description in strSubValue
	 * and an icon, all written through public fields. Position 0 is account setup and position 8
	 * is the about entry, following the case order.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingTop(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingTop = new ArrayList<ClassSNP2SettingsInfo>();

		// The bound 9 covers cases 0 through 8 exactly.
		for (int i = 0; i < 9; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Account Setup";
					info.strSubValue = "Setup Music Service Accounts";
					// R.drawable ids are generated at build time, so a drawable name that does not
					// exist fails compilation rather than failing here at run time.
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_accountsetup, option);
					break;
				case 1:
					info.strValue = "My Music Manager";
					info.strSubValue = "Manage Stored Tracks on the Network";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_mymusicmanager, option);
					break;
				case 2:
					info.strValue = "Hide/Show Services";
					info.strSubValue = "Display Music Services on Main Menu";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_hideshowservices, option);
					break;
				case 3:
					info.strValue = "Audio Setup";
					info.strSubValue = "Set Audio Options";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_audiosetup, option);
					break;
				case 4:
					info.strValue = "Video Setup";
					info.strSubValue = "Set Video Options";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_videosetup, option);
					break;
				case 5:
					info.strValue = "Date and Time";
					info.strSubValue = "Set Date and Time for Sync Functions";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_dateandtime, option);
					break;
				case 6:
					info.strValue = "Network Properties and Setup";
					info.strSubValue = "View and Set Network Properties";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_networkpropertiesandsetup, option);
					break;
				case 7:
					info.strValue = "Screen Saver";
					info.strSubValue = "Set Screen Saver Options";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_screensaver, option);
					break;
				case 8:
					info.strValue = "About SNP-2";
					info.strSubValue = "View Information about SNP-2";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_aboutsnp_2, option);
					break;

			}

			arrSNP2SettingTop.add(info);
		}

		return arrSNP2SettingTop;
	}

	/**
	 * Builds one account row per service, returning only the first count rows in fixed case order.
	 * Example: count = 2 gives only the rows of cases 0 and 1. Count = 0 or any negative value
	 * skips the loop and returns an empty list. Count = 6 gives four filled rows plus rows at
	 * positions 4 and 5 that no case touches, which keep whatever ClassSNP2SettingsInfo's
	 * constructor sets.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountTop(Context context, int count) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountTop = new ArrayList<ClassSNP2SettingsInfo>();

		// Only count drives the loop, not the number of cases, so the caller decides the list
		// length.
		for (int i = 0; i < count; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Pandora Radio Account";
					// This sub-title is a fixed mask string and is not built from any stored
					// username.
					info.strSubValue = "Username: **********";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_pandora, option);
					break;
				case 1:
					info.strValue = "Napster Account";
					info.strSubValue = "Username: **********";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_napster, option);
					break;
				case 2:
					info.strValue = "SiriusXM Account";
					info.strSubValue = "Username: **********";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_siriusxm, option);
					break;
				case 3:
					info.strValue = "Deezer Account";
					info.strSubValue = "Username: **********";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_deezer, option);
					break;

			}

			arrSNP2SettingAccountTop.add(info);
		}

		return arrSNP2SettingAccountTop;
	}

	/**
	 * Builds a five-row account form: enter username, enter password, validation, sign out and
	 * cancel, in that order. The username and password rows use the same titles, sub-titles and
	 * icons in every account form here, so their text alone does not tell the forms apart.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountPandora(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountPandora = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 5; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Username";
					info.strSubValue = "Select to Enter Username";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 1:
					info.strValue = "Enter Password";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 2:
					info.strValue = "Done/Validation";
					info.strSubValue = "Select to Confirm Pandora Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_donevalidation, option);
					break;
				case 3:
					info.strValue = "Sign Out";
					info.strSubValue = "Log SNP-2 Out of Pandora Radio Service";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_signout, option);
					break;
				case 4:
					info.strValue = "Cancel";
					info.strSubValue = "Exit Pandora Account Setup Without Saving Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SettingAccountPandora.add(info);
		}

		return arrSNP2SettingAccountPandora;
	}

	/**
	 * Builds a five-row account form whose middle rows offer account activation and account
	 * deletion instead of the validation and sign-out rows of the form above. Cancel stays at
	 * position 4. The context is used only for icon decoding.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountRhapsody(
			Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountRhapsody = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 5; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Username";
					info.strSubValue = "Select to Enter Username";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 1:
					info.strValue = "Enter Password";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 2:
					info.strValue = "Account Activation";
					info.strSubValue = "Activate Napster Account";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_accountactivation, option);
					break;
				case 3:
					info.strValue = "Delete Account (Remove Account Information)";
					info.strSubValue = "Remove Napster Account Information from the SNP-2";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_deleteaccount, option);
					break;
				case 4:
					info.strValue = "Cancel";
					info.strSubValue = "Exit Napster Account Setup Without Saving Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SettingAccountRhapsody.add(info);
		}

		return arrSNP2SettingAccountRhapsody;
	}

	/**
	 * Builds six rows: the shared username and password rows, then validation, delete, a channel
	 * line-up refresh row, and cancel. Because this form has one more row than the five-row forms,
	 * cancel sits at position 5 here but at position 4 there.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountSiriusXM(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountSiriusXM = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 6; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Username";
					info.strSubValue = "Select to Enter Username";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 1:
					info.strValue = "Enter Password";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 2:
					info.strValue = "Account Validation & Check";
					info.strSubValue = "Select to Confirm SiriusXM Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_donevalidation, option);
					break;
				case 3:
					// The delete row reuses the sign-out icon rather than the delete-account
					// drawable used by the form above.
					info.strValue = "Delete Account: Remove Account Information";
					info.strSubValue = "Log SNP-2 Out Of SiriusXM Service";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_signout, option);
					break;
				case 4:
					info.strValue = "Channel Line-Up Refresh";
					info.strSubValue = "Check to add/remove channels based on account.";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_refresh, option);
					break;

				case 5:
					info.strValue = "Cancel";
					info.strSubValue = "Exit SiriusXM Account Setup Without Saving Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SettingAccountSiriusXM.add(info);
		}

		return arrSNP2SettingAccountSiriusXM;
	}

	/**
	 * Builds two title-only rows for an on/off choice, with on at position 0 and off at position
	 * 1. No sub-title or icon is set, so those fields keep the constructor's values, and the
	 * context parameter is not read.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountSiriusXMTune(
			Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountSiriusXMTune = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Set Tune Start to On";
					break;
				case 1:
					info.strValue = "Set Tune Start to Off";
					break;
			}

			arrSNP2SettingAccountSiriusXMTune.add(info);
		}

		return arrSNP2SettingAccountSiriusXMTune;
	}

	/**
	 * Builds a five-row account form with the same layout and icons as the first five-row form:
	 * username, password, validation, sign out and cancel. Only the service name inside the
	 * sub-titles differs.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingAccountDeezer(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingAccountDeezer = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 5; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Username";
					info.strSubValue = "Select to Enter Username";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 1:
					info.strValue = "Enter Password";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 2:
					info.strValue = "Done/Validation";
					info.strSubValue = "Select to Confirm Deezer Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_donevalidation, option);
					break;
				case 3:
					info.strValue = "Sign Out";
					info.strSubValue = "Log SNP-2 Out of Deezer";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_signout, option);
					break;
				case 4:
					info.strValue = "Cancel";
					info.strSubValue = "Exit Deezer Account Setup Without Saving Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SettingAccountDeezer.add(info);
		}

		return arrSNP2SettingAccountDeezer;
	}

	/**
	 * Returns a new empty list on every call. It builds no rows and does not read context.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2HideShowList(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2HideShowList = new ArrayList<ClassSNP2SettingsInfo>();
		return arrSNP2HideShowList;
	}

	/**
	 * Builds a single row for the video setup screen; the loop bound of 1 runs the switch once, at
	 * index 0. The sub-title is set to the empty string rather than left unset.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2VideoSetup(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2VideoSetup = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 1; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Set Video Output Resolution";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setvideooutputresolution, option);

					break;
			}

			arrSNP2VideoSetup.add(info);
		}

		return arrSNP2VideoSetup;
	}

	/**
	 * Builds four resolution choices that share one drawable. Each decode is separate, so the list
	 * holds four distinct bitmaps of the same image. Auto detect comes first, followed by the
	 * three fixed modes; anything that maps positions to settings depends on that order.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2VideoOutputResolution(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2VideoOutputResolution = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 4; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Set Video Output Resolution to Auto detect";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setvideooutputresolution, option);

					break;
				case 1:
					info.strValue = "Set Video Output Resolution to 720p 60Hz";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setvideooutputresolution, option);

					break;
				case 2:
					info.strValue = "Set Video Output Resolution to 720p 50Hz";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setvideooutputresolution, option);

					break;
				case 3:
					info.strValue = "Set Video Output Resolution to 480p 60Hz";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setvideooutputresolution, option);

					break;
			}

			arrSNP2VideoOutputResolution.add(info);
		}

		return arrSNP2VideoOutputResolution;
	}

	/**
	 * Builds a one-row list whose only entry leads to manual date and time entry. It has a title,
	 * a sub-title and its own icon.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2DateAndTime(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2DateAndTime = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 1; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Manually Set Date and Time";
					info.strSubValue = "Set the Current Date and Time in the SNP-2";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_manualdateandtime, option);

					break;
			}

			arrSNP2DateAndTime.add(info);
		}

		return arrSNP2DateAndTime;
	}

	/**
	 * Builds eight title-only rows for the parts of a date and time: month, day, year, hour,
	 * minutes, AM/PM, clock format and time zone. Each sub-title is the empty string and no icon
	 * is decoded, so context is not read.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2ManualySetDateAndTime(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2ManualySetDateAndTime = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 8; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Month";
					info.strSubValue = "";

					break;
				case 1:
					info.strValue = "Day";
					info.strSubValue = "";
					break;
				case 2:
					info.strValue = "Year";
					info.strSubValue = "";
					break;
				case 3:
					info.strValue = "Hour";
					info.strSubValue = "";
					break;
				case 4:
					info.strValue = "Minutes";
					info.strSubValue = "";
					break;
				case 5:
					info.strValue = "AM/PM";
					info.strSubValue = "";
					break;
				case 6:
					info.strValue = "Clock Format";
					info.strSubValue = "";
					break;
				case 7:
					info.strValue = "Time Zone";
					info.strSubValue = "";
					break;
			}

			arrSNP2ManualySetDateAndTime.add(info);
		}

		return arrSNP2ManualySetDateAndTime;
	}

	/**
	 * Builds the four audio setup rows, each with its own icon. The sub-titles of cases 0 to 2 end
	 * in "Set to " with a trailing space and name no value, so as stored they read as prefixes.
	 * The last sub-title also ends in a space.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2AudioSetup(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2AudioSetup = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 4; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Streaming Output";
					info.strSubValue = "Streaming Output Set to ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutput, option);
					break;
				case 1:
					info.strValue = "Audio Fade";
					info.strSubValue = "Audio Fade Set to ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_audiofade, option);
					break;
				case 2:
					info.strValue = "HDMI Audio Output";
					info.strSubValue = "HDMI Audio Output Set to ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_hdmi, option);
					break;
				case 3:
					info.strValue = "S/PDIF or Analog Audio Output";
					info.strSubValue = "Analog Audio Output ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_audiooutput, option);
					break;
			}

			arrSNP2AudioSetup.add(info);
		}

		return arrSNP2AudioSetup;
	}

	/**
	 * Builds the on/off pair for streaming output, with on at position 0 and off at position 1,
	 * each with its own icon.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2AudioStreaming(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2AudioStreaming = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Streaming Output On";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputon, option);
					break;
				case 1:
					info.strValue = "Streaming Output Off";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputoff, option);
					break;
			}

			arrSNP2AudioStreaming.add(info);
		}

		return arrSNP2AudioStreaming;
	}

	/**
	 * Has the same on/off shape as getArrSNP2AudioStreaming and reuses that method's on and off
	 * drawables rather than having icons of its own.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2AudioFade(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2AudioFade = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Audio Fade On";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputon, option);
					break;
				case 1:
					info.strValue = "Audio Fade Off";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputoff, option);
					break;
			}

			arrSNP2AudioFade.add(info);
		}

		return arrSNP2AudioFade;
	}

	/**
	 * Also reuses the streaming on/off drawables. Position 0 is on and position 1 is off, matching
	 * the two methods above.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2AudioHDMI(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2AudioHDMIOutput = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "HDMI Audio Output On";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputon, option);
					break;
				case 1:
					info.strValue = "HDMI Audio Output Off";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_streamingoutputoff, option);
					break;
			}

			arrSNP2AudioHDMIOutput.add(info);
		}

		return arrSNP2AudioHDMIOutput;
	}

	/**
	 * Builds two alternative outputs rather than an on/off pair: S/PDIF at position 0 and analog
	 * at position 1, each with its own icon. Both titles end in "On".
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2AudioOther(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2AudioOther = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "S/PDIF Audio Output On";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_sdfif, option);
					break;
				case 1:
					info.strValue = "Analog Audio Output On";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_analogoutput, option);
					break;
			}

			arrSNP2AudioOther.add(info);
		}

		return arrSNP2AudioOther;
	}

	/**
	 * Builds the three network setup rows: DHCP, static IP and view network information. The first
	 * two sub-titles end in ": " with nothing after them, so they read as labels with no status or
	 * address filled in.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2NetworkSetup(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2NetworkSetup = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 3; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Set SNP-2 to DHCP (Default)";
					info.strSubValue = "DHCP Status: ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setsnp_2todhcp, option);
					break;
				case 1:
					info.strValue = "Set SNP-2 to Static IP";
					info.strSubValue = "SNP-2 Using Static IP: ";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_setsnp_2tostaticip, option);
					break;
				case 2:
					info.strValue = "View Network Information";
					info.strSubValue = "See Network Properties of the SNP-2";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_viewnetworkinformation, option);
					break;
			}

			arrSNP2NetworkSetup.add(info);
		}

		return arrSNP2NetworkSetup;
	}

	/**
	 * Builds four title-only rows for the static address fields, in the order address, subnet
	 * mask, gateway, DNS server. Sub-titles are empty strings and no icons are decoded.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2NetworkStaticIP(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2NetworkStaticIP = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 4; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Set Static IP";
					info.strSubValue = "";
					break;
				case 1:
					info.strValue = "Set Subnet Mask";
					info.strSubValue = "";
					break;
				case 2:
					info.strValue = "Set Default Gateway";
					info.strSubValue = "";
					break;
				case 3:
					info.strValue = "Set DNS Server";
					info.strSubValue = "";
					break;
			}

			arrSNP2NetworkStaticIP.add(info);
		}

		return arrSNP2NetworkStaticIP;
	}

	/**
	 * Builds the two screen saver rows, time and cycling, each with a question as its sub-title
	 * and its own icon.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2ScreenSaver(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2ScreenSaver = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Screen Saver Time";
					info.strSubValue = "When Should the Screen Saver Start?";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_scrensavertime, option);

					break;
				case 1:
					info.strValue = "Screen Saver Cycling";
					info.strSubValue = "How Fast Should the Screen Saver Cycle?";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_screensavaercycling, option);
					break;
			}

			arrSNP2ScreenSaver.add(info);
		}

		return arrSNP2ScreenSaver;
	}

	/**
	 * Builds six title-only delay choices, from "Never" at position 0 through rising durations to
	 * twenty minutes at position 5. The durations exist only as words, and nothing here turns them
	 * into numbers, so this list holds no mapping from position to time.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2ScreenSaverTime(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2ScreenSaverTime = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 6; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Never";
					break;
				case 1:
					info.strValue = "One Minute";
					break;
				case 2:
					info.strValue = "Two Minutes";
					break;
				case 3:
					info.strValue = "Five Minutes";
					break;
				case 4:
					info.strValue = "Ten Minutes";
					break;
				case 5:
					info.strValue = "Twenty Minutes";
					break;

			}

			arrSNP2ScreenSaverTime.add(info);
		}

		return arrSNP2ScreenSaverTime;
	}

	/**
	 * Builds four title-only cycling intervals in rising order, from seven seconds at position 0
	 * to one minute at position 3.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2ScreenSaverCycling(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2ScreenSaverCycling = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 4; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Seven Seconds";
					break;
				case 1:
					info.strValue = "Fifteen Seconds";
					break;
				case 2:
					info.strValue = "Thirty Seconds";
					break;
				case 3:
					info.strValue = "One Minute";
					break;
			}

			arrSNP2ScreenSaverCycling.add(info);
		}

		return arrSNP2ScreenSaverCycling;
	}

	/**
	 * The loop bound of 1 visits only index 0, so the returned list holds one row, the version
	 * information row. The case for index 1, which also sets bShow to false, is reached only if
	 * the bound is 2 or more. A bound of 2 would add that row with bShow false.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2About(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2About = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 1; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "SNP-2 Version Information";
					break;
				case 1:
					info.strValue = "Check For Firmware Update";
					info.bShow = false;
					break;
			}

			arrSNP2About.add(info);
		}

		return arrSNP2About;
	}

	/**
	 * Builds the five music manager rows: shared folder manager, scan now, automatic scan
	 * schedule, artist display and compilation sort. No icons are decoded, so imgData keeps the
	 * constructor's value and context is not read.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2MyMusicManager(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2MyMusicManager = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 5; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Shared Folder Manager";
					info.strSubValue = "Add/Edit shared folders to My Music";
					break;
				case 1:
					info.strValue = "Scan for Media Now";
					info.strSubValue = "Scan your shared folders for new media";
					break;
				case 2:
					info.strValue = "Automatic: Scan Schedule";
					info.strSubValue = "Begin Network Scan For Stored Media";
					break;
				case 3:
					info.strValue = "Artist Display";
					info.strSubValue = "";
					break;
				case 4:
					info.strValue = "Compilation Sort";
					info.strSubValue = "";
					break;
			}

			arrSNP2MyMusicManager.add(info);
		}

		return arrSNP2MyMusicManager;
	}

	/**
	 * Builds hour and minute rows for a scan schedule with empty sub-titles. Both decode the same
	 * list_icon_favorites drawable, which gives two separate bitmaps of one image.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SAutomaticScheudle(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SAutomaticScheudle = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Hour";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);

					break;
				case 1:
					info.strValue = "Minute";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
			}

			arrSNP2SAutomaticScheudle.add(info);
		}

		return arrSNP2SAutomaticScheudle;
	}

	/**
	 * Builds the two artist sort choices, album artist at position 0 and artist at position 1,
	 * with explanatory sub-titles and no icons.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingArtistDisplay(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingArtistDisplay = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Album Artist";
					info.strSubValue = "Tracking Listings Will Be Sorted by the Album Artist Name";
					break;
				case 1:
					info.strValue = "Artist";
					info.strSubValue = "Track Listings Will Be Sorted by the Artist Name";
					break;
			}

			arrSNP2SettingArtistDisplay.add(info);
		}

		return arrSNP2SettingArtistDisplay;
	}

	/**
	 * Builds the two compilation sort choices, each with its own icon and no sub-title.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SettingCompilationSort(
			Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SettingCompilationSort = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 2; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Compilation Albums Sorted by Album Artist";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_compilationbyartist, option);
					break;
				case 1:
					info.strValue = "Compilation Albums Sorted like iTunes";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_compilationlikeitunes, option);
					break;
			}

			arrSNP2SettingCompilationSort.add(info);
		}

		return arrSNP2SettingCompilationSort;
	}

	/**
	 * My Music Manager Sub Menu
	 */

	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SharedFolderManagerList(
			Context context) {
		// Builds a one-row list holding only the add-shared-drive entry; the loop runs once.
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SharedFolderManagerList = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 1; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Add Shared Drive";
					info.strSubValue = "Select to add new shared folder to My Music";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_addshareddrive, option);

					break;
			}

			arrSNP2SharedFolderManagerList.add(info);
		}

		return arrSNP2SharedFolderManagerList;
	}

	/**
	 * Builds one row with a title and a sub-title but no icon, leading to manual entry of a shared
	 * location. Context is not read.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2addSharedFolder(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2addSharedFolder = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 1; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Manually Enter Shared Folder Location";
					info.strSubValue = "Enter in the location of a shared folder or location";
					break;
			}

			arrSNP2addSharedFolder.add(info);
		}

		return arrSNP2addSharedFolder;
	}

	/**
	 * Builds a four-row credential form for a shared folder: username, password, validation and
	 * cancel. Unlike the account forms, the username row's sub-title is the bare mask string, and
	 * the form has no sign-out row, so cancel sits at position 3.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SharedUsernamePassword(
			Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SharedUsernamePassword = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 4; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Username";
					info.strSubValue = "**********";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 1:
					info.strValue = "Enter Password";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 2:
					info.strValue = "Done/Validation";
					info.strSubValue = "Select to Confirm the Username and Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_donevalidation, option);
					break;
				case 3:
					info.strValue = "Cancel";
					info.strSubValue = "Exit Shared Setup Without Saving Username and Password Information";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SharedUsernamePassword.add(info);
		}

		return arrSNP2SharedUsernamePassword;
	}

	/**
	 * Builds five rows for entering a shared location: the location, an optional username, an
	 * optional password, validation and cancel. The location row's sub-title shows the expected
	 * path form, a leading double slash followed by a PC name and a folder name.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2SharedFolderLocation(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2SharedFolderLocation = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 5; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "Enter Shared Location";
					info.strSubValue = "//PC name/Folder Name";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_folder, option);

					break;
				case 1:
					info.strValue = "Enter Username (Only If Required)";
					info.strSubValue = "Select to Enter Username";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterusername, option);
					break;
				case 2:
					info.strValue = "Enter Password (Only If Required)";
					info.strSubValue = "Select to Enter Password";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_enterpassword, option);
					break;
				case 3:
					info.strValue = "Done/Validation";
					info.strSubValue = "Select to Confirm the shared location, Username and Password are valid";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_donevalidation, option);
					break;

				case 4:
					info.strValue = "Cancel";
					info.strSubValue = "Exit the manual entering of the shared location";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_cancel, option);
					break;

			}

			arrSNP2SharedFolderLocation.add(info);
		}

		return arrSNP2SharedFolderLocation;
	}

	/**
	 * Builds nine rows whose titles and sub-titles are all empty strings and whose icons all come
	 * from list_icon_favorites. The nine cases are identical, so no position carries distinct
	 * content. Each call decodes that drawable nine times, giving nine separate bitmaps.
	 */
	public static ArrayList<ClassSNP2SettingsInfo> getArrSNP2Setting(Context context) {
		ArrayList<ClassSNP2SettingsInfo> arrSNP2Setting = new ArrayList<ClassSNP2SettingsInfo>();

		for (int i = 0; i < 9; i++) {
			ClassSNP2SettingsInfo info = new ClassSNP2SettingsInfo();
			switch (i) {
				case 0:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 1:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 2:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 3:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 4:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 5:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 6:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 7:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
				case 8:
					info.strValue = "";
					info.strSubValue = "";
					info.imgData = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.list_icon_favorites, option);
					break;
			}
			arrSNP2Setting.add(info);
		}
		return arrSNP2Setting;
	}
}
