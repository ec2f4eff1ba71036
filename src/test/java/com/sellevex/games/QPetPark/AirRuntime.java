package com.sellevex.games.QPetPark;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * The AIR runtime's part, for the tests and the example.
 */
public class AirRuntime {

	/** Creates the extension's context, as the runtime does, on a running Activity. */
	public static FREContext start(FREExtension extension) {
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		return context;
	}

	/** The arguments of a call from ActionScript: a String is passed as a string, a Number as a number. */
	public static FREObject[] args(Object... values) throws Exception {
		FREObject[] args = new FREObject[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = values[i] instanceof String ? FREObject.newObject((String) values[i])
					: FREObject.newObject(((Number) values[i]).doubleValue());
		}
		return args;
	}

	/** Runs the main loop until done holds, for five seconds at most. */
	public static void runUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Launches, as Android does, the activity that the context's Activity started last. */
	public static Activity launchStarted(FREContext context) throws ClassNotFoundException {
		Intent intent = shadowOf(context.getActivity()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
