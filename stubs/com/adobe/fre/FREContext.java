// Stand-in for the Adobe AIR runtime: an extension context. The runtime's part hands it the
// app's Activity and reads the status events it dispatched.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	private Activity activity;

	/** Each dispatched event as "code level", in order. */
	public final List<String> statusEvents = new ArrayList<String>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		System.out.println("status event: " + code + " " + level);
		statusEvents.add(code + " " + level);
	}
}
