/*
 * Lets a signed-in user change the password. onCreate reads uid, token and phone number from
 * shared preferences once. Submitting trims the three fields and checks them locally, and only if
 * they pass sends the phone number with the old and new passwords under that uid and token. A body
 * of true shows a toast and closes the screen. Any other body shows a failure dialog and leaves
 * the fields in place for another try.
 */
package com.zenlevio.ui.member;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.member.PostChangePasswordRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

@ContentView(R.layout.activity_modify_password)
public class UpdatePasswordActivity extends BaseActivity {
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.old_password)
	private EditText oldPasswordEdit;
	@ViewInject(R.id.new_password)
	private EditText newPasswordEdit;
	@ViewInject(R.id.repet_password)
	private EditText repetPasswordEdit;
	@ViewInject(R.id.submit_btn)
	private Button submitBtn;

	/**
	 * Snapshot taken in onCreate, and any of the three may be null. A change to the stored values
	 * while this screen is open is not picked up.
	 */
	private String uid;
	private String token;
	private String phoneNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		SharedPreferences preferences = Utils.getSharedPreferences(this);
		uid = preferences.getString("uid", null);
		token = preferences.getString("token", null);
		phoneNo = preferences.getString("phone_no", null);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdatePasswordActivity.this.finish();
			}
		});
		titleText.setText(R.string.modify_password);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				handleUpdatePassword(v);
			}
		});
	}

	/**
	 * The checks run in order, and only the first failure is shown: all three fields must be
	 * filled, the new password must differ from the old one, and the repeat must match the new
	 * one.
	 */
	private void handleUpdatePassword(View v) {
		hiddenKeyboardPanel(v);
		String oldPassword = MyStringUtils.trimToNull(oldPasswordEdit
				.getText().toString());
		String newPassword = MyStringUtils.trimToNull(newPasswordEdit
				.getText().toString());
		String repetPassword = MyStringUtils.trimToNull(repetPasswordEdit
				.getText().toString());
		if (oldPassword == null || newPassword == null || repetPassword == null) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.complete_info));
			return;
		}

		// Compared after trimming, so an old password of abc123 and a new one of abc123 with
		// surrounding spaces count as the same and are rejected.
		if (oldPassword.equals(newPassword)) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.new_password_info));
			return;
		}

		if (!newPassword.equals(repetPassword)) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.repet_password_info));
			return;
		}

		processShow();
		PostChangePasswordRequest request = new PostChangePasswordRequest(this,
				new BaseActivityRequestCallBack<String>(this, true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UpdatePasswordActivity.this.processDismiss();
						LogUtil.logError("checkVerifyOnClick finished");
						LogUtil.logError(responseInfo.result);

						if ("true".equals(responseInfo.result)) {
							MLDialog.showToast(UpdatePasswordActivity.this,
									getString(R.string.update_password_ok));
							UpdatePasswordActivity.this.finish();
						} else {
							MLDialog.showDialog(UpdatePasswordActivity.this,
									R.string.message_title,
									getString(R.string.update_password_failure));
						}
					}
				}, uid, token);
		// The setters run before doRequest so the request carries all three values when it is
		// sent.
		request.setPhoneNo(phoneNo);
		request.setOldPassword(oldPassword);
		request.setNewPassword(newPassword);
		BaseHttpClient.doRequest(request);
	}

}
