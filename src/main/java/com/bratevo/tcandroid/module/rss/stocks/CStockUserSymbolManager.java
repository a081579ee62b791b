/*
 * Keeps the user's stock symbols, read from an XML file of symbols elements with name and text
 * attributes. They are held in an ordered list plus a map from symbol to description, and a
 * separate default list is loaded from another file. SetStockSymbolList must run first, since it
 * stores the path and DOM that the add, delete and reorder methods edit. Each edit updates the
 * list and map first, then changes the DOM, serializes it to a byte array and writes it with
 * FileHelper.writeFile. Errors are logged, not thrown, except an invalid delete index.
 */
package com.bratevo.tcandroid.module.rss.stocks;

import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;
import com.bratevo.tcandroid.utils.FileHelper;
import com.bratevo.tcandroid.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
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

public class CStockUserSymbolManager {
	private static final Logger log = new Logger(CStockUserSymbolManager.class.getSimpleName(), Logger.Levels.INFO);
	

	/**
	 * Maps symbol to description. A repeated symbol keeps one key with the last description, while
	 * the list holds both entries.
	 */
	public HashMap<String, String> m_userKeyMap = new HashMap<String, String>();
	/**
	 * Must stay in the same order as the symbols elements in m_document, because DeleteUserSymbol
	 * uses one index for both.
	 */
	public ArrayList<CStocksNode> m_userSysmbolList = new ArrayList<CStocksNode>();
	/**
	 * Filled only by SetCommonSymbolList and never written back to any file.
	 */
	public ArrayList<CStocksNode> m_defaultSysmbolList = new ArrayList<CStocksNode>();

	String m_strUserConfigFilePath = "";
	Document m_document = null;

	public boolean CheckSameSymbol(String strKey) {
		log.print("[K20] CStockUserSymbolManager::CheckSameSymbol strKey:" + strKey);
		return (m_userKeyMap.containsKey(strKey));
	}

	public void SetStockSymbolList(String strFilePath) {
		log.print("[K20] CStockUserSymbolManager::SetStockSymbolList strFilePath:"
				+ strFilePath);

		// The path is stored before parsing. After a failed parse, later edits write the earlier
		// m_document, or fail on null, to this new path.
		m_strUserConfigFilePath = strFilePath;
		FileInputStream file = null;
		try {
			// Cleared before the file is opened, so a failed load leaves both collections empty.
			m_userSysmbolList.clear();
			m_userKeyMap.clear();
			file = new FileInputStream(strFilePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = dbf.newDocumentBuilder();
			m_document = builder.parse(file);

			Element rootElement = m_document.getDocumentElement();
			if (rootElement != null) {
				NodeList list = rootElement.getElementsByTagName("symbols");
				int size = list.getLength();
				for (int i = 0; i < size; i++) {
					CStocksNode oItem = new CStocksNode();
					Element firstElement = (Element) list.item(i);
					oItem.strStockSymbol = firstElement.getAttribute("name");
					oItem.strStockDesc = firstElement.getAttribute("text");
					log.print("[K20] " + oItem.strStockSymbol + " "
							+ oItem.strStockDesc);
					m_userSysmbolList.add(oItem);
					m_userKeyMap.put(oItem.strStockSymbol, oItem.strStockDesc);
				}
			}
			// closeQuietly in finally closes the stream again, which has no further effect.
			file.close();
		} catch (Exception e) {
			log.print("[K20] 35 GetStockSymbolList Exception:" + strFilePath);
			e.printStackTrace();
		} finally {
			closeQuietly(file);
		}
	}

	
	
	/**
	 * Parses into a local Document that is not kept, so no edit method can ever rewrite this file.
	 */
	public void SetCommonSymbolList(String strFilePath) {
		log.print("[K20] CStockUserSymbolManager::SetCommonSymbolList strFilePath:"	+ strFilePath);

		FileInputStream file = null;
		try {
			m_defaultSysmbolList.clear();
			file = new FileInputStream(strFilePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document document = builder.parse(file);
			Element rootElement = document.getDocumentElement();
			if (rootElement != null) {
				NodeList list = rootElement.getElementsByTagName("symbols");
				int size = list.getLength();
				for (int i = 0; i < size; i++) {
					CStocksNode oItem = new CStocksNode();
					Element firstElement = (Element) list.item(i);
					oItem.strStockSymbol = firstElement.getAttribute("name");
					oItem.strStockDesc = firstElement.getAttribute("text");
					log.print("[K20] " + oItem.strStockSymbol + " "
							+ oItem.strStockDesc);
					m_defaultSysmbolList.add(oItem);
				}
			}
			file.close();
		} catch (Exception e) {
			log.print("[K20] 118 SetCommonSymbolList Exception:" + strFilePath);
			e.printStackTrace();
		} finally {
			closeQuietly(file);
		}

	}

	public void DeleteUserSymbol(String strSymbol, int nDelIndex) {
		log.print("[K20] 141 DeleteUserSymbol strSymbol:" + strSymbol + " nDelIndex" + nDelIndex);
		// This runs outside the try, so an out-of-range nDelIndex throws IndexOutOfBoundsException
		// to the caller before the DOM is touched. strSymbol is used only as the map key.
		m_userSysmbolList.remove(nDelIndex);
		m_userKeyMap.remove(strSymbol);
		try {
			// The document is written to memory first, so the file is only replaced after the transform succeeds.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Element rootElement = m_document.getDocumentElement();
			NodeList list = rootElement.getElementsByTagName("symbols");
			// Uses the same index as the list, which is correct only while list and DOM order
			// agree.
			Element Elementitem = (Element) list.item(nDelIndex);
			rootElement.removeChild(Elementitem);
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			DOMSource source = new DOMSource(m_document);
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(source, result);
			FileHelper.writeFile(new File(m_strUserConfigFilePath), outputStream.toByteArray());

		} catch (Exception e) {
			log.print("[K20] 169 DeleteUserSymbol Exception:");
			e.printStackTrace();
		}

	}

	public void ReorderUserSymbol(ArrayList<ClassStockInfo> aryStockList) {
		log.print("[K20] CStockUserSymbolManager::ReorderUserSymbol");
		// An empty input returns at once, so this method never clears all symbols.
		if (aryStockList.size() == 0) return;
		
		// The old list size is the number of DOM elements to remove, taken from the last down; a
		// size of 3 removes items 2, 1, then 0.
		int oldSymbolsize = m_userSysmbolList.size();
		m_userSysmbolList.clear();
		m_userKeyMap.clear();
		for (int i = 0; i < aryStockList.size(); i++) {
			ClassStockInfo oNewNode = aryStockList.get(i);
			CStocksNode oItem = new CStocksNode();
			// Only the quote symbol and name are kept from each ClassStockInfo.
			oItem.strStockSymbol = oNewNode.getQuoteSymbol();
			oItem.strStockDesc = oNewNode.getQuoteName();
			m_userSysmbolList.add(oItem);
			m_userKeyMap.put(oItem.strStockSymbol, oItem.strStockDesc);
		}
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Element rootElement = m_document.getDocumentElement();
			for (int i = oldSymbolsize - 1; i > -1; i--) {
				NodeList list = rootElement.getElementsByTagName("symbols");
				Element Elementitem = (Element) list.item(i);
				rootElement.removeChild(Elementitem);
			}

			for (int i = 0; i < aryStockList.size(); i++) {
				ClassStockInfo oItem = aryStockList.get(i);
				// Elements are appended in the order of aryStockList, so the DOM order matches the
				// rebuilt list.
				Element newElement = m_document.createElement("symbols");
				newElement.setAttribute("name", oItem.getQuoteSymbol());
				newElement.setAttribute("text", oItem.getQuoteName());
				rootElement.appendChild(newElement);
			}

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(m_document);
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(source, result);
			FileHelper.writeFile(new File(m_strUserConfigFilePath), outputStream.toByteArray());

		} catch (Exception e) {
			log.print("[K20] 217 ReorderUserSymbol Exception:");
			e.printStackTrace();
		}

	}

	/**
	 * No duplicate check is made here. A repeated symbol gets a second list entry and element,
	 * while the map keeps one key.
	 */
	public void AddUserSymbol(String strStockSymbol, String strStockDesc) {
		log.print("[K20] CStockUserSymbolManager::AddUserSymbol");
		CStocksNode oItem = new CStocksNode();
		oItem.strStockSymbol = strStockSymbol;
		oItem.strStockDesc = strStockDesc;

		m_userSysmbolList.add(oItem);
		m_userKeyMap.put(oItem.strStockSymbol, oItem.strStockDesc);
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Element rootElement = m_document.getDocumentElement();
			Element newElement = m_document.createElement("symbols");
			newElement.setAttribute("name", strStockSymbol);
			newElement.setAttribute("text", strStockDesc);
			// Appending as the last child matches the list append at the end, which keeps their
			// indices aligned.
			rootElement.appendChild(newElement);

			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(m_document);
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(source, result);
			FileHelper.writeFile(new File(m_strUserConfigFilePath), outputStream.toByteArray());

		} catch (Exception e) {
			log.print("[K20] 109 AddUserSymbol Exception:");
			e.printStackTrace();
		}

	}

	/**
	 * Skips a null stream and prints a close failure instead of throwing it.
	 */
	private static void closeQuietly(FileInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
