/*
 * Decodes one binary now-playing status message into public fields: a one-byte music service type,
 * then (for non-zero types) a 4-byte valid value, 4-byte message type and 4-byte status word, then
 * a service-specific payload. The byte constructor walks the array with the shared cursor
 * skipIndex, reading fixed-width integers and length-carrying strings through CommandFormat and
 * advancing the cursor by each field's consumed size. It fills the flag fields from the status
 * word and builds one per-service detail object into authDatas. Copy transfers the decoded state
 * into another instance, rebuilding the detail object for the target.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

public class SNP2_STATUS_INFO {

    private static final Logger log = new Logger("SNP2_STATUS_INFO", Logger.Levels.DEBUG);

    /**
     * Set to -1 when the constructor got null data or service type 0; otherwise it ends at the
     * count of bytes the constructor consumed.
     */
    public int skipIndex = 0; // 현재읽고있는 위치 저장
    /**
     * Codes the constructor handles: 0 stops parsing, 1 MyMusic, 2 Pandora, 3 Rhapsody, 4
     * SiriusXM, 5 vTuner, 6 Windows Media, 7 Deezer; any other value leaves authDatas null.
     */
    public int nMusicServiceType = 0; // Current Service Type
    /**
     * Raw bytes 5..8 of the message; the same four bytes are also decoded into nMessageCode.
     */
    public byte[] baMessageType = new byte[4];
    /**
     * Raw bytes 9..12 of the message; SetStatusValue decodes the same four bytes into the flag
     * fields below.
     */
    public byte[] baStatusType = new byte[4];
    public int nMessageCode = 0;
    /**
     * The flag fields from here to nForwardOff are only ever raised from 0 by SetStatusValue, so a
     * cleared bit keeps the default 0.
     */
    public int nSuffle = 0; // 0 : off, 1 : on
    /**
     * 0 when neither repeat bit is set, 1 for bit 0x20, 2 for bit 0x40 (wins if both are set).
     */
    public int nRepeat = 0;
    /**
     * Set from bits 0x100→2, 0x200→1, 0x400→0, 0x800→5, 0x4000→3, 0x8000→4; stays 0 when none is
     * set.
     */
    public int nPlayStatus = 0;
    /**
     * 1 for bit 0x1000, 2 for bit 0x2000 (wins if both are set).
     */
    public int nThumbs = 0;
    public int nLiveOff = 0; // 0 : Live On, 1 : Live Off
    public int nInactivityTimeOut = 0; // 0 : None, 1 : Inactivity Timeout
    public int nSkipMinusOff = 0; // 0 : Skip - On, 1 : Skip - Off
    public int nSkipPlusOff = 0; // 0 : Skip + On, 1 : Skip + Off
    public int nRewindOff = 0; // 0 : Rewind On, 1 : Rewind Off
    public int nForwardOff = 0; // 0 : Forward On, 1 : Forward Off
    /**
     * Holds the SNP2_STATUS_INFO_* detail object that matches nMusicServiceType (for example an
     * SNP2_STATUS_INFO_PAN for type 2); Copy casts it on that assumption.
     */
    public Object authDatas;
    /**
     * Filled from the last string of the service payload; stays empty for service types and play
     * types whose payload carries no location string.
     */
    public String strLocName = "";

    /**
     * Read from bytes 1..4; left 0 when parsing stops at service type 0.
     */
    public int nNowPlayingValidValue;
    /**
     * Mirrors the mode byte of the Rhapsody, SiriusXM, vTuner and Deezer detail objects; other
     * services leave it 0.
     */
    public int NowPlayingModeType;

    /**
     * Builds an empty instance, typically as the target of Copy; skipIndex stays 0 here, unlike
     * the null-data path of the byte constructor.
     */
    public SNP2_STATUS_INFO() {
        super();
        authDatas = null;
    };

    /**
     * Parses the whole message in one pass; each read depends on skipIndex having been advanced
     * past the previous field, so fields cannot be reordered without changing the wire layout.
     */
    public SNP2_STATUS_INFO(byte[] datas) {
        super();
        // Null input yields an all-default object marked by skipIndex -1, with no exception.
        if (datas == null) {
            skipIndex = -1;
            return;
        }
        // Byte 0 selects both whether parsing continues and which payload layout follows the
        // common header.
        nMusicServiceType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
        skipIndex += 1;
        // Type 0 carries a string and a message type only for logging, then parsing stops; no
        // header, status or detail fields are set.
        if (nMusicServiceType == 0) {
            CommandFormat.ReturnString macAddr;
            try {
                macAddr = CommandFormat.makeStringForBytes(datas, skipIndex);
                log.print("Mac Address : " + macAddr.mReturnString);
                skipIndex += macAddr.mReturnStringBytesLength;
                // This local array shadows the field, so the field baMessageType keeps its zero
                // bytes on this path.
                byte[] baMessageType = new byte[4];

                System.arraycopy(datas, skipIndex, baMessageType, 0, baMessageType.length);
                log.print(String.format("Message Type: 0x%02x%02x%02x%02x", baMessageType[0], baMessageType[1], baMessageType[2], baMessageType[3]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            log.print("Play Stop...");
            // Marks the object as stopped the same way as null input.
            skipIndex = -1;
            return;
        }
        // Common header for types other than 0: with type at byte 0, this value sits at bytes
        // 1..4, message type at 5..8 and status at 9..12, so the service payload begins at offset
        // 13.
        nNowPlayingValidValue = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
        skipIndex += 4;
        // The raw bytes are copied before the cursor moves, so the array and the integer msgCode
        // come from the same four bytes; System.arraycopy throws on a message shorter than the
        // header, and this path has no catch.
        System.arraycopy(datas, skipIndex, baMessageType, 0, baMessageType.length);
        int msgCode = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
        skipIndex += 4;
        System.arraycopy(datas, skipIndex, baStatusType, 0, baStatusType.length);
        int StatusCode = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
        skipIndex += 4;
        log.print(String.format("Music Service Type :[%s]", nMusicServiceType));
        log.print(String.format("Now Playing Valid Value: %d", nNowPlayingValidValue));
        log.print(String.format("Message Type: 0x%02x%02x%02x%02x", baMessageType[0], baMessageType[1], baMessageType[2], baMessageType[3]));
        log.print(String.format("Status Type: 0x%02x%02x%02x%02x", baStatusType[0], baStatusType[1], baStatusType[2], baStatusType[3]));

        // The two setters touch disjoint fields, so their order does not change the result.
        SetStatusValue(StatusCode);
        SetMessageValue(msgCode);

        // A service type outside 1..7 matches no case: the header fields are set, but authDatas
        // stays null and strLocName stays empty.
        switch (nMusicServiceType) {
        case 1: // MyMusic
            // Five 4-byte integers in wire order track, album, artist, genre, playlist; with the
            // payload at offset 13 they occupy 13, 17, 21, 25 and 29, and the strings start at 33.
            SNP2_STATUS_INFO_MYM mMYM = new SNP2_STATUS_INFO_MYM();
            mMYM.nTrackId = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
            skipIndex += 4;
            mMYM.nAlbumId = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
            skipIndex += 4;
            mMYM.nArtistId = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
            skipIndex += 4;
            mMYM.nGenreId = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
            skipIndex += 4;
            mMYM.nPlaylistId = CommandFormat.makeIntForBytes(datas, skipIndex, 4);
            skipIndex += 4;
            // Each string read returns its text and how many bytes it took, and the cursor
            // advances by that count rather than by the text length.
            CommandFormat.ReturnString lstring = CommandFormat.makeStringForBytes(datas, skipIndex);
            mMYM.strPlaylistName = lstring.mReturnString;
            skipIndex += lstring.mReturnStringBytesLength;
            CommandFormat.ReturnString lstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
            strLocName = lstring2.mReturnString;
            skipIndex += lstring2.mReturnStringBytesLength;
            authDatas = mMYM;
            log.print(String.format("TrackId: %d", mMYM.nTrackId));
            log.print(String.format("nArtistId: %d", mMYM.nArtistId));
            log.print(String.format("nAlbumId: %d", mMYM.nAlbumId));
            log.print(String.format("nPlaylistId: %d", mMYM.nPlaylistId));
            log.print(String.format("strPlaylistName: [%s]", mMYM.strPlaylistName));
            log.print(String.format("MyMusic Location Name: [%s]", strLocName));
            break;
        case 2: { // Pandora
            // Pandora payload is three strings in order: station token, track token, location
            // name.
            SNP2_STATUS_INFO_PAN mPAN = new SNP2_STATUS_INFO_PAN();
            CommandFormat.ReturnString pstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mPAN.strStationToken = pstring1.mReturnString;
            skipIndex += pstring1.mReturnStringBytesLength;
            CommandFormat.ReturnString pstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mPAN.strTrackToken = pstring2.mReturnString;
            skipIndex += pstring2.mReturnStringBytesLength;
            CommandFormat.ReturnString pstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
            strLocName = pstring3.mReturnString;
            skipIndex += pstring3.mReturnStringBytesLength;
            authDatas = mPAN;
            log.print(String.format("Music Station Token: [%s]", mPAN.strStationToken));
            log.print(String.format("Music Track Token: [%s]", mPAN.strTrackToken));
            log.print(String.format("Pandora Station Name: [%s]", strLocName));
        }
            break;
        case 3: { // Rhapsody

            SNP2_STATUS_INFO_RHA mRHA = new SNP2_STATUS_INFO_RHA();
            // A mode byte of 1 inserts a station id string before the track, artist and album ids;
            // any other value goes straight to them.
            mRHA.NowPlayingModeType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;

            if (mRHA.NowPlayingModeType == 1) {
                CommandFormat.ReturnString pstring = CommandFormat.makeStringForBytes(datas, skipIndex);
                mRHA.strStationId = pstring.mReturnString;
                skipIndex += pstring.mReturnStringBytesLength;
                log.print(String.format("NowPlayingModeType: [%s]", "Radi Station Playing!!!!"));
                log.print(String.format("Station Id: [%s]", mRHA.strStationId));
            } else {
                log.print(String.format("NowPlayingModeType: [%s]", "Normal Now Playing!!!!"));
            }

            CommandFormat.ReturnString rstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mRHA.strTrackId = rstring1.mReturnString;
            skipIndex += rstring1.mReturnStringBytesLength;
            CommandFormat.ReturnString rstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mRHA.strArtistId = rstring2.mReturnString;
            skipIndex += rstring2.mReturnStringBytesLength;
            CommandFormat.ReturnString rstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mRHA.strAlbumId = rstring3.mReturnString;
            skipIndex += rstring3.mReturnStringBytesLength;
            log.print(String.format("Track Id: [%s]", mRHA.strTrackId));
            log.print(String.format("Artist Id: [%s]", mRHA.strArtistId));
            log.print(String.format("Album Id: [%s]", mRHA.strAlbumId));

            // Play type 1 or 2 is followed by a location string (station name or playlist name);
            // any other value ends the payload without one.
            mRHA.NowPlayingPlayType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;
            switch (mRHA.NowPlayingPlayType) {
            case 1:
                CommandFormat.ReturnString rstring = CommandFormat.makeStringForBytes(datas, skipIndex);
                strLocName = rstring.mReturnString;
                skipIndex += rstring.mReturnStringBytesLength;
                log.print(String.format("Rhapsody Station Name: [%s]", strLocName));
                break;
            case 2:
                CommandFormat.ReturnString rstring01 = CommandFormat.makeStringForBytes(datas, skipIndex);
                strLocName = rstring01.mReturnString;
                skipIndex += rstring01.mReturnStringBytesLength;
                log.print(String.format("Rhapsody Playlist Name: [%s]", strLocName));
                break;
            default:
                break;
            }
            authDatas = mRHA;
            // The mode is copied to the outer field as well so callers can read it without casting
            // authDatas.
            NowPlayingModeType = mRHA.NowPlayingModeType;
        }
            break;
        case 4: { // SiriusXM
            SNP2_STATUS_INFO_SIR mSIR = new SNP2_STATUS_INFO_SIR();
            // SiriusXM payload: mode byte, channel id, then show id and access control key only
            // when mode is 1, and always a final location string.
            mSIR.NowPlayingModeType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;
            CommandFormat.ReturnString sstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mSIR.strChannelId = sstring1.mReturnString;
            skipIndex += sstring1.mReturnStringBytesLength;
            log.print(String.format("Channel Id: [%s]", mSIR.strChannelId));
            if (mSIR.NowPlayingModeType == 1) {
                CommandFormat.ReturnString sstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mSIR.strShowId = sstring2.mReturnString;
                skipIndex += sstring2.mReturnStringBytesLength;
                log.print(String.format("Show Id: [%s]", mSIR.strShowId));
                CommandFormat.ReturnString acskey = CommandFormat.makeStringForBytes(datas, skipIndex);
                mSIR.strAccessControlKey = acskey.mReturnString;
                skipIndex += acskey.mReturnStringBytesLength;
                log.print(String.format("Access Control Key: [%s]", mSIR.strAccessControlKey));
            }
            authDatas = mSIR;
            NowPlayingModeType = mSIR.NowPlayingModeType;

            // Read after the optional fields, so its offset depends on the mode: with mode 1 it
            // follows the access control key, otherwise the channel id.
            CommandFormat.ReturnString sstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
            strLocName = sstring3.mReturnString;
            skipIndex += sstring3.mReturnStringBytesLength;
            log.print(String.format("SiriusXM Channel Name: [%s]", strLocName));

        }
            break;
        case 5: { // vTuner
            SNP2_STATUS_INFO_VTU mVTU = new SNP2_STATUS_INFO_VTU();
            // Mode 0 and mode 1 each read five strings in their own order; mode 1 reuses
            // strStreamURL as its fifth field.
            mVTU.NowPlayingModeType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;
            if (mVTU.NowPlayingModeType == 0) {
                CommandFormat.ReturnString vstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strStationId = vstring1.mReturnString;
                skipIndex += vstring1.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strStationName = vstring2.mReturnString;
                skipIndex += vstring2.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strStreamURL = vstring3.mReturnString;
                skipIndex += vstring3.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring4 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strShowName = vstring4.mReturnString;
                skipIndex += vstring4.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring5 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strTitleLocation = vstring5.mReturnString;
                skipIndex += vstring5.mReturnStringBytesLength;

                log.print(String.format("Station Id: [%s]", mVTU.strStationId));
                log.print(String.format("Station Name: [%s]", mVTU.strStationName));
                log.print(String.format("Stream URL: [%s]", mVTU.strStreamURL));
                log.print(String.format("Show Name: [%s]", mVTU.strShowName));
                log.print(String.format("Title Location: [%s]", mVTU.strTitleLocation));
            } else if (mVTU.NowPlayingModeType == 1) {
                CommandFormat.ReturnString vstring5 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strShowOnDemandId = vstring5.mReturnString;
                skipIndex += vstring5.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring6 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strShowOnDemandName = vstring6.mReturnString;
                skipIndex += vstring6.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring7 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strShowEpisodeId = vstring7.mReturnString;
                skipIndex += vstring7.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring8 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strShowEpisodeName = vstring8.mReturnString;
                skipIndex += vstring8.mReturnStringBytesLength;
                CommandFormat.ReturnString vstring9 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mVTU.strStreamURL = vstring9.mReturnString;
                skipIndex += vstring9.mReturnStringBytesLength;

                log.print(String.format("Show OnDemand Id: [%s]", mVTU.strShowOnDemandId));
                log.print(String.format("Show OnDemand Name: [%s]", mVTU.strShowOnDemandName));
                log.print(String.format("Show Episode Id: [%s]", mVTU.strShowEpisodeId));
                log.print(String.format("Show Episode Name: [%s]", mVTU.strShowEpisodeName));
                log.print(String.format("Stream URL: [%s]", mVTU.strStreamURL));
            } else {
                log.print(String.format("NowPlayingModeType = 0x%02X", mVTU.NowPlayingModeType));
                // For any other mode the cursor is stepped back one byte, so the byte just read as
                // the mode is read again as the start of the location string below.
                skipIndex -= 1;
            }
            authDatas = mVTU;
            NowPlayingModeType = mVTU.NowPlayingModeType;
            // Read for every vTuner mode, including the rewound case.
            CommandFormat.ReturnString vstring_ = CommandFormat.makeStringForBytes(datas, skipIndex);
            strLocName = vstring_.mReturnString;
            skipIndex += vstring_.mReturnStringBytesLength;
            log.print(String.format("vTuner Location Name: [%s]", strLocName));

        }
            break;
        case 6: { // Windows Media
            SNP2_STATUS_INFO_WIM mWIM = new SNP2_STATUS_INFO_WIM();

            // Windows Media payload is four strings: storage device id, parent item ids, item id,
            // then location name.
            CommandFormat.ReturnString wstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mWIM.strStorageDeviceId = wstring1.mReturnString;
            skipIndex += wstring1.mReturnStringBytesLength;

            CommandFormat.ReturnString wstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mWIM.strParentItemIds = wstring2.mReturnString;
            skipIndex += wstring2.mReturnStringBytesLength;

            CommandFormat.ReturnString wstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mWIM.strItemId = wstring3.mReturnString;
            skipIndex += wstring3.mReturnStringBytesLength;

            CommandFormat.ReturnString wstring4 = CommandFormat.makeStringForBytes(datas, skipIndex);
            strLocName = wstring4.mReturnString;
            skipIndex += wstring4.mReturnStringBytesLength;

            authDatas = mWIM;

            log.print(String.format("Storage Device Id: [%s]", mWIM.strStorageDeviceId));
            log.print(String.format("Parent Item Id:    [%s]", mWIM.strParentItemIds));
            log.print(String.format("Item Id:           [%s]", mWIM.strItemId));
            log.print(String.format("Windows Media Location Name: [%s]", strLocName));
        }
            break;
        case 7: // Deezer
            SNP2_STATUS_INFO_DEZ mDEZ = new SNP2_STATUS_INFO_DEZ();

            // Deezer starts with two bytes, mode type then play type; the play type decides both
            // the optional id that follows and whether a location string ends the payload.
            mDEZ.NowPlayingModeType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;
            mDEZ.NowPlayingPlayType = CommandFormat.makeIntForBytes(datas, skipIndex, 1);
            skipIndex += 1;
            log.print("NowPlaying Mode Type = " + mDEZ.NowPlayingModeType);
            log.print("NowPlaying Play Type = " + mDEZ.NowPlayingPlayType);

            switch (mDEZ.NowPlayingPlayType) {
            case 1:
                CommandFormat.ReturnString dstring1 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mDEZ.strStationId = dstring1.mReturnString;
                skipIndex += dstring1.mReturnStringBytesLength;
                log.print(String.format("NowPlayingPlayType: [%s]", "Radio Station Playing!!!!"));
                log.print(String.format("Station Id: [%s]", mDEZ.strStationId));
                break;
            case 2:
                CommandFormat.ReturnString dstring11 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mDEZ.strPlaylistId = dstring11.mReturnString;
                skipIndex += dstring11.mReturnStringBytesLength;
                log.print(String.format("NowPlayingPlayType: [%s]", "Playlist Playing!!!!"));
                log.print(String.format("Playlist Id: [%s]", mDEZ.strPlaylistId));

                break;
            // Play type 3 stores its artist station id in the same strStationId field as play type
            // 1.
            case 3:
                CommandFormat.ReturnString dstring2 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mDEZ.strStationId = dstring2.mReturnString;
                skipIndex += dstring2.mReturnStringBytesLength;
                log.print(String.format("NowPlayingPlayType: [%s]", "Artist Radio Station Playing!!!!"));
                log.print(String.format("Artist Station Id: [%s]", mDEZ.strStationId));
                break;
            default:
                break;
            }

            CommandFormat.ReturnString dstring3 = CommandFormat.makeStringForBytes(datas, skipIndex);
            mDEZ.strTrackId = dstring3.mReturnString;
            skipIndex += dstring3.mReturnStringBytesLength;

            log.print(String.format("Track Id: [%s]", mDEZ.strTrackId));

            // Artist and album ids are present only when the track id parses to a positive number;
            // Long.parseLong throws NumberFormatException for non-numeric text, and nothing here
            // catches it. For example track id "0" skips straight to the location string.
            if (Long.parseLong(mDEZ.strTrackId) > 0) {
                CommandFormat.ReturnString dstring4 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mDEZ.strArtistId = dstring4.mReturnString;
                skipIndex += dstring4.mReturnStringBytesLength;
                CommandFormat.ReturnString dstring5 = CommandFormat.makeStringForBytes(datas, skipIndex);
                mDEZ.strAlbumId = dstring5.mReturnString;
                skipIndex += dstring5.mReturnStringBytesLength;

                log.print(String.format("Artist Id: [%s]", mDEZ.strArtistId));
                log.print(String.format("Album Id: [%s]", mDEZ.strAlbumId));

            }

            // Play type 4 reads no id above but still carries a location string; play types
            // outside 1..4 end the payload after the track data.
            switch (mDEZ.NowPlayingPlayType) {
            case 1:
            case 2:
            case 3:
            case 4:
                CommandFormat.ReturnString dstring6 = CommandFormat.makeStringForBytes(datas, skipIndex);
                strLocName = dstring6.mReturnString;
                skipIndex += dstring6.mReturnStringBytesLength;
                log.print(String.format("Deezer Location Name: [%s]", strLocName));
                break;
            default:
                break;
            }
            authDatas = mDEZ;
            NowPlayingModeType = mDEZ.NowPlayingModeType;
            break;
        }
    }

    /**
     * Stores the decoded message type integer; the raw bytes stay in baMessageType.
     */
    private void SetMessageValue(int msgCode) {
        nMessageCode = msgCode;
        log.print(String.format("Message Code: [%d]", nMessageCode));
    }

    /**
     * Maps single bits of the status word onto flag fields; checks run in a fixed order and a
     * later matching bit overwrites an earlier one in the same field. For example 0x0241 gives
     * nSuffle 1, nRepeat 2 (0x40) and nPlayStatus 1 (0x200), and 0x8100 gives nPlayStatus 4
     * because 0x8000 is checked after 0x100.
     */
    private void SetStatusValue(int StatusCode) {
        // The masks are all below the sign bit, so the greater-than-zero test is the same as a
        // non-zero test.
        if ((StatusCode & 0x01) > 0) {
            nSuffle = 1;
        }
        if ((StatusCode & 0x20) > 0) {
            nRepeat = 1;
        }
        // Checked after 0x20, so when both repeat bits are set the value ends as 2.
        if ((StatusCode & 0x40) > 0) {
            nRepeat = 2;
        }
        // The six play-status bits are tested in the order 0x100, 0x200, 0x400, 0x800, 0x4000,
        // 0x8000; with several set, the last one tested decides.
        if ((StatusCode & 0x100) > 0) {
            nPlayStatus = 2;
        }
        if ((StatusCode & 0x200) > 0) {
            nPlayStatus = 1;
        }
        if ((StatusCode & 0x400) > 0) {
            nPlayStatus = 0;
        }
        if ((StatusCode & 0x800) > 0) {
            nPlayStatus = 5;
        }
        if ((StatusCode & 0x4000) > 0) {
            nPlayStatus = 3;
        }
        if ((StatusCode & 0x8000) > 0) {
            nPlayStatus = 4;
        }
        // Tested in ascending order, so 0x2000 wins over 0x1000.
        if ((StatusCode & 0x1000) > 0) {
            nThumbs = 1;
        }
        if ((StatusCode & 0x2000) > 0) {
            nThumbs = 2;
        }
        // The bits 0x02 to 0x80 and 0x10000 each drive an independent on/off flag and do not
        // override one another.
        if ((StatusCode & 0x80) > 0) {
            nLiveOff = 1;
        }
        if ((StatusCode & 0x10000) > 0) {
            nInactivityTimeOut = 1;
        }
        if ((StatusCode & 0x02) > 0) {
            nSkipMinusOff = 1;
        }
        if ((StatusCode & 0x04) > 0) {
            nSkipPlusOff = 1;
        }
        if ((StatusCode & 0x08) > 0) {
            nRewindOff = 1;
        }
        if ((StatusCode & 0x10) > 0) {
            nForwardOff = 1;
        }

        // Logs only the final decoded values, after all overrides have been applied.
        log.print(String.format("play status: %d, suffle: %d, repeat: %d, thumbs: %d", nPlayStatus, nSuffle, nRepeat, nThumbs));
        log.print(String.format("Live off: %d, InActivity Timeout: %d", nLiveOff, nInactivityTimeOut));
        log.print(String.format("Skip- off: %d, Skip+ off: %d", nSkipMinusOff, nSkipPlusOff));
        log.print(String.format("Rewind off: %d, Forward off: %d", nRewindOff, nForwardOff));
    }

    /**
     * Writes this object's decoded state into m: header fields, status flags, a freshly built
     * detail object, location name and mode; skipIndex and baMessageType are not transferred.
     */
    public void Copy(SNP2_STATUS_INFO m) {
        m.nMusicServiceType = nMusicServiceType;
        m.nNowPlayingValidValue = nNowPlayingValidValue;

        // Requires m.baStatusType to hold at least four bytes, as the field initializer gives it.
        System.arraycopy(baStatusType, 0, m.baStatusType, 0, baStatusType.length);
        m.nMessageCode = nMessageCode;
        m.nSuffle = nSuffle;
        m.nRepeat = nRepeat;
        m.nPlayStatus = nPlayStatus;
        m.nThumbs = nThumbs;
        m.nLiveOff = nLiveOff;
        m.nInactivityTimeOut = nInactivityTimeOut;
        m.nSkipMinusOff = nSkipMinusOff;
        m.nSkipPlusOff = nSkipPlusOff;
        m.nRewindOff = nRewindOff;
        m.nForwardOff = nForwardOff;

        // A new detail object is built for m so the two instances do not share it; authDatas must
        // be the detail class for nMusicServiceType, or the cast throws ClassCastException. For
        // types outside 1..7, m.authDatas keeps whatever it held before.
        switch (nMusicServiceType) {
        case 1: { // MyMusic
            SNP2_STATUS_INFO_MYM temp = new SNP2_STATUS_INFO_MYM();

            temp.nTrackId = ((SNP2_STATUS_INFO_MYM) authDatas).nTrackId;
            temp.nArtistId = ((SNP2_STATUS_INFO_MYM) authDatas).nArtistId;
            temp.nGenreId = ((SNP2_STATUS_INFO_MYM) authDatas).nGenreId;
            temp.nAlbumId = ((SNP2_STATUS_INFO_MYM) authDatas).nAlbumId;
            temp.nPlaylistId = ((SNP2_STATUS_INFO_MYM) authDatas).nPlaylistId;
            temp.strPlaylistName = ((SNP2_STATUS_INFO_MYM) authDatas).strPlaylistName;
            m.authDatas = temp;
        }
            break;
        case 2: { // Pandora
            SNP2_STATUS_INFO_PAN temp = new SNP2_STATUS_INFO_PAN();

            temp.strStationToken = ((SNP2_STATUS_INFO_PAN) authDatas).strStationToken;
            temp.strTrackToken = ((SNP2_STATUS_INFO_PAN) authDatas).strTrackToken;
            m.authDatas = temp;
        }
            break;
        case 3: { // Rhapsody
            SNP2_STATUS_INFO_RHA temp = new SNP2_STATUS_INFO_RHA();
            temp.NowPlayingModeType = ((SNP2_STATUS_INFO_RHA) authDatas).NowPlayingModeType;
            temp.strStationId = ((SNP2_STATUS_INFO_RHA) authDatas).strStationId;
            temp.strTrackId = ((SNP2_STATUS_INFO_RHA) authDatas).strTrackId;
            temp.strArtistId = ((SNP2_STATUS_INFO_RHA) authDatas).strArtistId;
            temp.strAlbumId = ((SNP2_STATUS_INFO_RHA) authDatas).strAlbumId;
            temp.NowPlayingPlayType = ((SNP2_STATUS_INFO_RHA) authDatas).NowPlayingPlayType;
            m.authDatas = temp;

        }
            break;
        case 4: { // SiriusXM
            SNP2_STATUS_INFO_SIR temp = new SNP2_STATUS_INFO_SIR();
            temp.NowPlayingModeType = ((SNP2_STATUS_INFO_SIR) authDatas).NowPlayingModeType;
            temp.strChannelId = ((SNP2_STATUS_INFO_SIR) authDatas).strChannelId;
            temp.strShowId = ((SNP2_STATUS_INFO_SIR) authDatas).strShowId;
            temp.strAccessControlKey = ((SNP2_STATUS_INFO_SIR) authDatas).strAccessControlKey;
            m.authDatas = temp;
        }
            break;
        case 5: { // vTuner
            SNP2_STATUS_INFO_VTU temp = new SNP2_STATUS_INFO_VTU();
            temp.NowPlayingModeType = ((SNP2_STATUS_INFO_VTU) authDatas).NowPlayingModeType;
            temp.strStationId = ((SNP2_STATUS_INFO_VTU) authDatas).strStationId;
            temp.strStationName = ((SNP2_STATUS_INFO_VTU) authDatas).strStationName;
            temp.strShowName = ((SNP2_STATUS_INFO_VTU) authDatas).strShowName;
            temp.strTitleLocation = ((SNP2_STATUS_INFO_VTU) authDatas).strTitleLocation;
            temp.strShowOnDemandId = ((SNP2_STATUS_INFO_VTU) authDatas).strShowOnDemandId;
            temp.strShowOnDemandName = ((SNP2_STATUS_INFO_VTU) authDatas).strShowOnDemandName;
            temp.strShowEpisodeId = ((SNP2_STATUS_INFO_VTU) authDatas).strShowEpisodeId;
            temp.strShowEpisodeName = ((SNP2_STATUS_INFO_VTU) authDatas).strShowEpisodeName;
            temp.strStreamURL = ((SNP2_STATUS_INFO_VTU) authDatas).strStreamURL;
            m.authDatas = temp;
        }
            break;
        case 6: { // Windows Media
            SNP2_STATUS_INFO_WIM temp = new SNP2_STATUS_INFO_WIM();
            temp.strStorageDeviceId = ((SNP2_STATUS_INFO_WIM) authDatas).strStorageDeviceId;
            temp.strParentItemIds = ((SNP2_STATUS_INFO_WIM) authDatas).strParentItemIds;
            temp.strItemId = ((SNP2_STATUS_INFO_WIM) authDatas).strItemId;
            m.authDatas = temp;
        }
            break;
        case 7: // Deezer
            SNP2_STATUS_INFO_DEZ temp = new SNP2_STATUS_INFO_DEZ();
            temp.NowPlayingModeType = ((SNP2_STATUS_INFO_DEZ) authDatas).NowPlayingModeType;
            temp.strStationId = ((SNP2_STATUS_INFO_DEZ) authDatas).strStationId;
            temp.strPlaylistId = ((SNP2_STATUS_INFO_DEZ) authDatas).strPlaylistId;
            temp.strTrackId = ((SNP2_STATUS_INFO_DEZ) authDatas).strTrackId;
            temp.strArtistId = ((SNP2_STATUS_INFO_DEZ) authDatas).strArtistId;
            temp.strAlbumId = ((SNP2_STATUS_INFO_DEZ) authDatas).strAlbumId;
            temp.NowPlayingPlayType = ((SNP2_STATUS_INFO_DEZ) authDatas).NowPlayingPlayType;
            m.authDatas = temp;
        }
        // Set for every service type, after the detail copy, including the cases with no matching
        // switch branch.
        m.strLocName = strLocName;
        m.NowPlayingModeType = NowPlayingModeType;
    }

}
