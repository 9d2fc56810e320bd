/*
 * Shows the signed-in user's orders in a pull-to-refresh list, loading them 20 rows per page from
 * one of four order queries chosen by the integer "TYPE" intent extra. onCreate reads uid, token
 * and phone number from shared preferences, wires the back button, title, refresh and item-click
 * listeners, then sends the first request; requestOrderInfoList routes every load to the query
 * that matches type. Each query callback shares startPage with the pull handlers: pull-down resets
 * it to 1 and replaces the rows, pull-up advances it and appends, and a failure steps it back. The
 * adapter calls buttonOnClick from a row's delete button, which asks for confirmation in a dialog
 * before sending the delete request.
 */
package com.zenlevio.ui.member;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.order.OrderInfo;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.order.DeleteUnpayOrderRequest;
import com.zenlevio.internal.request.order.GetAllOrdersRequest;
import com.zenlevio.internal.request.order.GetUnCommentOrdersRequest;
import com.zenlevio.internal.request.order.GetUnPaidOrdersRequest;
import com.zenlevio.internal.request.order.GetUnUseOrdersRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.ButtonOnClickDelegate;
import com.zenlevio.ui.product.ProductDetailActivity;

import java.util.List;

/**
 * The layout is bound by ViewUtils.inject in onCreate, which also fills the ViewInject fields
 * below; they are null until that call.
 */
@ContentView(R.layout.activity_order_list)
public class OrderListActivity extends BaseActivity implements
		ButtonOnClickDelegate<OrderInfo> {
	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.listview)
	private PullToRefreshListView myPullToRefreshListView;
	private OrderListAdapter listAdapter;
	/**
	 * One-based number of the page last requested. The callbacks read it when the response
	 * arrives, not a copy taken at send time, so paging decisions use whatever value it holds
	 * then.
	 */
	private int startPage;
	/**
	 * Credentials read once in onCreate and passed to every request; each is null when the
	 * preferences lack the key.
	 */
	private String uid;
	private String token;
	private String phoneNo;
	/**
	 * Order list kind taken from the "TYPE" extra: 1 to 4 pick both the title and the query in
	 * requestOrderInfoList, while any other value, including the default -1, leaves the title
	 * unset and sends no request.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before backBtn, titleText or the list view are touched, since it assigns those
		// fields.
		ViewUtils.inject(this);
		SharedPreferences sharedPreferences = Utils
				.getSharedPreferences(OrderListActivity.this);
		uid = sharedPreferences.getString("uid", null);
		token = sharedPreferences.getString("token",
				null);
		phoneNo = sharedPreferences.getString(
				"phone_no", null);
		startPage = 1;
		type = getIntent().getIntExtra("TYPE", -1);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderListActivity.this.finish();
			}
		});
		switch (type) {
		case 1:
			titleText.setText(R.string.member_order);
			break;
		case 2:
			titleText.setText(R.string.member_no_buy);
			break;
		case 3:
			titleText.setText(R.string.member_no_use);
			break;
		case 4:
			titleText.setText(R.string.member_no_comment);
			break;
		default:
			break;
		}
		myPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the loading header with the time of this pull, as an abbreviated
						// date and time.
						String label = DateUtils.formatDateTime(
								OrderListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down always restarts at page 1, so the success callback replaces
						// the rows instead of appending.
						startPage = 1;
						requestOrderInfoList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								OrderListActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The page is advanced before the request is sent, so the request carries
						// the next page number; a failure steps it back.
						startPage++;
						requestOrderInfoList();
					}
				});
		// Starts with both directions enabled; each success callback narrows this to pull-down
		// only once every row has been loaded.
		myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView lv = myPullToRefreshListView.getRefreshableView();
		// The empty-text view is shown in place of the list while the adapter count is zero.
		lv.setEmptyView(findViewById(R.id.empty_text));
		listAdapter = new OrderListAdapter(OrderListActivity.this,
				R.layout.order_item_view);
		lv.setAdapter(listAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's position counts header rows, so they are subtracted to get the
				// adapter index.
				int index = position
						- ((ListView) parent).getHeaderViewsCount();
				OrderInfo orderInfo = listAdapter.getItem(index);
				if (orderInfo != null) {
					Intent itemIntent = new Intent(OrderListActivity.this,
							ProductDetailActivity.class);
					itemIntent.putExtra("id", orderInfo.getProductId());
					startActivity(itemIntent);
				}
			}
		});
		// processDismiss is called in both callbacks of every list request, closing what is opened
		// here.
		processShow();
		requestOrderInfoList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 303 reloads the first page through requestUnCommentOrderInfoList; in
		// the shown code only the adapter's comment button launches with startActivityForResult,
		// so its result arrives here.
		if (resultCode == 303) {
			processShow();
			startPage = 1;
			requestUnCommentOrderInfoList();
		}
	}

	/**
	 * Sends the query that matches type; for an unknown type nothing is sent, so no callback runs
	 * and the list stays empty.
	 */
	private void requestOrderInfoList() {
		switch (type) {
		case 1:
			requestAllOrderInfoList();
			break;
		case 2:
			requestUnPaidOrderInfoList();
			break;
		case 3:
			requestUnUseOrderInfoList();
			break;
		case 4:
			requestUnCommentOrderInfoList();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads page startPage of all orders; the three request methods below repeat this exact flow
	 * with a different request class, so a change to paging must be made in all four.
	 */
	private void requestAllOrderInfoList() {
		LogUtil.logError("requestAllOrderInfoList starting");
		LogUtil.logError("uid:%s", uid);
		GetAllOrdersRequest getOrderListRequest = new GetAllOrdersRequest(this,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestAllOrderInfoList finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						// Parses the body into a page holding the rows and the server's total
						// count; getList may return null, which the check below allows for.
						Page<OrderInfo> page = OrderInfo
								.parseArray(responseInfo.result);
						List<OrderInfo> orderInfoList = page.getList();
						// A null page or an empty later page leaves the current rows as they are; an
						// empty first page clears them.
						if (orderInfoList != null && (startPage == 1 || !orderInfoList.isEmpty())) {
							if (startPage == 1) {
								// Passing true clears the adapter first, so page 1 replaces the
								// list, while later pages are appended to it.
								listAdapter.addList(orderInfoList, true);
							} else {
								listAdapter.addList(orderInfoList, false);
							}
						}
						listAdapter.notifyDataSetChanged();
						// Ends the refresh animation that the pull started, on success and on
						// failure alike.
						myPullToRefreshListView.onRefreshComplete();
						int totalCount = page.getTotal();
						// Keeps pull-up enabled only while rows remain: with a total of 45, page 2
						// gives 45 > 40 so both directions stay, and page 3 gives 45 > 60 false so
						// only pull-down remains.
						if (totalCount > startPage * 20) {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logError(msg, error);
						processDismiss();
						// A failed page is asked for again by the next pull-up.
						if (startPage > 1) {
							startPage--;
						}
						myPullToRefreshListView.onRefreshComplete();
						// The error text is shown as a toast; the rows already loaded stay in
						// place.
						MLDialog.showToast(OrderListActivity.this,
								error.getMessage());
					}
				}, uid, token);
		// The row count of 20 must match the 20 used in the total check of onSuccess, or the
		// pull-up mode is set from the wrong page size.
		getOrderListRequest.setPhoneNo(phoneNo);
		getOrderListRequest.setPage(startPage);
		getOrderListRequest.setRows(20);
		BaseHttpClient.doRequest(getOrderListRequest);
	}

	/**
	 * Same page flow as requestAllOrderInfoList, using the unpaid-order query.
	 */
	private void requestUnPaidOrderInfoList() {
		LogUtil.logError("requestUnPaidOrderInfoList starting");
		GetUnPaidOrdersRequest getOrderListRequest = new GetUnPaidOrdersRequest(
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestUnPaidOrderInfoList finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						Page<OrderInfo> page = OrderInfo
								.parseArray(responseInfo.result);
						List<OrderInfo> orderInfoList = page.getList();
						if (orderInfoList != null && (startPage == 1 || !orderInfoList.isEmpty())) {
							if (startPage == 1) {
								listAdapter.addList(orderInfoList, true);
							} else {
								listAdapter.addList(orderInfoList, false);
							}
						}
						listAdapter.notifyDataSetChanged();
						myPullToRefreshListView.onRefreshComplete();
						int totalCount = page.getTotal();
						// Same example as the all-orders query: pull-up stays enabled while the
						// total exceeds startPage times 20.
						if (totalCount > startPage * 20) {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logError(msg, error);
						processDismiss();
						// A failed page is asked for again by the next pull-up.
						if (startPage > 1) {
							startPage--;
						}
						myPullToRefreshListView.onRefreshComplete();
						MLDialog.showToast(OrderListActivity.this,
								error.getMessage());
					}
				}, uid, token);
		getOrderListRequest.setPhoneNo(phoneNo);
		getOrderListRequest.setPage(startPage);
		getOrderListRequest.setRows(20);
		BaseHttpClient.doRequest(getOrderListRequest);
	}

	/**
	 * Same page flow as requestAllOrderInfoList, using the unused-order query.
	 */
	private void requestUnUseOrderInfoList() {
		LogUtil.logError("requestUnUseOrderInfoList starting");
		GetUnUseOrdersRequest getOrderListRequest = new GetUnUseOrdersRequest(
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestUnUseOrderInfoList finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						Page<OrderInfo> page = OrderInfo
								.parseArray(responseInfo.result);
						List<OrderInfo> orderInfoList = page.getList();
						if (orderInfoList != null && (startPage == 1 || !orderInfoList.isEmpty())) {
							if (startPage == 1) {
								listAdapter.addList(orderInfoList, true);
							} else {
								listAdapter.addList(orderInfoList, false);
							}
						}
						listAdapter.notifyDataSetChanged();
						myPullToRefreshListView.onRefreshComplete();
						int totalCount = page.getTotal();
						if (totalCount > startPage * 20) {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logError(msg, error);
						processDismiss();
						// A failed page is asked for again by the next pull-up.
						if (startPage > 1) {
							startPage--;
						}
						myPullToRefreshListView.onRefreshComplete();
						MLDialog.showToast(OrderListActivity.this,
								error.getMessage());
					}
				}, uid, token);
		getOrderListRequest.setPhoneNo(phoneNo);
		getOrderListRequest.setPage(startPage);
		getOrderListRequest.setRows(20);
		BaseHttpClient.doRequest(getOrderListRequest);
	}

	/**
	 * Same page flow as requestAllOrderInfoList, using the uncommented-order query;
	 * onActivityResult also calls it directly.
	 */
	private void requestUnCommentOrderInfoList() {
		LogUtil.logError("requestUnCommentOrderInfoList starting");
		GetUnCommentOrdersRequest getOrderListRequest = new GetUnCommentOrdersRequest(
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestUnCommentOrderInfoList finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						Page<OrderInfo> page = OrderInfo
								.parseArray(responseInfo.result);
						List<OrderInfo> orderInfoList = page.getList();
						if (orderInfoList != null && (startPage == 1 || !orderInfoList.isEmpty())) {
							if (startPage == 1) {
								listAdapter.addList(orderInfoList, true);
							} else {
								listAdapter.addList(orderInfoList, false);
							}
						}
						listAdapter.notifyDataSetChanged();
						myPullToRefreshListView.onRefreshComplete();
						int totalCount = page.getTotal();
						if (totalCount > startPage * 20) {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							myPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logError(msg, error);
						processDismiss();
						// A failed page is asked for again by the next pull-up.
						if (startPage > 1) {
							startPage--;
						}
						myPullToRefreshListView.onRefreshComplete();
						MLDialog.showToast(OrderListActivity.this,
								error.getMessage());
					}
				}, uid, token);
		getOrderListRequest.setPhoneNo(phoneNo);
		getOrderListRequest.setPage(startPage);
		getOrderListRequest.setRows(20);
		BaseHttpClient.doRequest(getOrderListRequest);
	}

	/**
	 * Called by the adapter's delete button with the row position as tag; OK closes the dialog and
	 * sends the delete, while cancel only closes it.
	 */
	@Override
	public void buttonOnClick(final int tag, final OrderInfo data) {
		final Dialog dialog = MLDialog.showDialogWithCustom(
				OrderListActivity.this, "是否要删除该订单", null);
		Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancle);
		cancelBtn.setText(getString(R.string.button_cancel));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
		okBtn.setText(getString(R.string.button_ok));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the request starts, so only the progress message
				// from requestDeleteUnpayOrder remains on screen.
				dialog.cancel();
				requestDeleteUnpayOrder(tag, data);
			}
		});
		dialog.show();
	}

	private void requestDeleteUnpayOrder(final int tag, final OrderInfo data) {
		processShow("删除订单中...");
		LogUtil.logError("requestDeleteUnpayOrder starting");
		DeleteUnpayOrderRequest deleteRequest = new DeleteUnpayOrderRequest(
				this, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logError("requestDeleteUnpayOrder finished");
						LogUtil.logError("content:%s", responseInfo.result);
						processDismiss();
						// Only a body equal to "true" removes the row at tag and reports success;
						// any other body, including null, is shown as the dialog message.
						if ("true".equals(responseInfo.result)) {
							listAdapter.removeOrderInfo(tag);
							MLDialog.showDialog(OrderListActivity.this,
									R.string.message_title,
									getString(R.string.delete_success));
						} else {
							MLDialog.showDialog(OrderListActivity.this,
									R.string.message_title,
									responseInfo.result);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logError(msg, error);
						processDismiss();
						MLDialog.showToast(OrderListActivity.this,
								error.getMessage());
					}
				}, uid, token);
		// The server is sent the order's sid and its status string, not the list position.
		deleteRequest.setId(data.getSid());
		deleteRequest.setOrderState(data.getStatus());
		BaseHttpClient.doRequest(deleteRequest);
	}
}
