/*
 * Shared test helpers: a lazily started in-process stub API server whose address is published
 * through a system property, a login through the real login screen, and a wait loop that drains
 * the Robolectric main looper until a condition holds. The property must be set before the app
 * reads it, so tests call server() first.
 */
package com.zenlevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zenlevio.stubserver.StubServer;
import com.zenlevio.ui.R;
import com.zenlevio.ui.member.LoginActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Points the app at the stub API server, started once in-process (or at the one the setting
 * zenlevio.server names), and waits for replies that reach the main thread.
 */
public final class TestSupport {

	/**
	 * One instance per JVM, shared by every test. Synchronized access keeps it started at most
	 * once.
	 */
	private static StubServer server;

	private TestSupport() {
	}

	/** Call before the app sends its first request. */
	public static synchronized StubServer server() {
		// When the property was already set from outside, no server is started and null is
		// returned.
		if (server == null && System.getProperty("zenlevio.server") == null) {
			server = StubServer.start(0);
			System.setProperty("zenlevio.server", server.url());
		}
		return server;
	}

	/** The stub server's member, 13800000000 with password 123456, logs in through LoginActivity. */
	public static void logIn() {
		server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText("13800000000");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.submit_btn).performClick();
		// logIn returns only after the login screen finishes, or it fails when the wait times out.
		waitFor(login::isFinishing);
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs posted callbacks, including replies handed to the main thread,
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short real sleep lets background work progress between idles. At 20 ms,
				// roughly 500 rounds fit into the ten seconds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
