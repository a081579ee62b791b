/*
 * Mutable record for one stock or exchange-rate quote, made of plain fields with getters and
 * setters and no logic or checks between them. It holds two sets of price data: current value,
 * change and change type, and last traded value, change, change type, volume and source. Nothing
 * shown links or syncs the two sets. Public int constants give codes for the quote graphic and for
 * the sign of a change, and static getters return the same constants.
 */
package com.bratevo.tcandroid.module.rss.data;

public class ClassStockInfo {

	/**
	 * Graphic codes run from 0 to 3. iconType defaults to 0, which equals QUOTE_GRAPHIC_UP.
	 */
	public static final int QUOTE_GRAPHIC_UP = 0;
	public static final int QUOTE_GRAPHIC_DOWN = 1;
	public static final int QUOTE_GRAPHIC_EVEN = 2;
	public static final int QUOTE_GRAPHIC_EXCHANGE_RATE = 3; 

	/**
	 * Change-sign codes run from 0 to 2, and both change type fields default to 0, which equals
	 * QUOTE_CHANGE_PLUS. These codes overlap the graphic codes in value, so a bare int does not
	 * show which set it comes from.
	 */
	public static final int QUOTE_CHANGE_PLUS = 0;
	public static final int QUOTE_CHANGE_MINUS = 1;
	public static final int QUOTE_CHANGE_EQUAL = 2;

	private int id = 0;
 
	private int iconType = 0;
	private String quoteSymbol = null;
	private String quoteName = null;
	/**
	 * Selection flag, false until setChecked is called.
	 */
	private boolean isChecked = false;
	private double currentTradeValue = 0;
	private double changeTradeValue = 0;
	private int changeTradeValueType = 0;
 
	private String stockSource = null;
	private double lastTradedValue = 0;
	private double change = 0;
	private int changeType = 0;
	private double tradeVolume = 0;
	private String stockUpdatedInfo = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public String getQuoteSymbol() {
		return quoteSymbol;
	}

	public void setQuoteSymbol(String quoteSymbol) {
		this.quoteSymbol = quoteSymbol;
	}

	public String getQuoteName() {
		return quoteName;
	}

	public void setQuoteName(String quoteName) {
		this.quoteName = quoteName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public double getCurrentTradeValue() {
		return currentTradeValue;
	}

	public void setCurrentTradeValue(double currentTradeValue) {
		this.currentTradeValue = currentTradeValue;
	}

	public double getChangeTradeValue() {
		return changeTradeValue;
	}

	public void setChangeTradeValue(double changeTradeValue) {
		this.changeTradeValue = changeTradeValue;
	}

	public int getChangeTradeValueType() {
		return changeTradeValueType;
	}

	public void setChangeTradeValueType(int changeTradeValueType) {
		this.changeTradeValueType = changeTradeValueType;
	}

	public String getStockSource() {
		return stockSource;
	}

	public void setStockSource(String stockSource) {
		this.stockSource = stockSource;
	}

	public double getLastTradedValue() {
		return lastTradedValue;
	}

	public void setLastTradedValue(double lastTradedValue) {
		this.lastTradedValue = lastTradedValue;
	}

	public double getChange() {
		return change;
	}

	public void setChange(double change) {
		this.change = change;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public double getTradeVolume() {
		return tradeVolume;
	}

	public void setTradeVolume(double tradeVolume) {
		this.tradeVolume = tradeVolume;
	}

	public String getStockUpdatedInfo() {
		return stockUpdatedInfo;
	}

	public void setStockUpdatedInfo(String stockUpdatedInfo) {
		this.stockUpdatedInfo = stockUpdatedInfo;
	}

	/**
	 * Each static getter returns its matching public constant and nothing more.
	 */
	public static int getQuoteGraphicUp() {
		return QUOTE_GRAPHIC_UP;
	}

	public static int getQuoteGraphicDown() {
		return QUOTE_GRAPHIC_DOWN;
	}

	public static int getQuoteGraphicEven() {
		return QUOTE_GRAPHIC_EVEN;
	}

	public static int getQuoteGraphicExchangeRate() {
		return QUOTE_GRAPHIC_EXCHANGE_RATE;
	}

	public static int getQuoteChangePlus() {
		return QUOTE_CHANGE_PLUS;
	}

	public static int getQuoteChangeMinus() {
		return QUOTE_CHANGE_MINUS;
	}

	public static int getQuoteChangeEqual() {
		return QUOTE_CHANGE_EQUAL;
	}
	
}
