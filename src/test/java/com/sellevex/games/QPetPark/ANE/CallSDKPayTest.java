/*
 * Runs the ANE CallSDKPay function against a local AppServer and checks the login chain
 * (authorization code, token, user info) and the payments made after it. LoginInfo's static token
 * and user are cleared before each test because they outlive any context and would otherwise carry
 * over from the previous test. call runs the main loop until a new status event arrives, because
 * AppServerTask posts its answers back to the main thread.
 */
package com.sellevex.games.QPetPark.ANE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.sellevex.games.QPetPark.AirRuntime.args;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.sellevex.games.QPetPark.AirRuntime;
import com.test.sdk.utils.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CallSDKPayTest {

	private AppServer server;
	private FREContext air;
	private CallSDKPay pay;

	@Before
	public void setUp() throws Exception {
		// A port that is still bound, for example by a server that was never stopped, makes this
		// constructor throw, which is why tearDown stops it.
		server = new AppServer(8099);
		LoginInfo.mTokenInfo = null;
		LoginInfo.mQihooUserInfo = null;
		air = AirRuntime.start(new Extension());
		pay = (CallSDKPay) air.getFunctions().get("CallSDKPay");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String lastEvent() {
		List<String> events = air.statusEvents;
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}

	/**
	 * Counts the events first, then loops until one more arrives or AirRuntime's five-second limit
	 * runs out; a timeout returns quietly and leaves it to the assertions to fail.
	 */
	private void call(double fee, String tradeNo) throws Exception {
		int events = air.statusEvents.size();
		pay.call(air, args(fee, tradeNo, "Gem", "memo", "s1", "bob"));
		AirRuntime.runUntil(() -> air.statusEvents.size() > events);
	}

	@Test
	public void loginRunsTheChain() throws Exception {
		call(0, "T1");
		// The level is 1$id$user<id>$Player <id>$; AppServer derives id from the hash of the code,
		// so only the fact that it is numeric is checked.
		assertTrue(lastEvent(), lastEvent().matches("payResult 1\\$\\d+\\$user\\d+\\$Player \\d+\\$"));
		// The progress dialog opened for the login must be closed once the chain ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent intent = air.getActivity().getIntent();
		// The chain leaves both answers as JSON in the extras of the context Activity's own
		// intent.
		assertEquals(LoginInfo.mTokenInfo.toJsonString(), intent.getStringExtra("token_info"));
		assertEquals(LoginInfo.mQihooUserInfo.toJsonString(), intent.getStringExtra("qihoo_user_info"));
	}

	@Test
	public void loginFailsAtEachStep() throws Exception {
		// A null authorization code fails at once with level 0.
		pay.onGotAuthorizationCode(null);
		assertEquals("payResult 0", lastEvent());

		// With the server stopped, the token request fails, the chain ends with 0 and the dialog
		// is closed.
		server.stop();
		call(0, "T1");
		assertEquals("payResult 0", lastEvent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		server = new AppServer(8099);
		call(0, "T1");
		// A new AppServer starts with an empty token table, so replaying onGotTokenInfo with the
		// earlier token gets a 403 on the user request.
		server.stop();
		server = new AppServer(8099);
		pay.onGotTokenInfo(LoginInfo.mTokenInfo);
		// The user request answers on another thread, so the loop runs until that 0 event is
		// posted.
		AirRuntime.runUntil(() -> lastEvent().equals("payResult 0"));
		assertEquals("payResult 0", lastEvent());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void cancellingTheDialogEndsTheLogin() throws Exception {
		pay.onGotAuthorizationCode("code");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// After cancelling, the loop deliberately runs its full five seconds; no event and no
		// stored token show that the chain stopped.
		dialog.cancel();
		AirRuntime.runUntil(() -> false);
		assertNull(lastEvent());
		assertNull(LoginInfo.mTokenInfo);
	}

	@Test
	public void payCarriesThePayInfoOfTheLastLogin() throws Exception {
		// A fee of 2.3 arrives as amount 230, in hundredths; with no login yet there is no
		// access_token and the level is 4000.
		call(2.3, "T1");
		Intent intent = shadowOf(air.getActivity()).getNextStartedActivity();
		assertEquals("230", intent.getStringExtra("amount"));
		assertNull(intent.getStringExtra("access_token"));
		assertEquals("payResult 4000", lastEvent());

		call(0, "T1");
		// Drops the activities started so far, so the next one read belongs to the T2 payment.
		shadowOf(air.getActivity()).clearNextStartedActivities();
		call(0.29, "T2");
		intent = shadowOf(air.getActivity()).getNextStartedActivity();
		// 0.29 * 100 is 28.999999999999996 as a double, so the expected 29 shows the amount is not
		// plainly truncated.
		assertEquals("29", intent.getStringExtra("amount"));
		assertEquals(LoginInfo.mTokenInfo.getAccessToken(), intent.getStringExtra("access_token"));
		assertEquals(LoginInfo.mQihooUserInfo.getId(), intent.getStringExtra("qihoo_user_id"));
		// app_ext_2 joins the trade number and the memo with a comma.
		assertEquals("T2,memo", intent.getStringExtra("app_ext_2"));
	}

	@Test
	public void payCallbackReadsTheErrorCode() throws Exception {
		// error_code 0 becomes 9000 and -1 becomes 4000; the count of two events below shows that
		// code 7 and input that is not JSON dispatch nothing.
		pay.mPayCallback.onFinished("{\"error_code\":0}");
		assertEquals("payResult 9000", lastEvent());
		pay.mPayCallback.onFinished("{\"error_code\":-1}");
		assertEquals("payResult 4000", lastEvent());
		pay.mPayCallback.onFinished("{\"error_code\":7}");
		pay.mPayCallback.onFinished("not json");
		assertEquals(2, air.statusEvents.size());
	}
}
