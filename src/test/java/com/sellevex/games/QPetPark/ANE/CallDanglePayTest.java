/*
 * Drives the ANE CallDanglePay function through AirRuntime and checks what reaches ActionScript
 * and the "Downjoy" log. The tests call with a first argument of 0 to log in and with a positive
 * amount to pay. lastPayment reads the latest "Downjoy" log message, or null when nothing was
 * logged under that tag.
 */
package com.sellevex.games.QPetPark.ANE;

import static com.sellevex.games.QPetPark.AirRuntime.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.sellevex.games.QPetPark.AirRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallDanglePayTest {

	private FREContext air;
	private FREFunction dangle;

	@Before
	public void setUp() {
		air = AirRuntime.start(new Extension());
		dangle = air.getFunctions().get("CallDanglePay");
	}

	/**
	 * Assumes at least one event; an empty list makes get(-1) throw IndexOutOfBoundsException
	 * instead of returning null.
	 */
	private String lastEvent() {
		List<String> events = air.statusEvents;
		return events.get(events.size() - 1);
	}

	private String lastPayment() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Downjoy");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void loginSendsTheAccount() throws Exception {
		dangle.call(air, args(0, "T1", "Gem", "memo", "3", "bob"));
		// Login reports code payResult with a level of 1 followed by $-separated fields; the regex
		// only requires the last field to be non-empty.
		assertTrue(lastEvent(), lastEvent().matches("payResult 1\\$10001\\$standin\\$Stand-in\\$.+"));
	}

	@Test
	public void payBeforeLoginIsRefused() throws Exception {
		dangle.call(air, args(5, "T1", "Gem", "memo", "3", "bob"));
		// Paying before login shows a toast and still reports level 4000, without opening any
		// payment.
		assertEquals("您还没有登录...", ShadowToast.getTextOfLatestToast());
		assertEquals("payResult 4000", lastEvent());
		assertEquals(null, lastPayment());
	}

	@Test
	public void payAfterLoginOpensThePayment() throws Exception {
		dangle.call(air, args(0, "T1", "Gem", "memo", "3", "bob"));
		dangle.call(air, args(5, "T1", "Gem", "memo", "3", "bob"));
		// The amount 5 shows up as 5.0, and product, server, user and memo are joined into the
		// description, followed by the user and the trade number.
		assertEquals("payment 5.0 | Gem Server:3,Usr：bob,memo | bob,T1", lastPayment());
		assertEquals("payResult 4000", lastEvent());
	}

	@Test
	public void wrongTypedArgumentStartsNothing() throws Exception {
		dangle.call(air, args(0, "T1", "Gem", "memo", "3", "bob"));
		// A number where the trade number string belongs makes call return null and open no
		// payment, even after a login.
		assertEquals(null, dangle.call(air, args(5, 7, "Gem", "memo", "3", "bob")));
		assertEquals(null, lastPayment());
	}
}
