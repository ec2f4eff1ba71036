// Stand-in for the Downjoy SDK (sign-in and billing): its helpers.
package com.downjoy.util;

import android.content.Context;
import android.widget.Toast;

import com.downjoy.Downjoy;

public class Util {

	public static boolean isLogined(Context context) {
		return context.getSharedPreferences(Downjoy.PREFS, Context.MODE_PRIVATE)
				.contains("dj_token");
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
