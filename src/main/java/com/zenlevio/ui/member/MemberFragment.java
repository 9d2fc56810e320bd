/*
 * Shows the member page and keeps its login state in step with shared preferences. The uid, token
 * and phone_no fields are treated as one set: if any of them is null, the user counts as logged
 * out. onCreate either starts LoginActivity for a result or fetches person info, and that callback
 * fills the name and switches the buttons. Each return from a child activity re-reads the
 * preferences: a 302 result triggers a fresh fetch, and any other result resets the view if the
 * keys are gone. A 401 from the fetch clears the stored login and reopens the login screen.
 */
package com.zenlevio.ui.member;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.member.MemberInfo;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.member.GetPersonInfo;
import com.zenlevio.ui.BaseFragment;
import com.zenlevio.ui.R;

public class MemberFragment extends BaseFragment {

	@ViewInject(R.id.phone_text)
	private TextView phoneText;
	@ViewInject(R.id.right_btn)
	private Button loginBtn;
	@ViewInject(R.id.update_password_btn)
	private Button updateUserBtn;

	@ViewInject(android.R.id.title)
	private TextView titleText;

	@ViewInject(R.id.all_order_btn)
	private Button allOrderBtn;
	@ViewInject(R.id.uncomment_order_btn)
	private Button unCommentOrderBtn;
	@ViewInject(R.id.unpaid_order_btn)
	private Button unPaidOrderBtn;
	@ViewInject(R.id.unuse_order_btn)
	private Button unUseOrderBtn;

	/**
	 * The fetch callback sets this field, which can happen before or after onCreateView builds the
	 * view.
	 */
	private MemberInfo memberInfo;
	/**
	 * Passed to MemberInfoActivity as its MEMBER_NAME extra.
	 */
	private String memberName;
	private String phoneNo;
	private String token;
	private String uid;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = Utils.getSharedPreferences(getActivity());
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token", null);
		phoneNo = sharedPreferences.getString("phone_no", null);
		// onCreate runs before onCreateView, so neither branch can touch views here. The fetch
		// callback reaches phoneText only when the response arrives.
		if (uid == null || token == null || phoneNo == null) {
			gotoLoginActivity();
		} else {
			// 获取个人信息
			requestGetPersonInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_member, container, false);
		ViewUtils.inject(this, view);

		// Covers a response that arrived before the view existed. This sets only the text, not
		// button visibility.
		if (memberInfo != null) {
			phoneText.setText(memberInfo.getName());
		}
		// Missing keys are cleared here rather than in onCreate because clearMemberData touches
		// the views. All three keys are removed even when only one was absent, which discards a
		// partial session.
		if (uid == null || token == null || phoneNo == null) {
			clearMemberData();
		}

		titleText.setText(R.string.member_title);

		loginBtn.setText(R.string.login_title);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoLoginActivity();
			}
		});

		// MemberInfoActivity's logout finishes without setting a result, so it returns
		// RESULT_CANCELED and the else branch of onActivityResult resets this view.
		updateUserBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
				intent.putExtra(MemberInfoActivity.MEMBER_NAME, memberName);
				startActivityForResult(intent, 0);
			}
		});

		allOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TYPE values as wired here: 1 all orders, 2 unpaid, 3 unused, 4 uncommented.
				gotoOrderListActivity(1);
			}
		});
		unPaidOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOrderListActivity(2);
			}
		});
		unUseOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOrderListActivity(3);
			}
		});
		unCommentOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOrderListActivity(4);
			}
		});
		return view;
	}

	/**
	 * Needs the injected views, so it can only run after onCreateView. memberInfo itself is not
	 * cleared.
	 */
	private void clearMemberData() {
		sharedPreferences.edit().remove("uid").remove("phone_no").remove("token").commit();
		uid = null;
		token = null;
		phoneNo = null;
		memberName = null;
		phoneText.setText(null);
		loginBtn.setVisibility(View.VISIBLE);
		updateUserBtn.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 302: login succeeded
		if (resultCode == 302) {
			uid = sharedPreferences.getString("uid", null);
			token = sharedPreferences.getString("token", null);
			phoneNo = sharedPreferences.getString("phone_no", null);
			if (uid == null || token == null || phoneNo == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 0);
			} else {
				// 获取个人信息
				requestGetPersonInfo();
			}
			loginBtn.setVisibility(View.GONE);
		} else {
			// This covers a cancelled login or a return from logout. Unlike clearMemberData, it
			// leaves memberName and the preferences untouched.
			uid = sharedPreferences.getString("uid", null);
			token = sharedPreferences.getString("token", null);
			phoneNo = sharedPreferences.getString("phone_no", null);
			if (uid == null || token == null || phoneNo == null) {
				uid = null;
				token = null;
				phoneNo = null;
				phoneText.setText(null);
				loginBtn.setVisibility(View.VISIBLE);
				updateUserBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current uid and token as constructor arguments and phoneNo through a setter. Both
	 * callbacks dismiss the progress indicator before doing anything else.
	 */
	private void requestGetPersonInfo() {
		processShow();
		LogUtil.logError("requestGetPersonInfo starting");
		GetPersonInfo request = new GetPersonInfo(getActivity(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processDismiss();
				LogUtil.logError("requestGetPersonInfo finished");
				LogUtil.logError(responseInfo.result);
				memberInfo = JSON.parseObject(responseInfo.result, MemberInfo.class);
				// If parsing yields null, the view and login state stay unchanged.
				if (memberInfo != null) {
					memberName = memberInfo.getName();
					phoneText.setText(memberName);

					loginBtn.setVisibility(View.GONE);
					updateUserBtn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				processDismiss();
				LogUtil.logError(msg);
				LogUtil.logError("%d:%s", error.getExceptionCode(), error.getMessage());

				// A 401 means the stored session was rejected, so it is wiped before the login
				// screen opens. Any other failure only shows network_error and keeps the stored
				// login.
				if (error.getExceptionCode() == 401) {
					clearMemberData();
					MLDialog.showToast(getActivity(), getString(R.string.authorized_error));
					gotoLoginActivity();
				} else {
					MLDialog.showDialog(getActivity(), R.string.message_title, getString(R.string.network_error));
				}
			}
		}, uid, token);
		request.setPhoneNo(phoneNo);
		BaseHttpClient.doRequest(request);
	}

	private void gotoOrderListActivity(int type) {
		// Uses the same all-three-present test as onCreate.
		if (uid == null || token == null || phoneNo == null) {
			MLDialog.showToast(getActivity(), "您还未登录，请先登录后查询");
		} else {
			Intent intent = new Intent(getActivity(), OrderListActivity.class);
			intent.putExtra("TYPE", type);
			startActivity(intent);
		}
	}

	private void gotoLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, 0);
	}
}
