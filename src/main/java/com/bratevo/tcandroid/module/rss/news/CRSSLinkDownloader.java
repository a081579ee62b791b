/*
 * Fetches a topic list over HTTP and either saves the raw bytes to a file (CreateRssTopicInfo) or
 * parses each line into a TopicInfo (GetRssTopicInfo). A line is split on double quotes, and the
 * second and fourth pieces become title and description. The link is the text from the last "http"
 * to the end of the line. Both methods set a 3000 ms connect timeout, log failures and return
 * false or the topics parsed so far instead of throwing.
 */
package com.bratevo.tcandroid.module.rss.news;

import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CRSSLinkDownloader {

	private static final Logger log = new Logger(CRSSLinkDownloader.class.getSimpleName(), Logger.Levels.INFO);

	
	/***
	 * Downloads the rss topic file from strSourceURL and writes it to strDescFilePath.
	 */

	public boolean CreateRssTopicInfo(String strSourceURL, String strDescFilePath) {
		log.print("[K20] CreateRssTopicInfo strSourceURL:" + strSourceURL);
		FileOutputStream fout = null;
		BufferedInputStream bis = null;
		try {

			boolean bResult = false;

			// Delete the previously saved file
			File RSS_File = new File(strDescFilePath);
			// The delete result is ignored; FileOutputStream creates the file again either way.
			RSS_File.delete();

			// Write the file.
			fout = new FileOutputStream(strDescFilePath);
			BufferedOutputStream bout = new BufferedOutputStream(fout);

			URL url = new URL(strSourceURL);
			URLConnection ucon = url.openConnection();
			ucon.setConnectTimeout(3000);
			bis = new BufferedInputStream(
					ucon.getInputStream());

			byte data[] = new byte[1024];
			int count;
			// Copies in chunks of up to 1024 bytes until read returns -1, writing only the count
			// actually read.
			while ((count = bis.read(data, 0, 1024)) != -1) {
				bout.write(data, 0, count);

			}

			// Closing bout flushes its buffer into fout, so this must happen before true is
			// returned; a flush failure goes to the catch and yields false.
			bout.close();
			fout.close();
			bis.close();
			bResult = true;

			log.print(" 52 CreateRssTopicInfo Sucess");
			return (bResult);

		} catch (Exception e) {
			log.print(" 25 CreateRssTopicInfo Exception");
			e.printStackTrace();
		} finally {
			// Closing a stream that was already closed above has no effect.
			try { if (bis != null) bis.close(); } catch (IOException ex) { }
			try { if (fout != null) fout.close(); } catch (IOException ex) { }
		}
		return (false);
	}

	
	public ArrayList<IRSSData.TopicInfo> GetRssTopicInfo(String strSourceURL) {
		log.print("[K20] GetRssTopicInfo strSourceURL:" + strSourceURL);
		ArrayList<IRSSData.TopicInfo> aryToPicFile = new ArrayList<IRSSData.TopicInfo>();
		BufferedReader in = null;

		try {
			URL mUrl = new URL(strSourceURL);
			int i = 0;
			URLConnection ucon = mUrl.openConnection();
			ucon.setConnectTimeout(3000);
			in = new BufferedReader(new InputStreamReader(
					ucon.getInputStream()));
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				IRSSData.TopicInfo oTopic = new IRSSData.TopicInfo();
				String[] strTemp = inputLine.split("\"");
				// Lines with fewer than four quote-separated pieces or with no "http" are skipped
				// rather than added as empty topics.
				if (strTemp.length < 4 || inputLine.lastIndexOf("http") < 0)
					continue;

				if (strTemp[1] != null)
					oTopic.strTopicTitle = strTemp[1];

				if (strTemp[3] != null)
					oTopic.strTopicDescription = strTemp[3];

				String strLink = inputLine.substring(inputLine
						.lastIndexOf("http"));
				oTopic.strLink = strLink;
				log.print("[K20] [" + i + "] Topic:" + oTopic.strTopicTitle + "\t" + oTopic.strTopicDescription + "\t" + oTopic.strLink);
				i++;
				aryToPicFile.add(oTopic);
			}
		} catch (IOException e) {
			log.print("[K20] 35 CRSSLinkDownloader Exception URL:" + strSourceURL);
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (IOException ex) { }
		}
		return (aryToPicFile);
	}

}
