/*
 * Writes queued audio buffers to a new timestamped raw file on its own thread. run creates the
 * siri folder under the external files directory and opens Rtp_yyyyMMdd_HHmmss.raw. It then polls
 * the queue every 10 ms and appends each buffer in order until the thread is interrupted. Short
 * buffers are turned into bytes by RtpAudioPacket before queuing, and buffers still queued at the
 * interrupt are not written.
 */
package com.bratevo.tcandroid.rtp.audio;

import android.util.Log;

import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class RtpAudioFileHelper extends Thread {

	private static final String TAG = RtpAudioFileHelper.class.getSimpleName();

	private final String DEFAULT_PATH = StorageHelper.getExternalFilesDir() + "/siri";

	private Queue<byte[]> mBytes = new LinkedBlockingQueue<byte[]>();

	@Override
	public void run() {
		Log.i(TAG, "UrcAudioFileHelper.run() start");

		File folder = new File(DEFAULT_PATH);

		folder.mkdirs();

		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		String curTime = format.format(date);

		File fileRaw = new File(DEFAULT_PATH, "Rtp_" + curTime + ".raw");

		try {
			// If the folder could not be made, this open throws and run ends without writing
			// anything.
			FileOutputStream fos = new FileOutputStream(fileRaw.getPath());

			while (!isInterrupted()) {
				if (mBytes.size() < 1) {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt during sleep clears the interrupt flag, so this break is
						// what ends the loop in that case.
						break;
					}
				} else {
					try {
						byte[] buffer = mBytes.poll();
						if (buffer != null) {
							fos.write(buffer);
						}

					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}

			try {
				fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "UrcAudioFileHelper.run() end");
	}

	public void addQueue(byte[] bytes) {
		this.mBytes.add(bytes);
	}

	public void addQueue(short[] shorts) {
		this.mBytes.add(RtpAudioPacket.shortArrayToByteArray(shorts));

	}

	public void clearQueue() {
		this.mBytes.clear();
	}

}
