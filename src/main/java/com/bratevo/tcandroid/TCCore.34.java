package com.bratevo.tcandroid;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.utils.Logger;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;

public class TCCore {
	
	private static final Logger log = new Logger("TCCore", Logger.Levels.DEBUG);
	
	public interface BackgroundCallback {
		void run(Bitmap b_land, Bitmap b_port);
	}
	
	public interface TCLBackgroundCallback {
		void run(Bitmap tclBackground);
	}
	
	public interface RestoreMainbackgroundCallback {
		void run();
	}
	
	public RestoreMainbackgroundCallback RestoreMainbackgroundCallback;
	
	public enum FlagMacro {
		BUSY_MACRO,
		BUSY_MACRO_REMOTE,
		SEND_BTN_STATE,
		SCENE_ACTION,
		IS_REQUEST,
	}
	
	private class checkAuthAsync extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			         super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			         super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... m) {
			CheckAuth();
			return null;
		}
	}
	
private class TimerHandlerWorkThread extends Thread {
		
		private boolean mThreadStop = false;
		private LinkedList<ITCData.EventInfo> mRequest = new LinkedList<ITCData.EventInfo>();
				
		
		// Reads "df /data" and returns the used size of the /data volume.
		float GetUsedDiskSize() {
			
			String DiskSize = "", DiskUsed = "", DiskFree = "", BlockSize = "";
	         Runtime rt = Runtime.getRuntime();
	 
	         try {
					Process proc = rt.exec("df /data");
					InputStream in = proc.getInputStream();
					InputStreamReader isr = new InputStreamReader(in);
					BufferedReader br = new BufferedReader(isr);
					
					for (;;) {
						String vol = br.readLine();
						if (vol == null)
							break;
						String[] vec = vol.split("\\s+");
						
						log.print(String.format("%s", vol));
						log.print(String.format("segs[0]=%s", vec[0]));
						// Only the row whose first column is "/data" is used; columns one to four
						// are read as size, used, free and block size.
						if (vec[0].equalsIgnoreCase(("/data"))) {
							DiskSize = vec[1];
							DiskUsed = vec[2];
							DiskFree = vec[3];
							BlockSize = vec[4];
							break;
						}
					}
				
				} catch (Exception e) {
					e.fillInStackTrace();
				}
				

				log.print(String.format("Size=%s, Used=%s, Free=%s, Blksize=%s", DiskSize, DiskUsed, DiskFree, BlockSize));
				String _pUsed = DiskUsed.replaceAll("M", "");
				_pUsed = _pUsed.trim();				
				// Only "M" and "G" suffixes are stripped, so "1.5G" yields 1.5 and "512M" yields
				// 512; the number stays in whatever unit df printed.
				float szUsed = Float.parseFloat(_pUsed.replaceAll("G", "").trim());
				return szUsed;
				
		}

		public void setEvent(ITCData.EventInfo evtInfo) {
			
			// the thread will end, return directly.
			if (mThreadStop) {
				return;
			}
			
			synchronized (mRequest) {
				// search request in the queue
				boolean isFound = false;
				if (mRequest != null && mRequest.size() > 0) {
					Iterator<ITCData.EventInfo> iter = mRequest.iterator();
					while (iter.hasNext()) {
						// Events match on cmd alone, so at most one request per cmd waits in the
						// queue and later ones with that cmd are dropped.
						if (iter.next().cmd == evtInfo.cmd) {
							isFound = true;
							break;
						}
					}
				}
				if (!isFound) {
					mRequest.addLast(evtInfo);
					mRequest.notifyAll();
				}
			}
		}


		public void stopThread() {
			try {
				// The flag is set before clearing so setEvent stops queuing during shutdown.
				mThreadStop = true;
				
				synchronized (mRequest) {
					mRequest.clear();
					// Queued events are discarded unprocessed; waking waiters lets them see the
					// stop flag.
					mRequest.notifyAll();
				}
				
				this.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
