// Stand-in for the 360 game SDK (sign-in and billing). It starts the SDK's activity with the
// caller's intent and answers at once by the intent's function_code: a login (1) gives a fresh
// authorization code, a payment (2) is always unpaid.
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.UUID;

public class Matrix {

	public static void invokeActivity(Activity activity, Intent intent,
			IDispatcherCallback callback) {
		activity.startActivity(intent);
		switch (intent.getIntExtra("function_code", 0)) {
		case 1:
			callback.onFinished("{\"errno\":0,\"data\":{\"code\":\"" + UUID.randomUUID() + "\"}}");
			break;
		case 2:
			callback.onFinished("{\"error_code\":1,\"error_msg\":\"unpaid\"}");
			break;
		}
	}

	public static String getAppKey(Context context) {
		return context.getPackageName();
	}
}
