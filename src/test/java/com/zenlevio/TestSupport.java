package com.zenlevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenlevio.stubserver.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Points the app at the stub API server, started once in-process (or at the one the setting
 * zenlevio.server names), and waits for replies that reach the main thread.
 */
public final class TestSupport {

	private static StubServer server;

	private TestSupport() {
	}

	/** Call before the app sends its first request. */
	public static synchronized StubServer server() {
		if (server == null && System.getProperty("zenlevio.server") == null) {
			server = StubServer.start(0);
			System.setProperty("zenlevio.server", server.url());
		}
		return server;
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
