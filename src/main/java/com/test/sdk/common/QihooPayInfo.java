/*
 * A plain holder for a payment's parameters: thirteen string fields, each with a getter and a
 * setter, with no defaults and no validation, so a field that was never set reads back as null.
 * Amounts and rates are strings too, so their format is whatever the caller puts in.
 */
package com.test.sdk.common;

/**
 * What a payment asks for, as CallSDKPay fills it in.
 */
public class QihooPayInfo {

	private String mAccessToken;
	private String mQihooUserId;
	/**
	 * Kept as a string; nothing here checks that it is numeric or says which unit it uses.
	 */
	private String mMoneyAmount;
	/**
	 * Also a string, never parsed or checked here.
	 */
	private String mExchangeRate;
	private String mProductName;
	private String mProductId;
	/**
	 * Stored as given; nothing here checks that it is a well-formed URI.
	 */
	private String mNotifyUri;
	private String mAppName;
	private String mAppUserName;
	private String mAppUserId;
	/**
	 * The two extension fields are free-form; nothing here limits their length or content.
	 */
	private String mAppExt1;
	private String mAppExt2;
	/**
	 * Just a string; nothing here keeps order ids unique across payments.
	 */
	private String mAppOrderId;

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Setters overwrite without checks, so an instance reused for a second payment keeps every
	 * field the second fill leaves out.
	 */
	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public String getQihooUserId() {
		return mQihooUserId;
	}

	public void setQihooUserId(String qihooUserId) {
		this.mQihooUserId = qihooUserId;
	}

	public String getMoneyAmount() {
		return mMoneyAmount;
	}

	public void setMoneyAmount(String moneyAmount) {
		this.mMoneyAmount = moneyAmount;
	}

	public String getExchangeRate() {
		return mExchangeRate;
	}

	public void setExchangeRate(String exchangeRate) {
		this.mExchangeRate = exchangeRate;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setProductName(String productName) {
		this.mProductName = productName;
	}

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String productId) {
		this.mProductId = productId;
	}

	public String getNotifyUri() {
		return mNotifyUri;
	}

	public void setNotifyUri(String notifyUri) {
		this.mNotifyUri = notifyUri;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public String getAppUserName() {
		return mAppUserName;
	}

	public void setAppUserName(String appUserName) {
		this.mAppUserName = appUserName;
	}

	public String getAppUserId() {
		return mAppUserId;
	}

	public void setAppUserId(String appUserId) {
		this.mAppUserId = appUserId;
	}

	public String getAppExt1() {
		return mAppExt1;
	}

	public void setAppExt1(String appExt1) {
		this.mAppExt1 = appExt1;
	}

	public String getAppExt2() {
		return mAppExt2;
	}

	public void setAppExt2(String appExt2) {
		this.mAppExt2 = appExt2;
	}

	public String getAppOrderId() {
		return mAppOrderId;
	}

	public void setAppOrderId(String appOrderId) {
		this.mAppOrderId = appOrderId;
	}
}
