/*
 * Shows the login form and turns a successful login into a stored session. The login button trims
 * both fields, stops with a dialog if either is empty, and otherwise sends a PostLoginRequest.
 * When the response holds a token, the callback writes uid, phone_no and token to shared
 * preferences and finishes with result 302. The register button opens RegisterActivity for a
 * result, and a 301 coming back from it is forwarded as 302, so the caller handles both paths the
 * same way.
 */
package com.zenlevio.ui.member;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.MyStringUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.internal.BaseActivityShowFailureRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.member.PostLoginRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.Map;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;

	@ViewInject(R.id.submit_btn)
	private Button loginBtn;

	@ViewInject(R.id.right_btn)
	private Button registerBtn;

	@ViewInject(R.id.login_name)
	private EditText loginNameEdit;
	@ViewInject(R.id.password)
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the listener setup below, because each of those lines dereferences
		// an injected view.
		ViewUtils.inject(this);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText(R.string.login_title);

		registerBtn.setVisibility(View.VISIBLE);
		registerBtn.setText(R.string.register_btn);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				// The request code 0 is never checked, because onActivityResult looks only at
				// resultCode.
				startActivityForResult(intent, 0);
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A field counts as missing when trimToNull returns null, so a dialog is shown and
				// no request is sent.
				String uid = MyStringUtils.trimToNull(loginNameEdit.getText().toString());
				String password = MyStringUtils.trimToNull(passwordEdit.getText().toString());
				if (uid == null || password == null) {
					MLDialog.showDialog(LoginActivity.this, R.string.message_title,
							getString(R.string.uid_password_error));
					return;
				}
				requestPostLogin(v, uid, password);
			}
		});
	}

	/**
	 * uid is final because the success callback captures it and stores it later. Failure handling
	 * comes from BaseActivityShowFailureRequestCallBack, and only onSuccess is overridden here.
	 */
	private void requestPostLogin(View v, final String uid, String password) {
		hiddenKeyboardPanel(v);
		LogUtil.logError("requestPostLogin starting");
		processShow();
		PostLoginRequest request = new PostLoginRequest(this,
				new BaseActivityShowFailureRequestCallBack<String>(this, true) {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LoginActivity.this.processDismiss();
						LogUtil.logError("requestPostLogin finished");

						// A response with no usable token takes the else branch below, which shows
						// login_failure and leaves the activity open.
						String token = MyStringUtils.trimToNull(JSON.parseObject(responseInfo.result, Map.class)
								.get("token"));
						if (token != null) {
							SharedPreferences pref = Utils.getSharedPreferences(LoginActivity.this);
							// The login name is stored as both uid and phone_no, and
							// MemberInfoActivity later masks phone_no as a phone number. commit
							// writes synchronously, so MemberFragment sees the keys when it
							// re-reads preferences on the 302 result.
							pref.edit().putString("uid", uid).putString("phone_no", uid).putString("token", token)
									.commit();
							// 302 is the result code MemberFragment treats as a successful login.
							LoginActivity.this.setResult(302, LoginActivity.this.getIntent());
							LoginActivity.this.finish();
						} else {
							MLDialog.showDialog(LoginActivity.this, R.string.message_title,
									LoginActivity.this.getString(R.string.login_failure));
						}
					}
				});
		request.setUid(uid);
		request.setPwd(password);
		BaseHttpClient.doRequest(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// registration finished: report a successful login
		if (resultCode == 301) {
			setResult(302, data);
			finish();
		}
	}
}
