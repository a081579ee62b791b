package com.bratevo.tcandroid.module.intercom.rtsp.server;

import android.util.Log;

import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.session.StreamingAddressInfo;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

/**
 * Puts an RTP header on each audio buffer and sends it over one UDP socket to every listed audio
 * destination.
 */
public class AudioRTPPacketSender {

	private final String TAG = getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private int sequence_number;
	private long timestamp;

	private boolean start_flag = false;

	private final long MAX_TIMESTAMP = 0x100000000l;
	private final int FRAME_TIME = 3003;
	private long remain_time;

	DatagramSocket datagramSocket = null;

	private int count=0;
	private int time=100;

	private int fileNum = 0;

	FileOutputStream fos = null;

	private SessionManager sessionManager;

	public AudioRTPPacketSender(SessionManager sessionManager) {

		this.sessionManager = sessionManager;

		try {
			// One socket serves all destinations; a SocketException here is only logged.
			datagramSocket = new DatagramSocket();
			datagramSocket.setTrafficClass(0x28);
		} catch (SocketException e) {
			this.log.printStackTrace(e);
		}
	}

	/**
	 * The first 12 bytes of data are overwritten in place by the header, so the payload must start
	 * after them. The same buffer is sent to each destination.
	 */
	public void makeRTPPacket(byte[] data) {

		// timestamp setting
		if (start_flag == false) {
			timestamp = 0;
			sequence_number = 0;
			start_flag = true;
		}

		// Wraps modulo 2^32. From 4294966000, remain is 1296 and the new timestamp is 1707, the
		// same as (4294966000 + 3003) mod 2^32.
		if (timestamp > (MAX_TIMESTAMP - FRAME_TIME)) {
			remain_time = MAX_TIMESTAMP - timestamp;
			timestamp = FRAME_TIME - remain_time;
		} else {
			timestamp += FRAME_TIME;
		}

		// sequence number setting
		sequence_number = (sequence_number + 1) % 65536;

		// RTP header setting
		make_rtp_header(data, sequence_number, timestamp, 0);

		// DatagramPacket setting
		if(sessionManager.isAudioPlay() == true && !IntercomManager.getInstance().isMute()) {
			ArrayList<StreamingAddressInfo> streamingAddressInfoList = sessionManager.getAudioStreamingAddressInfo();
			for (int i = 0; i < streamingAddressInfoList.size(); i++) {
				StreamingAddressInfo streamingAddressInfo = streamingAddressInfoList.get(i);
				// Port 0 entries are skipped. A failed send is logged, and the loop goes on to the
				// next destination.
				if(streamingAddressInfo.getPort() == 0) {
					log.print("[Intercom][AudioRtpPacket] info.getPort() == 0");
				} else {
					DatagramPacket datagramPacket = new DatagramPacket(data, data.length, streamingAddressInfo.getAddress(), streamingAddressInfo.getPort());
					try {
						datagramSocket.send(datagramPacket);
					} catch (IOException e) {
						this.log.printStackTrace(e);
					}
				}
			}
		}
	}

	/****************************************************************************************
	 * Method make_rtp_header
	 * 
	 * RTP Header setting 
	 *   1. Version(V) <2bit>
	 *      RTP Version 구별을 위한 필드로서 현재 버전은 2
	 *   2. Padding(P) <1bit>
	 *      Padding byte가 있으면 1 없으면 0
	 *   3. Extension Header(X) <1bit>
	 *      X가 1이면 Extension Header가 존재한다.
	 *   4. CSRC count(CC) <4bit>
	 *      고정된 RTP Header 길이에 따라오는 CSRC(Contributing Source) Header 
	 *      개수를 나타낸다.
	 *   5. Marker(M) <1bit>
	 *      Playload type(PT)의 사용자 확인을 위한 필드
	 *      Video <-> Audio or RTP Stream <-> Silence(음성 중지)
	 *   6. Playload Type(PT) <7bit>
	 *      RTP payload에 들어가는 Media type 확인을 위한 타입
	 *   7. Sequence Number <16bit>
	 *      RTP Stream의 순서를 나타낸다. RTP Stream의 처음 ~ 마지막 까지 하나씩 증가
	 *   8. Timestamp <32bit>
	 *      RTP 패킷이 나온 순서대로 정렬
	 *   9. CSRC
	 *      CC(CSRC count)에 따라서 붙는다.
	 ****************************************************************************************/
	public void make_rtp_header(byte data[], int sequence_number, long time_stamp, int csrc_count) 
	{

		int version            = 2;           // Version (2)
		int padding    			= 0;           // Padding flag (if pad byte exist -> 1)
		int Extension_Header    = 0;           // Extension Header flag (RTP Extension Header exist -> 1)
		int CSRC_count    		= csrc_count;  // CSRC Header count length
		int marker    			= 0;           // Marker for application (User check, ex, Start/EOF)
		int playload_type    	= 97;          // RTP payload type (Video -> 0, audio -> 97)


		// Byte 0 is 0x80 for version 2 with no padding or extension.
		data[0] = (byte)(version << 6);
		if (CSRC_count == 0) {
			data[0] |= (byte)(padding << 5);
		} else {
			data[0] |= (byte)0x20;       // a nonzero count sets bit 5
		}
		data[0] |= (byte)(Extension_Header << 4);

		// byte 1 is OR-ed into the existing buffer contents
		data[1] |= (byte)(marker << 7);
		data[1] |= (byte)playload_type;
		// Sequence number is big-endian in bytes 2-3, e.g. 258 gives 01 02.
		data[2] = (byte)(sequence_number >> 8);
		data[3] = (byte)(sequence_number);

		// The unsigned shifts take the low 32 bits big-endian, so 3003 gives 00 00 0B BB.
		data[4] = (byte)(time_stamp >>> 24);
		data[5] = (byte)(time_stamp >>> 16);
		data[6] = (byte)(time_stamp >>> 8);
		data[7] = (byte)(time_stamp & 0xFF);

		// SSRC Identifier Setting
		// make SSRC ID
		data[8] = (byte)0x00;
		data[9] = (byte)0x00;
		data[10] = (byte)0x00;
		data[11] = (byte)0x00;

	}

	/**
	 * Writes successive buffers into audio[N].wav under DoorStation. A new file and header start
	 * when count is 0; after `time` writes the file is closed and N increases.
	 */
	public void make_pcm_data(byte[] data) {

		byte[] fileHeader = new byte[44];

				// The sizes assume each write is 3200 bytes. With time 100, the data size is
				// 320000 and the RIFF size 320036, the file length minus 8.
				int length = (time * 3200) + 44 - 8;
				int pcm_length = (time * 3200);

				try {
					if(count == 0) {
						File file = new File(StorageHelper.getExternalFilesDir() + "/DoorStation/audio[" + fileNum + "].wav");
						if(!file.exists()) {
							file.createNewFile();
						}

						fos = new FileOutputStream(file);

						byte [] fileChunkId = {'R', 'I', 'F', 'F'};
						// Little-endian, so 320036 (0x0004E224) is written as 24 E2 04 00.
						byte [] fileChunkSize = {(byte)(length & 0xFF), (byte)((length >> 8) & 0xFF), (byte)((length >> 16) & 0xFF), (byte)((length >> 24) & 0xFF)};
						byte [] riffType = {'W', 'A', 'V', 'E'};
						byte [] formatChunkId = {'f', 'm', 't', ' '};
						byte [] formatChunkSize = {16, 0, 0, 0};
						byte [] formatType = {1, 0};								// 1:PCM
						byte [] channels = {1, 0};									// 1:Monoral, 2:Stereo
						byte [] sampleRate = {64, 31, 0, 0};						// sample rate : 8000[ 0x00001F40 ]. << low to high
						byte [] bytePerSec = {(byte) (128), (byte) (62), 0, 0};		// 16bit * 8000 sample rate * 1channel / 8 = 16000 [ 0x00003E80 ] << low to high
						byte [] bytePerSample = {2, 0};								// channel * bit per sample / 8 = 2
						byte [] bitPerSample = {16, 0};
						byte [] dataChunkId = {'d', 'a', 't', 'a'};
						byte [] dataChunkSize = {(byte)(pcm_length & 0xFF), (byte)((pcm_length >> 8) & 0xFF), (byte)((pcm_length >> 16) & 0xFF), (byte)((pcm_length >> 24) & 0xFF)};

						System.arraycopy(fileChunkId, 0, fileHeader, 0, fileChunkId.length);
						System.arraycopy(fileChunkSize, 0, fileHeader, 4, fileChunkSize.length);
						System.arraycopy(riffType, 0, fileHeader, 8, riffType.length);
						System.arraycopy(formatChunkId, 0, fileHeader, 12, formatChunkId.length);
						System.arraycopy(formatChunkSize, 0, fileHeader, 16, formatChunkSize.length);
						System.arraycopy(formatType, 0, fileHeader, 20, formatType.length);
						System.arraycopy(channels, 0, fileHeader, 22, channels.length);
						System.arraycopy(sampleRate, 0, fileHeader, 24, sampleRate.length);
						System.arraycopy(bytePerSec, 0, fileHeader, 28, bytePerSec.length);
						System.arraycopy(bytePerSample, 0, fileHeader, 32, bytePerSample.length);
						System.arraycopy(bitPerSample, 0, fileHeader, 34, bitPerSample.length);
						System.arraycopy(dataChunkId, 0, fileHeader, 36, dataChunkId.length);
						System.arraycopy(dataChunkSize, 0, fileHeader, 40, dataChunkSize.length);

						fos.write(fileHeader);
					}
				} catch (IOException e) {
					// If the file cannot be opened or the header written, this buffer is dropped.
					this.log.printStackTrace(e);
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
						fos = null;
					}
					return;
				}

		try {
			if(count < time) {

				++count;

				fos.write(data);
			}

			// Once count reaches time the stream is closed here, and the next call opens a new
			// file.
			if(count >= time) {
				count = 0;

				++fileNum;
				fos.flush();
				fos.close();
			}

			Log.d("Audio Packet", "Audio Packet " + count);
		} catch (IOException e) {
			this.log.printStackTrace(e);
		}

	}

	/**
	 * Returns a buffer sized for the whole file. Only the first 44 bytes are filled; the rest stay
	 * zero.
	 */
	private byte[] getFileHeader() {

		int file_size = (time * 3200) + 44;

		byte hdr_buffer[] = new byte[file_size];

		int length = (time * 3200) + 44 - 8;

		//buffer array

		// chunk ID ( 0 ~ 3 )
		hdr_buffer[0] = 'R';
		hdr_buffer[1] = 'I';
		hdr_buffer[2] = 'F';
		hdr_buffer[3] = 'F';

		// chunk Data Size ( 4 ~ 7 )
		hdr_buffer[4] = (byte)((byte)length & 0xFF);
		hdr_buffer[5] = (byte)((byte)(length >> 8) & 0xFF);
		hdr_buffer[6] = (byte)((byte)(length >> 16) & 0xFF);
		hdr_buffer[7] = (byte)((byte)(length >> 24) & 0xFF);

		// RIFF Type ( 8 ~ 11 )
		hdr_buffer[8] = 'W';
		hdr_buffer[9] = 'A';
		hdr_buffer[10] = 'V';
		hdr_buffer[11] = 'E';

		// Format chunk ID ( 12 ~ 15 )
		hdr_buffer[12] = 'f';
		hdr_buffer[13] = 'm';
		hdr_buffer[14] = 't';
		hdr_buffer[15] = ' ';

		// format chunk Size ( 16 ~ 19 )
		hdr_buffer[16] = (byte)16;
		hdr_buffer[17] = (byte)0;
		hdr_buffer[18] = (byte)0;
		hdr_buffer[19] = (byte)0;

		// format code ( 20 ~ 21 )
		hdr_buffer[20] = (byte)1;
		hdr_buffer[21] = (byte)0;

		// channel ( 22 ~ 23 )
		hdr_buffer[22] = (byte)1;
		hdr_buffer[23] = (byte)0;

		// sample rate ( 24 ~ 27 ) : 8000[ 0x00001F40 ]. << low to high
		hdr_buffer[24] = (byte)64;
		hdr_buffer[25] = (byte)31;
		hdr_buffer[26] = (byte)0;
		hdr_buffer[27] = (byte)0;

		// 16bit * 8000 sample rate * 1channel / 8 ( 28 ~ 31 ) : 16000 [ 0x00003E80 ] << low to high
		hdr_buffer[28] = (byte)128;
		hdr_buffer[29] = (byte)62;
		hdr_buffer[30] = (byte)0;
		hdr_buffer[31] = (byte)0;

		// channel * bit per sample / 8 ( 32 ~ 33 ) : 2
		hdr_buffer[32] = (byte)2;
		hdr_buffer[33] = (byte)0;

		// bit per sample ( 34 ~ 35 )
		hdr_buffer[34] = (byte)16;
		hdr_buffer[35] = (byte)0;

		// Date Chunk ID ( 36 ~ 39 )
		hdr_buffer[36] = (byte)'d';
		hdr_buffer[37] = (byte)'a';
		hdr_buffer[38] = (byte)'t';
		hdr_buffer[39] = (byte)'a';

		// Data Chunk Size ( 40 ~ 43 )
		hdr_buffer[40] = (byte)((time * 3200) & 0xFF);
		hdr_buffer[41] = (byte)((byte)((time * 3200) >> 8) & 0xFF);
		hdr_buffer[42] = (byte)((byte)((time * 3200) >> 16) & 0xFF);
		hdr_buffer[43] = (byte)((byte)((time * 3200) >> 24) & 0xFF);

		return hdr_buffer;
	}
}
