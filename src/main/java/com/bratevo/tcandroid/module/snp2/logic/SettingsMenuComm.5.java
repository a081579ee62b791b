package com.bratevo.tcandroid.module.snp2.logic;

import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.utils.Logger;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/*
 * Requests settings-menu lists from the SNP2 device and parses the replies.
 */
public class SettingsMenuComm extends SNP2TCPComm {
    // <editor-fold defaultstate="collapsed" desc="Trace">
    final private static Logger log = new Logger("SettingsMenuComm", Logger.Levels.DEBUG);
    // </editor-fold>

    public void getScreenSaverList(SNP2_ITEM_LIST menu) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getScreenSaverList()");

            // The result holder is cleared before connecting, so it is empty even when the connect
            // fails.
            pMain.m_Ret.clear();

            
            // The port is set before connecting because the off-site path still passes m_strSNP2Ip
            // and m_nCommPort to the wrapper, even though that socket goes to the off-site
            // address.
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                // The connect waits at most 5000 ms. A timeout here surfaces through the
                // SocketTimeoutException handler below.
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	// In off-site mode the packet is sent through COffSite.SetOffSiteData together
            	// with the device address and port, rather than as the plain packet.
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getScreenSaverList() parsing ");
            
            // An error reply is handed to getReturnError and the method returns normally with no
            // rows added. The finally block still closes the socket and resets nTimeout.
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            // A non-error reply must carry arguments. The null case is logged and rethrown by the
            // generic handler.
            if( temp == null ) throw new Exception( "arguments == null" );
            
            // The first 4 bytes hold the record count and records begin at offset 4. A count of 0
            // or less adds no rows.
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            int lIndex = 4;
            
            
            // Types 0 and 1 both store their single value byte in nNo. Any other type consumes no
            // value byte, so the next record starts right after the type byte. With a count of 2
            // and then 00 05 01 03, the items are (type 0, nNo 5) and (type 1, nNo 3), and parsing
            // ends at offset 8.
            for( int k = 0; k < Numbers; k++)
            {
                SNP2_ITEM item = new SNP2_ITEM();
                
                //Service Type (1:Byte)
                int Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                lIndex = lIndex + 1;
                item.btServiceType = (byte)Integer;
               
                if( Integer == 0 )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    item.nNo = Integer;
                    
                }
                else if( 1 == Integer )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    item.nNo = Integer;
                }

                menu.rows.add(item);
            }

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            // The timeout is replaced by a new exception carrying a user-facing message. It does
            // not pass through the generic handler, so it is not logged.
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getScreenSaverList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	// Closing the socket's output stream also closes the socket, so the second close has
        	// no further effect.
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            // The inherited nTimeout is reset to 3000 on every exit, including error replies and
            // exceptions.
            nTimeout = 3000;
     
            log.print(String.format("SettingsMenuComm::getScreenSaverList() - end"));
        }
    }
    
    /**
     * This sends either a service type or an item number as the screen-saver selection. The 0xFF
     * service type selects the item-number form.
     */
    public void setScreenSaverList(byte btServiceType, byte bItem) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::setScreenSaverList()");

            pMain.m_Ret.clear();
            
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_SCREEN_SAVER_LIST_ITEM_SELECT; 
            
            ByteBuffer buf = ByteBuffer.allocate(2);
            // Byte 0 of the payload picks the field that byte 1 carries. Any type other than 0xFF
            // is sent as 00 plus the type, and bItem is ignored. 0xFF sends 01 plus bItem.
            if( btServiceType != (byte)0xFF )
            {
                //index
                buf.put((byte) 0x00);
                buf.put(btServiceType);
                ((Buffer) buf).flip();
            }	
            else
            {
                //no
                buf.put((byte) 0x01);
                buf.put(bItem);
                ((Buffer) buf).flip();
            }
            
            // Both bytes are always written, so array() returns the full 2-byte payload. array()
            // ignores the flip, and buf is never null here.
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, buf==null?null:buf.array()));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::setScreenSaverList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            // The reply arguments must be present, but their content is not read.
            if( temp == null ) throw new Exception( "arguments == null" );


            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::setScreenSaverList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("SettingsMenuComm::setScreenSaverList() - end"));
        }
    }    
    
    /**
     * This reads the about-SNP2 records and merges them into a single row of menu.
     */
    public void getAboutList(SNP2_ITEM_LIST menu) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getAboutList()");
            
            pMain.m_Ret.clear();
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_ABOUT_SNP_2_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getAboutList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );
            
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            // All records are merged into a single row
            SNP2_ITEM item = new SNP2_ITEM();
            int lIndex = 4;
            
            
            // Every record writes into the same item, so a later record of the same type
            // overwrites the earlier values.
            for( int k = 0; k < Numbers; k++)
            {
                //Item Type (1:Byte)
                int Integer = (int)CommandFormat.makeIntForBytes(temp, lIndex, 1);
                lIndex = lIndex + 1;

               
                if( Integer == 0 )
                {
                    // A type-0 record holds two strings, the parent name then the item name. Each
                    // advances the offset by the byte length makeStringForBytes reports, and a
                    // null string becomes "".
                    CommandFormat.ReturnString returnString = CommandFormat.makeStringForBytes(temp, lIndex);
                    item.strParentItemName = (returnString.mReturnString!=null)?returnString.mReturnString.trim():"";
                    lIndex += returnString.mReturnStringBytesLength;
                    
                    returnString = CommandFormat.makeStringForBytes(temp, lIndex);
                    item.strItemName = (returnString.mReturnString!=null)?returnString.mReturnString.trim():"";
                    lIndex += returnString.mReturnStringBytesLength;
                    
                }
                else if( 1 == Integer )
                {
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    item.nNo = Integer;
                    
                    // bEnable is true only for a value of exactly 1, and the raw value is kept in
                    // nNo.
                    if( Integer == 1 )
                    {
                        item.bEnable = true;
                    }
                    else
                    {
                        item.bEnable = false;
                    }
                    
                }
            }
            
            // Exactly one row is added, even when the count is 0.
            menu.rows.add(item);

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getAboutList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("getAboutList::getScreenSaverList() - end"));
        }
    }    
    
    /**
     * This reads the music-manager settings and adds one display row per record to menu.
     */
    public void getMyMusicManagerList(SNP2_ITEM_LIST menu) throws Exception {
        bIsStop = false;
        
        Socket sockTry = null;
        OutputStream writer = null;
        
        try {       
            
            
            log.print("SettingsMenuComm::getMyMusicManagerList()");
            
            pMain.m_Ret.clear();
            
            
            m_nCommPort = 57071;
            sockTry = new Socket();
            
            /////////////////////////////////////////////////////
            if( pMain.bIsOffSite == false )
            {
                sockTry.connect(new InetSocketAddress(m_strSNP2Ip, m_nCommPort), 5000 );
            }
            else
            {
                sockTry.connect( new InetSocketAddress(pMain.strOffSiteIP, pMain.nOffSitePort), 5000 );            	
            }
            /////////////////////////////////////////////////////
            
            
            byte[] temp;
            byte[] sendData;
            byte[] command;
            
            command     = CommandDefine.SNP_REQ_SETTINGS_MENU_MYMUSIC_MANAGER_LIST; 
            sendData    = CommandFormat.RespnsePacketFormat( new CommandFormat.PacketFormat( command, null));
            writer      = sockTry.getOutputStream();
            
            /////////////////////////////////////////////////////
            if ( !pMain.bIsOffSite ) {
                writer.write(sendData); // SNP2
            } else {
            	writer.write( COffSite.SetOffSiteData(m_strSNP2Ip, m_nCommPort, sendData, sendData.length));
            }  
            /////////////////////////////////////////////////////
            
            
            writer.flush();
            
            CommandFormat.PacketFormat packet = snp_Recv_packet(sockTry, null);
            
            log.print("SettingsMenuComm::getMyMusicManagerList() parsing ");
            
            if ( Arrays.equals(CommandDefine.SNP_RES_RETURN_ERROR, packet.mId ) )
            {
                getReturnError( packet.mArguments );
                return;
            }    
            
            temp = packet.mArguments;
            
            if( temp == null ) throw new Exception( "arguments == null" );
            
            int Numbers = CommandFormat.makeIntForBytes(temp, 0, 4);
            int lIndex = 4;
            
            
            for( int k = 0; k < Numbers; k++)
            {
                SNP2_ITEM item = new SNP2_ITEM();
                
                //0x00 - Automatic Scan Set For 12:00ampm
                //0x01 - Artist
                //0x02 - Compilation Albums Sorted like iTunes
                int Integer = (int)CommandFormat.makeIntForBytes(temp, lIndex, 1);
                lIndex = lIndex + 1;

               
                // Records of types other than 0, 1 and 2 still add an item, but without strData
                // and without consuming a value.
                if( Integer == 0 )
                {
                	// Type 0 carries two 4-byte integers, hour then minute, so the record is 9
                	// bytes including the type byte.
                	int nHourInt = CommandFormat.makeIntForBytes(temp, lIndex, 4);
                	lIndex = lIndex + 4;
                	
                	int nMinuteInt = CommandFormat.makeIntForBytes(temp, lIndex, 4);
                	lIndex = lIndex + 4;
                	
                	// nTemp packs the 24-hour time before the 12-hour conversion below, so 13:05
                	// gives 1305 and 0:30 gives 30. Each type-0 record overwrites it.
                	menu.nTemp = nHourInt * 100 + nMinuteInt;
                	
                	
                	
                	String strOk = new String("");
	                // Hours 13 to 23 drop by 12 and get "pm", 12 keeps "pm", and 0 becomes 12 with
	                // "am". For example 13:05 shows "1:05pm" and 0:30 shows "12:30am".
	                if(nHourInt > 12)
	                	{
	                		nHourInt -= 12;
	                		strOk = "pm";
	                	}
					else if(nHourInt == 12)
					{
						strOk = "pm";
					}
					else if(nHourInt == 0)
					{
						nHourInt += 12;
						strOk = "am";
					}
					else
					{
						strOk = "am";
					}
					
					item.strData =   String.format("Automatic Scan Set For %d:%02d%s", nHourInt, nMinuteInt, strOk);
                }
                else if( 1 == Integer )
                {
                    // A value of 0 selects "Album Artist" and any other value selects "Artist".
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    if( Integer == 0 ) 	item.strData = new String("Album Artist");
                    else 				item.strData = new String("Artist");
                }
                else if( 2 == Integer )
                {
                    // A value of 0 selects sorting by album artist and any other value selects the
                    // iTunes-style label.
                    Integer = CommandFormat.makeIntForBytes(temp, lIndex, 1);
                    lIndex = lIndex + 1;
                    
                    if( Integer == 0 ) 	item.strData = new String("Compilation Albums Sorted by Album Artist");
                    else 				item.strData = new String("Compilation Albums Sorted like iTunes");
                }
                
                
                menu.rows.add(item);
            }

            bIsStop = false;
            
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException( "TimeOut error.\n\nPlease try again." );
        } catch (Exception Ex) {
            log.e("SettingsMenuComm::getMyMusicManagerList() Error :" + Ex);
            throw Ex;
        } finally {
        	
        	if ( writer != null ) writer.close();
        	if ( sockTry != null ) sockTry.close();
            nTimeout = 3000;
     
            log.print(String.format("getAboutList::getMyMusicManagerList() - end"));
        }
    }        
}
