/*
 * Checks the ANEaddon CallSDKPay update check from start to end. The update description is a JSON
 * file in a temporary folder, passed by its file: URI, and launchStarted creates the activity the
 * call started, as Android would. The outcome is read from the latest "QpetPark" log message,
 * which ends with the code that was reported.
 */
package com.sellevex.games.QPetPark.ANEaddon;

import static android.os.Looper.getMainLooper;
import static com.sellevex.games.QPetPark.AirRuntime.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.sellevex.games.QPetPark.AirRuntime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSDKPayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FREContext air;
	private String update;

	@Before
	public void setUp() throws Exception {
		air = AirRuntime.start(new Extension());
		// vercode 13 is one above the 12 that most tests pass as the current version, so it counts
		// as newer.
		update = description("{\"vercode\":13,\"url\":\"http://localhost/game.apk\"}");
	}

	private String description(String json) throws Exception {
		File file = folder.newFile();
		Files.writeString(file.toPath(), json);
		// A file: URI, which URL.openStream reads just like a web address.
		return file.toURI().toString();
	}

	/** Checks for an update through the extension and returns the activity that it started. */
	private Activity check(String updateUrl, String verCodeNow, String lang) throws Exception {
		// Arguments four to six carry the update URL, the current version code and the language;
		// the first three are fixed in these checks.
		air.getFunctions().get("CallSDKPay").call(air, args(0, "T1", "Gem", updateUrl, verCodeNow, lang));
		return AirRuntime.launchStarted(air);
	}

	private String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("QpetPark");
		// Throws when nothing was logged under QpetPark, so each test relies on a report having
		// been made.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void newerVersionAcceptedOpensThePackage() throws Exception {
		Activity activity = check(update, "12", "zh_CN");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// AlertDialog delivers button clicks through a handler message, so the main loop is idled
		// before anything the click started is read.
		shadowOf(getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/game.apk"), view.getData());
		// Code 1 is UPDATE_ACCEPTED, and the activity is finishing because report calls finish.
		assertEquals("更新 状态码：1", lastLog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerVersionDeclined() throws Exception {
		Activity activity = check(update, "12", "en");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New version", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("更新 状态码：2", lastLog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sameVersionIsUpToDate() throws Exception {
		// Equal version codes count as up to date: there is no dialog and the code is 0.
		Activity activity = check(update, "13", "en");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("更新 状态码：0", lastLog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedCheck() throws Exception {
		// Four failures: an empty URL, localhost port 1, a body that is not JSON and a non-numeric
		// current version; each must log -1 and finish without a dialog.
		String[][] checks = { { "", "12" }, { "http://localhost:1/", "12" },
				{ description("not json"), "12" }, { update, "v12" } };
		for (String[] c : checks) {
			Activity activity = check(c[0], c[1], "en");
			// c[0] is the assertion message, so a failure names the case it came from.
			assertEquals(c[0], "更新 状态码：-1", lastLog());
			assertTrue(activity.isFinishing());
		}
		// Checked once after the loop: none of the four cases showed a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
