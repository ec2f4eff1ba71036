package com.test.sdk.appserver;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The app server's answer to an access token: the user's id, name and nick.
 */
public class QihooUserInfo {

	private final JSONObject json;

	QihooUserInfo(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getNick() {
		return json.optString("nick");
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(getId());
	}

	public String toJsonString() {
		return json.toString();
	}
}
