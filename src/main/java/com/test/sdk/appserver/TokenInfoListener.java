package com.test.sdk.appserver;

public interface TokenInfoListener {

	/** Gets null when the request or the answer failed. */
	void onGotTokenInfo(TokenInfo tokenInfo);
}
