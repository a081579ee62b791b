/*
 * In-memory favorites model holding a database id, a lineup id, a region and an ordered channel
 * list. Entries typed "channel" carry station data copied from lineup channels. InsertSurf adds
 * entries of a caller-chosen type with every field empty, and ClearChannel strips only the
 * "channel" ones. Most edits work by index on the object's own list, and several overloads do the
 * same work on a list the caller supplies instead.
 */
package com.bratevo.tcandroid.module.normal_device.data;

import java.util.ArrayList;

public class FavoritesInfo
{
	/**
	 * Region and Channel are inner, non-static classes, so each instance needs an enclosing
	 * FavoritesInfo; the methods below create them from this one.
	 */
	public class Region
	{
		public String country = "";
		public String postalCode = "";
	}
	
	public class Channel
	{
		public String type = "";
		public String channel = "";
		public String callSign = "";
		public String affiliateCallSign = "";
		public String stationId = "";
		public String imageUri = "";
	}
	
	public String dbId = "";
	public Region region = null;
	public String lineupId = "";
	public ArrayList<Channel> channels = null;
	
	public FavoritesInfo()
	{
		region = new Region();
		channels = new ArrayList<Channel>();
	}

	public void Log()
	{
		FavUtil.LogMsg("<<--- favorites.json --->>");
		FavUtil.LogMsg(String.format("{ dbId: '%s', lineupId: '%s',", dbId, lineupId) );
		FavUtil.LogMsg(String.format("{ country: '%s', postalCode: '%s',", region.country, region.postalCode));
		
		if(channels == null) return;
		
		for(int i = 0; i < channels.size(); i++)
		{
			Channel channelSingle = channels.get(i);
			
			FavUtil.LogMsg(String.format("{ type: '%s', channel: '%s', callSign: '%s', affiliateCallSign: '%s', stationId: '%s', imageUri: '%s'", 
					channelSingle.type, 
					channelSingle.channel, 
					channelSingle.callSign,
					channelSingle.affiliateCallSign,
					channelSingle.stationId,
					channelSingle.imageUri));
		}
	}//<< Func Log

	/**
	 * Builds a new Channel with the same field values, so later field assignments on either object
	 * don't reach the other; an index out of range throws.
	 */
	public Channel CopyChannel(int nSrcIndex)
	{
    	if(channels == null) return null;
    	
		Channel stTarget = new Channel();
		Channel stSrc = channels.get(nSrcIndex);
		stTarget.type = stSrc.type; 
		stTarget.channel = stSrc.channel; 
		stTarget.callSign = stSrc.callSign; 
		stTarget.affiliateCallSign = stSrc.affiliateCallSign; 
		stTarget.stationId = stSrc.stationId; 
		stTarget.imageUri = stSrc.imageUri; 
		
		return stTarget;
	}//<< Func CopyChannel
	
	public void DeleteChannel(int nIndex)
	{
    	if(channels == null) return;
    	
    	channels.remove(nIndex);
	}//<< Func DeleteChannel
	
	/**
	 * Removes first and inserts second, so nTarIndex counts in the shortened list: [A, B, C] with
	 * (0, 2) becomes [B, C, A].
	 */
	public void MoveChannel(int nSelIndex, int nTarIndex)
	{
    	if(channels == null) return;
    	
		Channel channelSingle = channels.get(nSelIndex);
		
		channels.remove(nSelIndex);
		channels.add(nTarIndex, channelSingle);
	}//<< Func MoveChannel
	
	/**
	 * Appends a "channel"-typed entry built from a lineup channel; arg.preferredImage must be
	 * non-null because its uri is read.
	 */
	public void AddChannel(TMS_ChannelLineUp.Channel arg)
	{
		Channel stAddChannel = new Channel();
		stAddChannel.type = "channel";
		stAddChannel.channel = arg.channel;
		stAddChannel.callSign = arg.callSign;
		stAddChannel.affiliateCallSign = arg.affiliateCallSign;
		stAddChannel.stationId = arg.stationId;
		stAddChannel.imageUri = arg.preferredImage.uri;
		
		channels.add(stAddChannel);
	}//<< Func AddChannel(TMS_ChannelLineUp.Channel)
	
	/**
	 * Builds the same entry as the overload above but appends it to TargetList instead; a null
	 * TargetList does nothing.
	 */
	public void AddChannel(TMS_ChannelLineUp.Channel arg, ArrayList TargetList)
	{
		if(TargetList == null) return;
		
		Channel stAddChannel = new Channel();
		stAddChannel.type = "channel";
		stAddChannel.channel = arg.channel;
		stAddChannel.callSign = arg.callSign;
		stAddChannel.affiliateCallSign = arg.affiliateCallSign;
		stAddChannel.stationId = arg.stationId;
		stAddChannel.imageUri = arg.preferredImage.uri;
		
		TargetList.add(stAddChannel);
	}//<< Func AddChannel(TMS_ChannelLineUp.Channel, arraylist)
	
	/**
	 * Adds the same Channel objects, not copies, so field changes made through TargetList show
	 * here too.
	 */
	public void CopyChannels(ArrayList<Channel> TargetList)
	{
		if(TargetList == null) return;
		
		TargetList.addAll( channels );
	}//<< Func CopyChannels

	/**
	 * A null argument keeps the current channels; otherwise they are replaced by the argument's
	 * entries, in order.
	 */
	public void ReplaceChannels(ArrayList<Channel> arrChannelList)
	{
    	if(arrChannelList == null) return;
    	
    	channels.clear();
    	channels.addAll( arrChannelList );
	}//<< Func ReplaceChannels
	
	/**
	 * Inserts a placeholder of the given type with every field empty at nIndex, which may range
	 * from 0 to size.
	 */
	public void InsertSurf(int nIndex, String type)
	{
		FavUtil.LogMsg( String.format("FavoritesInfo::InsertSurf(%d, %s)", nIndex, type) ); 
		
		Channel stAddChannel = new Channel();
		stAddChannel.type = type;
		stAddChannel.channel = "";
		stAddChannel.callSign = "";
		stAddChannel.affiliateCallSign = "";
		stAddChannel.stationId = "";
		stAddChannel.imageUri = "";
		
		channels.add(nIndex, stAddChannel);
	}//<< Func InsertSurf
	
	public void InsertSurf(int nIndex, String type, ArrayList<Channel> TargetList)
	{
		if(TargetList == null) return;
		
		FavUtil.LogMsg( String.format("FavoritesInfo::InsertSurf(%d, %s, Targetlist)", nIndex, type) ); 
		
		Channel stAddChannel = new Channel();
		stAddChannel.type = type;
		stAddChannel.channel = "";
		stAddChannel.callSign = "";
		stAddChannel.affiliateCallSign = "";
		stAddChannel.stationId = "";
		stAddChannel.imageUri = "";
		
		TargetList.add(nIndex, stAddChannel);
	}//<< Func InsertSurf Targetlist

	public void ClearChannel()
	{
		// The i-- after each removal re-checks the slot the next entry slid into: a list of two
		// "channel" entries and one other entry loses both "channel" entries at index 0 and keeps
		// the other.
		for(int i=0;i<channels.size();i++)
		{
			Channel stChannel = channels.get(i);
			if( stChannel.type.equals("channel") )
			{
				channels.remove(stChannel);
				i--;
			}
		}//<< for
	}//<< Func ClearChannel
	
	/**
	 * Swaps in a fresh region and an empty channel list and blanks lineupId, but keeps dbId; lists
	 * obtained earlier from the channels field keep their old entries.
	 */
	public void Clear()
	{
		region = new Region();
		lineupId = "";
		channels = new ArrayList<Channel>();	
	}//<< Func Clear
	
}
