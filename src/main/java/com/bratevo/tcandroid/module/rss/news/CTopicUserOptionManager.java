/*
 * Holds the user's chosen topics, loaded from an XML file of topic elements with name, desc, link
 * and index attributes. SetTopicList parses them into an ordered list and a map keyed by name, and
 * keeps the parsed DOM and the file path. SetNewTopicList replaces both collections, rebuilds the
 * topic elements in that DOM and writes the whole document back to the same path. SetTopicList
 * must succeed first, because SetNewTopicList needs m_document and the path.
 */
package com.bratevo.tcandroid.module.rss.news;

import com.bratevo.tcandroid.module.rss.data.IRSSData;
import com.bratevo.tcandroid.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CTopicUserOptionManager {
	private static final Logger log = new Logger(CTopicUserOptionManager.class.getSimpleName(), Logger.Levels.INFO);
	

	/*** User Managment 한다 ****/

	public HashMap<String, IRSSData.CTopicNode> m_userKeyMap = new HashMap<String, IRSSData.CTopicNode>();
	public ArrayList<IRSSData.CTopicNode> m_userTopicList = new ArrayList<IRSSData.CTopicNode>();
	/**
	 * Set by SetTopicList even when parsing then fails; SetNewTopicList writes to it.
	 */
	String m_strUserConfigFilePath = "";
	/**
	 * Null until a parse succeeds. SetNewTopicList edits and serializes this same object.
	 */
	Document m_document = null;

	public boolean IsExistTopic(String strKey) {
		return(m_userKeyMap.containsKey(strKey));
	}

	public boolean SetTopicList(String strFilePath) {
		log.print("[K20] 50 SetTopicList strFilePath:" + strFilePath);
		log.print("[K20] ---------------------------------------------");
		m_strUserConfigFilePath = strFilePath;
		boolean bRet = false;
		try {

			// Both collections are cleared before the file is opened, so a missing file leaves
			// them empty.
			m_userTopicList.clear();
			m_userKeyMap.clear();

			FileInputStream file = new FileInputStream(strFilePath);
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

				DocumentBuilder builder = dbf.newDocumentBuilder();
				// The finally block closes the stream even when parsing throws. The later close at
				// the end of the try then has no further effect.
				m_document = builder.parse(file);
			} finally {
				file.close();
			}

			Element rootElement = m_document.getDocumentElement();
			if (rootElement != null) {
				// getElementsByTagName matches topic elements at any depth, in document order.
				NodeList list = rootElement.getElementsByTagName("topic");
				int size = list.getLength();
				for (int i = 0; i < size; i++) {
					IRSSData.CTopicNode oItem = new IRSSData.CTopicNode();
					Element firstElement = (Element) list.item(i);
					oItem.strTopicName = firstElement.getAttribute("name");
					oItem.strTopicDesc = firstElement.getAttribute("desc");
					oItem.strTopicLink = firstElement.getAttribute("link");
					// An absent or non-numeric index attribute throws NumberFormatException. The
					// method then returns false but keeps the topics added before it.
					oItem.nIconIndex = Integer.parseInt(firstElement
							.getAttribute("index"));
					log.print("[K20] " + oItem.strTopicName + " "
							+ oItem.strTopicLink);
					m_userTopicList.add(oItem);
					m_userKeyMap.put(oItem.strTopicName, oItem);

				}
			}
			 file.close();
			 bRet = true;
		} catch (Exception e) {
			log.print("[K20] 35 SetTopicList Exception:" + strFilePath);
			e.printStackTrace();
		}
		
		
		return (bRet);
	}

	public void SetNewTopicList(ArrayList<IRSSData.CTopicNode> newTopicList) {
		log.print("[K20] 101 SetNewTopicList------------------------------> ");
	
		// Taken before clearing. It is the number of topic elements to strip from the DOM below.
		int oldTopicCount = m_userTopicList.size();
		m_userTopicList.clear();
		m_userKeyMap.clear();

		for (int i = 0; i < newTopicList.size(); i++) {
			IRSSData.CTopicNode oNewNode = newTopicList.get(i);
			m_userTopicList.add(oNewNode);
			m_userKeyMap.put(oNewNode.strTopicName, oNewNode);
		}
		
		
		try {
			Element rootElement = m_document.getDocumentElement();
			// Removes from the highest index down, re-querying the live NodeList each pass; a
			// count of 3 removes items 2, 1, then 0. Each topic must be a direct child of the root
			// for removeChild to accept it.
			for (int i = oldTopicCount - 1; i > -1; i--) {
				NodeList list = rootElement.getElementsByTagName("topic");
				Element Elementitem = (Element) list.item(i);
				rootElement.removeChild(Elementitem);
			}
			// New elements are appended at the end of the root in list order, and nIconIndex is
			// written as decimal text.
			for (int i = 0; i < m_userTopicList.size(); i++) {
				IRSSData.CTopicNode oItem = m_userTopicList.get(i);
				Element newElement = m_document.createElement("topic");

				newElement.setAttribute("name", oItem.strTopicName);
				newElement.setAttribute("desc", oItem.strTopicDesc);
				newElement.setAttribute("link", oItem.strTopicLink);
				newElement.setAttribute("index",
						String.format("%d", oItem.nIconIndex));
				rootElement.appendChild(newElement);

			}

			// Serializes the whole DOM as indented UTF-8 straight into the config file, closing
			// the stream in finally.
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(m_document);
			FileOutputStream outputStream = new FileOutputStream(m_strUserConfigFilePath);
			try {
				StreamResult result = new StreamResult(outputStream);
				transformer.transform(source, result);
			} finally {
				outputStream.close();
			}

		} catch (Exception e) {	
			log.print("[K20] 163 SetNewTopicList Exception:");
			e.printStackTrace();
		}

	}

}
