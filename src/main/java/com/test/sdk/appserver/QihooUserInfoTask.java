/*
 * Sends user?token=...&app_key=..., both URI-encoded, to the app server; onAnswer wraps a non-null
 * answer in QihooUserInfo and passes null through, so a 200 answer without an id still gives an
 * object whose isValid is false.
 */
package com.test.sdk.appserver;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Asks the app server for the user that an access token belongs to.
 */
public class QihooUserInfoTask extends AppServerTask {

	private QihooUserInfoListener listener;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey,
			QihooUserInfoListener listener) {
		this.listener = listener;
		request(context, "user?token=" + Uri.encode(accessToken) + "&app_key="
				+ Uri.encode(appKey));
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		listener.onGotUserInfo(answer == null ? null : new QihooUserInfo(answer));
	}
}
