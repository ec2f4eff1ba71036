/*
 * Sends token?code=...&app_key=..., both URI-encoded, to the app server; onAnswer wraps a non-null
 * answer in TokenInfo and passes null through. Each doRequest replaces the stored listener, so the
 * answer goes to the listener of the latest call.
 */
package com.test.sdk.appserver;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Asks the app server to exchange an authorization code for an access token.
 */
public class TokenInfoTask extends AppServerTask {

	private TokenInfoListener listener;

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context context, String authorizationCode, String appKey,
			TokenInfoListener listener) {
		this.listener = listener;
		request(context, "token?code=" + Uri.encode(authorizationCode) + "&app_key="
				+ Uri.encode(appKey));
	}

	@Override
	protected void onAnswer(JSONObject answer) {
		listener.onGotTokenInfo(answer == null ? null : new TokenInfo(answer));
	}
}
