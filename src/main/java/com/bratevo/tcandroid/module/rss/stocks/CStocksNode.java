/*
 * Holds one stock symbol and its description from a symbols element.
 */
package com.bratevo.tcandroid.module.rss.stocks;

public class CStocksNode {
	public String strStockSymbol;
	public String strStockDesc;
}
