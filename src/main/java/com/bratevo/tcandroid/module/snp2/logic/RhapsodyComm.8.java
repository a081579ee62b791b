package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;

public class RhapsodyComm extends SNP2TCPComm
{ // {{{

    private static final Logger log = new Logger("RhapsodyComm", Logger.Levels.DEBUG);

    // Turns the per-character start offsets into per-character item counts
    private void SetAlphaIndexData(SNP2_ITEM_LIST msg, Hashtable<String, Integer> arrCharitem)
    { // {{{
        // Must start empty, because the first loop reads get(i) right after adding entry i. If old
        // counts were left over, that read would return the wrong value.
        msg.arrAlphaIndexCharsCnt.clear();

        // 전체 Indext의 리스트값
        String strAlphIndexChars[] =
                {"+", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
                        "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "*"};

        // This buffer and msgI2 only build log lines; they do not affect the counts.
        StringBuffer msgI1 = new StringBuffer();

        for(int i = 0; i < strAlphIndexChars.length; i++)
        { // for 1
            if(arrCharitem.containsKey(strAlphIndexChars[i]))
            { // if 1
                msg.arrAlphaIndexCharsCnt.add(arrCharitem.get(strAlphIndexChars[i]));
            }
            else
            { // else - if 1
                // Missing character: take the offset of the next character that is present
                int nCopy = 0;

                // The search starts at i and only moves forward. If no later character is present,
                // nCopy stays 0. In the A/B/C example, "+" and "#" copy A's 0, and D through "*"
                // all get 0.
                for(int j = i; j < strAlphIndexChars.length; j++)
                { // for 2
                    if(arrCharitem.containsKey(strAlphIndexChars[j]))
                    { // if 2
                        nCopy = arrCharitem.get(strAlphIndexChars[j]);
                        break;
                    }
                    // endif - if 2
                }

                msg.arrAlphaIndexCharsCnt.add(nCopy);
            }
            // endif - if 1

            msgI1.append(strAlphIndexChars[i] + ":" +
                       msg.arrAlphaIndexCharsCnt.get(i));
            if(i < strAlphIndexChars.length - 1)
            msgI1.append(" | ");
        }
        // endfor - for1

        log.print(String.format("[%s]", msgI1.toString()));

        StringBuffer msgI2 = new StringBuffer();

        for(int i = 0; i < msg.arrAlphaIndexCharsCnt.size(); i++)
        { // for 3
            int nCntSub = 0;

            // "*" has no following character to subtract from, so it counts 1 if it has any
            // nonzero offset and 0 otherwise.
            if(i == (msg.arrAlphaIndexCharsCnt.size() -1))
            { // if 4
                if( msg.arrAlphaIndexCharsCnt.get(i) == 0)
                {
                    nCntSub = 0;
                }
                else
                {
                    // 값이 있을 경우에만 체크
                    nCntSub = 1;
                }
            }
            else
            { // else - if 4
                // A count is the next character's start offset minus this one's. Example with
                // offsets only for A:0, B:5, C:9: A=5 and B=4. C gives 0-9, which is negative, so
                // it becomes 1. Characters after C give 0-0=0.
                nCntSub = msg.arrAlphaIndexCharsCnt.get(i + 1) - msg.arrAlphaIndexCharsCnt.get(i);
                if(nCntSub < 0)
                {
                    nCntSub = 1;
                }
            }
            // endif - if 4

            msg.arrAlphaIndexCharsCnt.set(i, nCntSub);
            msgI2.append(strAlphIndexChars[i] + ":" + nCntSub);
            if(i < msg.arrAlphaIndexCharsCnt.size() -1)
            msgI2.append(" | ");
        }
        // endfor - for 3

        log.print(String.format("[%s]", msgI2.toString()));
        // Inserting a 1 at the front shifts every count by one place. The list then holds 30
        // entries, and position i+1 holds the count for strAlphIndexChars[i].
        msg.arrAlphaIndexCharsCnt.add(0, 1);

    } // end function SetAlphaIndexData() // }}}

    public void PlayMyPlaylistsTrack(SNP2_ITEM_LIST msg, SNP2_TRACK_INFO msgTrackInfo)throws Exception
    {
       OutputStream os = null;
       Socket client = null;

       try
       { // {{{
           bIsStop = false;

           log.print("RhapsodyComm::PlayMyPlaylistsTrack()");

           pMain.m_Ret.clear();
           m_nCommPort = 57041;

           client = new Socket();
           byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_SELECT;
       if(!pMain.bIsOffSite)
       { // if 1
           // The connect times out after 5000 ms. This is separate from the read timeout applied
           // while receiving.
           client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
       } // endif - if 1
       else
       { // else - if 1
           client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
       } // endif - else - if 1

         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.btListType = " + msg.btListType);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.strGetItemId = " + msg.strGetItemId);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.strLeftTitle = " + msg.strLeftTitle);
         log.print("RhapsodyComm::PlayMyPlaylistsTrack() list.nCurrentItemIndex = " + msg.nCurrentItemIndex);

         byte btListType = msg.btListType;
         byte[] btGetItemId = CommandFormat.makeBytesForString(msg.strGetItemId);
         byte[] btliLeftTitle = CommandFormat.makeBytesForString(msg.strLeftTitle);
         int nCurrentItemIndex = msg.nCurrentItemIndex;
         byte[] btNCurrentItemIndex = CommandFormat.makeBytesForInt(nCurrentItemIndex,4);

         byte btkeepPlayType = msg.btkeepPlayType;

         // The payload is sized exactly to what is put into it: one list-type byte, the item id,
         // the title, a 4-byte index and one keep-play byte. array() returns the whole backing
         // array, so any spare room would be sent as trailing zero bytes.
         ByteBuffer m_RequestPacket = ByteBuffer.allocate(btGetItemId.length + 1 + btliLeftTitle.length + 4 + 1);
         m_RequestPacket.put(btListType);
         m_RequestPacket.put(btGetItemId);
         m_RequestPacket.put(btliLeftTitle);
         m_RequestPacket.put(btNCurrentItemIndex);
         m_RequestPacket.put(btkeepPlayType);

         m_RequestPacket.flip();

       // Request
       CommandFormat.PacketFormat requestPacketFormat =
         new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

       byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

           os = client.getOutputStream();
       if(!pMain.bIsOffSite)
       { // if 2
           os.write(requestBytesData);
       } // endif - if 2
       else
       { // else - if 2
        // In off-site mode the socket is connected to the off-site host. The real device address
        // and port travel inside the wrapped packet instead.
        byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
        os.write(btoffsiteData_Send);
       } // endif - else - if 2

           os.flush();
       //Response
       CommandFormat.PacketFormat responsePacketFormat = null;

       responsePacketFormat = snp_Recv_packet(client, null);

       log.print("RhapsodyComm::PlayMyPlaylistsTrack() parsing ");

   // An error reply is handed to getReturnError and the method returns normally. In that case
   // msgTrackInfo is not touched.
   if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
       { // if 3
           getReturnError(responsePacketFormat.mArguments);
           return;
       } // endif - if 3

   if((responsePacketFormat.mArguments == null) || responsePacketFormat.mArguments == null)
   throw new Exception("requestPacketFormat.mArguments == null");

   // The response arguments are copied behind one leading byte 3 before being passed to
   // SNP2_TRACK_INFO. The buffer size is therefore the argument length + 1.
   ByteBuffer bb = ByteBuffer.allocate(responsePacketFormat.mArguments.length + 1);
   bb.put((byte)3);
   bb.put(responsePacketFormat.mArguments);
   bb.flip();

   SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(bb.array());
   // This method returns nothing, so passing msgTrackInfo to Copy is the only way the parsed track
   // info leaves it.
   trackInfo.Copy(msgTrackInfo);

           bIsStop = false;
       }
       catch(SocketTimeoutException e)
       {
         throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
       }
       catch(Exception e)
       { // catch - exception
            e.printStackTrace();
            log.e("RhapsodyComm::PlayMyPlaylistsTrack() Error :" + e);

            throw e;
       } // end try - catch - exception
       finally
       { // finally
             // The stream is closed before the socket. Closing a socket's output stream also
             // closes the socket.
             if(os != null)
             os.close();

             if(client != null)
             client.close();
             // This resets nTimeout to 3000 after every call, whether it succeeded, returned an
             // error reply or threw.
             nTimeout = 3000;
        log.print(String.format("RhapsodyComm::PlayMyPlaylistsTrack() - end"));
           } // end finally - finally
   } // end function PlayMyPlaylistsTrack() // }}}

	public void MyPlaylistsListHold(SNP2_ITEM_LIST msg, byte btActionType, SNP2_TRACK_INFO msgTrackInfo)throws Exception
	{
	   OutputStream os = null;
	   Socket client = null;

	   try
	   { // {{{
	       bIsStop = false;

	       log.print("RhapsodyComm::MyPlaylistsListHold()");

	       pMain.m_Ret.clear();
	       m_nCommPort = 57041;

	       client = new Socket();
	       byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_LIST_ITEM_HOLD;
		   if(!pMain.bIsOffSite)
		   { // if 1
		       client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
		   } // endif - if 1
		   else
		   { // else - if 1
		       client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
		   } // endif - else - if 1

	     log.print("RhapsodyComm::MyPlaylistsListHold() list.btListType = " + msg.btListType);
	     log.print("RhapsodyComm::MyPlaylistsListHold() btActionType = " + btActionType);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strPlaylistId = " + msg.strPlaylistId);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strGetItemId = " + msg.strGetItemId);
	     log.print("RhapsodyComm::MyPlaylistsListHold() list.strLeftTitle = " + msg.strLeftTitle);

	     ByteBuffer m_RequestPacket = null;

	     byte btListType = msg.btListType;
	     byte btkeepPlayType = msg.btkeepPlayType;
	     byte[] btPlaylistId = CommandFormat.makeBytesForString(msg.strPlaylistId);
	     byte[] btGetItemId = CommandFormat.makeBytesForString(msg.strGetItemId);
	     byte[] btliLeftTitle =null;
	     // ListType 에 따른 정보 처리
	     switch(btListType)
	     { // switch 1 - btListType
	      case 0: // 플레이리스트 목록 선택
	         switch(btActionType)
	         { // switch 2 - btActionType
	          case 0: // Play Now
					log.print("*--- Play Now");
					btliLeftTitle = CommandFormat.makeBytesForString(msg.strLeftTitle);
		            // Payload for Play Now: list type, action, playlist id, title and keep-play
		            // byte. That is the two id fields plus 3 single bytes.
		            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + btliLeftTitle.length + 3);
		            m_RequestPacket.put(btListType);
		            m_RequestPacket.put(btActionType);
		            m_RequestPacket.put(btPlaylistId);
		            m_RequestPacket.put(btliLeftTitle);
		            m_RequestPacket.put(btkeepPlayType);
		            break;

	          case 1: // Remove from library
					log.print("*--- Remove from library");
		            // Payload for Remove from library: list type, action and playlist id only.
		            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + 2);
		            m_RequestPacket.put(btListType);
		            m_RequestPacket.put(btActionType);
		            m_RequestPacket.put(btPlaylistId);
		            break;
	         } // endswitch 2 - btActionType
	         break;


	      case 1: // 플레이리스트 아이템 목록 선택
	         switch(btActionType)
	         { // switch 3 - btActionType
	          case 2: // remove from playlist
					log.print("*--- remove from playlist");

	            // Payload for remove from playlist: list type, action, playlist id and item id.
	            m_RequestPacket = ByteBuffer.allocate(btPlaylistId.length + 2 + btGetItemId.length);
	            m_RequestPacket.put(btListType);
	            m_RequestPacket.put(btActionType);
	            m_RequestPacket.put(btPlaylistId);
	            m_RequestPacket.put(btGetItemId);
	            break;
	         } // endswitch 3 - btActionType
	         break;
	     } // endswitch 1 - btListType


	     // Any list type and action pair other than 0/0, 0/1 or 1/2 leaves m_RequestPacket null.
	     // flip() then throws NullPointerException, which the generic catch logs and rethrows
	     // before anything is sent.
	     m_RequestPacket.flip();

	   // Request
	   CommandFormat.PacketFormat requestPacketFormat =
	     new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

	   byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

	       os = client.getOutputStream();
	   if(!pMain.bIsOffSite)
	   { // if 2
	       os.write(requestBytesData);
	   } // endif - if 2
	   else
	   { // else - if 2
	    byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
	    os.write(btoffsiteData_Send);
	   } // endif - else - if 2

	       os.flush();
	   //Response
	   CommandFormat.PacketFormat responsePacketFormat = null;

	   responsePacketFormat = snp_Recv_packet(client, null);

	   log.print("RhapsodyComm::MyPlaylistsListHold() parsing ");

		if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
		{ // if 3
		   getReturnError(responsePacketFormat.mArguments);
		  return;
		} // endif - if 3

	   // Only a now-playing track reply fills msgTrackInfo. Any other non-error reply ends the
	   // call without changing it.
	   if(Arrays.equals(responsePacketFormat.mId,CommandDefine.SNP_RES_RHAPSODY_NOW_PLAYING_TRACK_INFO))
	   {
		   if((responsePacketFormat.mArguments == null) || responsePacketFormat.mArguments == null)
			   throw new Exception("requestPacketFormat.mArguments == null");

		    ByteBuffer bb = ByteBuffer.allocate(responsePacketFormat.mArguments.length + 1);

			bb.put((byte)3);
			bb.put(responsePacketFormat.mArguments);
			bb.flip();

			SNP2_TRACK_INFO trackInfo = new SNP2_TRACK_INFO(bb.array());
			trackInfo.Copy(msgTrackInfo);
	   }

	       bIsStop = false;
	   }
	   catch(SocketTimeoutException e)
	   {
		     throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
	   }
	   catch(Exception e)
	   { // catch - exception
	        log.e("RhapsodyComm::MyPlaylistsListHold() Error :" + e);

	        throw e;
	   } // end try - catch - exception
	   finally
	   { // finally
	         if(os != null)
	         os.close();

	         if(client != null)
	         client.close();
	         nTimeout = 3000;
	       log.print(String.format("RhapsodyComm::MyPlaylistsListHold() - end"));
	       } // end finally - finally
	} // end function MyPlaylistsListHold() // }}}

	public void MyPlaylistCreatePlaylist(String strPlaylistName)throws Exception
	{
	   OutputStream os = null;
	   Socket client = null;

	   try
	   { // {{{
	       bIsStop = false;

	       log.print("RhapsodyComm::MyPlaylistCreatePlaylist()");

	       pMain.m_Ret.clear();
	       m_nCommPort = 57041;

	       client = new Socket();
	       byte btPacketID[] = CommandDefine.SNP_REQ_RHAPSODY_MY_PLAYLISTS_CREATE_PLAYLIST;
		   if(!pMain.bIsOffSite)
		   { // if 1
		       client.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000);
		   } // endif - if 1
		   else
		   { // else - if 1
		       client.connect(new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000);
		   } // endif - else - if 1

	     log.print("RhapsodyComm::MyPlaylistCreatePlaylist() strPlaylistName = " + strPlaylistName);

		 byte[] btPlaylistName = CommandFormat.makeBytesForString(strPlaylistName);

         // The payload is just the encoded playlist name. Only an error reply is inspected, and
         // any other reply counts as success.
         ByteBuffer m_RequestPacket = ByteBuffer.allocate(btPlaylistName.length );
         m_RequestPacket.put(btPlaylistName);

         m_RequestPacket.flip();

	   // Request
	   CommandFormat.PacketFormat requestPacketFormat =
	     new CommandFormat.PacketFormat(btPacketID, m_RequestPacket == null ? null : m_RequestPacket.array());

	   byte[] requestBytesData = CommandFormat.RespnsePacketFormat(requestPacketFormat);

	       os = client.getOutputStream();
	   if(!pMain.bIsOffSite)
	   { // if 2
	       os.write(requestBytesData);
	   } // endif - if 2
	   else
	   { // else - if 2
	    byte[] btoffsiteData_Send = COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, requestBytesData, requestBytesData.length);
	    os.write(btoffsiteData_Send);
	   } // endif - else - if 2

	       os.flush();
	   //Response
	   CommandFormat.PacketFormat responsePacketFormat = null;

	   responsePacketFormat = snp_Recv_packet(client, null);

	   log.print("RhapsodyComm::MyPlaylistCreatePlaylist() parsing ");

if(Arrays.equals( CommandDefine.SNP_RES_RETURN_ERROR, responsePacketFormat.mId))
     { // if 3
         getReturnError(responsePacketFormat.mArguments);
         return;
     } // endif - if 3
	       bIsStop = false;
	   }
	   catch(SocketTimeoutException e)
	   {
		     throw new SocketTimeoutException("TimeOut error.\n\nPlease try again.");
	   }
	   catch(Exception e)
	   { // catch - exception
	        log.e("RhapsodyComm::MyPlaylistCreatePlaylist() Error :" + e);

	        throw e;
	   } // end try - catch - exception
	   finally
	   { // finally
	         if(os != null)
	         os.close();

	         if(client != null)
	         client.close();
	         nTimeout = 3000;
	       log.print(String.format("RhapsodyComm::MyPlaylistCreatePlaylist() - end"));
	       } // end finally - finally
	} // end function MyPlaylistCreatePlaylist() // }}}

} // end class RhapsodyComm // }}}
