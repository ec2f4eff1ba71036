package com.test.sdk.appserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * One request to the game's app server, whose address is the manifest's meta-data
 * "app_server_url". It runs off the main thread; onAnswer gets the JSON answer on the main
 * thread, or null when the request or the answer fails, unless doCancel came first.
 */
public abstract class AppServerTask {

	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	protected void request(final Context context, final String path) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				JSONObject answer = null;
				try {
					String server = context.getPackageManager().getApplicationInfo(
							context.getPackageName(), PackageManager.GET_META_DATA)
							.metaData.getString("app_server_url");
					connection = (HttpURLConnection) new URL(server + path).openConnection();
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8");
						answer = new JSONObject(scanner.useDelimiter("\\A").next());
						scanner.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final JSONObject result = answer;
				handler.post(new Runnable() {
					public void run() {
						if (!cancelled) {
							onAnswer(result);
						}
					}
				});
			}
		}.start();
	}

	protected abstract void onAnswer(JSONObject answer);

	public void doCancel() {
		cancelled = true;
		if (connection != null) {
			connection.disconnect();
		}
	}
}
