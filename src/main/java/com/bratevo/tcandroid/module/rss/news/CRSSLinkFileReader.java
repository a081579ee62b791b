/*
 * Reads topic lines from a local file and parses them with the same quote-splitting rules as
 * CRSSLinkDownloader.GetRssTopicInfo. It returns every topic parsed before the first error, or an
 * empty list.
 */
package com.bratevo.tcandroid.module.rss.news;

import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CRSSLinkFileReader {
	private static final Logger log = new Logger(CRSSLinkFileReader.class.getSimpleName(), Logger.Levels.INFO);
	

	public ArrayList<IRSSData.TopicInfo> GetRssTopicInfo(String strDescFilePath) {
		log.print("[K20] 16 CRSSLinkFileReader GetRssTopicInfo:"
				+ strDescFilePath);
		ArrayList<IRSSData.TopicInfo> aryToPicFile = new ArrayList<IRSSData.TopicInfo>();
		BufferedReader in = null;
		try {

			in = new BufferedReader(new InputStreamReader(new FileInputStream(strDescFilePath)));
			String inputLine;
			int i = 0;
			while ((inputLine = in.readLine()) != null) {
				IRSSData.TopicInfo oTopic = new IRSSData.TopicInfo();
				// No line is filtered here. A line with fewer than four quote-separated pieces
				// throws ArrayIndexOutOfBoundsException, and a line without "http" makes
				// substring(-1) throw. The catch below then ends the read, keeping the earlier
				// topics.
				String[] strTemp = inputLine.split("\"");
				if (strTemp[1] != null)
					oTopic.strTopicTitle = strTemp[1];

				if (strTemp[3] != null)
					oTopic.strTopicDescription = strTemp[3];

				String strLink = inputLine.substring(inputLine
						.lastIndexOf("http"));
				oTopic.strLink = strLink;
				log.print("[K20] [" + i + "] " + oTopic.strTopicTitle + "\t" + oTopic.strTopicDescription + "\t" + oTopic.strLink);
				i++;
				aryToPicFile.add(oTopic);
			}
			in.close();
		} catch (Exception e) {
			log.print("[K20] 35 CRSSLinkFileReader Exception URL:" + strDescFilePath);
			e.printStackTrace();
		} finally {
			// A second close after the one in the try has no effect.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return (aryToPicFile);
	}

}
