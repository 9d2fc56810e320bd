/*
 * Walks a new user through registration in three steps held in one screen. First the user enters a
 * phone number and accepts the agreement to get a code, then checks the code, then sets a
 * password. When a step's request returns a body of true, it hides the current layout, shows the
 * next one and moves the highlight color from one hint text to the next. phoneNo and verify are
 * saved in fields when their step is submitted, and the later requests send them again. The final
 * success stores the phone number as uid and phone_no along with the returned token, sets result
 * 301 and finishes.
 */
package com.zenlevio.ui.member;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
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
import com.zenlevio.internal.request.member.PostCheckRegisterVerifyRequest;
import com.zenlevio.internal.request.member.PostRegisterRequest;
import com.zenlevio.internal.request.member.PostSendRegisterVerifyRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.register_hint_text_1)
	private TextView registerHintText1;
	@ViewInject(R.id.register_hint_text_2)
	private TextView registerHintText2;
	@ViewInject(R.id.register_hint_text_3)
	private TextView registerHintText3;

	@ViewInject(R.id.register_first_layout)
	private LinearLayout registerFirstLayout;
	@ViewInject(R.id.agreement_check)
	private CheckBox agreementCheck;
	@ViewInject(R.id.phone_no)
	private EditText phoneNoEdit;
	@ViewInject(R.id.get_verify_btn)
	private Button getVerifyBtn;

	@ViewInject(R.id.register_second_layout)
	private LinearLayout registerSecondLayout;
	@ViewInject(R.id.verify)
	private EditText verifyEdit;
	@ViewInject(R.id.check_verify_btn)
	private Button checkVerifyBtn;

	@ViewInject(R.id.register_third_layout)
	private LinearLayout registerThirdLayout;
	@ViewInject(R.id.password)
	private EditText passwordEdit;
	@ViewInject(R.id.repet_password)
	private EditText repetPasswordEdit;
	@ViewInject(R.id.register_btn)
	private Button registerBtn;
	/**
	 * Values captured when each step is submitted. Later steps send phoneNo and verify again, and
	 * by then those steps' inputs are hidden, so the values that passed earlier are the ones used.
	 */
	private String phoneNo;
	private String verify;
	private String password;

	/**
	 * One color marks a finished step's hint and the other the current step's hint; they are
	 * swapped at each step change.
	 */
	private ColorStateList normalTextColor;
	private ColorStateList selectedTextColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		Resources resources = getResources();
		normalTextColor = resources.getColorStateList(R.color.black);
		selectedTextColor = resources.getColorStateList(R.color.text_01);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		titleText.setText(R.string.register_title);
		getVerifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVerifyOnClick(v);
			}
		});
		checkVerifyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVerifyOnClick(v);
			}
		});
		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				registerOnClick(v);
			}
		});
	}

	/**
	 * Step one. The checks run in order, and the first failure shows its dialog and stops: the
	 * phone number is checked first, then the agreement box.
	 */
	private void getVerifyOnClick(View v) {
		hiddenKeyboardPanel(v);
		// The field is assigned before validation, so a rejected entry still replaces any earlier
		// value.
		phoneNo = MyStringUtils.trimToNull(phoneNoEdit.getText().toString());

		// Requires exactly 11 characters after trimming, so a 10 or 12 character entry is rejected
		// before any request is made.
		if (phoneNo == null || phoneNo.length() != 11) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.register_phone_error));
			return;
		}

		if (!agreementCheck.isChecked()) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.register_agreement_error));
			return;
		}

		processShow();
		LogUtil.logError("getVerifyOnClick starting");
		PostSendRegisterVerifyRequest request = new PostSendRegisterVerifyRequest(
				this, new BaseActivityShowFailureRequestCallBack<String>(this,
						true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						RegisterActivity.this.processDismiss();
						LogUtil.logError("getVerifyOnClick finished");
						LogUtil.logError(responseInfo.result);

						// Any body other than true shows the generic phone-number error rather
						// than the body itself.
						if ("true".equals(responseInfo.result)) {
							registerHintText1.setTextColor(normalTextColor);
							registerFirstLayout.setVisibility(View.GONE);
							registerHintText2
									.setTextColor(selectedTextColor);
							registerSecondLayout.setVisibility(View.VISIBLE);
						} else {
							MLDialog.showDialog(RegisterActivity.this,
									R.string.message_title,
									getString(R.string.register_phone_error));
						}
					}
				});
		request.setPhoneNo(phoneNo);
		BaseHttpClient.doRequest(request);
	}

	/**
	 * Step two. Sends the phone number kept from step one together with the trimmed code.
	 */
	public void checkVerifyOnClick(View v) {
		hiddenKeyboardPanel(v);
		verify = MyStringUtils.trimToNull(verifyEdit.getText().toString());

		if (verify == null) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.register_second_hint));
			return;
		}

		processShow();
		LogUtil.logError("checkVerifyOnClick starting");
		PostCheckRegisterVerifyRequest request = new PostCheckRegisterVerifyRequest(
				this, new BaseActivityShowFailureRequestCallBack<String>(this,
						true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						RegisterActivity.this.processDismiss();
						LogUtil.logError("checkVerifyOnClick finished");
						LogUtil.logError(responseInfo.result);

						if ("true".equals(responseInfo.result)) {
							registerHintText2.setTextColor(normalTextColor);
							registerSecondLayout.setVisibility(View.GONE);
							registerHintText3
									.setTextColor(selectedTextColor);
							registerThirdLayout.setVisibility(View.VISIBLE);
						} else {
							// Unlike step one, a failure here shows the server's body itself as
							// the dialog message.
							MLDialog.showDialog(RegisterActivity.this,
									R.string.message_title,
									responseInfo.result);
						}
					}
				});
		request.setPhoneNo(phoneNo);
		request.setVerify(verify);
		BaseHttpClient.doRequest(request);
	}

	/**
	 * Step three. After trimming, the password must be 6 to 32 characters, so 5 fails and 32
	 * passes; the repeat must then match it exactly.
	 */
	public void registerOnClick(View v) {
		hiddenKeyboardPanel(v);

		password = MyStringUtils.trimToNull(passwordEdit.getText().toString());
		if (password == null || password.length() < 6 || password.length() > 32) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.password_message));
			return;
		}

		String repetPassword = MyStringUtils.trimToNull(repetPasswordEdit
				.getText().toString());
		// A blank repeat becomes null after trimming and fails here, even when the password itself
		// passed its check.
		if (repetPassword == null || !repetPassword.equals(password)) {
			MLDialog.showDialog(this, R.string.message_title,
					getString(R.string.repet_password_error));
			return;
		}

		processShow();
		LogUtil.logError("registerOnClick starting");
		PostRegisterRequest request = new PostRegisterRequest(this,
				new BaseActivityShowFailureRequestCallBack<String>(this, true) {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						RegisterActivity.this.processDismiss();
						LogUtil.logError("registerOnClick finished");
						// A body that is not a JSON object has no token, and is shown below.
						Map<String, String> map = null;
						try {
							map = JSON.parseObject(responseInfo.result, Map.class);
						} catch (JSONException e) {
						}
						// A token that is blank after trimming counts as missing and takes the
						// failure branch, which shows the raw body.
						String token = map == null ? null : MyStringUtils.trimToNull(map
								.get("token"));

						if (token != null) {
							SharedPreferences preferences = Utils
									.getSharedPreferences(RegisterActivity.this);
							// commit writes synchronously, so the uid, phone number and token are
							// stored before the activity finishes and the caller resumes.
							preferences
									.edit()
									.putString("uid", phoneNo)
									.putString("phone_no", phoneNo)
									.putString("token", token).commit();
							// Result code 301 with the launching intent tells the caller that
							// registration succeeded.
							RegisterActivity.this.setResult(301, RegisterActivity.this.getIntent());
							RegisterActivity.this.finish();
						} else {
							MLDialog.showDialog(RegisterActivity.this,
									R.string.message_title,
									responseInfo.result);
						}
					}
				});
		// Sends all three captured values; verify is the code that step two accepted.
		request.setPhoneNo(phoneNo);
		request.setPassword(password);
		request.setVerify(verify);
		BaseHttpClient.doRequest(request);
	}

}
