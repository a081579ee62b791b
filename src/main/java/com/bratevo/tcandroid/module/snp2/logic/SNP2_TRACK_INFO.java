/*
 * Decodes one track-information response into public fields, reading the status header first
 * through SNP2_STATUS_INFO and then walking the rest of the buffer with that header's skipIndex as
 * a shared read cursor. Every read advances the cursor by exactly the bytes it consumed, so the
 * fields must be read in wire order. Copy moves a parsed result into another instance.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

public class SNP2_TRACK_INFO {
	/**
	 * Debug-level logger that prints each decoded field.
	 */
	private static final Logger log = new Logger(SNP2_TRACK_INFO.class.getSimpleName(), Logger.Levels.DEBUG);

	public SNP2_STATUS_INFO statInfo = new SNP2_STATUS_INFO();
	public int nAlbumArtworkType;
	public String strAlbumArtworkURL = "";
	public String strTrackName = "";
	public String strArtistName = "";
	public String strAlbumName = "";
	public int nCurrentTime;
	public int nRemainingTime;
	public int nNowTrackIndex;
	public int nTotalTrackCount;
	public String strFileFormatType = "";
	public String strSoundField = "";
	public String strAudioQuality = "";
	
	public SNP2_TRACK_INFO() {
	}
	
	// Parses the track fields that follow the status header in the response buffer.
	public SNP2_TRACK_INFO(byte[] pBuffer) {
		// A null buffer leaves the field defaults: an empty status object, empty strings and zero
		// numbers.
		if (pBuffer == null) return;
		
		statInfo = new SNP2_STATUS_INFO(pBuffer);
		// A skipIndex of -1 means the status header could not be parsed, so every track field
		// keeps its default.
		if (statInfo.skipIndex == -1) return;
		
		// The artwork type is a single byte; for example, with the header ending at offset 10 it
		// is read from offset 10 and the cursor moves to 11.
		nAlbumArtworkType = CommandFormat.makeIntForBytes(pBuffer, statInfo.skipIndex, 1);
		statInfo.skipIndex += 1;
		log.print(String.format("AlbumArtwork Type = 0x%02X", nAlbumArtworkType));
		
		// Only type 1 carries a URL string; with any other type no bytes are consumed, so the
		// track name starts right after the type byte.
		if (nAlbumArtworkType == 1)	{
			CommandFormat.ReturnString strRet = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
			strAlbumArtworkURL = strRet.mReturnString;
			statInfo.skipIndex += strRet.mReturnStringBytesLength;
			log.print(String.format("Album Artwork URL: [%s]", strAlbumArtworkURL));
		}
		
		// Each string read returns both the text and the number of bytes it spanned, and adding
		// that span moves the cursor onto the next field.
		CommandFormat.ReturnString strRet = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strTrackName = strRet.mReturnString;
		statInfo.skipIndex += strRet.mReturnStringBytesLength;
		
		CommandFormat.ReturnString strRet1 = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strArtistName = strRet1.mReturnString;
		statInfo.skipIndex += strRet1.mReturnStringBytesLength;
		
		CommandFormat.ReturnString strRet2 = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strAlbumName = strRet2.mReturnString;
		statInfo.skipIndex += strRet2.mReturnStringBytesLength;
		
		// Four 4-byte integers follow in a row, so together they advance the cursor by 16 bytes.
		nCurrentTime = CommandFormat.makeIntForBytes(pBuffer, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
		
		nRemainingTime = CommandFormat.makeIntForBytes(pBuffer, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
		
		nNowTrackIndex = CommandFormat.makeIntForBytes(pBuffer, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
		
		nTotalTrackCount = CommandFormat.makeIntForBytes(pBuffer, statInfo.skipIndex, 4);
		statInfo.skipIndex += 4;
		
		// Three trailing strings; reading them in any other order would shift every later offset.
		CommandFormat.ReturnString strRet3 = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strFileFormatType = strRet3.mReturnString;
		statInfo.skipIndex += strRet3.mReturnStringBytesLength;
		
		CommandFormat.ReturnString strRet4 = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strSoundField = strRet4.mReturnString;
		statInfo.skipIndex += strRet4.mReturnStringBytesLength;
		
		CommandFormat.ReturnString strRet5 = CommandFormat.makeStringForBytes(pBuffer, statInfo.skipIndex);
		strAudioQuality = strRet5.mReturnString;
		statInfo.skipIndex += strRet5.mReturnStringBytesLength;
		
		log.print(String.format("Track Name: [%s]", strTrackName));
		log.print(String.format("Artist Name: [%s]", strArtistName));
		log.print(String.format("Album Name: [%s]", strAlbumName));
		log.print(String.format("Curr. Time:%d, Remaining Time:%d", nCurrentTime, nRemainingTime));
		log.print(String.format("track %d of %d", nNowTrackIndex, nTotalTrackCount));
		
		log.print(String.format("[%s] [%s] [%s]", strFileFormatType, strSoundField, strAudioQuality));
	}
	
	/**
	 * Writes this instance's track fields into stTrackInfo, overwriting what it held; the status
	 * part goes through SNP2_STATUS_INFO.Copy with the argument's statInfo.
	 */
	public void Copy(SNP2_TRACK_INFO stTrackInfo) {
		statInfo.Copy(stTrackInfo.statInfo);
		stTrackInfo.nAlbumArtworkType = nAlbumArtworkType;
		stTrackInfo.strAlbumArtworkURL = strAlbumArtworkURL;
		stTrackInfo.strTrackName = strTrackName;
		stTrackInfo.strArtistName = strArtistName;
		stTrackInfo.strAlbumName = strAlbumName;
		stTrackInfo.nCurrentTime = nCurrentTime;
		stTrackInfo.nRemainingTime = nRemainingTime;
		stTrackInfo.nNowTrackIndex = nNowTrackIndex;
		stTrackInfo.nTotalTrackCount = nTotalTrackCount;
		stTrackInfo.strFileFormatType = strFileFormatType;
		stTrackInfo.strSoundField = strSoundField;
		stTrackInfo.strAudioQuality = strAudioQuality;
	}
}
