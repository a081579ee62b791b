/*
 * Keeps a static table of up to ten multicast groups, each slot pairing a socket with a group
 * name, so groups can be joined, recorded, and later left or rejoined together. joinMulicastGroup
 * opens a socket on DUMMY_MULTICAST_PORT when none is given, joins the group, and only then
 * records it through registerMulicastGroup. leaveAllMulicastGroup and joinAllMulicastGroup walk
 * every slot. Leaving does not clear a slot's socket or name, so a later joinAll rejoins the same
 * groups on the same sockets. The table is static but is filled by the constructor, so an instance
 * must exist before any static method reads a slot.
 */
package com.bratevo.tcandroid.common;

import com.bratevo.tcandroid.utils.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MuticastGroupManager {
	private static final Logger log = new Logger("MuticastGroupManager",Logger.Levels.DEBUG);
    class MULTICAST_GROUP_INFO
    {
        MulticastSocket  mSocket;
        String           mMulticastGroup;	
    };

	public static final int DUMMY_MULTICAST_PORT           = 43210;

    public static final int MULTICAST_GROUP_NUM            = 10;

    /**
     * Shared by all instances. Each constructor call replaces all ten slots with empty ones,
     * dropping earlier registrations without closing their sockets.
     */
    private static MULTICAST_GROUP_INFO[] MulticastGroupInfo = new MULTICAST_GROUP_INFO[MULTICAST_GROUP_NUM];

    
    public MuticastGroupManager()
    {
    	initMulicatcastGroup();
    }

	public void initMulicatcastGroup()
	{
	    for(int i=0; i< MULTICAST_GROUP_NUM; i++)
	    {
	    	MulticastGroupInfo[i] = new MULTICAST_GROUP_INFO();
	    	MulticastGroupInfo[i].mSocket = null;
	    	MulticastGroupInfo[i].mMulticastGroup = null;
	    }
	}
     
    /**
     * Scans the table in order and compares names with equals. Slots with a null name are skipped,
     * so a null argument always returns false.
     */
    public static boolean isMulicastGroupJoined( String multicastGroup )
    {
	    for( int i= 0; i< MULTICAST_GROUP_NUM; i++)
	    {
	        if(MulticastGroupInfo[i].mMulticastGroup != null)
	        {
                if( MulticastGroupInfo[i].mMulticastGroup.equals(multicastGroup))
                {
                   log.print( "[isMulicastGroupJoined] multicast group[" + multicastGroup + "] is joined at index " + i);
                   return true;
                }
    	    }
	    }
	    
	    return false;
    }
    
    /**
     * The first slot that is either empty or already holds this name is used. For example, with A
     * in slot 0 and B in slot 1, registering B again on a new socket reuses slot 1. If all ten
     * slots hold other names, nothing is recorded and nothing is logged.
     */
    public static void registerMulicastGroup( MulticastSocket socket, String multicastGroup )
    {
	    for( int i= 0; i< MULTICAST_GROUP_NUM; i++)
	    {
	        if( (MulticastGroupInfo[i].mMulticastGroup == null) ||
	            MulticastGroupInfo[i].mMulticastGroup.equals(multicastGroup))
	        {
	               MulticastSocket oldSocket = MulticastGroupInfo[i].mSocket;
	               // Closes the socket being replaced so it is not left open. The close is skipped
	               // when the same socket is registered again, as happens when
	               // joinAllMulicastGroup rejoins a group on its stored socket.
	               if( (oldSocket != null) && (oldSocket != socket) )
	               {
	                   oldSocket.close();
	               }
	               MulticastGroupInfo[i].mSocket = socket;
	               MulticastGroupInfo[i].mMulticastGroup = multicastGroup;
	               log.print( "[registerMulicastGroup] multicast group[" + multicastGroup + "] is registered at index " + i);
	               break;
	        }
	    }
    }
    
	/**
	 * A null socket means a new one is opened here. On failure only that self-created socket is
	 * closed; a socket passed in by the caller stays open.
	 */
	public static void joinMulicastGroup( MulticastSocket socket, String multicastGroup )
	{		
		InetAddress mcastaddr=null;
		boolean socketCreated = false;
	    if(multicastGroup == null) 
		{
		    return;
	    }
		
		try 
	    {
			if( socket == null )
			{
			    socket = new MulticastSocket(DUMMY_MULTICAST_PORT);
			    socketCreated = true;
			}
			// A group name that cannot be resolved raises UnknownHostException, an IOException, so
			// it is handled by the catch below.
			mcastaddr = InetAddress.getByName(multicastGroup);									
			socket.joinGroup(mcastaddr);
			// Recording happens only after joinGroup succeeds, so a group that fails to join is
			// not added to the table.
			registerMulicastGroup( socket, multicastGroup );
			log.print( "[joinMulicastGroup] multicast group " + multicastGroup + " join success");
		   
		} 
		catch (IOException e) 
		{
			if( socketCreated )
			{
			    socket.close();
			}
			e.printStackTrace();		
		}
		finally
		{		
	        log.print( "[joinMulicastGroup] multicast group join finish");
		}
		
	}  	
	
	/**
	 * A slot that has a name always has a non-null socket, because registration happens only after
	 * a socket was used to join.
	 */
	public static void leaveMulicastGroup( MULTICAST_GROUP_INFO mcastinfo )
	{
		InetAddress mcastaddr = null;
		
		if( mcastinfo.mMulticastGroup == null ) 
		{
		    return;
	    }
				
		// Confirms the name against the shared table instead of relying on the passed slot alone.
		if( !isMulicastGroupJoined( mcastinfo.mMulticastGroup ) )
		{
			log.print( "[leaveMulicastGroup] multicast group " + mcastinfo.mMulticastGroup + " is not joined before");		
			return;
		}
		
		try 
	    {
			mcastaddr = InetAddress.getByName(mcastinfo.mMulticastGroup);									
			mcastinfo.mSocket.leaveGroup(mcastaddr);
			log.print( "[leaveMulicastGroup] multicast group leave success");
		   		   
		} 
		catch (IOException e) 
		{
			e.printStackTrace();		
		}
		finally
		{		
	        log.print( "[leaveMulicastGroup] multicast group leave finish");
		}
		
	}
	
    /**
     * Rejoins each recorded group on its stored socket. Empty slots pass a null name and return
     * immediately.
     */
    public static void joinAllMulicastGroup()
    {
        for( int i= 0; i< MULTICAST_GROUP_NUM; i++)
        {
               joinMulicastGroup(MulticastGroupInfo[i].mSocket,MulticastGroupInfo[i].mMulticastGroup);
        }
    }
    public static void leaveAllMulicastGroup()
    {
        for( int i= 0; i< MULTICAST_GROUP_NUM; i++)
        {
               leaveMulicastGroup(MulticastGroupInfo[i]);
        }
    }
    
	

}
