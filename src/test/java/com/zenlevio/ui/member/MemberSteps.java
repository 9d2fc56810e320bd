/*
 * Drives the member screens the way a user would, for the member and order tests. The view helpers
 * look widgets up by id and cast them, so a wrong id or widget type fails at once with a cast or
 * null error. register steps through the three register layouts and waits on each one turning
 * visible. When asked, it first provokes each validation message and waits for it. It ends by
 * passing the register screen's result to the login screen itself, because activities built
 * separately with Robolectric are not linked. All waits go through TestSupport.waitFor.
 */
package com.zenlevio.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlevio.TestSupport;
import com.zenlevio.ui.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps the member and order tests share: registering through the app's screens and reading its messages. */
final class MemberSteps {

	private MemberSteps() {
	}

	/** The activity the screen started last (for a result or not); fails when it started none. */
	static Intent started(Activity activity) {
		// getNextStartedActivity consumes the intent, so a second call for the same start returns
		// null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Waits until the screen starts another one and returns it. */
	static Intent waitStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it consumed, because a fresh
		// getNextStartedActivity call after the wait would return null.
		TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the latest message dialog says the text. */
	static void waitForMessage(final String text) {
		TestSupport.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		// Dismissing the matched dialog means a later wait for the same text needs a new dialog,
		// rather than matching this one again while it still shows.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/**
	 * From the login screen's register button: a fresh number, the code the server sent it and the
	 * password; hands the register screen's result back to the login screen, which then finishes.
	 */
	static String register(LoginActivity login, String password, boolean tryMistakes) {
		// Builds an 11-digit number from 139 and the nanoTime remainder padded to 8 digits, so a
		// remainder of 4567 gives 13900004567. Repeated runs therefore rarely reuse a number.
		String phone = String.format("139%08d", System.nanoTime() % 100000000L);
		click(login, R.id.right_btn);
		Intent intent = started(login);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		if (tryMistakes) {
			// Dropping the first digit leaves 10 digits, which must raise the phone error. The
			// full number with the agreement not yet ticked must then raise the agreement error.
			type(register, R.id.phone_no, phone.substring(1));
			click(register, R.id.get_verify_btn);
			waitForMessage(register.getString(R.string.register_phone_error));
			type(register, R.id.phone_no, phone);
			click(register, R.id.get_verify_btn);
			waitForMessage(register.getString(R.string.register_agreement_error));
		}
		type(register, R.id.phone_no, phone);
		// performClick toggles the box, and both paths reach this line exactly once.
		register.findViewById(R.id.agreement_check).performClick();
		click(register, R.id.get_verify_btn);
		TestSupport.waitFor(() -> register.findViewById(R.id.register_second_layout).getVisibility() == View.VISIBLE);
		if (tryMistakes) {
			type(register, R.id.verify, "wrong");
			click(register, R.id.check_verify_btn);
			waitForMessage("验证码错误");
		}
		// The stub server keeps the code it sent to this number, so the test types it without
		// reading any message.
		type(register, R.id.verify, TestSupport.server().lastVerifyCode(phone));
		click(register, R.id.check_verify_btn);
		TestSupport.waitFor(() -> register.findViewById(R.id.register_third_layout).getVisibility() == View.VISIBLE);
		if (tryMistakes) {
			type(register, R.id.password, "12345");
			click(register, R.id.register_btn);
			waitForMessage(register.getString(R.string.password_message));
			type(register, R.id.password, password);
			type(register, R.id.repet_password, password + "x");
			click(register, R.id.register_btn);
			waitForMessage(register.getString(R.string.repet_password_error));
		}
		type(register, R.id.password, password);
		type(register, R.id.repet_password, password);
		click(register, R.id.register_btn);
		TestSupport.waitFor(register::isFinishing);
		// 301 is the register screen's success code, and receiveResult hands it to login as
		// onActivityResult would.
		assertEquals(301, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(intent, 301, shadowOf(register).getResultIntent());
		return phone;
	}

	/** The name the stub server gives a registered number. */
	static String nameOf(String phone) {
		// Keeps the first three and last four digits around four stars, so 13912345678 becomes
		// 139****5678.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
