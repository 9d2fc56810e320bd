/*
 * Lets the user pick a city from a sectioned, fast-scrollable list and hands the choice back to
 * the caller with result code 200 and the extras "city_name" and "city_code". On each resume it
 * rebuilds the hot-city list and the full row list from the local database, then asks the server
 * for fresh hot cities. If no city rows are stored yet, it fetches them, saves them and rebuilds.
 * cityVOList is a flat list of typed rows that ListViewAdapter renders, and sectionMap maps index
 * letters to row positions for fast scrolling. A search replaces those rows with matches, and an
 * empty search restores them.
 */
package com.zenlevio.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenlevio.common.utils.LogUtil;
import com.zenlevio.common.utils.MLDBUtils;
import com.zenlevio.common.utils.Utils;
import com.zenlevio.entity.CityInfo;
import com.zenlevio.entity.CityInfoVO;
import com.zenlevio.entity.CurrentCity;
import com.zenlevio.entity.HotCity;
import com.zenlevio.internal.BaseActivityRequestCallBack;
import com.zenlevio.internal.BaseHttpClient;
import com.zenlevio.internal.request.GetAllCitysRequest;
import com.zenlevio.internal.request.GetHotCitysRequest;
import com.zenlevio.ui.BaseActivity;
import com.zenlevio.ui.R;
import com.zenlevio.ui.view.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_city_select)
public class CitySelectActivity extends BaseActivity {
	
	/**
	 * 显示数据类型静态变量，HEADER_TYPE位置显示当前城市，HOT_CITY_TYPE位置显示热门城市，
	 * TITLE_TYPE位置显示定位符，CONTENT_TYPE位置显示城市信息，SEARCH_EMPTY_TYPE位置显示搜索无结果提示。
	 */
	private static final int HEADER_TYPE = 0;
	/**
	 * These values double as Android view types, so each must stay below TOTAL_TYPE_COUNT, because
	 * ListView recycling expects getItemViewType to return 0 to count-1.
	 */
	private static final int HOT_CITY_TYPE = 1;
	private static final int TITLE_TYPE = 2;
	private static final int CONTENT_TYPE = 3;
	private static final int SEARCH_EMPTY_TYPE = 4;
	
	/** 总共5种显示模式。*/
	private static final int TOTAL_TYPE_COUNT = 5;
	
	/** 定位符数组。*/
	private static final String[] SECTIONS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	
	@ViewInject(R.id.back_btn) private Button backBtn;
	@ViewInject(android.R.id.title) private TextView titleText;
	@ViewInject(R.id.search_btn) private Button searchBtn;
	@ViewInject(R.id.keyword_edit) private EditText keywordEdit;
	@ViewInject(R.id.listview) private IndexableListView listView;
	
	private DbUtils db;
	private LayoutInflater inflater;
	private ListViewAdapter listAdapter;
	private GridViewAdapter hotAdapter;
	/**
	 * Shared by GridViewAdapter and by the HOT_CITY_TYPE row. It is cleared and refilled in place,
	 * never reassigned, so the reference stored in that row stays current.
	 */
	private List<HotCity> hotCityList;
	/**
	 * Rows in display order: header at 0, the hot-city row at 1 in the full list, then title and
	 * content rows.
	 */
	private List<CityInfoVO<? extends Object>> cityVOList;
	private List<CityInfo> cityInfoList;
	/**
	 * Stays null unless preferences hold a positive city code together with a name.
	 */
	private CurrentCity currentCity;
	/**
	 * Letter to row position of that letter's title row; "#" always maps to 0, the header.
	 */
	private Map<String, Integer> sectionMap;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils sets the layout from @ContentView and fills the @ViewInject fields, so none of
		// the views may be touched before this call.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		db = MLDBUtils.getDbUtils(this);
		sectionMap = new HashMap<String, Integer>();
		hotCityList = new ArrayList<HotCity>();
		cityVOList = new ArrayList<CityInfoVO<? extends Object>>();
		final SharedPreferences preferences = Utils.getSharedPreferences(this);
		// The default of -1 fails the positive check below, so with nothing saved the header shows
		// only its label.
		final int cityCode = preferences.getInt("city_code", -1);
		final String cityName = preferences.getString("city_name", null);
		if (cityCode > 0 && cityName != null) {
			currentCity = new CurrentCity();
			currentCity.setCode(cityCode);
			currentCity.setName(cityName);
		}
		
		// Both adapters exist before onResume fills the lists, so the notify calls there never hit
		// null.
		hotAdapter = new GridViewAdapter();
		listAdapter = new ListViewAdapter(this, R.layout.city_content_item_view);
		
		listView.setAdapter(listAdapter);
		// Fast scroll draws its index from ListViewAdapter's SectionIndexer methods.
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText(R.string.button_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleText.setText(R.string.city_title);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenKeyboardPanel(searchBtn);
				String keyword = keywordEdit.getText().toString();
				// A non-empty keyword switches to search rows without letter titles, so fast
				// scroll is turned off; an empty keyword restores the full list and the index.
				if (keyword != null && keyword.length() > 0) {
					listView.setFastScrollEnabled(false);
					searchCityInfoList(keyword);
				} else {
					listView.setFastScrollEnabled(true);
					resetCityInfoList();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hot cities are loaded from the database before the rows are built, then a server refresh
		// is requested on every resume.
		resetHotCityList();
		resetCityInfoList();
		requestHotCityData();
	}
	
	/**
	 * 重置热门城市集合，并非从远程服务器中获取的，而是从本地SQLite数据库中获取的。
	 */
	private void resetHotCityList() {
		if (!hotCityList.isEmpty()) {
			hotCityList.clear();
		}
		// Reads from the local database only; the server copy arrives through requestHotCityData.
		List<HotCity> hotList = HotCity.findAll(db);
		if (hotList != null && !hotList.isEmpty()) {
			hotCityList.addAll(hotList);
		}
		LogUtil.logError("hotCity size:%d", hotCityList.size());
		hotAdapter.notifyDataSetChanged();
		// The list adapter is notified too because the hot cities are drawn in a grid inside one
		// of its rows.
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 重置城市信息集合，首先从本地数据库中获取，如果本地数据库中有城市信息，则直接显示在界面中；
	 * 否则从远程服务器中获取。
	 */
	private void resetCityInfoList() {
		if (!cityVOList.isEmpty()) {
			cityVOList.clear();
		}
		if (!sectionMap.isEmpty()) {
			sectionMap.clear();
		}
		cityVOList.add(new CityInfoVO<String>(HEADER_TYPE));
		// Rows 0 and 1 are fixed, so "#" jumps to the very top.
		sectionMap.put(SECTIONS[0], 0);
		cityVOList.add(new CityInfoVO<List<HotCity>>(HOT_CITY_TYPE, hotCityList));
		cityInfoList = CityInfo.findAll(db);
		if (cityInfoList != null && !cityInfoList.isEmpty()) {
			// i is the position the next row will take in cityVOList, starting after the header
			// and hot rows. For pinyin "anqing", "anshan", "beijing" with first letters A, A, B:
			// title A at 2, cities at 3 and 4, title B at 5, beijing at 6, so sectionMap gets A to
			// 2 and B to 5.
			int i = 2;
			for (CityInfo cityInfo : cityInfoList) {
				// The key is the pinyin's first character as stored; a title is added only the
				// first time a key appears, so cities group correctly only when rows with the same
				// letter come together.
				String s = String.valueOf(cityInfo.getPinyin().charAt(0));
				if (sectionMap.get(s) == null) {
					sectionMap.put(s, i);
					cityVOList.add(new CityInfoVO<String>(TITLE_TYPE, s));
					i++;
				}
				cityVOList.add(new CityInfoVO<CityInfo>(CONTENT_TYPE, cityInfo));
				i++;
			}
		} else {
			// While the fetch runs, the list shows only the header and the hot-city row;
			// processDismiss in the callback closes this.
			processShow();
			// 从远程服务器获取城市信息
			requestAllCityData();
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 将满足关键字的搜索结果显示在界面中。
	 * 
	 * @param keyword 关键字。
	 */
	private void searchCityInfoList(final String keyword) {
		if (!cityVOList.isEmpty()) {
			cityVOList.clear();
		}
		if (!sectionMap.isEmpty()) {
			sectionMap.clear();
		}
		cityVOList.add(new CityInfoVO<String>(HEADER_TYPE));
		sectionMap.put(SECTIONS[0], 0);
		// Search rows are the header, a title with the search caption, and then either the matches
		// or a single SEARCH_EMPTY_TYPE row; no hot-city row and no letter titles.
		cityInfoList = CityInfo.findWithCondition(db, keyword);
		cityVOList.add(new CityInfoVO<String>(TITLE_TYPE, getString(R.string.search_title)));
		if (cityInfoList != null && !cityInfoList.isEmpty()) {
			for (CityInfo cityInfo : cityInfoList) {
				cityVOList.add(new CityInfoVO<CityInfo>(CONTENT_TYPE, cityInfo));
			}
		} else {
			cityVOList.add(new CityInfoVO<String>(SEARCH_EMPTY_TYPE, getString(R.string.search_no_data)));
		}
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取热门城市，从远程服务器中获取。
	 */
	private void requestHotCityData() {
		LogUtil.logError("requestHotCityData starting");
		GetHotCitysRequest request = new GetHotCitysRequest(this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestHotCityData finished");
				// This local list shadows the field; it is saved and the field refilled only when
				// it differs from what the database already holds.
				List<HotCity> hotCityList = HotCity.parseArray(responseInfo.result);
				if (!HotCity.isSame(db, hotCityList)) {
					HotCity.saveList(db, hotCityList);
					resetHotCityList();
				}
			}
			@Override
			public void onFailure(final HttpException error, final String msg) {
				LogUtil.logError(msg);
			}
		});
		BaseHttpClient.doRequest(request);
	}
	
	/**
	 * 获取所有城市信息，从远程服务器中获取。
	 */
	private void requestAllCityData() {
		LogUtil.logError("requestAllCityData starting");
		GetAllCitysRequest request = new GetAllCitysRequest(this, new BaseActivityRequestCallBack<String>(this, true) {
			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				LogUtil.logError("requestAllCityData finished");
				// Dismissed before parsing so the progress indicator also closes when the result
				// is empty.
				processDismiss();
				List<CityInfo> cityInfoList = CityInfo.parseArray(responseInfo.result);
				// 如果无法获取城市信息，则直接退出
				if (cityInfoList == null || cityInfoList.isEmpty()) return;
				CityInfo.saveList(db, cityInfoList);
				// The rows are now stored, so this rebuild reads them and does not request the
				// server again.
				resetCityInfoList();
			}
		});
		BaseHttpClient.doRequest(request);
	}
	
	/***
	 * 热门城市热点适配器。
	 */
	private class GridViewAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return hotCityList.size();
		}
		
		@Override
		public HotCity getItem(final int position) {
			return hotCityList.get(position);
		}
		
		@Override
		public long getItemId(final int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			LogUtil.logError("position:%d", position);
			final HolderView holderView;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_head_btn_item_view, parent, false);
				holderView = new HolderView();
				holderView.hotCityBtn = (Button) convertView.findViewById(R.id.hot_city_btn);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			final HotCity hotCity = hotCityList.get(position);
			holderView.hotCityBtn.setText(hotCity.getName());
			// Set on every bind because a recycled button may have shown another city.
			holderView.hotCityBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Returns the launching intent as the result, with the same extras and code as
					// a tap on a list row.
					Intent data = getIntent();
					data.putExtra("city_name", hotCity.getName());
					data.putExtra("city_code", Integer.valueOf(hotCity.getSid()));
					setResult(200, data);
					finish();
				}
			});
			return convertView;
		}
		
		private class HolderView {
			public Button hotCityBtn;
		}
		
	}
	
	/**
	 * 定制适配器，实现SectionIndexer接口。
	 */
	private class ListViewAdapter extends ArrayAdapter<CityInfoVO<? extends Object>> implements SectionIndexer {
		
		/**
		 * The ArrayAdapter's own storage stays empty; getCount and getItem read cityVOList
		 * instead.
		 */
		public ListViewAdapter(final Context context, final int resource) {
			super(context, resource);
		}
		
		@Override
		public int getCount() {
			return cityVOList.size();
		}
		
		@Override
		public CityInfoVO<? extends Object> getItem(final int position) {
			return cityVOList.get(position);
		}
		
		@Override
		public boolean isEnabled(final int position) {
			int type = getItemViewType(position);
			// Header, title and empty-result rows cannot be tapped.
			return type == CONTENT_TYPE || type == HOT_CITY_TYPE;
		}
		
		@Override
		public int getItemViewType(final int position) {
			return cityVOList.get(position).getType();
		}
		
		@Override
		public int getViewTypeCount() {
			return TOTAL_TYPE_COUNT;
		}
		
		@Override
		public Object[] getSections() {
			return SECTIONS;
		}
		
		@Override
		public int getPositionForSection(int sectionIndex) {
			Integer index = sectionMap.get(SECTIONS[sectionIndex]);
			while (index == null && sectionIndex > 0) {
				sectionIndex--;
				index = sectionMap.get(SECTIONS[sectionIndex]);
			}
			return index;
		}
		
		@Override
		public int getSectionForPosition(final int position) {
			// Every position reports section 0.
			return 0;
		}
		
		@SuppressLint("CutPasteId")
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ContentHolderView contentHolder;
			HeadHolderView headHolder;
			TitleHolderView titleHolder;
			int type = getItemViewType(position);
			CityInfoVO<Object> cityInfoVO;
			TextView textView;
			switch (type) {
				case TITLE_TYPE:
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.city_title_item_view, parent, false);
						titleHolder = new TitleHolderView();
						titleHolder.titleText = (TextView) convertView.findViewById(R.id.title_text);
						convertView.setTag(titleHolder);
					} else {
						titleHolder = (TitleHolderView) convertView.getTag();
					}
					cityInfoVO = (CityInfoVO<Object>) cityVOList.get(position);
					String title = (String)cityInfoVO.getContent();
					titleHolder.titleText.setText(title);
					break;
				case HOT_CITY_TYPE:
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.city_hot_item_view, parent, false);
						headHolder = new HeadHolderView();
						headHolder.gridView = (GridView) convertView.findViewById(R.id.hot_city_grid);
						convertView.setTag(headHolder);
					} else {
						headHolder = (HeadHolderView) convertView.getTag();
					}
					// Each bind reattaches the one shared hotAdapter.
					headHolder.gridView.setAdapter(hotAdapter);
					break;
				case HEADER_TYPE:
					// The header has no holder; its text gets the city name appended only when
					// first inflated, and a recycled header keeps the text it already has.
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.city_head_item_view, parent, false);
						TextView myLocationText = (TextView) convertView.findViewById(R.id.mylocation);
						if (currentCity != null) {
							myLocationText.setText(myLocationText.getText() + currentCity.getName());
						}
					}
					break;
				case CONTENT_TYPE:
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.city_content_item_view, parent, false);
						contentHolder = new ContentHolderView();
						contentHolder.contentText = (TextView) convertView.findViewById(R.id.content_text);
						convertView.setTag(contentHolder);
					} else {
						contentHolder = (ContentHolderView) convertView.getTag();
					}
					cityInfoVO = (CityInfoVO<Object>) cityVOList.get(position);
					CityInfo cityInfo = (CityInfo) cityInfoVO.getContent();
					contentHolder.contentText.setText(cityInfo.getName());
					break;
				// Handles SEARCH_EMPTY_TYPE. The text view is looked up by the same id used by
				// content rows, which the CutPasteId suppression covers.
				default:
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.city_no_data_item_view, parent, false);
					}
					cityInfoVO = (CityInfoVO<Object>) cityVOList.get(position);
					String content = (String) cityInfoVO.getContent();
					textView = (TextView) convertView.findViewById(R.id.content_text);
					textView.setText(content);
					break;
			}
			return convertView;
		}
		
		
		private class ContentHolderView {
			public TextView contentText;
		}
		
		private class HeadHolderView {
			public GridView gridView;
		}
		
		private class TitleHolderView {
			public TextView titleText;
		}
		
	}
	
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			// The position indexes cityVOList directly, which holds because the ListView has no
			// header views added here.
			CityInfoVO<Object> cityInfoVO = (CityInfoVO<Object>) cityVOList.get(position);
			// The hot-city row picks through its own buttons.
			if (cityInfoVO.getType() != CONTENT_TYPE) {
				return;
			}
			CityInfo cityInfo = (CityInfo) cityInfoVO.getContent();
			Intent data = getIntent();
			data.putExtra("city_name", cityInfo.getName());
			data.putExtra("city_code", Integer.valueOf(cityInfo.getSid()));
			setResult(200, data);
			finish();
		}
	}

}
