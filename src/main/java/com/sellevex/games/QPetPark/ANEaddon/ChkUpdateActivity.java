/*
 * An update check that runs in its own activity: onCreate reads the description and compares
 * version codes, then either reports at once or leaves the choice to a dialog that only its two
 * buttons can close. Each of the four outcomes goes through report, which hands a code to
 * ModelLocator.updateCallback before finishing, so callers learn the result through that callback
 * and not through an activity result.
 */
package com.sellevex.games.QPetPark.ANEaddon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

/**
 * Started by CallSDKPay with the extras updateurl, vercodenow and lang. It reads the update
 * description at updateurl, such as {"vercode":12,"url":"http://example.com/game.apk"}, and
 * when vercode is higher than vercodenow asks whether to update. The outcome's code goes once to
 * ModelLocator.updateCallback, then the activity finishes.
 */
public class ChkUpdateActivity extends Activity {

	/**
	 * CHECK_FAILED covers any exception while reading or parsing, including a non-numeric or
	 * missing vercodenow.
	 */
	public static final int CHECK_FAILED = -1;
	public static final int UP_TO_DATE = 0;
	public static final int UPDATE_ACCEPTED = 1;
	public static final int UPDATE_DECLINED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		final JSONObject update;
		try {
			// Integer.parseInt throws for "v12" or a missing extra, and the catch below reports
			// that as CHECK_FAILED.
			int verCodeNow = Integer.parseInt(intent.getStringExtra("vercodenow"));
			Scanner scanner = new Scanner(new URL(intent.getStringExtra("updateurl")).openStream(),
					"UTF-8");
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// throws NoSuchElementException, which also lands in the catch.
			update = new JSONObject(scanner.useDelimiter("\\A").next());
			scanner.close();
			// Equal codes count as up to date: vercode 13 against vercodenow 13 reports 0, and
			// against 12 it goes on to the dialog.
			if (update.getInt("vercode") <= verCodeNow) {
				report(UP_TO_DATE);
				return;
			}
		} catch (Exception e) {
			Log.v("QpetPark", e.toString());
			report(CHECK_FAILED);
			return;
		}
		// Any lang starting with zh, such as zh_CN, picks the Chinese texts; every other value
		// gets English.
		boolean zh = intent.getStringExtra("lang").startsWith("zh");
		new AlertDialog.Builder(this)
				.setTitle(zh ? "发现新版本" : "New version")
				.setMessage(zh ? "是否现在更新？" : "Update now?")
				.setCancelable(false)
				.setPositiveButton(zh ? "更新" : "Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// url is read with optString, so a description without it gives an empty
						// string here instead of an exception.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(update.optString("url"))));
						// Reported after startActivity, so the package page is requested before
						// this activity finishes.
						report(UPDATE_ACCEPTED);
					}
				})
				.setNegativeButton(zh ? "以后再说" : "Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						report(UPDATE_DECLINED);
					}
				})
				.show();
	}

	/**
	 * Calls back first, then finishes; every outcome of onCreate and both dialog buttons end here.
	 */
	private void report(int code) {
		ModelLocator.updateCallback.onSuccess(code);
		finish();
	}
}
