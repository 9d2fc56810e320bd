/*
 * Shows the comments for the product whose id comes in the intent, fetched 20 rows per page into a
 * pull-to-refresh list. Pull-down resets startPage to 1 and replaces the list. Pull-up increments
 * startPage and appends the next page. After each reply the refresh mode is narrowed so pull-up is
 * offered only while the server's total exceeds the rows loaded; a failed request rolls the page
 * counter back.
 */
package com.zenlevio.ui.product;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.entity.Page;
import com.zenlevio.entity.productdetails.ProductComment;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.product.GetProductCommentsRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;

import java.util.List;

/**
 * Reuses the order list layout and the order_item_view row layout for comments.
 */
@ContentView(R.layout.activity_order_list)
public class ProductCommentListActivity extends BaseActivity {

	@ViewInject(R.id.back_btn)
	private Button backBtn;
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.listview)
	private PullToRefreshListView myPullToRefreshListView;

	private ProductCommentListAdapter listAdapter;
	/**
	 * One-based number of the last page requested, shared by both pull handlers and the response
	 * callbacks that read it.
	 */
	private int startPage;
	
	private String sid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		ViewUtils.inject(this);

		startPage = 1;
		
		sid = getIntent().getStringExtra("id");
		
		titleText.setText("评价列表");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		myPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			    String label = DateUtils.formatDateTime(ProductCommentListActivity.this, System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			    startPage = 1;
			    requestGetProductComments();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ProductCommentListActivity.this, System.currentTimeMillis(),
			            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			    startPage++;
			    requestGetProductComments();
			}
		});

		// Both directions are allowed until the first reply sets the mode from the total.
		myPullToRefreshListView.setMode(Mode.BOTH);

		ListView listView = myPullToRefreshListView.getRefreshableView();
		listView.setEmptyView(findViewById(R.id.empty_text));
		listAdapter = new ProductCommentListAdapter(this, R.layout.order_item_view);
		listView.setAdapter(listAdapter);

		// The progress dialog is shown only before this first load, but processDismiss runs after
		// every reply.
		processShow();
		requestGetProductComments();
	}

	private void requestGetProductComments() {

		GetProductCommentsRequest request = new GetProductCommentsRequest(this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestGetProductComments finished");
				LogUtil.logError("content:%s", responseInfo.result); // ==>,result,请求服务器返回的内容
				processDismiss();
				Page<ProductComment> page = ProductComment.parseArray(responseInfo.result);
				List<ProductComment> list = page.getList();
				// Page 1 replaces the adapter contents even when empty, which clears stale rows; a
				// later page is appended only when it has items, so an empty later page leaves the
				// list unchanged.
				if (list != null && (startPage == 1 || !list.isEmpty())) {
					if (startPage == 1) {
						listAdapter.addList(list, true);
					} else {
						listAdapter.addList(list, false);
					}
				}
				listAdapter.notifyDataSetChanged();
				myPullToRefreshListView.onRefreshComplete();
				int total = page.getTotal();
				// With total 45, page 1 gives 45 > 20 and page 2 gives 45 > 40, so pull-up stays;
				// page 3 gives 45 > 60 false, so only pull-down remains.
				if(total > (startPage * 20) ){
					myPullToRefreshListView.setMode(Mode.BOTH);
				} else {
					myPullToRefreshListView.setMode(Mode.PULL_FROM_START);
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
				MLDialog.showToast(ProductCommentListActivity.this, error.getMessage());
			}
		});
		
		request.setId(sid);
		request.setPage(startPage);
		// Must match the 20 used in the total check in onSuccess, or pull-up would be offered or
		// withdrawn at the wrong page.
		request.setRows(20);
		BaseHttpClient.doRequest(request);
		
	}

}
