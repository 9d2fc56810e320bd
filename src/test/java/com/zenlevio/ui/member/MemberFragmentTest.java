/*
 * Drives the member tab of MainActivity through the real login, registration, account and password
 * screens against the stub server. Each screen is built from the intent its predecessor started.
 * Results are handed back by hand, since separately built Robolectric activities do not deliver
 * them to each other. Login state is observed in the app's shared preferences and in which member
 * tab controls are visible.
 */
package com.zenlevio.ui.member;

import static com.zenlevio.ui.member.MemberSteps.click;
import static com.zenlevio.ui.member.MemberSteps.started;
import static com.zenlevio.ui.member.MemberSteps.type;
import static com.zenlevio.ui.member.MemberSteps.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlevio.TestSupport;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.MainActivity;
import com.zenlevio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member tab: register, log in, the account screen, password change, logout and a refused token. */
@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {

	/**
	 * Set by openMemberTab or directly by a test. tab and handBack read it, so one of those must
	 * run first.
	 */
	private MainActivity main;

	/** MainActivity on its member tab; returns the screen the tab started, or null. */
	private Intent openMemberTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 2 is the member tab. With nobody logged in, the tab is expected to start the login
		// screen by itself.
		main.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private View tab(int id) {
		// Searching only the member fragment's view avoids matching a view with the same id in
		// another tab.
		return main.getSupportFragmentManager().findFragmentByTag("member").getView().findViewById(id);
	}

	private String shownName() {
		return ((TextView) tab(R.id.phone_text)).getText().toString();
	}

	/** Hands a finished screen's result back to the member tab, as the system would. */
	private void handBack(Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		// The started intent identifies the request, so the result reaches the member tab that
		// made it.
		shadowOf(main).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static SharedPreferences prefs() {
		return Utils.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registersInThreeStepsThenTheTabShowsTheName() {
		TestSupport.server();
		Intent loginIntent = openMemberTab();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		for (int id : new int[] {R.id.all_order_btn, R.id.unpaid_order_btn, R.id.unuse_order_btn, R.id.uncomment_order_btn}) {
			tab(id).performClick();
			assertEquals("您还未登录，请先登录后查询", ShadowToast.getTextOfLatestToast());
			// Checking after each click catches a screen started by any single button at that
			// button.
			assertNull(shadowOf(main).getNextStartedActivity());
		}

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		String phone = MemberSteps.register(login, "secret1", true);
		assertEquals(302, shadowOf(login).getResultCode());
		handBack(loginIntent, login);
		// The name appears only after a server reply, so it is awaited instead of asserted at
		// once.
		TestSupport.waitFor(() -> MemberSteps.nameOf(phone).equals(shownName()));
		assertEquals(View.VISIBLE, tab(R.id.update_password_btn).getVisibility());
		assertEquals(phone, prefs().getString("phone_no", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndTheRightOneShowsNameAndAccount() {
		TestSupport.server();
		Intent loginIntent = openMemberTab();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		type(login, R.id.login_name, "13800000000");
		type(login, R.id.password, "654321");
		click(login, R.id.submit_btn);
		// The server's own error text is shown, and the screen stays open for another try.
		waitForMessage("手机号或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.password, "123456");
		click(login, R.id.submit_btn);
		TestSupport.waitFor(login::isFinishing);
		handBack(loginIntent, login);
		TestSupport.waitFor(() -> "王女士".equals(shownName()));
		assertEquals(View.VISIBLE, tab(R.id.update_password_btn).getVisibility());
		// The right-hand button is visible only while logged out, as the logout test checks.
		assertEquals(View.GONE, tab(R.id.right_btn).getVisibility());
	}

	@Test
	public void accountScreenMasksThePhoneChangesThePasswordAndLogsOut() {
		TestSupport.server();
		Intent loginIntent = openMemberTab();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		String phone = MemberSteps.register(login, "first1", false);
		handBack(loginIntent, login);
		TestSupport.waitFor(() -> tab(R.id.update_password_btn).getVisibility() == View.VISIBLE);

		tab(R.id.update_password_btn).performClick();
		Intent infoIntent = started(main);
		MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, infoIntent).setup().get();
		assertEquals(MemberSteps.nameOf(phone), ((TextView) info.findViewById(R.id.username_text)).getText().toString());
		// The phone is masked by keeping the first three characters and those from index 8 on;
		// 13912345678 shows as 139*****678.
		assertEquals(phone.substring(0, 3) + "*****" + phone.substring(8),
				((TextView) info.findViewById(R.id.phone_text)).getText().toString());

		click(info, R.id.update_password_btn);
		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class, started(info)).setup().get();
		click(update, R.id.submit_btn);
		waitForMessage(update.getString(R.string.complete_info));
		// Each row holds old, new and repeat passwords plus the expected message: a new password
		// equal to the old, a mismatched repeat, and a wrong old password refused by the server.
		String[][] tries = {{"first1", "first1", "first1", update.getString(R.string.new_password_info)},
				{"first1", "second2", "second3", update.getString(R.string.repet_password_info)},
				{"wrong0", "second2", "second2", update.getString(R.string.update_password_failure)}};
		for (String[] t : tries) {
			type(update, R.id.old_password, t[0]);
			type(update, R.id.new_password, t[1]);
			type(update, R.id.repet_password, t[2]);
			click(update, R.id.submit_btn);
			waitForMessage(t[3]);
		}
		// Only the old password changes here; new and repeat still hold second2 from the last try,
		// so this submit is valid.
		type(update, R.id.old_password, "first1");
		click(update, R.id.submit_btn);
		TestSupport.waitFor(update::isFinishing);
		assertEquals(update.getString(R.string.update_password_ok), ShadowToast.getTextOfLatestToast());

		click(info, R.id.logout_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(info.getString(R.string.member_logout_message),
				((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.btn_ok).performClick();
		// Confirming the logout clears the stored token at once, before the result reaches the
		// tab.
		assertNull(prefs().getString("token", null));
		handBack(infoIntent, info);
		assertEquals("", shownName());
		assertEquals(View.VISIBLE, tab(R.id.right_btn).getVisibility());
		assertEquals(View.GONE, tab(R.id.update_password_btn).getVisibility());
	}

	/** A member request signed with another token than the server gave is refused with 401. */
	@Test
	public void storedTokenTheServerRefusesClearsTheLoginAndOpensLogin() {
		TestSupport.logIn();
		String token = prefs().getString("token", null);
		// Appending a digit leaves a token the server did not issue, so the next member request is
		// refused with 401.
		prefs().edit().putString("token", token + "0").commit();

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setCurrentTab(2);
		// Opening the member tab sends an authorised request. The refusal clears uid, which ends
		// the wait.
		TestSupport.waitFor(() -> prefs().getString("uid", null) == null);
		assertEquals(main.getString(R.string.authorized_error), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
		assertNull(prefs().getString("token", null));
		assertEquals(View.VISIBLE, tab(R.id.right_btn).getVisibility());
	}

	/** 302 is the login screen's "logged in"; without the stored keys the tab asks for the login again. */
	@Test
	public void loginResultWithoutTheStoredKeysOpensLoginAgain() {
		TestSupport.server();
		Intent loginIntent = openMemberTab();
		// Returns 302 without any real login, so the preferences lack the keys a login would
		// store.
		shadowOf(main).receiveResult(loginIntent, 302, loginIntent);
		assertEquals(LoginActivity.class.getName(), started(main).getComponent().getClassName());
	}
}
