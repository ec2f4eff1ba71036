package com.test.sdk.appserver;

public interface QihooUserInfoListener {

	/** Gets null when the request or the answer failed. */
	void onGotUserInfo(QihooUserInfo userInfo);
}
