/*
 * Runs as a demo and asserts nothing: ShadowLog goes to System.out, so log lines print next to the
 * status events that each call dispatches, and the run ends by printing every event of the ANE
 * context.
 */
package com.sellevex.games.QPetPark;

import static android.os.Looper.getMainLooper;
import static com.sellevex.games.QPetPark.AirRuntime.args;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import appserver.AppServer;

/**
 * Does the AIR runtime's part: loads both extensions and calls each function as ActionScript
 * would. Run with: mvn -q test -Dtest=AirRuntimeExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// Started first because the CallSDKPay login asks this server for the token and the user.
		AppServer appServer = new AppServer(8099);

		FREContext ane = AirRuntime.start(new com.sellevex.games.QPetPark.ANE.Extension());
		Map<String, FREFunction> functions = ane.getFunctions();
		System.out.println("== CallSDKPay: login, then pay 2.30");
		// An amount of 0 means login, and the trade number, product and memo are left empty for
		// it.
		functions.get("CallSDKPay").call(ane, args(0, "", "", "", "s1", "bob"));
		// The login's answers come back on other threads, so the main loop runs until its one
		// event arrives before the payment call.
		AirRuntime.runUntil(() -> ane.statusEvents.size() == 1);
		functions.get("CallSDKPay").call(ane, args(2.3, "T100", "Gems", "10 gems", "s1", "bob"));
		System.out.println("== CallDanglePay: login, then pay 6");
		// CallDanglePay gets no wait, since CallDanglePayTest reads its events right after each
		// call.
		functions.get("CallDanglePay").call(ane, args(0, "", "", "", "s2", "alice"));
		functions.get("CallDanglePay").call(ane, args(6, "T101", "Coins", "100 coins", "s2", "alice"));

		System.out.println("== ANEaddon CallSDKPay: update check from version 12, accepted");
		// deleteOnExit removes the file when the JVM exits, not at the end of this method.
		File update = File.createTempFile("update", ".json");
		update.deleteOnExit();
		Files.writeString(update.toPath(), "{\"vercode\":13,\"url\":\"http://localhost/QPetPark.apk\"}");
		FREContext addon = AirRuntime.start(new com.sellevex.games.QPetPark.ANEaddon.Extension());
		addon.getFunctions().get("CallSDKPay").call(addon,
				args(0, "", "", update.toURI().toString(), "12", "en"));
		// Creates the started update activity; its onCreate reads the file and shows the dialog
		// straight away.
		AirRuntime.launchStarted(addon);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main loop so the click, which arrives as a posted message, runs and reports
		// code 1.
		shadowOf(getMainLooper()).idle();

		// Stopped before printing; the list already holds every event that was dispatched.
		appServer.stop();
		System.out.println("== status events: " + ane.statusEvents);
	}
}
