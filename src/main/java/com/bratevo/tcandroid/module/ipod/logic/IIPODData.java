/*
 * Defines mutable data holders for the iPod protocol, along with the constant tables that give
 * meaning to their int fields. These types are nested in an interface, so they are implicitly
 * public and static and are created with plain new, with no implementing instance. MS_NOTI_INFO
 * bundles the dock, play, state and preference holders with an int type field. The dwMask fields
 * in the state and preference holders are read with the bit constants in T.State and T.Pref.
 * MS_MENU_STRUCT's int constructor turns a T.I main-menu item into a chain of T.C categories with
 * T.S sort keys, and MS_MENU_SELECTION wraps such a struct and can copy itself field by field.
 */
package com.bratevo.tcandroid.module.ipod.logic;

import java.util.ArrayList;

public interface IIPODData {

    /**
     * iPod Protocol Device Information structure
     */
    public class MS_INFO {
	/**
	 * Only strErrMsg has an initializer. A new MS_INFO holds null in the other strings and 0 in
	 * nVersion and nModelId.
	 */
	public int nVersion;	/* Version */
	public int nModelId;	/* MC Model ID */
	public String strDockName;	/* Dock name */
	public String strIPodModel;	/* iPod Model */
	public String strIPodName;	/* iPod name */
	public String strIPodSerial;	/* iPod serial*/
	public String strErrMsg = "";
    }
    
    /**
     * iPod Protocol Track Playing Information structure
     */
    public class MS_PLAY_INFO {
	/**
	 * A new MS_PLAY_INFO starts with every String null and every int 0. Nothing here keeps
	 * dwTrackIndex below dwTrackNum, or dwTrackPos within dwTrackLen, so readers have to check
	 * those ranges themselves.
	 */
	public String strTrackTitle;	/* Track title */
	public String strArtistName;	/* Artist name */
	public String strAlbum;			/* Album */
	public String strPlayList;		/* Playlist title */
	public int dwPlayerStatus;		/* Player Status */
	public int dwTrackIndex;		/* Track index in the playing playlist */
	public int dwTrackNum;			/* # of Tracks */
	public int dwTrackLen;			/* Track Length */
	public int dwTrackPos;			/* Track Position */
	public int dwArtwork;			/* Artwork Availability */
    }
    /**
     * iPod Protocol Track Information structure
     */
    public class MS_TRACK_INFO {
	/**
	 * Both strings start null until a caller fills them.
	 */
	public String strGenre;		/* the genre of the track */
	public String strComposer;	/* the composer of the track */
    }
    
    /**
     * iPod Protocol Device State Information structure
     */
    public class MS_STATE_INFO {
  		/**
  		 * The bits of dwMask are the single-bit constants in T.State, so a field is tested with,
  		 * for example, (dwMask & T.State.IPOD_STATE_MASK_VOLUME) != 0.
  		 * T.State.IPOD_STATE_MASK_NOTIFICATION is 0, so it can only be matched by equality, never
  		 * by AND.
  		 */
  		public int dwMask;				/* Mask for validable fields */
  		public int dwABookSpeed;		/* Audio Book Speed */
  		public int dwBacklight;			/* backlight level */
  		public int dwBattery;			/* battery level */
  		public int dwChapterIdx;			/* the index of the track's current chapter */
  		public int dwEqualizer;			/* Equalizer */
  		public int dwHold;				/* Screen Lock */
  		public int dwPlayStatus;			/* Playing Status */
  		public int dwRepeat;				/* Repeat mode */
  		public int dwShuffle;			/* Shuffle mode */
  		public int dwSoundChk;			/* Sound Check modes */
  		public int dwTrackIdx;			/* Index of the current playing track if the list is playing */
  		/**
  		 * Elapsed time is held twice, in ms and in seconds, and T.State defines a mask bit only
  		 * for the millisecond field, IPOD_STATE_MASK_TRACKPOSM.
  		 */
  		public int dwTrackPosM;			/* Current time elapsed for this track in ms */
  		public int dwTrackPosS;			/* Current time elapsed for this track in second */
  		public int dwVolume;				/* iPod Volume */
  		public String strAlarm;			/* Sleep alarm */
  		public String strDateTime;		/* Date/time on iPod */
    }
    
    /**
     * iPod Protocol Dock Preference Information structure
     */
    public class MS_PREFERENCE {
    	/**
    	 * The bits of dwMask come from T.Pref. For example, a mask with video out and video format
    	 * set is 0x01 | 0x04 = 0x05.
    	 */
    	public int dwMask;				/* Mask for validable fields */
    	public int dwVideoConn;		/* Video Connection */
    	public int dwVideoOut;			/* Video out */
    	public int dwVideoFormat;		/* Video Format */
    	public int dwScreenConf;		/* Screen configure */
    	public int dwCloseCaption;	/* Close Caption */
    }
    
    /**
     * iPod Protocol Interface Info structure
     */
    public class MS_INTERFACE_INFO {
	/**
	 * The three lists start empty, and nothing here keeps nNum equal to their sizes or keeps the
	 * sizes equal to one another.
	 */
	public int nNum;
	public ArrayList<String> aIp = new ArrayList<String>();
	public ArrayList<String> aName = new ArrayList<String>();
	public ArrayList<String> aMac = new ArrayList<String>();
    }
    
    /**
     * iPod Protocol Response Item list structure
     */
    public class MS_ITEM_LIST {
	/**
	 * dwNum and dwTotalNum are plain ints and are not tied to aItem.size(). A new instance has
	 * both at 0 and an empty list.
	 */
	public int dwNum;
	public int dwTotalNum;
	public ArrayList<String> aItem = new ArrayList<String>();
    }
    
    /**
     * iPod Protocol Jukebox List structure
     */
    public class MS_JUKEBOX_LIST {
	/**
	 * The three lists start empty, and nothing here keeps their sizes equal to each other or to
	 * dwNum.
	 */
	public int dwNum;
	public int dwTotalNum;
	public ArrayList<String> aTrack = new ArrayList<String>();
	public ArrayList<String> aArtist = new ArrayList<String>();
	public ArrayList<String> aAlbum = new ArrayList<String>();
    }
    
    /**
     * iPod Protocol Menu Selection structure
     */
    public class MS_MENU_SELECTION {
	/**
	 * stMenu is built with the no-argument MS_MENU_STRUCT constructor, so a new selection has four
	 * empty category slots and a null szMenu, ready for Copy to fill.
	 */
	public int nSelNum;
	public MS_MENU_STRUCT stMenu = new MS_MENU_STRUCT();

	/* Copies this selection into the given one */
	void Copy(MS_MENU_SELECTION selection) {
		// Writes into the caller's selection rather than returning a new one. Ints, booleans and
		// String references are assigned, while the target keeps its own stMenu and st_category
		// objects, so later edits on one side do not appear on the other. selection, its stMenu
		// and all four of its aCategory entries must be non-null, or a NullPointerException stops
		// the copy partway. Both MS_MENU_STRUCT constructors allocate all four entries.
		selection.nSelNum = nSelNum;
		selection.stMenu.szMenu = stMenu.szMenu;
		selection.stMenu.nIndex = stMenu.nIndex;
		selection.stMenu.nVal1 = stMenu.nVal1;
		selection.stMenu.nHierarchy = stMenu.nHierarchy;
		selection.stMenu.nCategoryNum = stMenu.nCategoryNum;
		selection.stMenu.nStartNo = stMenu.nStartNo;
		selection.stMenu.nFocusedIndex = stMenu.nFocusedIndex;
		// The bound 4 matches the four slots that each MS_MENU_STRUCT constructor allocates. Every
		// slot is copied whatever nCategoryNum is, so the source's unused slots overwrite the
		// target's as well.
		for (int i = 0; i < 4; i++) {
			selection.stMenu.aCategory[i].nCategory = stMenu.aCategory[i].nCategory;
			selection.stMenu.aCategory[i].nIndex = stMenu.aCategory[i].nIndex;
			selection.stMenu.aCategory[i].nVal1 = stMenu.aCategory[i].nVal1;
			selection.stMenu.aCategory[i].nSortKey = stMenu.aCategory[i].nSortKey;
			selection.stMenu.aCategory[i].nStartNo = stMenu.aCategory[i].nStartNo;
			selection.stMenu.aCategory[i].nFocusedIndex = stMenu.aCategory[i].nFocusedIndex;
			selection.stMenu.aCategory[i].bIsAddedItem = stMenu.aCategory[i].bIsAddedItem;
			selection.stMenu.aCategory[i].szTitle = stMenu.aCategory[i].szTitle;
		}
	}
    }
    
	/**
	 * Describes one browse menu as up to four category levels in aCategory. The int constructor
	 * fills the first nCategoryNum slots and sets nHierarchy, nStartNo and nFocusedIndex for the
	 * menu and for each level.
	 */
	public class MS_MENU_STRUCT {
	/**
	 * Declared without static inside a class, so it is an inner class: each instance holds a
	 * reference to its MS_MENU_STRUCT and is created from within one, as both constructors do.
	 */
	class st_category {
	    public int nCategory;
	    public int nIndex;
	    public int nVal1;
	    public int nSortKey;
	    public int nStartNo;
	    public int nFocusedIndex;
	    public boolean bIsAddedItem;
	    public String szTitle;
	};
	/**
	 * Set from a T.M name by the int constructor; the no-argument constructor leaves it null.
	 */
	public String				szMenu;
	public int								nIndex;
	public int								nVal1;
	public int								nHierarchy;
	public st_category	aCategory[];
	public int							nCategoryNum;
	public int							nStartNo;
	public int							nFocusedIndex;

	/**
	 * Allocates the four category slots with every field at its default, so nCategory is 0 (equal
	 * to T.C.IPOD_C_NONE) and szTitle is null. It also leaves szMenu null and every int 0.
	 * MS_MENU_SELECTION uses this form for stMenu, which Copy later fills.
	 */
	public MS_MENU_STRUCT() {
			aCategory = new st_category[4];
			aCategory[0] = new st_category();
			aCategory[1] = new st_category();
			aCategory[2] = new st_category();
			aCategory[3] = new st_category();
		}
		/**
		 * Builds the preset menu for one T.I item. An nIndex that matches no case leaves only the
		 * four empty slots, so szMenu stays null, nCategoryNum stays 0 and this.nIndex stays 0
		 * instead of taking the passed value.
		 */
		public MS_MENU_STRUCT(int nIndex) {
			aCategory = new st_category[4];
			aCategory[0] = new st_category();
			aCategory[1] = new st_category();
			aCategory[2] = new st_category();
			aCategory[3] = new st_category();
			
			// Every case sets the top-level nStartNo and nFocusedIndex to 0. For each filled level
			// it sets nStartNo to -1, sets nIndex, nVal1 and nFocusedIndex to 0, sets bIsAddedItem
			// to false and sets szTitle to an empty string. The cases differ only in szMenu,
			// nHierarchy, nCategoryNum and the category and sort key per level, and slots at or
			// beyond nCategoryNum keep their defaults.
			switch (nIndex) {
			// Example: IPOD_I_PLAY_LIST (0) gives two levels, playlists sorted with IPOD_S_DEFAULT
			// (0xFF) and then tracks sorted with IPOD_S_GENRE (0), so aCategory[2] and
			// aCategory[3] stay at IPOD_C_NONE.
			case T.I.IPOD_I_PLAY_LIST:		/* Playlist */
				szMenu = T.M.IPOD_M_PLAY_LIST;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 2;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_PLAY_LIST;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_DEFAULT;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
		    	aCategory[1].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				break;
			// Three levels, artist then album then track. The artist level uses the same
			// IPOD_S_ALBUM key as the album level.
			case T.I.IPOD_I_ARTISTS:	/* Artists */
				szMenu = T.M.IPOD_M_ARTISTS;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 3;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_ARTIST;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				aCategory[1].nCategory = T.C.IPOD_C_ALBUM;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				aCategory[2].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[2].nIndex = 0;
		    	aCategory[2].nVal1 = 0;
		    	aCategory[2].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[2].nStartNo = -1;
		    	aCategory[2].nFocusedIndex = 0;
		    	aCategory[2].bIsAddedItem = false;
		    	aCategory[2].szTitle = "";
				break;
			// Two levels, albums sorted by IPOD_S_ALBUM followed by tracks.
			case T.I.IPOD_I_ALBUMS:		/* Albums */
				 szMenu = T.M.IPOD_M_ALBUMS;
				 this.nIndex = nIndex;
				 nVal1 = 0;
				 nHierarchy = 1;
				 nCategoryNum = 2;
				 nStartNo = 0;
				 nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_ALBUM;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";	
				aCategory[1].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";	
				break;
			// A single track level, so only aCategory[0] is filled and nCategoryNum is 1.
			case T.I.IPOD_I_SONGS:			/* Songs */
				szMenu = T.M.IPOD_M_SONGS;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 1;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				break;
			// Two levels, podcasts with the default sort key followed by tracks, the same shape as
			// the playlist preset.
			case T.I.IPOD_I_PODCASTS:	 /* Podcasts */
				szMenu = T.M.IPOD_M_PODCASTS;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 2;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_PODCAST;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_DEFAULT;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				aCategory[1].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				break;
			// The only preset that fills all four slots, so nCategoryNum equals the array length:
			// genre, artist, album, track.
			case T.I.IPOD_I_GENRES:			/* Genres */
				szMenu = T.M.IPOD_M_GENRES;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 4;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_GENRE;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				aCategory[1].nCategory = T.C.IPOD_C_ARTIST;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				aCategory[2].nCategory = T.C.IPOD_C_ALBUM;
		    	aCategory[2].nIndex = 0;
		    	aCategory[2].nVal1 = 0;
		    	aCategory[2].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[2].nStartNo = -1;
		    	aCategory[2].nFocusedIndex = 0;
		    	aCategory[2].bIsAddedItem = false;
		    	aCategory[2].szTitle = "";
				aCategory[3].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[3].nIndex = 0;
		    	aCategory[3].nVal1 = 0;
		    	aCategory[3].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[3].nStartNo = -1;
		    	aCategory[3].nFocusedIndex = 0;
		    	aCategory[3].bIsAddedItem = false;
		    	aCategory[3].szTitle = "";
				break;
			// Three levels, composer, album and track, the same shape as the artist preset with
			// the first category swapped.
			case T.I.IPOD_I_COMPOSERS:	/* Composers */
				szMenu = T.M.IPOD_M_COMPOSERS;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 3;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_COMPOSER;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				aCategory[1].nCategory = T.C.IPOD_C_ALBUM;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				aCategory[2].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[2].nIndex = 0;
		    	aCategory[2].nVal1 = 0;
		    	aCategory[2].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[2].nStartNo = -1;
		    	aCategory[2].nFocusedIndex = 0;
		    	aCategory[2].bIsAddedItem = false;
		    	aCategory[2].szTitle = "";
				break;
			// A single level whose category is IPOD_C_AUDIO_BOOK rather than IPOD_C_TRACK. This
			// makes it the only preset whose last level is not a track level, though it still uses
			// IPOD_S_GENRE.
			case T.I.IPOD_I_AUDIO_BOOK:	/* Audiobooks */
				szMenu = T.M.IPOD_M_AUDIO_BOOK;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 1;
				nCategoryNum = 1;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_AUDIO_BOOK;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				break;
			// The only case with nHierarchy 2, the value of T.H.IPOD_H_VIDEO. The other cases use
			// 1, which equals IPOD_H_AUDIO, except the jukebox case. The levels here are genre,
			// artist and track.
			case T.I.IPOD_I_VIDEO:			/* Video */
				szMenu = T.M.IPOD_M_VIDEO;
				this.nIndex = nIndex;
				nVal1 = 0;
				nHierarchy = 2;
				nCategoryNum = 3;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_GENRE;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";
				aCategory[1].nCategory = T.C.IPOD_C_ARTIST;
		    	aCategory[1].nIndex = 0;
		    	aCategory[1].nVal1 = 0;
		    	aCategory[1].nSortKey = T.S.IPOD_S_ALBUM;
		    	aCategory[1].nStartNo = -1;
		    	aCategory[1].nFocusedIndex = 0;
		    	aCategory[1].bIsAddedItem = false;
		    	aCategory[1].szTitle = "";
				aCategory[2].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[2].nIndex = 0;
		    	aCategory[2].nVal1 = 0;
		    	aCategory[2].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[2].nStartNo = -1;
		    	aCategory[2].nFocusedIndex = 0;
		    	aCategory[2].bIsAddedItem = false;
		    	aCategory[2].szTitle = "";
				break;
			case T.I.IPOD_I_JUKEBOX:			/* Jukebox */
				szMenu = T.M.IPOD_M_JUKEBOX;
				this.nIndex = nIndex;
				nVal1 = 0;
				// The jukebox case takes nHierarchy from T.H.IPOD_H_JUKEBOX instead of the literal
				// 1 or 2, and has a single track level.
				nHierarchy = T.H.IPOD_H_JUKEBOX;
				nCategoryNum = 1;
				nStartNo = 0;
				nFocusedIndex = 0;
				aCategory[0].nCategory = T.C.IPOD_C_TRACK;
		    	aCategory[0].nIndex = 0;
		    	aCategory[0].nVal1 = 0;
		    	aCategory[0].nSortKey = T.S.IPOD_S_GENRE;
		    	aCategory[0].nStartNo = -1;
		    	aCategory[0].nFocusedIndex = 0;
		    	aCategory[0].bIsAddedItem = false;
		    	aCategory[0].szTitle = "";				
				break;
			}
		}
		
		}
    
	/**
	 * All four sub-structures are allocated by field initializers, so a new instance never has
	 * them null and callers can write fields such as statInfo.dwVolume directly. dwNotiType starts
	 * at 0, the same value as T.Noti.IPOD_NOTI_REFRESH.
	 */
	public class MS_NOTI_INFO {
		public int							dwNotiType;	/* Notification Type */
		public MS_INFO					dockInfo = new MS_INFO();					/*	iPod Protocol Device Information */
		public MS_PLAY_INFO			playInfo = new MS_PLAY_INFO();		/*	iPod Protocol Track Playing Information */
		public MS_STATE_INFO			statInfo = new MS_STATE_INFO();		/*	iPod Protocol Device State Information */
		public MS_PREFERENCE		prefInfo = new MS_PREFERENCE();		/*	iPod Protocol Device Preference Information */
	}
    /*
     * Constants
     */
    public class T {
    /*
     * Notification Flags
     */
	public final static class Noti {
    	/**
    	 * These are sequential codes rather than single bits (0x03 equals 0x01 | 0x02), so compare
    	 * them with == or a switch, not with a mask.
    	 */
    	public static final int	IPOD_NOTI_REFRESH    		= 0x00;	/* Reserved as REFRESH flag */
    	public static final int	IPOD_NOTI_EJECT    		= 0x01;
    	public static final int	IPOD_NOTI_INSERT		= 0x02;
    	public static final int	IPOD_NOTI_CONNECT    	= 0x03;
    	public static final int	IPOD_NOTI_DISCONNECT    	= 0x04;
    	public static final int	IPOD_NOTI_PLAYSTATUS    	= 0x05;
    	public static final int	IPOD_NOTI_PREFERENCES    	= 0x06;
    	public static final int	IPOD_NOTI_STATEINFO    	= 0x07;
    }
    
    /*
     * Playing State
     */
	public final static class Play {
    	/**
    	 * Codes run from 0x00 to 0x05. Because 0x00 is also the int default, an unset int compared
    	 * against these reads as IPOD_PLAY_STATUS_STOP.
    	 */
    	public static final int	IPOD_PLAY_STATUS_STOP    				= 0x00;
    	public static final int	IPOD_PLAY_STATUS_PLAYING    		= 0x01;
    	public static final int	IPOD_PLAY_STATUS_PAUSE    				= 0x02;
    	public static final int	IPOD_PLAY_STATUS_FF    					= 0x03;
    	public static final int	IPOD_PLAY_STATUS_REW    				= 0x04;
    	public static final int	IPOD_PLAY_STATUS_STOP_FFREW    	= 0x05;
    };
    
    /*
     * Playing control
     */
	public final static class  PlayCon {
    	/**
    	 * Codes run from 0x01 to 0x09 with no 0x00 entry, so an int left at 0 matches no control.
    	 */
    	public static final int	IPOD_PLAY_CONTROL_PAUSE_PLAY    		= 0x01;
    	public static final int	IPOD_PLAY_CONTROL_STOP				    	= 0x02;
    	public static final int	IPOD_PLAY_CONTROL_NEXT_TRACK    	= 0x03;
    	public static final int	IPOD_PLAY_CONTROL_PREV_TRACK    	= 0x04;
    	public static final int	IPOD_PLAY_CONTROL_START_FF				= 0x05;
    	public static final int	IPOD_PLAY_CONTROL_START_REW				= 0x06;	
    	public static final int	IPOD_PLAY_CONTROL_STOP_FF_REW		= 0x07;
    	public static final int	IPOD_PLAY_CONTROL_NEXT_CHAPTER	= 0x08;
    	public static final int	IPOD_PLAY_CONTROL_PREV_CHAPTER	= 0x09;
    }
    
    /*
     * Variables mask in MS_STATE_INFO
     */
	public final static class State {
    	/**
    	 * Every constant except NOTIFICATION and NUM is a single bit. IPOD_STATE_MASK_NUM is 0x0F,
    	 * which covers TRACKPOSM, TRACKIDX, PLAYSTATUS and bit 0x04, so AND-ing a mask with it
    	 * does not test a single field.
    	 */
    	public static final int	IPOD_STATE_MASK_NOTIFICATION	= 0x00000000;
    	public static final int	IPOD_STATE_MASK_TRACKPOSM			 = 0x00000001;
    	public static final int	IPOD_STATE_MASK_TRACKIDX			= 0x00000002;
    	public static final int	IPOD_STATE_MASK_PLAYSTATUS		= 0x00000008;
    	public static final int	IPOD_STATE_MASK_VOLUME				 = 0x00000010;
    	public static final int	IPOD_STATE_MASK_BATTERY				= 0x00000020;
    	public static final int	IPOD_STATE_MASK_EQUALIZER			= 0x00000040;
    	public static final int	IPOD_STATE_MASK_SHUFFLE				= 0x00000080;
    	public static final int	IPOD_STATE_MASK_REPEAT				= 0x00000100;
    	public static final int	IPOD_STATE_MASK_BACKLIGHT			= 0x00000800;
    	public static final int	IPOD_STATE_MASK_HOLD					= 0x00001000;
    	public static final int	IPOD_STATE_MASK_SOUNDCHK		= 0x00002000;
    	public static final int	IPOD_STATE_MASK_ABOOKSPEED	= 0x00004000;
    	public static final int	IPOD_STATE_MASK_NUM						= 0x0000000F;
    }
    
    /*
     * Variables mask in MS_PREFERENCE
     */
	public final static class Pref {
    	/**
    	 * Single-bit values except NOTIFICATION (0) and NUM (0x0A). 0x0A has bit 0x02 set, the
    	 * same bit as IPOD_PREF_MASK_SCREEN_CONFIGURE.
    	 */
    	public static final int	IPOD_PREF_MASK_NOTIFICATION	= 0x00000000;
    	public static final int	IPOD_PREF_MASK_VIDEO_OUT			= 0x00000001;
    	public static final int	IPOD_PREF_MASK_SCREEN_CONFIGURE	= 0x00000002;
    	public static final int	IPOD_PREF_MASK_VIDEO_FORMAT			= 0x00000004;
    	public static final int	IPOD_PREF_MASK_VIDEO_CONNECTION	= 0x00000100;
    	public static final int	IPOD_PREF_MASK_CLOSE_CAPTION		= 0x00000200;
    	public static final int	IPOD_PREF_MASK_NUM							= 0x0000000A;
    }
    
    
    /*
     * Pages in UI
     */
	public final static class Page {
    	/**
    	 * Values run from 0 to 10 with no gaps, written partly in hex and partly in decimal.
    	 */
    	public static final int	PAGE_MAIN										= 0x00;
    	public static final int	PAGE_NOTIFICATION						= 0x01;
    	public static final int	PAGE_NOW_PLAYING							= 0x02;
    	public static final int	PAGE_MENU_BROWSER						= 0x03;
    	public static final int	PAGE_CON_SHORTCUTS					= 4;
    	public static final int	PAGE_CON_SHUFFLE							= 5;
    	public static final int	PAGE_CON_PLAY_MOR						= 6;
    	public static final int	PAGE_CON_JUKEBOX							= 7;
    	public static final int	PAGE_KEYBOARD							= 8;
    	public static final int	PAGE_VIEW_JUKEBOX_BROWSER		= 9;
    	public static final int	PAGE_EIDT_JUKEBOX_BROWSER		= 10;
    }
    
    /*
     * Items in the iPod Main Menu
     */
	public final static class I {
    	/**
    	 * Values 0x00 to 0x09 are exactly the cases handled by MS_MENU_STRUCT(int), and any other
    	 * value produces an unfilled menu.
    	 */
    	public static final int	IPOD_I_PLAY_LIST		= 0x00;
    	public static final int	IPOD_I_ARTISTS		= 0x01;
    	public static final int	IPOD_I_ALBUMS			= 0x02;
    	public static final int	IPOD_I_SONGS			= 0x03;
    	public static final int	IPOD_I_PODCASTS	 	= 0x04;
    	public static final int	IPOD_I_GENRES			= 0x05;
    	public static final int	IPOD_I_COMPOSERS	= 0x06;
    	public static final int	IPOD_I_AUDIO_BOOK		= 0x07;
    	public static final int	IPOD_I_VIDEO			= 0x08;
    	public static final int	IPOD_I_JUKEBOX		= 0x09;
    }
    /*
     * Category
     */
	public final static class  C {
    	/**
    	 * IPOD_C_NONE is 0, the default of an int, so a category slot that no constructor case
    	 * sets reads as none.
    	 */
    	public static final int	IPOD_C_NONE			= 0x00;
    	public static final int	IPOD_C_PLAY_LIST	= 0x01;
    	public static final int	IPOD_C_ARTIST	= 0x02;
    	public static final int	IPOD_C_ALBUM		= 0x03;
    	public static final int	IPOD_C_GENRE			= 0x04;
    	public static final int	IPOD_C_TRACK		= 0x05;
    	public static final int	IPOD_C_COMPOSER	= 0x06;
    	public static final int	IPOD_C_AUDIO_BOOK	= 0x07;
    	public static final int	IPOD_C_PODCAST	= 0x08;
    	public static final int	IPOD_C_VIDEO	= 0x09;
    }
    /* 
     * Sorting keys
     */
    public final static class S {
	/**
	 * Values 0x00 to 0x06 are consecutive, and IPOD_S_DEFAULT stands apart at 0xFF. The genre key
	 * is 0, so an unset nSortKey equals IPOD_S_GENRE, not IPOD_S_DEFAULT.
	 */
	public static final int	IPOD_S_GENRE    		= 0x00;
	public static final int	IPOD_S_ARTIST		= 0x01;
	public static final int	IPOD_S_COMPOSER		= 0x02;
	public static final int	IPOD_S_ALBUM		= 0x03;
	public static final int	IPOD_S_NAME	 		= 0x04;
	public static final int	IPOD_S_PLAY_LIST    	= 0x05;
	public static final int	IPOD_S_RELEASE_DATE	= 0x06;
	public static final int	IPOD_S_DEFAULT		= 0xFF;
    }
    /*
     * Hierarchy
     */
	public final static class  H {
    	/**
    	 * IPOD_H_AUDIO and IPOD_H_VIDEO equal the literals 1 and 2 that the menu constructor
    	 * writes. Only the jukebox case refers to this class by name.
    	 */
    	public static final int	IPOD_H_AUDIO		= 0x01;
    	public static final int	IPOD_H_VIDEO		= 0x02;
    	public static final int	IPOD_H_JUKEBOX	= 0x29a;
    }
    
    
    /* 
     *	Menu Name
     */
	public final static class M {
    	/**
    	 * These are the szMenu strings that the menu constructor sets, one for each T.I item.
    	 */
    	public static final String		IPOD_M_PLAY_LIST		= "Playlist";
    	public static final String		IPOD_M_ARTISTS		= "Artists";
    	public static final String		IPOD_M_ALBUMS		= "Albums";
    	public static final String		IPOD_M_SONGS			= "Songs";
    	public static final String		IPOD_M_PODCASTS	= "Podcasts";
    	public static final String		IPOD_M_GENRES			= "Genres";
    	public static final String		IPOD_M_COMPOSERS	= "Composers";
    	public static final String		IPOD_M_AUDIO_BOOK	= "Audiobook";
    	public static final String		IPOD_M_VIDEO			= "Video";
    	public static final String		IPOD_M_JUKEBOX		= "Jukebox";
    }
    
    /**
     * These sit directly on T rather than in a nested class, so they are reached as
     * T.IPOD_RET_ITEM_MAX and T.IPOD_RET_JUKEBOX_ITEM_MAX.
     */
    public final static int IPOD_RET_JUKEBOX_ITEM_MAX	= 10;
    public final static int IPOD_RET_ITEM_MAX					= 300;
    


        }
}
