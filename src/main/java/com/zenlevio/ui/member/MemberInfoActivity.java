/*
 * Shows the account page: the member name from the MEMBER_NAME extra and a masked phone number
 * read from shared preferences. Change password opens UpdatePasswordActivity. Logout asks for
 * confirmation in a custom dialog, and on OK it removes the stored uid, phone_no and token and
 * finishes.
 */
package com.zenlevio.ui.member;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

@ContentView(R.layout.activity_member)
public class MemberInfoActivity extends BaseActivity {

	/**
	 * MemberFragment puts the member name under this key.
	 */
	public static final String MEMBER_NAME = "memberName";

	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;

	@ViewInject(R.id.username_text)
	private TextView usernameText;
	@ViewInject(R.id.phone_text)
	private TextView phoneText;

	@ViewInject(R.id.update_user_btn)
	private Button updateUserBtn;
	@ViewInject(R.id.update_password_btn)
	private Button updatePasswordBtn;
	@ViewInject(R.id.logout_btn)
	private Button logoutBtn;

	private SharedPreferences sharedPreferences;

	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		sharedPreferences = Utils.getSharedPreferences(this);
		// LoginActivity stores the login name under phone_no.
		phoneNo = sharedPreferences.getString("phone_no", null);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(R.string.member_account);

		Intent intent = getIntent();
		String memberName = intent.getStringExtra(MEMBER_NAME);
		usernameText.setText(memberName);
		// mask the middle digits of the phone number
		if (phoneNo != null) {
			// Keeps the first three characters and everything from index 8 onward, replacing
			// indices 3 to 7 with five asterisks, for example 12345678901 becomes 123*****901. A
			// value shorter than 8 characters makes substring throw.
			phoneText.setText(new StringBuilder(phoneNo.substring(0, 3)).append("*****").append(phoneNo.substring(8))
					.toString());
		}

		updatePasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberInfoActivity.this, UpdatePasswordActivity.class);
				startActivity(intent);
			}
		});

		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are looked up on the returned dialog and wired before show is
				// called below.
				final Dialog dialog = MLDialog.showDialogWithCustom(MemberInfoActivity.this,
						getString(R.string.member_logout_message), null);
				Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancle);
				cancelButton.setText(getString(R.string.button_cancel));
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
				okButton.setText(getString(R.string.button_ok));
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// No result is set before finish, so MemberFragment receives
						// RESULT_CANCELED, re-reads the now-empty preferences and shows its login
						// button.
						clearMemberData();
						finish();
					}
				});
				dialog.show();
			}
		});
	}

	/**
	 * Removes the same three keys as MemberFragment.clearMemberData but touches no fields or
	 * views.
	 */
	private void clearMemberData() {
		sharedPreferences.edit().remove("uid").remove("phone_no").remove("token").commit();
	}
}
