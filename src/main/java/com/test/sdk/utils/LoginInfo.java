/*
 * Static login state: CallSDKPay stores the token and user info here at login, reads them when
 * paying, and keeps the tasks so they can be cancelled.
 */
package com.test.sdk.utils;

import com.test.sdk.appserver.QihooUserInfo;
import com.test.sdk.appserver.QihooUserInfoTask;
import com.test.sdk.appserver.TokenInfo;
import com.test.sdk.appserver.TokenInfoTask;

public class LoginInfo {
	
	
	public static TokenInfo  mTokenInfo;
	
	public static QihooUserInfo mQihooUserInfo;
	
	public static QihooUserInfoTask mUserInfoTask;
	public static TokenInfoTask mTokenTask;

}
