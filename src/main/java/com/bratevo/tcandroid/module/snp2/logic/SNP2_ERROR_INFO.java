/*
 * Parses an error reply into a service-type code, a four-byte value, and title, body and address
 * strings. The fields are read in this fixed order, with skipIndex as the moving cursor. Copy then
 * passes those fields to another instance.
 */
package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.utils.Logger;

public class SNP2_ERROR_INFO {
	private static final Logger log = new Logger("SNP2_ERROR_INFO", Logger.Levels.DEBUG);
	
	public int skipIndex = 0;
	
	public int nMusicServiceType = 0;
	public String strErrorTitleMsg = "";
	public String strErrorBodyMsg = "";
	public String strMacAddress = "";
	public int nNowPlayingValidValue;
	
	public SNP2_ERROR_INFO()
	{
		skipIndex = 0;
		nMusicServiceType = 0;
		strErrorTitleMsg = "";
		strErrorBodyMsg = "";
		strMacAddress = "";
	}
	
	/**
	 * A null packet sets skipIndex to -1 and leaves every other field at its default. Otherwise
	 * reads start at offsets 0, 1 and 5, and each string then advances the cursor by its own byte
	 * length. Reordering any read shifts every later offset.
	 */
	public SNP2_ERROR_INFO(byte[] _packet)
	{
		if(_packet == null)
		{
			skipIndex = -1;
			return;
		}
		
		nMusicServiceType = CommandFormat.makeIntForBytes(_packet, skipIndex, 1);
		skipIndex++;
		
		nNowPlayingValidValue = CommandFormat.makeIntForBytes(_packet, skipIndex, 4);
		skipIndex = skipIndex+4;
		
		CommandFormat.ReturnString errorTitle = CommandFormat.makeStringForBytes(_packet, skipIndex);
		strErrorTitleMsg = errorTitle.mReturnString;
		skipIndex = skipIndex + errorTitle.mReturnStringBytesLength;
		log.print("Error Title : " +strErrorTitleMsg);

		CommandFormat.ReturnString errorBody = CommandFormat.makeStringForBytes(_packet, skipIndex);
		strErrorBodyMsg = errorBody.mReturnString;
		skipIndex = skipIndex + errorBody.mReturnStringBytesLength;
		log.print("Error Body : " +strErrorBodyMsg);

		CommandFormat.ReturnString macAddress = CommandFormat.makeStringForBytes(_packet, skipIndex);
		strMacAddress = macAddress.mReturnString;
		skipIndex = skipIndex + macAddress.mReturnStringBytesLength;
		log.print("Mac Addreess : " + strMacAddress);
	}
	
	/**
	 * Copies from this instance into the argument and leaves the argument's skipIndex unchanged.
	 */
	public void Copy(SNP2_ERROR_INFO _targetSrc)
	{
		_targetSrc.nMusicServiceType = nMusicServiceType;
		_targetSrc.nNowPlayingValidValue = nNowPlayingValidValue;
		_targetSrc.strErrorTitleMsg = strErrorTitleMsg;
		_targetSrc.strErrorBodyMsg = strErrorBodyMsg;
		_targetSrc.strMacAddress = strMacAddress;
	}
}
