// Stand-in for the Downjoy SDK (sign-in and billing). The login dialog signs in a stand-in
// account at once; the payment dialog logs what it was asked for and always answers unpaid.
package com.downjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class Downjoy {

	public static final String PREFS = "downjoy";
	private static Downjoy instance;

	public static Downjoy getInstance(Context context, String merchantId, String appId,
			String serverSeqNum, String appKey) {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	public void openLoginDialog(Activity activity, CallbackListener listener) {
		String token = UUID.randomUUID().toString();
		activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("dj_token", token).apply();
		Bundle bundle = new Bundle();
		bundle.putString("dj_mid", "10001");
		bundle.putString("dj_username", "standin");
		bundle.putString("dj_nickname", "Stand-in");
		bundle.putString("dj_token", token);
		listener.onLoginSuccess(bundle);
	}

	public void openPaymentDialog(Activity activity, float money, String productName,
			String productDesc, CallbackListener listener) {
		Log.i("Downjoy", "payment " + money + " | " + productName + " | " + productDesc);
		listener.onPaymentError(new DownjoyError(-1, "unpaid"), null);
	}
}
