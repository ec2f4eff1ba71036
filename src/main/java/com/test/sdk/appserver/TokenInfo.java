package com.test.sdk.appserver;

import org.json.JSONObject;

/**
 * The app server's answer to an authorization code.
 */
public class TokenInfo {

	private final JSONObject json;

	TokenInfo(JSONObject json) {
		this.json = json;
	}

	public String getAccessToken() {
		return json.optString("access_token");
	}

	public String toJsonString() {
		return json.toString();
	}
}
