/*
 * Shows the "more" screen as a list of fixed entries and turns each tap into an action. The
 * adapter and handler are built in onCreate, before onCreateView injects the views and binds the
 * list, so both exist by the time a click can arrive. Taps go through listViewListener to
 * handleItemClick. Depending on the entry, it starts another screen, starts a cache clear whose
 * end is announced by a delayed handler message, or sends a version check request.
 */
package com.zenlevio.ui.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.CacheClearHelper;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDialog;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.more.GetCheckVersionRequest;
import com.zenlevio.ui.BaseFragment;
import com.zenlevio.ui.R;
import com.zenlevio.ui.common.MLWebViewActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MoreFragment extends BaseFragment {
	@ViewInject(android.R.id.title)
	private TextView titleText;
	@ViewInject(R.id.listview)
	private ListView listView;
	
	private MoreListAdapter adapter;
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MoreListAdapter(getActivity(), R.layout.more_content_item_view);
		// The handler keeps only a weak link to this fragment and is used by the cache-clear
		// branch for its delayed finish message.
		handler = new MyHandler(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container,false);
		// Injection fills the @ViewInject fields from this inflated view, so titleText and
		// listView are null until this runs.
		ViewUtils.inject(this, view);
		titleText.setText(R.string.menu_more);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listViewListener);
		return view;
	}
	
	private AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter disables title rows, so the ListView only reports taps on rows that
			// carry an action.
			handleItemClick(adapter.getItem(position));
		}
		
	};
	
	private void handleItemClick(SettingItem item) {
		Intent intent;
		// An action value that matches no case does nothing.
		switch (item.action) {
		case SettingItem.ACTION_PERIOD:
			intent = new Intent(getActivity(), PeriodActivity.class);
			startActivity(intent);
			break;
		case SettingItem.ACTION_ARROUND_HOSPITAL:
			intent = new Intent(getActivity(), ArroundHospitalActivity.class);
			startActivity(intent);
			break;
		case SettingItem.ACTION_CLEAR_CACHE:
			processShow(getString(R.string.clear_cache_start));
			CacheClearHelper.clearCache(getActivity());
			// Message code 1 is the one MyHandler acts on: after 2000 ms it closes the progress
			// opened above and shows the finish toast.
			handler.sendEmptyMessageDelayed(1, 2000);
			break;
		case SettingItem.ACTION_CHECK_VERTION:
			requestGetCheckVersion();
			break;
		case SettingItem.ACTION_ABOUT_US:
			intent = new Intent(getActivity(), MLWebViewActivity.class);
			intent.putExtra("title", getString(R.string.about_us));
			// Both web pages use MLWebViewActivity and differ only in the title text and the type
			// extra, 1 here and 2 for the disclaimer.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case SettingItem.ACTION_DISCLAIMER:
			intent = new Intent(getActivity(), MLWebViewActivity.class);
			intent.putExtra("title", getString(R.string.disclaimer));
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Holds the fragment only weakly, so a delayed message still queued cannot keep a destroyed
	 * fragment alive. If the fragment has been collected or detached, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MoreFragment> myFragment;
		
		public MyHandler(MoreFragment fragment) {
            myFragment = new WeakReference<MoreFragment>(fragment);
        }
		
		@Override
        public void handleMessage(Message msg) {
			MoreFragment fragment = myFragment.get();
			// isAdded is checked because getString and getActivity need the fragment to be
			// attached.
			if(fragment != null && fragment.isAdded() && msg.what == 1) {
				fragment.processDismiss();
				MLDialog.showToast(fragment.getActivity(), fragment.getString(R.string.clear_cache_finish));
			}
		}
	}
	
	private void requestGetCheckVersion() {
		// The progress opened here is closed in both onSuccess and onFailure.
		processShow("更新检查中");
		GetCheckVersionRequest request = new GetCheckVersionRequest(getActivity(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processDismiss();
				LogUtil.logError(responseInfo.result);
				// Any body that parses to a map with a "Url" opens it in the browser. No version
				// comparison happens here.
				Map<String, String> map = null;
				try {
					// A body that fastjson rejects is ignored and map stays null, so the progress
					// closes with nothing else shown.
					map = JSON.parseObject(responseInfo.result, Map.class);
				} catch (JSONException e) {
				}
				if(map != null && map.get("Url") != null) {
					String version = map.get("Version");
					String url = map.get("Url");
					Intent intent = new Intent(); 
					intent.setAction("android.intent.action.VIEW"); 
					intent.setData(Uri.parse(url)); 
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				processDismiss();
				// Every request failure, whatever its cause, ends in the same network error
				// dialog.
				MLDialog.showDialog(getActivity(), R.string.message_title, getString(R.string.network_error));
			}
		});
		// These fields are set after the callback is attached and before doRequest sends the
		// request.
		request.setId("v1.0");
		request.setType("android");
		BaseHttpClient.doRequest(request);
	}
	
}
